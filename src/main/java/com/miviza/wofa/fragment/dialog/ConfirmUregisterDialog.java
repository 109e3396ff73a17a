/*
 * Shows a single continue button whose click tells the hosting RegisterActivity to proceed through
 * onConfirmUregister. Back press and outside taps leave the dialog up, and the click handler does
 * not dismiss it, so removing it is left to the activity. onCancel only defers to the superclass.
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
import com.miviza.wofa.activity.RegisterActivity;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

public class ConfirmUregisterDialog extends DialogFragment implements
		View.OnClickListener {

	String titleMessage = "";

	public interface ConfirmUnregisterDialogListener {
		void onConfirmUregister();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// With cancel disabled, the continue button is the only way the user can act on this
		// dialog.
		this.getDialog().setCancelable(false);

		View v = inflater.inflate(R.layout.dialog_confirm_unregister_login,
				container);

		v.findViewById(R.id.button_yes_unregister_continue).setOnClickListener(
				this);

		GeneralUtilitiesWOFA
				.setTypeFace(((ApplicationWOFA) getActivity().getApplication())
						.getCustomTypeface(), (ViewGroup) v);

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cast requires the host to be a RegisterActivity; any other host throws
		// ClassCastException on click.
		case R.id.button_yes_unregister_continue:

			((RegisterActivity) getActivity()).onConfirmUregister();

			break;

		default:
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
}
