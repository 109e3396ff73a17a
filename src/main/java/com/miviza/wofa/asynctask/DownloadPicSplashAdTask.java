/*
 * Downloads the splash ad picture by GET from the URL given as the first execute argument and
 * passes the bitmap to the owning activity or fragment. No dialog is shown. A null bitmap,
 * including any failure during the request, is reported through taskUnsuccess with code -1 and a
 * null bitmap.
 */
package com.miviza.wofa.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFAFragment;
import com.miviza.wofa.fragment.dialog.WaitDialog;
import com.miviza.wofa.services.http.HttpService;

/**
 * Task to download the splash ad picture from Wofa
 *
 */
public class DownloadPicSplashAdTask extends AsyncTask<String, Void, Bitmap> {

	WOFAActivity activityParent = null;
	WOFAFragment fragmentParent = null;

	/**
	 * Never assigned in this class, so taskUnsuccess always receives null as the exception.
	 */
	Exception exception;
	WaitDialog dialog;	
	HTTPValues serviceURL;	
	String picURL;
	
	public DownloadPicSplashAdTask(WOFAActivity activityParent, HTTPValues service) {
		this.activityParent = activityParent;
		this.serviceURL = service;
	}
	
	public DownloadPicSplashAdTask(WOFAFragment fragmentParent, HTTPValues service) {
		this.fragmentParent = fragmentParent;
		this.serviceURL = service;
	}

	@Override
	protected void onPreExecute() {		
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap responseBitmap = null;

		picURL = params[0];
		// Replaces the URL string of the passed HTTPValues with the picture URL so HttpService
		// targets it; the same value is reported back to the owner.
		serviceURL.setString(picURL);

		HttpService service = new HttpService(serviceURL, GeneralEnums.RESPONSE_BITMAP);		

		for(int i=0; i<params.length; i++) {
			System.out.println ("data to send " + params[i]);		
		}	

		try {
			service.execute(GeneralEnums.GET);

			System.out.println("response bitmap OK");			
			responseBitmap = service.getResponseBitmap();



		} catch (Exception exc) {

		}

		return responseBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap response) {
		try {
			// Exceptions thrown by the owner callbacks are swallowed by the surrounding catch.
			if(response!= null) {							
				notifySucess(response);
			}
			else {
				// error in the json or answer
				notifyUnsuccess(response, -1);
			}
		} catch(Exception exc) {

		}
	}
	
	/**
	 * The activity is preferred over the fragment; with neither set nothing is reported.
	 */
	private void notifySucess(Bitmap responseBitmap) {
		if(activityParent!= null) {
			activityParent.taskSucess(serviceURL, responseBitmap);
		}
		else if(fragmentParent!= null){
			fragmentParent.taskSucess(serviceURL, responseBitmap);
		}
	}

	private void notifyUnsuccess(Bitmap responseBitmap, int errorVal) {
		if(activityParent!= null) {
			activityParent.taskUnsuccess(serviceURL, responseBitmap, exception, errorVal);
		}
		else if(fragmentParent!= null){
			fragmentParent.taskUnsuccess(serviceURL, responseBitmap, exception, errorVal);
		}
	}
}
