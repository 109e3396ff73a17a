/*
 * Posts a user id and a token to a service for the user's coin requests. The parsed JSON reply
 * goes to the activity or support fragment that created the task, and no dialog is shown. A
 * failure in doInBackground is kept in the exception field and passed to taskUnsuccess along with
 * the error code.
 */
package com.miviza.wofa.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.services.http.HttpService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCoinRequests extends AsyncTask<String, Void, JSONObject> {


    WOFAActivity activityParent = null;
    WOFASupportFragment fragmentParent = null;
    /**
     * Set on the background thread when the request or the parse fails, and read later in
     * notifyUnsuccess on the UI thread; AsyncTask orders these two steps.
     */
    Exception exception;

    HTTPValues serviceURL;

    public GetCoinRequests(WOFAActivity activityParent, HTTPValues serviceURL) {
        this.activityParent = activityParent;
        this.serviceURL = serviceURL;
    }

    public GetCoinRequests(WOFASupportFragment fragmentParent, HTTPValues serviceURL) {
        this.fragmentParent = fragmentParent;
        this.serviceURL = serviceURL;
    }


    @Override
    protected JSONObject doInBackground(String... strings) {
        HttpService http = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);
        // strings[0] is the user id and strings[1] the token; the HTTPValues constants themselves
        // are passed as keys.
        http.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID, strings[0]);
        http.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN, strings[1]);
        for (int i = 0; i < strings.length; i++) {
            // the token (index 1) is masked
            System.out.println("data to send " + (i == 1 ? "***" : strings[i]));
        }
        JSONObject jsonObj = null;
        try {
            http.execute(GeneralEnums.POST);
            String json = http.getResponse();

            Log.d("response", json);
            jsonObj = new JSONObject(json);
        } catch (Exception ex) {
            // Recorded so the parent can see why the result is null.
            exception = ex;
        }
        return jsonObj;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        try {

            // -1 marks a missing body or an unreadable error field. 0 means success, and any other
            // value is forwarded as it is; for example, 2 goes to taskUnsuccess with 2.
            int errorCode = -1;
            if (result != null) {
                try {
                    errorCode = result.getInt(HTTPValues.VAR_IN_JSON_ERROR.getString());
                    if (errorCode == 0) {
                        notifySucess(result);
                    } else {
                        notifyUnsuccess(result, errorCode);
                    }
                } catch (JSONException je) {
                    notifyUnsuccess(result, errorCode);
                } catch (Exception e) {
                    notifyUnsuccess(result, errorCode);
                }

            } else {
                notifyUnsuccess(result, errorCode);
            }
        } catch (Exception ex) {
        }
    }

    private void notifySucess(JSONObject json) {
        if (activityParent != null) {
            activityParent.taskSucess(serviceURL, json);
        } else if (fragmentParent != null) {
            fragmentParent.taskSucess(serviceURL, json);
        }
    }

    /**
     * Sends the parsed body, which may be null, along with the stored exception; the exception is
     * null when the request itself succeeded.
     */
    private void notifyUnsuccess(JSONObject json, int error) {
        if (activityParent != null) {
            activityParent.taskUnsuccess(serviceURL, json, exception, error);
        } else if (fragmentParent != null) {
            fragmentParent.taskUnsuccess(serviceURL, json, exception, error);
        }
    }
}
