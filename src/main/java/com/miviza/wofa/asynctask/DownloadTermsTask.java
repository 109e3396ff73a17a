/*
 * Fetches a string response from one service endpoint on a background thread and passes it to the
 * activity or fragment that created the task. doInBackground returns the raw body, or null on any
 * failure. onPostExecute, on the UI thread, sends a non-null body to taskSucess and null to
 * taskUnsuccess. No error field is read from the body.
 */
package com.miviza.wofa.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.services.http.HttpService;

public class DownloadTermsTask extends AsyncTask<String, Void, String> {

    /**
     * Only one of the two parents is set, by whichever constructor ran; the notify methods check
     * the activity first.
     */
    WOFAActivity activityParent = null;
    WOFASupportFragment fragmentParent = null;
    Exception exception;

    HTTPValues serviceURL;

    public DownloadTermsTask(WOFAActivity activityParent, HTTPValues serviceURL) {
        this.activityParent = activityParent;
        this.serviceURL = serviceURL;
    }

    public DownloadTermsTask(WOFASupportFragment fragmentParent, HTTPValues serviceURL) {
        this.fragmentParent = fragmentParent;
        this.serviceURL = serviceURL;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... strings) {
        // The varargs are ignored; no parameters are added to this request.
        HttpService http = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);
        String response = null;
        try {
            http.execute(GeneralEnums.POST);
            response = http.getResponse();

			Log.d("response",response);
        } catch (Exception ex) {
            // Any failure in the request or the logging becomes a null result, which onPostExecute
            // treats as failure.
            response = null;
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        try {

            if(result != null)  {
                notifySucess(result);
            }
            else {
                // result is always null on this branch, so the parent gets a null body with error
                // code 0.
                notifyUnsuccess(result, 0);
            }
        }
        catch (Exception ex) {

        }
    }

    private void notifySucess(String json) {
        if(activityParent!=null) {
            activityParent.taskSucess(serviceURL, json);
        }
        else if (fragmentParent!=null) {
            fragmentParent.taskSucess(serviceURL, json);
        }
    }

    private void notifyUnsuccess(String json, int error) {
        if(activityParent!=null) {
            activityParent.taskUnsuccess(serviceURL, json, exception, error);
        }
        else if (fragmentParent!=null) {
            fragmentParent.taskUnsuccess(serviceURL, json, exception, error);
        }
    }
}
