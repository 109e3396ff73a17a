/*
 * Builds a dialog from dialog_not_enough_money with no title and a transparent window, wires both
 * buttons to onClick and applies the app's custom typeface to the inflated layout. The store
 * button calls the host's onGoToStore before dismissing, so the host acts while the dialog is
 * still attached. The cancel button, back and an outside tap only dismiss it and report nothing.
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
 * Tells the user that the coins do not cover the price and offers the coin store. The host
 * activity must implement NotEnoughMoneyDialogListener.
 */
public class NotEnoughMoneyDialog extends DialogFragment implements View.OnClickListener {

	public interface NotEnoughMoneyDialogListener {
		void onGoToStore();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// Cancelable, so back or a tap outside reaches onCancel below.
		this.getDialog().setCancelable(true);

		View v = inflater.inflate(R.layout.dialog_not_enough_money, container);

		v.findViewById(R.id.button_cancel_not_enough_money).setOnClickListener(this);
		v.findViewById(R.id.button_go_to_store_not_enough_money).setOnClickListener(this);

		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity().getApplication()).getCustomTypeface(),
				(ViewGroup) v);

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel_not_enough_money:
			dismiss();
			break;
		// The activity is cast only at tap time, so a host that does not implement
		// NotEnoughMoneyDialogListener throws ClassCastException here.
		case R.id.button_go_to_store_not_enough_money:
			((NotEnoughMoneyDialogListener) getActivity()).onGoToStore();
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
