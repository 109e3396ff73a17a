/*
 * Asks the user how to leave a bet in progress and passes each choice to the hosting BetActivity.
 * Three buttons map to the cancel-and-return, save-and-exit and return-home calls. A cancel by
 * back press or outside tap calls restoreTokensWhiteUI instead. No button handler dismisses the
 * dialog, so closing it after a press is left to the activity's handlers.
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

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.BetActivity;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

public class CancelBetDialog extends DialogFragment implements View.OnClickListener {

	View view;

	String titleMessage = "";

	public interface CancelDialogListener {
		void onCancelDialogBet();
		void onSaveAndExitBet();
		void onCancelSave();
		
		void restoreTokensWhiteUI();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// Because the dialog is cancelable, back press and outside taps reach onCancel below,
		// which restores the host's token UI.
		this.getDialog().setCancelable(true);
		view = inflater.inflate(R.layout.dialog_cancel_bet, container);
		view.findViewById(R.id.button_yes).setOnClickListener(this);
		view.findViewById(R.id.button_cancel_return_bet).setOnClickListener(this);
		view.findViewById(R.id.button_return_to_home).setOnClickListener(this);
		
		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity().getApplication()).getCustomTypeface(), 
				(ViewGroup) view);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case casts the host to BetActivity, so showing this dialog from any other activity
		// throws ClassCastException on the first click.
		case R.id.button_cancel_return_bet:
			((BetActivity) getActivity()).onCancelDialogBet();
			break;
		case R.id.button_yes:
			((BetActivity) getActivity()).onSaveAndExitBet();
			break;
		case R.id.button_return_to_home:
			((BetActivity) getActivity()).onCancelSave();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel (DialogInterface dialog) {
		super.onCancel(dialog);
		((BetActivity) getActivity()).restoreTokensWhiteUI();
	}
}
