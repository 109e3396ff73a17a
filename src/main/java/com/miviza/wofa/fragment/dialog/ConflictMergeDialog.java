/*
 * Lets the user resolve a clash between a Facebook-linked account and a guest account by comparing
 * coins, level and player count for each side. The conflict JSON arrives in the fragment
 * arguments, and onCreateView reads both account records from it, turning raw experience into a
 * level through calculateLevel. Choosing a side or cancelling passes the decision to the hosting
 * WOFAActivity. Neither button handler dismisses the dialog.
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
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

import org.json.JSONException;
import org.json.JSONObject;

public class ConflictMergeDialog extends DialogFragment implements View.OnClickListener {
	
	JSONObject conflictObject = null;
	View view;

	String titleMessage = "";

	public interface ConflictMergeListener {
		void selectFBMerge();
		void selectGuestMerge();
		
		void onCancelConflictMerge();
	}

	// Level 0 below 10 experience, then one level per 30 points
	public String calculateLevel(String xpText) {
		// Worked values: 9 gives "0", 10 gives 0/30+1 = 1, 39 gives 29/30+1 = 1, and 40 gives
		// 30/30+1 = 2. Negative values also give "0". A non-numeric string throws
		// NumberFormatException, which the JSONException handler in onCreateView does not catch.
		int xp = Integer.parseInt(xpText);
		
		if (xp <= 9) return "0";

		// xp is at least 10 here, so the integer quotient is never negative and truncation acts as
		// floor.
		int level = (xp - 10) / 30;
		level = level + 1;

		return String.valueOf(level);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// Because the dialog is cancelable, back press or an outside tap reaches onCancel, which
		// notifies the activity through onCancelConflictMerge.
		this.getDialog().setCancelable(true);
		
		view = inflater.inflate(R.layout.dialog_conflict_merge_accounts, container);
		
		view.findViewById(R.id.button_use_facebook).setOnClickListener(this);
		view.findViewById(R.id.button_use_guest).setOnClickListener(this);
		
		try {
			// The outer arguments object wraps the conflict under its own key. getJSONObject and
			// getString throw JSONException when a key is missing, and once one throws, the
			// remaining text views keep their layout text. Facebook fields are filled before guest
			// ones, so a missing Facebook record leaves both sides unfilled.
			conflictObject = (new JSONObject(getArguments().getString(GeneralEnums.CONFLICT_OBJECT.toString())))
					.getJSONObject(HTTPValues.VAR_IN_JSON_ACCOUNT_CONFLICT.getString());
			
			((TextView) view.findViewById(R.id.text_fb_merge_coins)).setText(
					getString(R.string.text_coins_conflict) + " "  +
					conflictObject.getJSONObject(HTTPValues.VAR_IN_JSON_ACCOUNT_INFO_FACEBOOK.getString())
					.getString(HTTPValues.VAR_IN_JSON_USER_MONEY.getString())
					);
			((TextView) view.findViewById(R.id.text_fb_merge_level)).setText(
					getString(R.string.text_level_conflict) + " "  +
					calculateLevel(conflictObject.getJSONObject(HTTPValues.VAR_IN_JSON_ACCOUNT_INFO_FACEBOOK.getString())
					.getString(HTTPValues.VAR_IN_JSON_USER_EXPERIENCE.getString()))
					);
			((TextView) view.findViewById(R.id.text_fb_merge_players)).setText(
					getString(R.string.text_players_conflict) + " "  +
					conflictObject.getJSONObject(HTTPValues.VAR_IN_JSON_ACCOUNT_INFO_FACEBOOK.getString())
					.getString(HTTPValues.VAR_IN_JSON_USER_NUM_PLAYERS.getString())
					);
			
			((TextView) view.findViewById(R.id.text_guest_merge_coins)).setText(
					getString(R.string.text_coins_conflict) + " "  +
					conflictObject.getJSONObject(HTTPValues.VAR_IN_JSON_ACCOUNT_INFO_GUEST.getString())
					.getString(HTTPValues.VAR_IN_JSON_USER_MONEY.getString())
					);
			((TextView) view.findViewById(R.id.text_guest_merge_level)).setText(
					getString(R.string.text_level_conflict) + " "  +
					calculateLevel(conflictObject.getJSONObject(HTTPValues.VAR_IN_JSON_ACCOUNT_INFO_GUEST.getString())
					.getString(HTTPValues.VAR_IN_JSON_USER_EXPERIENCE.getString()))
					);
			((TextView) view.findViewById(R.id.text_guest_merge_players)).setText(
					getString(R.string.text_players_conflict) + " "  +
					conflictObject.getJSONObject(HTTPValues.VAR_IN_JSON_ACCOUNT_INFO_GUEST.getString())
					.getString(HTTPValues.VAR_IN_JSON_USER_NUM_PLAYERS.getString())
					);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		// Runs after the catch, so fonts are applied even when parsing failed part way.
		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity().getApplication()).getCustomTypeface(), 
				(ViewGroup) view);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_use_facebook:
			((WOFAActivity) getActivity()).selectFBMerge();
			break;
		case R.id.button_use_guest:
			((WOFAActivity) getActivity()).selectGuestMerge();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel (DialogInterface dialog) {
		super.onCancel(dialog);
		((WOFAActivity) getActivity()).onCancelConflictMerge();
	}
}
