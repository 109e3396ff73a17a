/*
 * Shows one goal notification per dialog instance. Each creation takes the head of the
 * application's goal notification queue, removes it, and fills the layout with the bet quantity,
 * the total earned and a celebration picture. The picture is requested only after the image view
 * has been laid out, so its measured size can be passed as the target size. The close button
 * dismisses the dialog, and a cancel reports to the hosting WOFAActivity through
 * onCLoseGoalBetDialog.
 */
package com.miviza.wofa.fragment.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

import java.util.LinkedList;

import org.json.JSONObject;

public class GoalBetDialog extends DialogFragment implements View.OnClickListener{
	

	String titleMessage = "";
	

	/**
	 * Commits with commitAllowingStateLoss, so showing after the activity has saved its state does
	 * not throw, though the dialog can be lost if the activity is restored.
	 */
	@Override
	public void show (FragmentManager manager, String tag){
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = container;
		getDialog()
		.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ARGB colour: alpha 0x88 (136 of 255, about 53%) over black, a half-transparent dark
		// backdrop behind the content.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x88000000));
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		getDialog().setCancelable(false);
		// The queue lives in the application object, so it outlives this dialog and is shared by
		// every instance that reads it.
		final LinkedList<JSONObject> notificationQueue = ((ApplicationWOFA)getActivity().getApplication()).getGoalNotificationQueue();
		
		// With an empty queue the dialog dismisses itself and returns the container passed in, not
		// an inflated layout; it stops being a dialog first, as dismiss() drops the dialog that
		// onActivityCreated would otherwise set up.
		if(notificationQueue.size() < 1){setShowsDialog(false); dismiss();}
		else{
			// Reading the head and then removing it consumes the notification, so the next dialog
			// created shows the next one in the queue.
			JSONObject goalPlayer = notificationQueue.getFirst();
			((ApplicationWOFA)getActivity().getApplication()).getGoalNotificationQueue().removeFirst();		
		
			// The button is found inside the freshly inflated layout, so it exists only in this
			// branch.
			view = inflater.inflate(R.layout.dialog_goal_bet, container);
			view.findViewById(R.id.button_close_goal_dialog).setOnClickListener(this);
			
			((TextView)view.findViewById(R.id.multiplicator_2)).setText("+ 10");
			((TextView)view.findViewById(R.id.text_dialog_bet_hit_bet)).setText(getString(R.string.text_bet_hit_bet)+ " " + goalPlayer.optString(HTTPValues.VAR_IN_JSON_WIN_REPORT_QUANTITY.getString()) );
			((TextView)view.findViewById(R.id.text_dialog_bet_hit_earn)).setText(getString(R.string.text_bet_hit_earns)+ " " + goalPlayer.optString(HTTPValues.VAR_IN_JSON_WIN_REPORT_TOTAL.getString()));
			
			final ImageView celebrationImage = (ImageView)view.findViewById(R.id.img_player_celebration_goal);
			final String picURL;
			picURL = goalPlayer.optString(HTTPValues.VAR_IN_JSON_NOTIF_PHOTO_CELEB.getString());

			// Load the picture once the view has been measured
			ViewTreeObserver vto = celebrationImage.getViewTreeObserver(); 
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			    @Override 
			    public void onGlobalLayout() { 
			        // The listener removes itself first, so the picture is requested once and not
			        // again on later layout passes.
			        celebrationImage.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
			        loadCelebrationsPic(celebrationImage,picURL );
			    } 
			});
			
			// Applies the application's custom typeface to the text in the inflated view tree.
			GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA)getActivity().getApplication()).getCustomTypeface(), (ViewGroup)view);
			return view;  
		}
		
		return view;
	}
	
	
	/**
	 * Reads the view's current width and height as the target size, which is why it runs from the
	 * layout listener. The URL is set as the view's tag and passed to searchForImageUI with FIT
	 * scaling.
	 */
	private void loadCelebrationsPic(View view,String picUrl){
		
		int[] desired_dimention  = {view.getWidth(),view.getHeight()};
		view.setTag(picUrl); 
		GeneralUtilitiesWOFA.searchForImageUI(picUrl,(ImageView)view,picUrl,GeneralEnums.FIT,desired_dimention); 
		
	}


	/**
	 * Only the close button is wired to this listener, and it dismisses without calling the
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_close_goal_dialog:
			dismiss();
			break;

		default:
			break;
		}

	}
	
	/**
	 * Casts the host to WOFAActivity, so hosting this dialog in any other activity throws
	 * ClassCastException on cancel.
	 */
	@Override
    public void onCancel(DialogInterface dialog) {
       super.onCancel(dialog);
       ((WOFAActivity)getActivity()).onCLoseGoalBetDialog();
    }
	

	/**
	 * onCancel calls this method directly on WOFAActivity rather than through this interface.
	 */
	public interface GoalBetDialogListener {
		void onCLoseGoalBetDialog();
	}
	

}
