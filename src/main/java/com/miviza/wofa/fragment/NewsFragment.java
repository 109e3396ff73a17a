package com.miviza.wofa.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviza.wofa.R;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.adapter.NewsAdapter;
import com.miviza.wofa.asynctask.GetNewsTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.google.android.gms.analytics.HitBuilders;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the latest news list, or a "news soon" text when there is none or the request fails.
 */
public class NewsFragment extends WOFAFragment {
	
/***** GENERAL VARIABLES *****/
    
    ListView newsList;
    TextView newsSoon;
    /** The progress bar to indicate IO operations are happening **/
	ProgressBar loading;
	/** The preferences object to retrieve the information stored on the app. **/
    SharedPreferences prefs;
    /** The user's token to allow operations on WOFA database **/
	private String userToken;
	/** The user's unique Id to allow operations on WOFA database **/
	private String userId;
	/** The adapter used for this list **/
	private NewsAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/***** INITIAL ASSIGNATIONS *****/
		prefs = getActivity().getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
		// Missing token or id defaults to an empty string; the request is sent anyway.
		userToken = prefs.getString(GeneralEnums.USER_TOKEN.toString(),"");
		userId = prefs.getString(GeneralEnums.USER_ID.toString(),"");
		
		// Started before the view exists; the result arrives through taskSucess or taskUnsuccess,
		// which use the views created in onCreateView.
		GetNewsTask task = new GetNewsTask(this,HTTPValues.SERVICE_GET_LATEST_NEWS);
		task.execute(new String[]{userId,userToken});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.fragment_news, container, false);
		
		/***** INITIAL ASSIGNATIONS *****/
		loading = (ProgressBar) view.findViewById(R.id.progress_news);
        newsList = (ListView) view.findViewById(R.id.list_news);
        newsSoon = (TextView) view.findViewById(R.id.text_new_soon);
        
        /***** Show the ad section while this screen is visible *****/
        ((HomeActivity)getActivity()).showAdSection();
        
     // [START screen_view_hit]
		if(((HomeActivity)getActivity()).getmGaTracker()!=null){
			((HomeActivity)getActivity()).getmGaTracker().setScreenName("News Screen");
			((HomeActivity)getActivity()).getmGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
		}
		// [END screen_view_hit]
        
        
        
		return view;
	}
	
	private void setUIList(JSONObject result) {
		
		try {
			loading.setVisibility(View.INVISIBLE);
			
			/***** We tell the HomeActivity we selected this menu item so everything happens in order *****/
			((HomeActivity) getActivity()).setScreenStatus(GeneralEnums.MENU_ITEM_NEWS);
			
			/***** Check if the result has news, and show news or "no news yet" view *****/
			if(result.getJSONArray(HTTPValues.VAL_IN_JSON_NEWS.getString()).length() == 0){
				newsSoon.setVisibility(View.VISIBLE);
			}else{
				newsList.setVisibility(View.VISIBLE);
				adapter = new NewsAdapter(result.getJSONArray(HTTPValues.VAL_IN_JSON_NEWS.getString()),(WOFAActivity) getActivity());
				
				newsList.setAdapter(adapter);
			}
		} catch (JSONException e) {
			newsSoon.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}

	@Override
	public void taskSucess(HTTPValues serviceURL, Object response) {
		// Only the latest news service is handled here.
		switch (serviceURL){
			case SERVICE_GET_LATEST_NEWS:
				setUIList((JSONObject) response);
			break;
			/** Any other result for this Fragment **/
			default:
			break;
		}		
	}

	@Override
	public void onDetach() {
		
		// Pairs with showAdSection in onCreateView so the ad section only shows on this screen.
		super.onDetach();
		
	    ((HomeActivity)getActivity()).hideAdSection();
	}

	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception exception, int jsonErrorCode) {
		// A failed request shows the same text as an empty result.
		loading.setVisibility(View.INVISIBLE);
		newsSoon.setVisibility(View.VISIBLE);
	}
	
}
