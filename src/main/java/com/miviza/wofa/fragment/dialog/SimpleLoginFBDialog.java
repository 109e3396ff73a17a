/*
 * Wraps a Facebook LoginButton in a dialog. setParent must be called before the view is created:
 * the button sends its login flow through that fragment, and the fragment is cast to
 * WOFASupportFragment to join the login with the content fragment. The button requests read
 * permissions, and clicking it also dismisses the dialog.
 */
package com.miviza.wofa.fragment.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.miviza.wofa.utils.GraphUser;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

public class SimpleLoginFBDialog extends DialogFragment implements View.OnClickListener{
	
	WaitDialog waitDialogFB;
	private static final String TAG = "SimpleLoginFBDialogWofa"; 
	LoginButton authButton;
	
	GraphUser userFB;
	
	Fragment parent;
	
	/**
	 * Must be set before onCreateView; a null parent fails there on setFragment and
	 * getFragmentManager.
	 */
	public void setParent(Fragment parent){
		this.parent = parent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getDialog()
		.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		getDialog().setCancelable(false);
		View view = inflater.inflate(R.layout.dialog_single_fb_login, container);

		authButton = (LoginButton) view.findViewById(R.id.button_register_fb_dialog_simple);
		// Login is started from the parent fragment, so the login result comes back to that
		// fragment, not to this dialog.
		authButton.setFragment(parent);
		// The three read permissions the button requests when the user signs in.
		authButton.setReadPermissions(Arrays.asList("email", "user_birthday","read_friendlists"));
		// The user goes to the screen's content fragment, which the merge dialogs ask.
		((WOFASupportFragment) parent).joinFacebookLogin(authButton, (WOFASupportFragment) parent.getFragmentManager().findFragmentById(R.id.frame_content_activity_home));
		authButton.setOnClickListener(this);

		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA)getActivity().getApplication()).getCustomTypeface(), (ViewGroup)view);
		return view;  
	}
	
	@Override
	public void onClick(View v) {
		// The sign-in goes on without the dialog, which nothing else closes.
		dismiss();
	}
	
	/**
	 * Adds nothing to the default cancel handling.
	 */
	@Override
    public void onCancel(DialogInterface dialog) {
       super.onCancel(dialog);
    }
	

	public interface ConfirmBuyWithoutRegister {
		void onConfirmBuyWithoutRegister();
	}

}
