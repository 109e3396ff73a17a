/*
 * Shows an untitled dialog that cannot be cancelled and offers two ways out: go to registration or
 * carry on without registering. The register button opens RegisterActivity with a registration
 * flag and then closes the dialog. The confirm button only closes the dialog, and neither path
 * calls back into the host activity. Window styling, listener wiring and typeface setup all run in
 * onCreateView, so they repeat each time the view is created.
 */
package com.miviza.wofa.fragment.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.RegisterActivity;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.miviza.wofa.utils.GraphUser;

public class BuyUregisterDialog extends DialogFragment implements View.OnClickListener {



	public Fragment parent;
	private static final String TAG = "BuyUnregisterDialogWofa";
	
	public interface ConfirmBuyWithoutRegister {
		void onConfirmBuyWithoutRegister();
	}

	WaitDialog waitDialogFB;
	GraphUser userFB;
	Button authButton;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Window features must be requested before the dialog's content is set, which happens
		// after onCreateView returns, so this call has to stay in this method.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// Because cancel is disabled, back press and outside taps do not close the dialog, so the
		// two buttons are the user's only exits.
		this.getDialog().setCancelable(false);

		View v = inflater.inflate(R.layout.dialog_buy_without_register, container);
		
		v.findViewById(R.id.button_confirm_buy_without_register).setOnClickListener(this);

		authButton = (Button) v
				.findViewById(R.id.button_register_fb_dialog);
		authButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View button) {
				Intent intent = new Intent(getActivity(), 
						RegisterActivity.class);
				intent.putExtra("isForRegister", true);
				startActivity(intent);
				dismiss();
				
			}
		});
		
		// Applies the application's custom typeface across the inflated view tree. The cast
		// requires the application object to be an ApplicationWOFA.
		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity().getApplication()).getCustomTypeface(), 
				(ViewGroup) v);

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_confirm_buy_without_register:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel (DialogInterface dialog) {
		super.onCancel(dialog);
	}
}
