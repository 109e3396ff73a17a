/*
 * Downloads one picture during startup with a GET and, on success, keeps it both in the
 * application's in-memory bitmap cache and on storage under the last segment of its URL before
 * handing the bitmap to the activity. On failure the activity receives the picture URL, the
 * captured exception and code 0 instead of a bitmap.
 */
package com.miviza.wofa.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.services.http.HttpService;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

import java.io.IOException;

/**
 * Task to get the pictures in the batch by start up. 
 *
 */
public class DownloadPicBatchStartTask extends AsyncTask<String, Void, Bitmap> {

	WOFAActivity activityParent = null;

	HTTPValues serviceURL;
	Exception exception;
	boolean downloadFinished = false;
	ApplicationWOFA applicationContext;
	String picURL;

	public DownloadPicBatchStartTask(WOFAActivity activityParent, HTTPValues service) {
		this.activityParent = activityParent;
		this.serviceURL = service;
		// activityParent must be non-null and its application must be an ApplicationWOFA, or this
		// cast fails.
		this.applicationContext = (ApplicationWOFA) activityParent.getApplicationContext();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap responseBitmap = null;

		picURL = params[0];
		// Overwrites the string held by the passed HTTPValues so the HttpService built next
		// requests this picture's URL.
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
			exception = exc;
		}

		return responseBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap response) {
		if(response!= null) {
			// The file name is the last path segment, e.g. "img/players/p12.png" gives "p12.png";
			// split drops trailing empty strings, so "img/players/" gives "players".
			String []urlToken = picURL.split("/");
			String imageName = urlToken[urlToken.length - 1];

			storageInCache(response, imageName);
			
			activityParent.taskSucess(serviceURL, response);
		}
		else {
			// error in the json or answer
			activityParent.taskUnsuccess(serviceURL, picURL, exception, 0);
		}
	}
	
	
	public void storageInCache(Bitmap response, String imageName) {
		applicationContext.getBitmapCache().put(imageName, response);
		
		try {			
			// A failed write to storage is ignored; the memory cache already holds the bitmap.
			GeneralUtilitiesWOFA.saveInSD(imageName, response);
		} 
		catch(IOException exc) {

		}
	}
}
