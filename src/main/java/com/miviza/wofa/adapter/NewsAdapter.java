/*
 * Binds a JSONArray of news items to list rows that each show a title, a description and a photo.
 * The constructor keeps the array and an inflater, then sets up the shared Universal Image Loader
 * singleton, which setValuesForUI later uses to fetch photos off the UI thread. getView inflates a
 * row only when it has no view to recycle, keeps its child views in a ViewHolder stored as the
 * view tag, and then fills the row. A JSON error is logged and leaves the row cleared.
 */
package com.miviza.wofa.adapter;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter extends BaseAdapter {

	
	/**
	 * Holds a row's child views so a recycled row can be filled again without repeating
	 * findViewById.
	 */
	private static class ViewHolder {
		TextView titleText;
		TextView descText;
		ImageView photo;
	} 

	private JSONArray newsArray;
	private LayoutInflater layoutInflater;
	Typeface typeface;

	/**
	 * Must run before any getView, because it initialises the ImageLoader that setValuesForUI
	 * calls. By default images are cached on disk but not in memory, decoded as RGB_565 and scaled
	 * exactly to the target view. Requests run newest first (LIFO), so while the user scrolls, the
	 * rows now on screen load before the ones already scrolled past.
	 */
	public NewsAdapter(JSONArray arrayNews, WOFAActivity activity) {
		this.newsArray = arrayNews;
		layoutInflater = activity.getLayoutInflater();
		typeface = ((ApplicationWOFA)activity.getApplication()).getCustomTypeface();
		
		// image loader config
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
        .threadPriority(2)
        .denyCacheImageMultipleSizesInMemory()
        .diskCacheExtraOptions(480, 320, null)
        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .defaultDisplayImageOptions(new  DisplayImageOptions.Builder().
        								cacheInMemory(false).
        								cacheOnDisk(true).
        								imageScaleType(ImageScaleType.EXACTLY).
        								considerExifParams(true).	
          								bitmapConfig(Bitmap.Config.RGB_565).
          								build()).
        	build();
		// displayImage calls in setValuesForUI depend on the singleton having been initialised
		// here.
		ImageLoader.getInstance().init(config);
	} 

	public int getCount() {
		return newsArray.length();
	}

	public Object getItem(int position) {
		// opt returns null for a position outside the array instead of throwing.
		return newsArray.opt(position);
	}

	public long getItemId(int position) {
		return 0;
	 }

	private void loadHolder(ViewHolder holder, View convertView) {
		holder.titleText = (TextView) convertView.findViewById(R.id.text_news_title);
		holder.descText = (TextView) convertView.findViewById(R.id.text_news_des);
		holder.photo = (ImageView) convertView.findViewById(R.id.img_news_photo);
	}
	
	private void setValuesForUI(ViewHolder holder, int position) throws JSONException{
		// optJSONObject yields null when the entry is missing or is not an object, so such a row
		// stays blank.
		JSONObject newObject = newsArray.optJSONObject(position);
		// A recycled row is cleared first, as a new row starts, so an item that cannot be read
		// shows nothing of the previous one.
		holder.titleText.setText("");
		holder.descText.setText("");
		// Cancelling any pending load for this ImageView keeps a slow download for an earlier item
		// from landing in the recycled row.
		ImageLoader.getInstance().cancelDisplayTask(holder.photo);
		holder.photo.setImageDrawable(null);
		if (null != newObject) {
			// Title and description sit in a nested object keyed by a localized resource string,
			// so each locale reads its own language. getJSONObject throws when that object is
			// absent, and getView catches it. Once the object is found, a missing field gives "".
			holder.titleText.setText(newObject.getJSONObject(layoutInflater.getContext().getResources().getString(R.string.news_lang)).
					optString(HTTPValues.VAL_IN_JSON_NEWS_TITLE.getString()));
			holder.descText.setText(newObject.getJSONObject(layoutInflater.getContext().getResources().getString(R.string.news_lang)).
					optString(HTTPValues.VAL_IN_JSON_NEWS_DESC.getString()));
			
			String urlPhoto = newObject.optString(HTTPValues.VAL_IN_JSON_NEWS_PHOTO.getString());
			// A missing photo field makes optString return "", which shows the bundled default
			// drawable instead.
			if (urlPhoto.isEmpty()){
				holder.photo.setImageResource(R.drawable.inicio_wofa_06);
			}else{
			    ImageLoader.getInstance().displayImage(urlPhoto, holder.photo);
			}
			
			
		}
	}
	
	/**
	 * Tags the view with the URL and passes its current width and height to the shared image
	 * helper. Before the view is laid out, both sizes are 0.
	 */
	private void loadNewsPic(View view, String picUrl){
		
		int[] dim = new int[2];
		dim[0]=view.getWidth();
		dim[1]=view.getHeight();
		
		view.setTag(picUrl);
		GeneralUtilitiesWOFA.searchForImageUI(picUrl, (ImageView)view, picUrl, GeneralEnums.FIT, dim);
		
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// here int position is the index of the item to display
		ViewHolder holder;
		// The typeface is applied only when a row is inflated, since a recycled row keeps the
		// fonts it was given.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_news, null);
			holder = new ViewHolder();
			loadHolder(holder, convertView);
			convertView.setTag(holder);
			GeneralUtilitiesWOFA.setTypeFace(typeface, (ViewGroup) convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			setValuesForUI(holder, position);

		} catch (Exception e) {
			Log.e("loading data for news error", e.getLocalizedMessage());
			e.printStackTrace();
		}

		return convertView;
	}
	
	
	
}
