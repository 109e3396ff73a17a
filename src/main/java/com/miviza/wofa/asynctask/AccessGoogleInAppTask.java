/*
 * Queries Google Play in-app billing for details of the given SKUs and hands the results, keyed by
 * product id, to the owning fragment. onPreExecute shows a wait dialog that cannot be cancelled.
 * doInBackground calls getSkuDetails on the bound IInAppBillingService and parses each returned
 * JSON string into a map. onPostExecute dismisses the dialog, then calls taskSucess with the map,
 * or taskUnsuccess when the map is null.
 */
package com.miviza.wofa.asynctask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.miviza.wofa.R;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.fragment.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessGoogleInAppTask extends AsyncTask<String, Void, HashMap<String, JSONObject>> {
    
	WOFASupportFragment fragmentParent = null;
    HTTPValues serviceURL;
    IInAppBillingService billigService;
    Exception exception;
    WaitDialog dialog;
	
    /**
     * The fragment must be non-null and attached to an activity, because onPreExecute and
     * doInBackground both call getActivity() on it.
     */
    public AccessGoogleInAppTask(final WOFASupportFragment parent, HTTPValues serviceURL, IInAppBillingService billingService) {
        this.fragmentParent = parent;
        this.serviceURL = serviceURL;
        billigService = billingService;
    }
    
    @Override
    protected void onPreExecute(){
    	dialog = new WaitDialog();
    	dialog.setCancelable(false);
    	dialog.setTitleText(fragmentParent.getActivity().getString(R.string.text_access_google_service));
    	dialog.show(fragmentParent.getActivity().getFragmentManager(), "wait");
    }
    
    @Override
	protected HashMap<String, JSONObject> doInBackground(String... coinValues) {
    	
    	ArrayList<String> skuList = new ArrayList<String> (); 
    	
    	for(String s : coinValues)
    		skuList.add(s);

    	// This fixed SKU is appended after the caller's values on every run, so it is queried even
    	// when no values are passed.
    	skuList.add("com.miviza.wofa.coinspack225000");
    	
    	Bundle querySkus = new Bundle();
    	querySkus.putStringArrayList("ITEM_ID_LIST", skuList);  
    	
    	HashMap<String, JSONObject> responseList;
    	try {
    		responseList = new  HashMap<String, JSONObject>();
			Bundle skuDetails = billigService.getSkuDetails(3, fragmentParent.getActivity().getPackageName(), "inapp", querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");
			// Only response code 0 fills the map. Any other code returns null and leaves exception
			// null.
			if (response == 0){
				System.out.println("Shiny!");
			   ArrayList<String> responseList2 = skuDetails.getStringArrayList("DETAILS_LIST");

			   for (String thisResponse : responseList2){
			      JSONObject object = new JSONObject(thisResponse);
			      System.out.println(object.toString());
			      // A later entry with the same productId replaces an earlier one.
			      responseList.put(object.getString("productId"), object);
			   }
			}
			else
				return null;
		} catch (RemoteException e) {
			exception = e;
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			exception = e;
			e.printStackTrace();
			return null;
		}
    	catch (Exception e) {
    			return null;
    	}
        
        return responseList;
	}

	@Override
    protected void onPostExecute(HashMap<String, JSONObject> responseJson) {
		try {
			
			// dismissAllowingStateLoss lets the dialog close even after the host activity has
			// saved its state.
			if (dialog != null)
				dialog.dismissAllowingStateLoss();
			
			if (fragmentParent != null)
	        {
	        	// Failure always passes error code 0 and a null map, whatever the cause.
	        	if (responseJson != null)
		            fragmentParent.taskSucess(serviceURL, responseJson);        	
		        else
		        	fragmentParent.taskUnsuccess(serviceURL, responseJson, exception, 0);	
	        }
	        
		} catch (Exception e) {
			//do nothing in the UI
		}
        
    }
}
