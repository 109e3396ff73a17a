/*
 * Offers retry and cancel buttons and reports the choice to the hosting RegisterActivity through
 * onFinishRetryDialog: true for retry, false for cancel. The dialog has no title bar and a
 * transparent background. Neither button dismisses it, so closing is left to the activity's
 * handler.
 */
package com.miviza.wofa.fragment.dialog;

import android.app.DialogFragment;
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

public class RetryFirstDownloadDialog extends DialogFragment implements View.OnClickListener{


	String titleMessage = "";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getDialog()
		.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		getDialog().setCancelable(false);

		View view = inflater.inflate(R.layout.dialog_retry_first_download, container);

		view.findViewById(R.id.button_cancel_first_download).setOnClickListener(this);
		view.findViewById(R.id.button_retry_first_download).setOnClickListener(this);


		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA)getActivity().getApplication()).getCustomTypeface(), (ViewGroup)view);
		return view;  
	}


	public void setTitleText(String titleText){
		titleMessage = titleText;
	}

	/**
	 * The host must be a RegisterActivity; any other activity makes either button throw
	 * ClassCastException.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_retry_first_download:
			((RegisterActivity)getActivity()).onFinishRetryDialog(true);
			break;
		case R.id.button_cancel_first_download:
			((RegisterActivity)getActivity()).onFinishRetryDialog(false);
			break;
		default:
			break;
		}

	}


	/**
	 * Callback the host implements; onClick calls it directly on RegisterActivity.
	 */
	public interface RetryFirstDownloadDialogListener {
		void onFinishRetryDialog(boolean outcome);
	}


}
