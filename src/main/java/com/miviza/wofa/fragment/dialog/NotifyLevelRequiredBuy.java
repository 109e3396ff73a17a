/*
 * Shows a one-button notice from dialog_notify_level_required, with no title, a transparent window
 * and the app's typeface, and reports nothing to the host activity. The accept button, back and an
 * outside tap all end in dismiss, so the host needs no listener, and no argument is read here.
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
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

/**
 * Tells the user that the player's level is above the user's level. The player comes as a JSON
 * string under the PLAYER_TO_BUY argument; the message does not depend on it.
 */
public class NotifyLevelRequiredBuy extends DialogFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// Cancelable, so back or a tap outside reaches onCancel, which dismisses the dialog.
		this.getDialog().setCancelable(true);

		View v = inflater.inflate(R.layout.dialog_notify_level_required, container);

		v.findViewById(R.id.button_accept_level_required).setOnClickListener(this);

		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity().getApplication()).getCustomTypeface(),
				(ViewGroup) v);

		return v;
	}

	@Override
	public void onClick(View v) {
		// Only the accept button has this dialog as its click listener, so the default branch is
		// not reached through this layout.
		switch (v.getId()) {
		case R.id.button_accept_level_required:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		dismiss();
	}
}
