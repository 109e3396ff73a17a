/*
 * Asks the user to confirm doubling a bet and reports the answer to the hosting
 * GameInCourseActivity. Yes calls onConfirmBetDouble, while No and a cancel both call
 * onCancelBetDouble, so every path other than Yes counts as a refusal. Back press and outside taps
 * cannot close the dialog, and the click handlers do not dismiss it.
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
import com.miviza.wofa.activity.GameInCourseActivity;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

public class ConfirmDoubleBetDialog extends DialogFragment implements
		View.OnClickListener {

	String titleMessage = "";

	public interface ConfirmDoubleBetDialogListener {
		void onConfirmBetDouble();

		void onCancelBetDouble();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// With cancel disabled, onCancel is reached only when the dialog is cancelled from code;
		// the user answers through the two buttons.
		this.getDialog().setCancelable(false);

		View v = inflater.inflate(R.layout.dialog_confirm_duplicate_bet,
				container);

		v.findViewById(R.id.button_yes_double).setOnClickListener(this);
		v.findViewById(R.id.button_no_double).setOnClickListener(this);

		GeneralUtilitiesWOFA
				.setTypeFace(((ApplicationWOFA) getActivity().getApplication())
						.getCustomTypeface(), (ViewGroup) v);

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_yes_double:

			((GameInCourseActivity) getActivity()).onConfirmBetDouble();

			break;

		case R.id.button_no_double:
			((GameInCourseActivity) getActivity()).onCancelBetDouble();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		((GameInCourseActivity) getActivity()).onCancelBetDouble();
	}
}
