/*
 * Shows the terms and conditions fetched from a server, with three screen states: a loading panel,
 * a retry panel, and a scroll view holding the text. onCreateView shows the loading state and
 * starts a DownloadTermsTask. taskSucess and taskUnsuccess handle results tagged with
 * SERVICE_GET_TERMS_AND_CONDITIONS and switch to the text or to the retry panel. Tapping the retry
 * text starts another download. The view field holds the inflated layout, which each handler
 * changes.
 */
package com.miviza.wofa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.asynctask.DownloadTermsTask;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

public class TermsSlideFragment extends WOFASupportFragment implements View.OnClickListener {

	/**
	 * Set in onCreateView; the result handlers and onClick look up child views through it.
	 */
	View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.slide_social_fragment_terms, container, false);
		
		view.findViewById(R.id.text_retry_terms).setOnClickListener(this);
		// Start in the loading state: retry panel and text hidden, loading panel shown.
		view.findViewById(R.id.layout_retry_download).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.layout_loading_terms).setVisibility(View.VISIBLE);
		view.findViewById(R.id.scroll_terms).setVisibility(View.INVISIBLE);

		// A download starts each time the view is created, not only the first time.
		downloadTermsAndConditions();
		
		GeneralUtilitiesWOFA.setTypeFace(
				((ApplicationWOFA) this.getActivity().getApplication())
						.getCustomTypeface(), (ViewGroup) view);

		// When the "isFormMain" argument is true, the root gets another background and the scroll
		// view gets extra padding.
		if (this.getArguments() != null) {
			if (this.getArguments().getBoolean("isFormMain")) {
				RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.layout_social_fragment_terms);
				rl.setBackgroundResource(R.drawable.news_wofa_02);
				rl.setPadding(rl.getPaddingLeft(), rl.getPaddingTop(), rl.getPaddingLeft(), rl.getPaddingBottom());
				
				float density = getResources().getDisplayMetrics().density;
				
				ScrollView sv = (ScrollView) view.findViewById(R.id.scroll_terms);
				// Padding is 10dp left and right and 5dp top and bottom; at a density of 2.0 that
				// is 20 and 10 pixels.
				sv.setPadding((int) (density*10), (int) (density*5), (int) (density*10), (int) (density*5));
			}
		}

		return view;

	}

	private void downloadTermsAndConditions() {
		DownloadTermsTask task = new DownloadTermsTask(this, HTTPValues.SERVICE_GET_TERMS_AND_CONDITIONS);
		// The task is given this fragment and the service value, plus one empty string argument.
		task.execute(new String[] { "" });
	}
	
	private void onSucessDownloadTerms(String terms) {
		view.findViewById(R.id.layout_retry_download).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.layout_loading_terms).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.scroll_terms).setVisibility(View.VISIBLE);
		
		
		((TextView) view.findViewById(R.id.text_terms)).setText(terms);

	}
	
	private void onFailDownloadTerms() {

		view.findViewById(R.id.layout_retry_download).setVisibility(View.VISIBLE);
		view.findViewById(R.id.layout_loading_terms).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.scroll_terms).setVisibility(View.INVISIBLE);

	}

	@Override
	public void taskSucess(HTTPValues serviceURL, Object response) {
		switch (serviceURL) {
		case SERVICE_GET_TERMS_AND_CONDITIONS:
			// The response is cast to String and shown as plain text; results for other service
			// values are ignored.
			onSucessDownloadTerms((String )response);
			break;
		}
	}

	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception exception, int jsonErrorCode) {
		switch (serviceURL) {
		case SERVICE_GET_TERMS_AND_CONDITIONS:
			onFailDownloadTerms();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Only the retry text registers this listener, so this is the only case handled.
		case R.id.text_retry_terms:
			downloadTermsAndConditions();
			break;
		}
	}

}
