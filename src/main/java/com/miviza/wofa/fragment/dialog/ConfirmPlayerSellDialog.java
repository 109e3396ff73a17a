/*
 * Shows the name and sale price of a player and, on confirmation, passes that player to
 * HomeActivity's onConfirmSellPlayer before closing. The player is read from the fragment
 * arguments as a JSON string in onCreateView. The cancel button, back press or an outside tap
 * close the dialog without contacting the activity.
 */
package com.miviza.wofa.fragment.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPlayerSellDialog extends DialogFragment implements View.OnClickListener {
	
	JSONObject playerToSell;
	String titleMessage = "";
	
	public interface ConfirmPlayerSellDialogListener {
		void onConfirmSellPlayer(JSONObject player);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_sell_player, container);
		
		try {
			// Parsing happens before the window styling below. A malformed string throws
			// JSONException, which is only printed, so playerToSell stays null and both texts keep
			// their layout values; a missing price key makes optString show just "+".
			playerToSell = new JSONObject(getArguments().getString(GeneralEnums.PLAYER_TO_SELL.toString()));
			
			((TextView) v.findViewById(
					R.id.text_are_you_sure_sell)).append(" " + playerToSell.optString(HTTPValues.VAR_IN_JSON_PLAYER_NAME.getString()));
			((TextView) v.findViewById(R.id.text_value_sell)).setText("+"+playerToSell.optString(HTTPValues.VAR_IN_JSON_SELL_PRICE.getString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// Because the dialog is cancelable, back press and outside taps trigger onCancel, which
		// dismisses without calling the activity.
		this.getDialog().setCancelable(true);
		
		v.findViewById(R.id.button_cancel_sell).setOnClickListener(this);
		v.findViewById(R.id.button_confirm_sell).setOnClickListener(this);
				
		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity().getApplication()).getCustomTypeface(), 
				(ViewGroup) v);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel_sell:
			dismiss();
			break;
		// The player object parsed in onCreateView is passed unchanged. The activity call comes
		// before dismiss, so it runs while the fragment is still attached.
		case R.id.button_confirm_sell:
			((HomeActivity) getActivity()).onConfirmSellPlayer(playerToSell);
			dismiss();
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onCancel (DialogInterface dialog) {
		super.onCancel(dialog);
		
		dismiss();
	}
}
