/*
 * Shows the name and price of a player the user is about to buy. On confirmation it hands the
 * player to HomeActivity, closes, and logs an analytics event. The player arrives as a JSON string
 * in the fragment arguments, together with a flag that chooses which price field to show, and both
 * are read before the window is styled. The cancel button, back press or an outside tap just
 * closes the dialog.
 */
package com.miviza.wofa.fragment.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.GeneralValues;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.google.android.gms.analytics.HitBuilders;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPlayerBuyDialog extends DialogFragment implements View.OnClickListener {
	
	JSONObject playerToBuy;
	String titleMessage = "";
	/**
	 * Starts as true and is overwritten from the arguments only after the player JSON parses, so
	 * it keeps true if parsing throws. Bundle.getBoolean yields false when the key is absent.
	 */
	boolean buyWithLevel = true;
	
	public interface ConfirmPlayerBuyDialogListener {
		void onConfirmBuyPlayer(JSONObject player);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_buy_player, container);
		
		try {
			// A malformed string throws JSONException here, which is only printed, leaving
			// playerToBuy null and both texts at their layout values.
			playerToBuy = new JSONObject(getArguments().getString(GeneralEnums.PLAYER_TO_BUY.toString()));
			buyWithLevel = getArguments().getBoolean(GeneralEnums.BUY_WITH_LEVEL.toString());
			
			((TextView) v.findViewById(
					R.id.text_are_you_sure_buy)).append(" " + playerToBuy.optString(HTTPValues.VAR_IN_JSON_PLAYER_NAME.getString()));
			
			// Shows the level price when buyWithLevel is true and the regular buy price otherwise.
			// optString returns an empty string for a missing key, so the text would read just
			// "-".
			if (buyWithLevel)
				((TextView) v.findViewById(R.id.text_value_buy)).setText("-"+playerToBuy.optString(HTTPValues.VAR_IN_JSON_BUY_LVL_PRICE.getString()));
			else 
				((TextView) v.findViewById(R.id.text_value_buy)).setText("-"+playerToBuy.optString(HTTPValues.VAR_IN_JSON_BUY_PRICE.getString()));
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		this.getDialog().setCancelable(true);
		
		v.findViewById(R.id.button_cancel_buy).setOnClickListener(this);
		v.findViewById(R.id.button_confirm_buy).setOnClickListener(this);
				
		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity().getApplication()).getCustomTypeface(), 
				(ViewGroup) v);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel_buy:
			dismiss();
			break;
		case R.id.button_confirm_buy:
			((HomeActivity) getActivity()).onConfirmBuyPlayer(playerToBuy);
			dismiss();
			
			try {
				// Any exception from building or sending the hit is caught and logged under
				// "analytics", using "no desc" when it has no message. A tracking error therefore
				// does not propagate out of the click, and the purchase has already been handed
				// off by this point.
				if (((WOFAActivity) getActivity()).getmGaTracker() != null) {
					((WOFAActivity) getActivity()).getmGaTracker().send(new HitBuilders.EventBuilder()
		            .setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_BUY.getString())
		            .setAction("button_press")
		            .setLabel("Buy Player: " + playerToBuy.optString(HTTPValues.VAR_IN_JSON_PLAYER_NAME.getString()))
		            .build());
				}
		    } catch (Exception e) {
		    	Log.e("analytics", e.getMessage() != null ? e.getMessage() : "no desc");
		    }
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
