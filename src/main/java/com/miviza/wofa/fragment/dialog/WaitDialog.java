/*
 * Shows a titled wait dialog that the user cannot dismiss. The title is copied into the view only
 * in onCreateView, so setTitleText must be called before the dialog is created; later calls leave
 * the shown text unchanged.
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
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

public class WaitDialog extends DialogFragment {
	

	/**
	 * Empty by default, so the dialog shows a blank title unless setTitleText runs first.
	 */
	String titleMessage = "";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getDialog()
		.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// Through the fragment, which sets its dialog's cancelable flag again when it is shown.
		setCancelable(false);
		View view = inflater.inflate(R.layout.dialog_wait, container);
		
		((TextView)view.findViewById(R.id.text_title_dialog)).setText(this.titleMessage);
		
		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA)getActivity().getApplication()).getCustomTypeface(), (ViewGroup)view);
		return view;  
	}
	
	
	public void setTitleText(String titleText){
		titleMessage = titleText;
	}


}
