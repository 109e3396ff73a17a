/*
 * Downloads a picture for a list row and collapses concurrent downloads of the same file through a
 * table held by ApplicationWOFA, keyed by the URL's last segment. Each task adds itself to that
 * table's list for its image name before downloading. The first task whose bitmap reaches a
 * still-matching ImageView shows it, caches it in memory and on storage, then cancels every listed
 * task for that name, hands each the same bitmap and removes the entry. The view's tag must equal
 * the task's objectId, so a view recycled for another object is left unchanged.
 */
package com.miviza.wofa.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.services.http.HttpService;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Task to download a picture by URL in the List. 
 *
 */
public class DownloadPicTask extends AsyncTask<String, Void, Bitmap> {

	ImageView imageUI;
	String objectId;
	GeneralEnums typeFit;
	/**
	 * Target size passed with typeFit to setImageInUI; null when the view-less constructor is
	 * used.
	 */
	int []dimensions;
	
	HTTPValues serviceURL;
	Exception exception;
	boolean downloadFinished = false;
	ApplicationWOFA applicationContext;
	String picURL;
	String imageName;

	public DownloadPicTask(HTTPValues service, ImageView image, String objId, GeneralEnums fit, int []desiredDims) {
		this.serviceURL = service;
		this.imageUI = image;
		this.objectId = objId;
		this.applicationContext = (ApplicationWOFA) image.getContext().getApplicationContext();
		typeFit = fit;
		dimensions = desiredDims;
	}
	
	/**
	 * Without an ImageView, onPostExecute does nothing, so this task only registers in the table
	 * and downloads.
	 */
	public DownloadPicTask(HTTPValues service, ApplicationWOFA appContext) {
		this.serviceURL = service;
		this.imageUI = null;
		this.objectId = null;
		this.applicationContext = appContext;
		typeFit = null;
	}
	/**
	 * Queue the current task in the Hashtable with queue task
	 */
	private void queueOrCreateListTask() {
		// The first task for a name creates its list; later tasks for the same name join it.
		if(applicationContext.getHashURLTask().get(imageName) == null) {			
			ArrayList<DownloadPicTask> listNewTask = new ArrayList<DownloadPicTask>();
			listNewTask.add(this);

			applicationContext.getHashURLTask().put(imageName, listNewTask);
		}
		else {
			applicationContext.getHashURLTask().get(imageName).add(this);
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap responseBitmap = null;

		picURL = params[0];
		String []urlToken = picURL.split("/");
		imageName = urlToken[urlToken.length - 1];
		// Registration happens before the download so a sibling that finishes first can cancel
		// this task and give it the bitmap.
		queueOrCreateListTask();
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
			if(imageUI!=null){
				setImageBitmapInUI(response);
			}
		} catch(Exception exc) {

		}
	}

	public void storageInCache(Bitmap response, String imageName) {

		applicationContext.getBitmapCache().put(imageName, response);

		try {			
			GeneralUtilitiesWOFA.saveInSD(imageName, response);
		} 
		catch(IOException exc) {
			Log.e("error saving in SD", "exception catch saving the file: "+imageName);
			exc.printStackTrace();
		}
	}

	public void setImageBitmapInUI(Bitmap response) {
		
		// The tag must be a String equal to objectId; e.g. tag "p7" with objectId "p7" sets the
		// image, but a view reused with tag "p9" is skipped.
		if(response!=null && this.imageUI!= null && ((String)this.imageUI.getTag()).compareTo(this.objectId)==0) {
				
			GeneralUtilitiesWOFA.setImageInUI(imageUI, typeFit, response, dimensions);

			storageInCache(response, imageName);

			// Stops recursion: siblings reached from notifyFinishAllTask are already cancelled,
			// and this task itself is marked finished before the loop, so none of them notifies
			// again.
			if(!this.isCancelled() && !downloadFinished) {		
				notifyFinishAllTask(response);
			}
		}
	}

	private void notifyFinishAllTask(Bitmap response) {

		ArrayList<DownloadPicTask> listTask = applicationContext.getHashURLTask().get(imageName);
		// Set before the loop because this task is in its own list and will be called back with
		// the same bitmap.
		downloadFinished = true;

		if(listTask != null) {

			for(DownloadPicTask task : listTask) {			
				// Cancelling first makes the sibling's isCancelled true, and AsyncTask then skips
				// its onPostExecute, so only this call updates its view.
				task.cancel(true);
				if(imageUI!=null){
					task.setImageBitmapInUI(response);
				}
				
				System.out.println("task killed: "+imageName);
				
			}

			// Clearing and removing the entry lets a later download of the same name start a fresh
			// list.
			listTask.clear();				
			applicationContext.getHashURLTask().remove(imageName);
		}
	}
}
