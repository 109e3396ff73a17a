package com.miviza.wofa.asynctask;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.dialog.WaitDialog;
import com.miviza.wofa.services.http.HttpService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ASyncTask to use for consume a purchase item and send the response to Backend.
 * 
 */
public class ConsumeAndCommunicateItemTask extends AsyncTask<String, Void, JSONObject> {
	/**
	 * Parent WOFAActivity to inform at the end of communication
	 */
	WOFAActivity activityParent = null;
	/**
	 * Http service value for indicate which endpoint hit at Backend
	 */
	HTTPValues serviceURL;
	/**
	 * Exception in the doInBackground method
	 */
	Exception exception;
	/**
	 * Dialog to show while communicates with server
	 */
	WaitDialog dialog;
	/**
	 * {@link IInAppBillingService} service reference
	 */
	IInAppBillingService billigService;
	/**
	 * Temporal purchase json object to use in the task
	 */
	JSONObject objectPurchase;
	
	/**
	 * objectPurchase must contain "productId" and "purchaseToken", or doInBackground returns null
	 * and the parent gets taskUnsuccess.
	 */
	public ConsumeAndCommunicateItemTask(WOFAActivity activityParent, HTTPValues service,  IInAppBillingService billigService, JSONObject objectPurchase) {
		this.activityParent = activityParent;
		this.serviceURL = service;
		this.objectPurchase = objectPurchase;
		this.billigService = billigService;		
	}
	
	@Override
	protected void onPreExecute() {
		dialog = new WaitDialog();
		dialog.setCancelable(false);
		dialog.setTitleText(activityParent.getString(R.string.text_communicating_server_wofa));
		dialog.show(activityParent.getFragmentManager(), "wait");
	}

	/**
	 * params[0] is the user id and params[1] the session token. Any failure, including too few
	 * params, ends in a null result.
	 */
	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject responseObject = null;
		
		try {
			// get data
			String productID = objectPurchase.getString("productId"); 
			String productToken = objectPurchase.getString("purchaseToken"); 
			
			// send the HTTPService
			HttpService service = new HttpService(serviceURL, GeneralEnums.RESPONSE_STRING);  
			service.AddParam(HTTPValues.VAR_OUT_JSON_USER_ID, params[0]);
			service.AddParam(HTTPValues.VAR_OUT_JSON_TOKEN, params[1]);
			service.AddParam(HTTPValues.VAR_OUT_JSON_BUY_COINS_ANDROID_PRODUCT_ID, productID);
			service.AddParam(HTTPValues.VAR_OUT_JSON_BUY_COINS_ANDROID_TOKEN_ID, productToken);

			service.execute(GeneralEnums.POST);

			// get and read response
			String response = service.getResponse();	    		
			Log.d("response", response);

			// transform to JSONObject
			responseObject = new JSONObject(response);
			
			// consume the item if the server accord
			int errorVal = responseObject.getInt(HTTPValues.VAR_IN_JSON_ERROR.getString());
			
			// The purchase is consumed only after the backend answers with error 0. Any other code
			// returns null and leaves the item unconsumed.
			if(errorVal==0)
				billigService.consumePurchase(3, activityParent.getPackageName(), productToken);    		
			else
				responseObject = null;
			
		} catch (RemoteException e) {
			// If consumePurchase fails here, the result is still null even though the backend
			// already accepted the purchase.
			responseObject = null;
		} catch (JSONException e) {
			responseObject = null;
		}  catch (Exception e) {
			responseObject = null;				
		}
		
		return responseObject;
	}

	@Override
	protected void onPostExecute(JSONObject responseJson) {
		try {
			// dismiss() comes first. If it throws, the catch below swallows the exception and the
			// parent is never notified.
			dialog.dismiss();
			
			// exception is never assigned in this class, so failures always reach the parent with
			// a null exception and errorVal 0.
			if(activityParent!=null) {
				if(responseJson != null) {
					activityParent.taskSucess(serviceURL, responseJson);
				}
				else{
					// error in the json or answer
					activityParent.taskUnsuccess(serviceURL, responseJson, exception, 0);
				}
			}			
		} catch(Exception exc) {

		}
	}

}
