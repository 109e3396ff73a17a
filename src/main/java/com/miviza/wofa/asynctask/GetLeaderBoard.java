/*
 * Fetches leaderboard data for a user and delivers the parsed JSON reply to the activity or
 * support fragment that created the task. The caller passes a user id and a token, plus an
 * optional third value sent under VAR_OUT_JSON_LEADERBOARD_FB_FRIENDS; no dialog is shown.
 * onPostExecute uses the reply's error field to choose taskSucess or taskUnsuccess, passing along
 * any exception caught during the request.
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

public class GetLeaderBoard extends AsyncTask<String, Void, JSONObject> {

    WOFAActivity activityParent = null;
    WOFASupportFragment fragmentParent = null;
    Exception exception;

    HTTPValues serviceURL;

    public GetLeaderBoard(WOFAActivity activityParent, HTTPValues serviceURL) {
        this.activityParent = activityParent;
        this.serviceURL = serviceURL;
    }

    public GetLeaderBoard(WOFASupportFragment fragmentParent, HTTPValues serviceURL) {
        this.fragmentParent = fragmentParent;
        this.serviceURL = serviceURL;
    }


    @Override
    protected JSONObject doInBackground(String... strings) {
        HttpService http = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);
        http.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID, strings[0]);
        http.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN, strings[1]);
        // The third argument is optional. With two arguments only the user id and token are sent,
        // and with three or more the third is added. Any arguments beyond the third are printed
        // but not sent.
        if (strings.length > 2) {
            http.AddParam(HTTPValues.VAR_OUT_JSON_LEADERBOARD_FB_FRIENDS, strings[2]);
        }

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
            // A failed request or an unparseable body leaves jsonObj null and keeps the cause for
            // taskUnsuccess.
            exception = ex;
        }
        return jsonObj;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        try {

            // -1 means no body or an unreadable error field. For example, a reply with error 0
            // reaches taskSucess, and one with error 7 reaches taskUnsuccess with 7.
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
     * The exception is null unless doInBackground failed, so a nonzero server error arrives with a
     * body but no exception.
     */
    private void notifyUnsuccess(JSONObject json, int error) {
        if (activityParent != null) {
            activityParent.taskUnsuccess(serviceURL, json, exception, error);
        } else if (fragmentParent != null) {
            fragmentParent.taskUnsuccess(serviceURL, json, exception, error);
        }
    }
}
