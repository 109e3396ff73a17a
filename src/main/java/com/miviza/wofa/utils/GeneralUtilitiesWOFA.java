package com.miviza.wofa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.asynctask.DownloadPicTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.GeneralValues;
import com.miviza.wofa.enums.HTTPValues;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * GeneralUtilities class, contains all static methods.
 */
public class GeneralUtilitiesWOFA {
	private static final int IMAGE_QUALITY = 80;
	
	/**
	 * Recurses into nested groups so every TextView at any depth gets the typeface. The subpixel
	 * flag is ORed in, so paint flags already set are kept.
	 */
	public static void setTypeFace(Typeface typeFace, ViewGroup parent){
		for (int i = 0; i < parent.getChildCount(); i++) {

	        View v = parent.getChildAt(i);

	        if (v instanceof ViewGroup) {
	        	setTypeFace(typeFace, (ViewGroup) v);
	        }
	        else if (v instanceof TextView) {
	        	TextView tv = (TextView) v;
	        	tv.setTypeface(typeFace);
	        	tv.setPaintFlags( tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	        }
	    }
	}
	
	/**
	 * Each element is dereferenced, so a null entry throws; an empty call does nothing.
	 */
	public static void setTypeFace(Typeface typeFace, TextView... views){
		for (int i = 0; i < views.length; i++) {
			views[i].setTypeface(typeFace);
			views[i].setPaintFlags( views[i].getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	    }
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when the service,
	 * the list or every entry is unavailable.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivity != null){
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * This method returns a string with the name of the version of 
	 * the app.
	 * 
	 * @return version
	 */
	public static String getVersionApp(Activity activity){
		// Stays empty if the package lookup throws, so callers get "" in that case.
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {//Should not happen
		} catch(Exception e){//Invalid or null entry
		}
		return version;
	}
	
	/**
	 * This method set the image in an UI component, previously with
	 * the bitmap downloaded (or recovered from SD).
	 * 
	 * @param imageUI
	 * @param typeFit
	 * @param bitmap
	 * @param desiredDims
	 */
	public static void setImageInUI(ImageView imageUI, GeneralEnums typeFit, Bitmap bitmap, int[] desiredDims) {
		// A view not yet laid out reports 0 here, so callers pass desiredDims in that case. It
		// must hold at least two entries, width then height.
		int imgWidth = imageUI.getWidth();
		int imgHeight = imageUI.getHeight();
		//Explicit dimensions take precedence over the size of the view
		if(desiredDims != null){
			imgWidth = desiredDims[0];
			imgHeight = desiredDims[1];
		}
		
		try {
            imageUI.setImageBitmap(ScalingUtilities.createScaledBitmap(bitmap, 
            		imgWidth, 
            		imgHeight, 
            		typeFit));
        } catch (Exception e) {
			Log.e("error in setImageUI", e.getMessage());
		}
	}
	
	/**
	 * This method looks for the bitmap in the cache and in SD, if not found, calls the task that downloads it from the server
	 * @param urlPic
	 * @param imageUI
	 * @param idObject
	 * @param typeFit
	 * @param desiredDims
	 */
	public static void searchForImageUI(String urlPic, ImageView imageUI, String idObject, GeneralEnums typeFit, int[] desiredDims) {
		try {
			if(!urlPic.isEmpty()){
				String[] url = urlPic.split("/");
				String imgName = url[url.length-1];
				System.out.println(imgName);
				ApplicationWOFA application = (ApplicationWOFA) imageUI.getContext().getApplicationContext();
				// The cache is created lazily on first use.
				if(application.getBitmapCache()==null)
					application.startCacheBitmap();

				if( application.getBitmapCache().get(imgName)!= null){//Search first in LRUCache
					setImageInUI(imageUI, typeFit, application.getBitmapCache().get(imgName), desiredDims);
				}else{
					try{//Search in SD
						// getBitmapFromSD throws before put on a miss, so this path never stores
						// null in the cache.
						application.getBitmapCache().put(imgName, getBitmapFromSD(imgName));
						setImageInUI(imageUI, typeFit, application.getBitmapCache().get(imgName), desiredDims);
					}catch(FileNotFoundException e){//Download from HTTP
						System.out.println("Image not found in SD, calling asynckTask for download");
						new DownloadPicTask(HTTPValues.SERVICE_DOWNLOAD_IMG, imageUI, idObject, typeFit, desiredDims).execute(urlPic);
					}
				}
			}
		} catch (NullPointerException e) {
			// A null urlPic or a null cache ends here and the image is left unchanged.
			System.out.println("NullPointerException catch in searchForImage, possibly in urlToken null");
		}
	}
	
	/**
	 * Look if a picture already exists in the cache folder
	 * 
	 * @param imgName
	 * @return
	 * @throws FileNotFoundException
	 */
	public static Bitmap getBitmapFromSD(String imgName) throws FileNotFoundException {
        // CACHE_PATH is appended directly to the storage directory, so it must start with a
        // separator.
        File folder=new File(Environment.getExternalStorageDirectory() + GeneralValues.CACHE_PATH.getString(), imgName);
        return convertUriToBitmap(Uri.parse(folder.getPath()));
	}
	
	/**
	 * Checks whether the picture of the given URL is stored in the cache folder
	 * 
	 * @param urlPic
	 * @return true if the picture could be loaded from SD
	 */
	public static boolean checkBitmapInSD(String urlPic){
		String[] url = urlPic.split("/");
		String imgName = url[url.length-1];
		try {
			if(GeneralUtilitiesWOFA.getBitmapFromSD(imgName) != null)
				return true;
		} catch (FileNotFoundException e) {
			return false;
		}
		return false;
	}
	
	/**
	 * This method decodes the file at the given path into a Bitmap
	 * 
	 * @param uriSelectedImage
	 * @return bitmap
	 * @throws FileNotFoundException
	 */
	public static Bitmap convertUriToBitmap(Uri uriSelectedImage) throws FileNotFoundException {
		Bitmap bitmapSource = BitmapFactory.decodeFile(uriSelectedImage.toString());
		// decodeFile returns null for a missing or undecodable file. Both cases become
		// FileNotFoundException, which makes callers fall back to downloading.
		if (bitmapSource == null)
			throw new FileNotFoundException();
		return bitmapSource;
	}
	
	/**
	 * Save a picture in SD of the file dowloaded from the server
	 * @param picName
	 * @param bitmap
	 * @throws IOException 
	 */
    public static void saveInSD(String picName, Bitmap bitmap) throws IOException {
    	File filePath=new File(Environment.getExternalStorageDirectory() + GeneralValues.CACHE_PATH.getString());
    	filePath.mkdirs();
    	//Create .nomedia file
    	File nomediaFile = new File(Environment.getExternalStorageDirectory() + GeneralValues.CACHE_PATH.getString() + ".nomedia");
        nomediaFile.createNewFile();
    	//Create the picture
    	File file = new File(Environment.getExternalStorageDirectory() + GeneralValues.CACHE_PATH.getString(), picName);
      	OutputStream fOut = new FileOutputStream(file);
      	// PNG is lossless, so compress ignores the quality value.
      	bitmap.compress(Bitmap.CompressFormat.PNG, IMAGE_QUALITY, fOut);
      	fOut.flush();
        fOut.close();
        System.gc();
    }
 
	/***
	 * Use thid method to get the proper format of the years from a date string yyyy-MM-dd, return directly the age
	 * @param dateString
	 * @return age
	 */
	public static String calculateYearsFormat(String dateString) {
		// Age stays 0 when the string does not match yyyy-MM-dd.
		int age = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dateOfBirth;
		try {
			dateOfBirth = sdf.parse(dateString);
			Calendar dob = Calendar.getInstance();
		    dob.setTime(dateOfBirth);
		    Calendar today = Calendar.getInstance();
		    // The year difference drops by one if the birthday has not come yet this year.
		    // Example: a year difference of 24 with the birthday one day ahead gives 23.
		    age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

		    if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
		      age--;  
		    } 
		    else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
		      age--; 
		    }
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return String.valueOf(age); 
	}

	/**
	 * Places the token views over the field image, scaling their base coordinates
	 * to the current size of the image.
	 * 
	 * @param rootView
	 * @param imageField
	 * @param tokensArray
	 */
	public static void calculateTokensInUI(View rootView, ImageView imageField, int[] tokensArray){
		// Base coordinates are scaled by view size over base size, e.g. base width 300 and view
		// width 600 give a factor of 2. So x 50 maps to 100 plus the image's x, minus half the
		// token width to center it. tokensArray[i] pairs with the i-th coordinate entry.
		float baseWidth = Float.valueOf(GeneralValues.BASE_WIDTH_FIELD.getString());
		float conversionValX = imageField.getWidth() / baseWidth;
		float baseHeight = Float.valueOf(GeneralValues.BASE_HEIGHT_FIELD.getString());
		float conversionValY = imageField.getHeight() / baseHeight;
		float Xzero = imageField.getX();
		float Yzero = imageField.getY();
		String[] tokenCoordenates = rootView.getContext().getResources().getStringArray(R.array.coordenates_base_tokens_ui);
		
		for(int i = 0, length = tokensArray.length; i < length; i++){
			View tokenToDraw = rootView.findViewById(tokensArray[i]);
			// Tokens are left hidden; nothing here makes them visible again.
			tokenToDraw.setVisibility(View.INVISIBLE);
			//New coordenates in the image
			String[] pairXYBase = tokenCoordenates[i].split(",");
			// getWidth()/2 is integer division, so odd widths lose half a pixel.
			tokenToDraw.setX((Float.valueOf(pairXYBase[0].trim()) * conversionValX + Xzero) - tokenToDraw.getWidth()/2);
			tokenToDraw.setY((Float.valueOf(pairXYBase[1].trim()) * conversionValY + Yzero) - tokenToDraw.getHeight()/2);
		}
	}
	
}
