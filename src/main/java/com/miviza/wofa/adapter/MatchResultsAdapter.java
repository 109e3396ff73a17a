/*
 * Feeds a ViewPager with a match's earnings report. Page 0 is a summary built from the game
 * totals, and each later page shows one goal's report. The constructor shifts the goal reports by
 * one and puts null at index 0, so instantiateItem can tell the two kinds of page apart by whether
 * the entry is null. Each page starts with its four reason rows hidden, and a row is shown only
 * when its value is present.
 */
package com.miviza.wofa.adapter;

import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchResultsAdapter extends PagerAdapter {

    /**
     * Index 0 holds null, and index j holds source report j-1.
     */
    private JSONArray winReports = new JSONArray();
	
	private WOFAActivity activityParent;
	
	/**
	 * Game-level totals, read only by the summary page.
	 */
	private JSONObject gameWinReports;

    private String playerName;

    private Typeface typeface;
	
	public MatchResultsAdapter(JSONArray winReports, JSONObject gameWinReports, WOFAActivity activity, String playerName){
        this.playerName = playerName;
        typeface = ((ApplicationWOFA) activity.getApplication()).getCustomTypeface();
		this.gameWinReports = gameWinReports;
		activityParent = activity;
        int length = winReports.length();
        // Page 0 is the summary page; goal reports follow from page 1
        try {
            this.winReports.put(0, null);
            for(int j = 1; j <= length; j++){
                // For 3 source reports, the array ends with length 4, and page 2 shows source
                // report 1.
                this.winReports.put(j, winReports.optJSONObject(j-1));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
	}
	
	@Override
	public int getCount() {
		// One page per goal report, plus the summary page.
		return winReports.length();
	}
	
	@Override
	public void destroyItem(View collection, int position, Object object) {
		((ViewPager) collection).removeView((View) object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own view, the one returned by instantiateItem.
		return view == object;
	}
	
	/**
	 * Shows the zone, super-goal and five-minute multiplier rows only when their points value is
	 * non-empty and not "0", always shows the experience row, and ends with the goal line and
	 * total earnings.
	 */
	private void setGoalReportUI(View viewLayout, JSONObject objectWin, int goalNumber){
		
		JSONObject pointsObj = objectWin
				.optJSONObject(HTTPValues.VAR_IN_JSON_WIN_REPORT_POINTS
						.getString());
		JSONObject betObj = objectWin
				.optJSONObject(HTTPValues.VAR_IN_JSON_WIN_REPORT_GOAL_BET
						.getString());
		
		// Example: zone points "2" show "x2", with the zone label followed by the zone taken from
		// the bet object.
		if(!(pointsObj
				.optString(
						HTTPValues.VAR_IN_JSON_WIN_REPORT_ZONE.getString())
				.isEmpty() || pointsObj.optString(
				HTTPValues.VAR_IN_JSON_WIN_REPORT_ZONE.getString())
				.equalsIgnoreCase("0"))){
			viewLayout.findViewById(R.id.subitem_1).setVisibility(View.VISIBLE);
			((TextView) viewLayout.findViewById(R.id.multiplicator_1))
			.setText("x"
					+ pointsObj
							.optString(HTTPValues.VAR_IN_JSON_WIN_REPORT_ZONE
									.getString()));
			((TextView) viewLayout.findViewById(R.id.text_cause_win_1))
					.setText(
                            activityParent.getResources().getString(
                                    R.string.text_win_report_zone) + " "
							+ betObj.optString(HTTPValues.VAR_IN_JSON_WIN_REPORT_ZONE.getString()));
		}
		
		if(!(pointsObj
				.optString(
						HTTPValues.VAR_IN_JSON_WIN_REPORT_SUPER_GOAL
								.getString())
				.isEmpty() || pointsObj.optString(
				HTTPValues.VAR_IN_JSON_WIN_REPORT_SUPER_GOAL.getString())
				.equalsIgnoreCase("0"))){
			viewLayout.findViewById(R.id.subitem_2).setVisibility(View.VISIBLE);
			((TextView) viewLayout.findViewById(R.id.multiplicator_2))
					.setText("x"
							+ pointsObj
									.optString(HTTPValues.VAR_IN_JSON_WIN_REPORT_SUPER_GOAL
											.getString()));
			((TextView) viewLayout.findViewById(R.id.text_cause_win_2))
					.setText(activityParent.getResources().getString(
							R.string.text_win_report_super_goal));
		}
		
		if(!(pointsObj
				.optString(
						HTTPValues.VAR_IN_JSON_WIN_REPORT_FIVE_MINS
								.getString())
				.isEmpty() || pointsObj.optString(
				HTTPValues.VAR_IN_JSON_WIN_REPORT_FIVE_MINS.getString())
				.equalsIgnoreCase("0"))){
			viewLayout.findViewById(R.id.subitem_3).setVisibility(View.VISIBLE);
			((TextView) viewLayout.findViewById(R.id.multiplicator_3))
					.setText("x"
							+ pointsObj
									.optString(HTTPValues.VAR_IN_JSON_WIN_REPORT_FIVE_MINS
											.getString()));
			((TextView) viewLayout.findViewById(R.id.text_cause_win_3))
					.setText(activityParent.getResources().getString(
							R.string.text_win_report_5_mins));
		}
		
		
		// The experience row is shown on every goal page, with a "+" before the value.
		viewLayout.findViewById(R.id.subitem_4).setVisibility(View.VISIBLE);
		((TextView) viewLayout.findViewById(R.id.multiplicator_4))
				.setText(
						"+"
								+ objectWin
										.optString(HTTPValues.VAR_IN_JSON_WIN_REPORT_EXPERIENCE
												.getString()));
		((TextView) viewLayout.findViewById(R.id.text_cause_win_4))
				.setText(activityParent.getResources().getString(
						R.string.text_win_report_experience));

		((TextView) viewLayout.findViewById(R.id.text_total_goal_desc))
				.setText(String.valueOf((goalNumber))
						+ activityParent.getResources().getString(
								R.string.text_win_report_concat_goal_1)
						+ " "
						+ betObj.optString(HTTPValues.VAR_IN_JSON_WIN_REPORT_QTY.getString()));
		((TextView) viewLayout.findViewById(R.id.text_total_goal_earn))
				.setText(activityParent.getResources().getString(R.string.text_win_report_earn) + " "
                        + pointsObj
						.optString(HTTPValues.VAR_IN_JSON_WIN_REPORT_TOTAL
								.getString()));
	}
	
	/**
	 * The summary hides the coin icon and adds the team-win bonus to the per-goal money total:
	 * team win 50 and per-goal total 120 show 170.
	 */
	private void setResumeUI(View viewLayout){
		
		viewLayout.findViewById(R.id.img_coin_total_goal_desc).setVisibility(View.INVISIBLE);
		
		((TextView) viewLayout.findViewById(R.id.text_total_goal_desc)).setText(activityParent.getString(R.string.text_general));
		
		int total = 0;
		
		// A team-win value that is not numeric makes parseInt throw NumberFormatException out of
		// this method.
		if(gameWinReports.optString(HTTPValues.VAR_IN_JSON_WIN_REPORT_TEAM_WIN
				.getString()).isEmpty() == false){
			viewLayout.findViewById(R.id.subitem_2).setVisibility(
					View.VISIBLE);
			((TextView) viewLayout.findViewById(R.id.multiplicator_2))
					.setText(
							"+ "
									+ gameWinReports
											.optString(HTTPValues.VAR_IN_JSON_WIN_REPORT_TEAM_WIN
													.getString()));

			((TextView) viewLayout.findViewById(R.id.text_cause_win_2))
					.setText(ApplicationWOFA.getCurrentActivity()
							.getResources()
							.getString(R.string.text_win_report_5_winner_team));
			
			total = total
					+ Integer.parseInt(gameWinReports
							.optString(HTTPValues.VAR_IN_JSON_WIN_REPORT_TEAM_WIN
									.getString()));
		}
		
		// A missing per-goal object throws JSONException here, and the total then keeps only the
		// team-win bonus.
		try {
			total = total
					+ gameWinReports
							.getJSONObject(
									HTTPValues.VAR_IN_JSON_WIN_REPORT_PER_GOAL_MONEY
											.getString())
							.optInt(HTTPValues.VAR_IN_JSON_WIN_REPORT_TOTAL
									.getString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((TextView) viewLayout.findViewById(R.id.text_total_goal_earn))
				.setText(
						ApplicationWOFA.getCurrentActivity().getResources()
								.getString(R.string.text_win_report_earn)
								+ " " + String.valueOf(total));

		try {
            // The same per-goal total is read again so row 1 can show it, formatted with the
            // player's name, only when it is above zero.
            int oneGoal = gameWinReports
					.getJSONObject(
							HTTPValues.VAR_IN_JSON_WIN_REPORT_PER_GOAL_MONEY
									.getString())
					.optInt(HTTPValues.VAR_IN_JSON_WIN_REPORT_TOTAL
							.getString());
            if(oneGoal > 0){
                ((TextView) viewLayout
                        .findViewById(R.id.multiplicator_1))
                        .setText("+ "
                                + oneGoal);
                ((TextView) viewLayout
                        .findViewById(R.id.text_cause_win_1))
                        .setText(String.format(ApplicationWOFA.getCurrentActivity()
                                .getResources()
                                .getString(R.string.text_win_report_goal), playerName));
                viewLayout.findViewById(
                        R.id.subitem_1).setVisibility(
                        View.VISIBLE);
            }
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public Object instantiateItem(View collection, int position) {
		JSONObject objectWin;
        
        // Each page is inflated fresh, so hiding the four rows below resets it before the report
        // chooses which rows to show.
        View viewLayout = activityParent.getLayoutInflater().inflate(R.layout.item_win_reports, null);
        objectWin = winReports.optJSONObject(position);
        
        viewLayout.findViewById(R.id.subitem_1).setVisibility(
				View.GONE);
		viewLayout.findViewById(R.id.subitem_2)
				.setVisibility(View.GONE);
		viewLayout.findViewById(R.id.subitem_3)
				.setVisibility(View.GONE);

		viewLayout.findViewById(R.id.subitem_4)
				.setVisibility(View.GONE);
		
		// The null at index 0 selects the summary page; every other entry is a goal report.
		if (objectWin == null)
			setResumeUI(viewLayout);
		else
			setGoalReportUI(viewLayout, objectWin, position);

		GeneralUtilitiesWOFA.setTypeFace(typeface, (ViewGroup)viewLayout);

        
        ((ViewPager) collection).addView(viewLayout);
		// The view is returned as the page's key, which isViewFromObject matches by identity.
		return viewLayout;
	}
}
