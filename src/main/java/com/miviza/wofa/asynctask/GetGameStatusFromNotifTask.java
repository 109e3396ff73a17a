/*
 * Shows a non-cancelable wait dialog, then requests game status using the user's credentials plus
 * the player and game ids sent under the NOTIF keys. The reply is parsed into a JSONObject.
 * onPostExecute closes the dialog and uses the reply's error field to choose the parent's
 * taskSucess or taskUnsuccess. The parent is an activity or a plain WOFAFragment, and in both
 * cases the dialog goes to the activity's fragment manager.
 */
package com.miviza.wofa.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFAFragment;
import com.miviza.wofa.fragment.dialog.WaitDialog;
import com.miviza.wofa.services.http.HttpService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGameStatusFromNotifTask extends AsyncTask<String, Void, JSONObject> {

    WOFAActivity activityParent = null;
    /**
     * A WOFAFragment parent, used only when no activity parent was given; its activity must be
     * attached for onPreExecute to show the dialog.
     */
    WOFAFragment fragmentParent = null;
    Exception exception;

    WaitDialog dialog;
    HTTPValues serviceURL;

    public GetGameStatusFromNotifTask(WOFAActivity activityParent, HTTPValues serviceURL) {
        this.activityParent = activityParent;
        this.serviceURL = serviceURL;
    }

    public GetGameStatusFromNotifTask(WOFAFragment fragmentParent, HTTPValues serviceURL) {
        this.fragmentParent = fragmentParent;
        this.serviceURL = serviceURL;
    }

    @Override
    protected void onPreExecute() {
        // A new dialog is created for each run. setCancelable(false) keeps the user from closing
        // it, so only onPostExecute removes it.
        dialog = new WaitDialog();
        dialog.setCancelable(false);
        if (activityParent != null) {
            dialog.setTitleText(activityParent.getString(R.string.text_accessing_to_match));
            dialog.show(activityParent.getFragmentManager(), "wait");
        } else {
            dialog.setTitleText(fragmentParent.getActivity().getString(R.string.text_accessing_to_match));
            dialog.show(fragmentParent.getActivity().getFragmentManager(), "wait");
        }

    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        HttpService http = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);
        http.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID, strings[0]);
        http.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN, strings[1]);
        // Four arguments are required: user id, token, then the player id and game id sent under
        // the NOTIF keys. Fewer than four throw outside the try.
        http.AddParam(HTTPValues.VAR_OUT_JSON_NOTIF_PLAYER_ID, strings[2]);
        http.AddParam(HTTPValues.VAR_OUT_JSON_NOTIF_GAME_ID, strings[3]);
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
            // Kept for notifyUnsuccess; jsonObj stays null, so the result is reported with error
            // -1.
            exception = ex;
        }
        return jsonObj;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        try {

            if(dialog != null) {
                // Dismissed before the callbacks run, so the dialog is gone by the time the parent
                // reacts, whatever the outcome.
                dialog.dismissAllowingStateLoss();
            }

            // Example: a reply whose error field is 0 goes to taskSucess, a value of 5 goes to
            // taskUnsuccess with 5, and a missing field leaves -1.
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

    private void notifyUnsuccess(JSONObject json, int error) {
        if (activityParent != null) {
            activityParent.taskUnsuccess(serviceURL, json, exception, error);
        } else if (fragmentParent != null) {
            fragmentParent.taskUnsuccess(serviceURL, json, exception, error);
        }
    }
}
