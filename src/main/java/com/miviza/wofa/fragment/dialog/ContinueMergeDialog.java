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
 * Asks whether the guest account is to be joined with the Facebook account just signed in. The
 * host activity must implement ContinueMergeListener, and it closes the dialog.
 */
public class ContinueMergeDialog extends DialogFragment implements View.OnClickListener {

	public interface ContinueMergeListener {
		void onCancelContinueMerge();

		void onConfirmMerge();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// Cancelable: back or an outside tap reports onCancelContinueMerge.
		this.getDialog().setCancelable(true);

		View v = inflater.inflate(R.layout.dialog_continue_merge, container);

		v.findViewById(R.id.button_cancel_continue_merge).setOnClickListener(this);
		v.findViewById(R.id.button_confirm_continue_merge).setOnClickListener(this);

		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity().getApplication()).getCustomTypeface(),
				(ViewGroup) v);

		return v;
	}

	@Override
	public void onClick(View v) {
		// Neither choice dismisses the dialog here; the activity does.
		switch (v.getId()) {
		case R.id.button_cancel_continue_merge:
			((ContinueMergeListener) getActivity()).onCancelContinueMerge();
			break;
		case R.id.button_confirm_continue_merge:
			((ContinueMergeListener) getActivity()).onConfirmMerge();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		((ContinueMergeListener) getActivity()).onCancelContinueMerge();
	}
}
