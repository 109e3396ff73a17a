/*
 * Buys a super-goal pack through a POST request while a wait dialog is shown, then reports the
 * parsed JSON reply to the owning activity or WOFASupportFragment. onPreExecute shows the dialog
 * through whichever parent is set. doInBackground sends the user id, token and pack id, then
 * returns the parsed reply or null with the cause in exception. onPostExecute dismisses the dialog
 * and routes to notifySucess when the reply's error field is 0, and to notifyUnsuccess otherwise.
 */
package com.miviza.wofa.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.fragment.dialog.WaitDialog;
import com.miviza.wofa.services.http.HttpService;

import org.json.JSONException;
import org.json.JSONObject;

public class BuySuperGoalTask extends  AsyncTask<String, Void, JSONObject>{
    
	WOFAActivity activityParent = null;
	WOFASupportFragment fragmentParent = null;
    HTTPValues serviceURL;
    Exception exception;
	WaitDialog dialog;
	
    public BuySuperGoalTask(final WOFAActivity parent, HTTPValues serviceURL) {
        this.activityParent = parent;
        this.serviceURL = serviceURL;
    }
    
    public BuySuperGoalTask(final WOFASupportFragment parent, HTTPValues serviceURL) {
        this.fragmentParent = parent;
        this.serviceURL = serviceURL;
    }
    
    @Override
    protected void onPreExecute(){
    	dialog = new WaitDialog();
    	// With no activity set, the fragment must be attached to an activity, which provides the
    	// string and the fragment manager.
    	if (activityParent != null)
    	{
    		dialog.setTitleText(activityParent.getString(R.string.text_buying_super_goals));
    		dialog.show(activityParent.getFragmentManager(), "wait");
    	}
    	else{
    		dialog.setTitleText(fragmentParent.getActivity().getString(R.string.text_buying_super_goals));
    		dialog.show(fragmentParent.getActivity().getFragmentManager(), "wait");
    	}
    }
    
    @Override
	protected JSONObject doInBackground(String... data) {
    	HttpService service = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);
    	// data must hold user id, token and the super-goal pack id at indexes 0 to 2; a shorter
    	// array throws before the try block.
    	service.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID.getString(), data[0]);
    	service.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN.getString(), data[1]);
    	service.AddParam(HTTPValues.VAR_OUT_JSON_BUY_COINS_SUPER_GOAL_PACK_ID.getString(), data[2]);

    	for(int i = 0; i < data.length;i++)
    		System.out.println("data to send " + data[i]);
    	
    	String response;
    	JSONObject responseJson = null;
    	try {
			service.execute(GeneralEnums.POST);
	         response = service.getResponse();
	         Log.d("response", response);
	         // Only a body that parses as a JSON object produces a result. Anything else is caught
	         // below and returns null.
	         responseJson = new JSONObject(response);
		} catch (Exception e) {
			exception = e;
			Log.e("exception in task thread", e.toString());
		}
        
        return responseJson;
	}

	@Override
    protected void onPostExecute(JSONObject responseJson) {
        // Stays -1 when there is no reply or the error field cannot be read. The listener then
        // sees -1 together with any exception stored in the background.
        int error = -1;
		try {
			// Closing the dialog with state loss allowed avoids an exception if the host has
			// already saved its state.
			if (dialog != null)
				dialog.dismissAllowingStateLoss();
			if (responseJson != null)
	        {
				try {
					error = responseJson.getInt(HTTPValues.VAR_IN_JSON_ERROR.getString());
					if (error == 0)
						notifySucess(responseJson);        	
					else
						notifyUnsuccess(responseJson, error);
				} catch (JSONException e) {
					notifyUnsuccess(responseJson, error);
				}
	        	catch (Exception e) {
	        		notifyUnsuccess(responseJson, error);
				}
	        }
	        else
	        {
	        	notifyUnsuccess(responseJson, error);	
	        }
		} catch (Exception e) {
			//do nothing in the UI
		}
        
    }

    private void notifySucess(JSONObject callback) {
        if (activityParent != null)
            activityParent.taskSucess(serviceURL, callback);
        else if (fragmentParent != null)
        	fragmentParent.taskSucess(serviceURL, callback);
    }

    /**
     * The activity is checked first, then the fragment; with neither set, nothing is reported.
     */
    private void notifyUnsuccess(JSONObject response, int error) {
        if (activityParent != null)
            this.activityParent.taskUnsuccess(serviceURL, response, exception,error);
        else if (fragmentParent != null)
        	fragmentParent.taskUnsuccess(serviceURL, response, exception, error);
    }
}
