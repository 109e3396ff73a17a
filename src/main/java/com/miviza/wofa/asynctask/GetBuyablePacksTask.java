/*
 * Asks a service for the packs a user can buy, showing a non-cancelable wait dialog while the
 * request runs. The caller passes a user id and a token to execute. doInBackground posts them and
 * parses the reply into a JSONObject. onPostExecute closes the dialog and uses the reply's error
 * field to choose the parent's taskSucess or taskUnsuccess. The parent is an activity or a support
 * fragment, fixed at construction, and the dialog is hosted by that activity's fragment manager.
 */
package com.miviza.wofa.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.fragment.dialog.WaitDialog;
import com.miviza.wofa.services.http.HttpService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBuyablePacksTask extends AsyncTask<String, Void, JSONObject> {

    WOFAActivity activityParent = null;
    WOFASupportFragment fragmentParent = null;
    Exception exception;

    WaitDialog dialog;

    HTTPValues serviceURL;

    IInAppBillingService mService;

    public GetBuyablePacksTask(WOFAActivity activityParent, HTTPValues serviceURL) {
        this.activityParent = activityParent;
        this.serviceURL = serviceURL;
    }

    /**
     * Only this constructor stores the billing service; the activity constructor leaves mService
     * null.
     */
    public GetBuyablePacksTask(WOFASupportFragment fragmentParent, HTTPValues serviceURL, IInAppBillingService mService) {
        this.fragmentParent = fragmentParent;
        this.serviceURL = serviceURL;
        this.mService = mService;
    }

    @Override
    protected void onPreExecute() {
        dialog = new WaitDialog();
        dialog.setCancelable(false);
        if (activityParent != null) {
            dialog.setTitleText(activityParent.getString(R.string.text_please_wait));
            dialog.show(activityParent.getFragmentManager(), "wait");
        } else {
            // Precondition: the fragment parent is attached, since its activity supplies both the
            // title string and the fragment manager.
            dialog.setTitleText(fragmentParent.getActivity().getString(R.string.text_please_wait));
            dialog.show(fragmentParent.getActivity().getFragmentManager(), "wait");
        }

    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        HttpService http = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);

        // strings[0] is the user id and strings[1] the token; fewer than two arguments throw here,
        // outside the try. The keys are passed in their string form.
        http.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID.getString(), strings[0]);
        http.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN.getString(), strings[1]);
        for(int i = 0; i < strings.length; i++) {
            // the token (index 1) is masked
            System.out.println("data to send " + (i == 1 ? "***" : strings[i]));
        }
        JSONObject jsonObj = null;
        try {
            http.execute(GeneralEnums.POST);
            String responseJson = http.getResponse();

            Log.d("response", responseJson);
            jsonObj = new JSONObject(responseJson);
        } catch (Exception ex) {

        }
        // A failed request or an unparseable body leaves jsonObj null, which onPostExecute reports
        // as error -1.
        return jsonObj;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        try {

            if(dialog != null) {
                // Dismissed first, so the dialog closes on every outcome, including failure.
                dialog.dismissAllowingStateLoss();
            }

            // Stays -1 when there is no body or the error field cannot be read as an int. For
            // example, a body without that field throws JSONException and reports -1, while a body
            // with the field set to 3 reports 3.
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
        if(activityParent!=null) {
            activityParent.taskSucess(serviceURL, json);
        }
        else if (fragmentParent!=null) {
            fragmentParent.taskSucess(serviceURL, json);
        }
    }

    private void notifyUnsuccess(JSONObject json, int error) {
        if(activityParent!=null) {
            activityParent.taskUnsuccess(serviceURL, json, exception, error);
        }
        else if (fragmentParent!=null) {
            fragmentParent.taskUnsuccess(serviceURL, json, exception, error);
        }
    }
}
