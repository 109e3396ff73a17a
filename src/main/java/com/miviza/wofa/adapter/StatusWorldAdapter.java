/*
 * Fills a leaderboard list: each row shows a player's level, name, rank and profile picture from a
 * JSON array. SetValues must run before the list asks for rows, because it stores the array,
 * inflater, typeface and image options and configures the shared ImageLoader singleton. getView
 * reuses rows through a ViewHolder, and loadplayer fills each row, highlights the current user's
 * row and loads the picture once the photo view has been laid out. Players with an empty name get
 * a placeholder image and a guest label.
 */
package com.miviza.wofa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class StatusWorldAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private JSONArray players;
	private WOFASupportFragment parentFragment;
	private String userName;
	private String userId;
	Typeface typeface;

	/**
	 * Also builds the display options: the same drawable is shown for an empty or failed picture,
	 * the view is reset before each load, images are cached on disk, and they fade in over 300 ms.
	 */
	public void SetValues(JSONArray arrayItems,
			WOFASupportFragment fragment, String user_Id,
			String username) {

		players = arrayItems;
		this.parentFragment = fragment;
		this.layoutInflater = fragment.getActivity()
				.getLayoutInflater();
		typeface = ((ApplicationWOFA) parentFragment.getActivity()
				.getApplication()).getCustomTypeface();
		userId = user_Id;
		userName = username;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.apostar_wofa_18)
				.showImageOnFail(R.drawable.apostar_wofa_18)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// Runs on every SetValues call, so the configuration is applied to the singleton from
		// here.
		initImageLoader(fragment.getActivity());

	}

	/**
	 * Fetched when the adapter is constructed; it is the same singleton that initImageLoader
	 * configures.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton
															// instance
	DisplayImageOptions options;

	/**
	 * Uses below-normal thread priority and LIFO task order, so the most recently requested
	 * pictures load first while rows scroll.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public int getCount() {
		// Throws NullPointerException if SetValues has not supplied the array yet.
		return players.length();
	}

	@Override
	public Object getItem(int position) {
		return players.opt(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids; the id is just the position.
		return position;
	}

	private static class ViewHolder {

		TextView level;// level
		TextView name;// name
		TextView rank;// rank
		ImageView photo;// photo
		RelativeLayout layout;// row background

	}

	private void loadHolder(ViewHolder holder, View view) {

		holder.rank = (TextView) view
				.findViewById(R.id.text_status_player_rank);
		holder.name = (TextView) view
				.findViewById(R.id.text_status_player_name);
		holder.photo = (ImageView) view.findViewById(R.id.img_status_player_pic);
		holder.level = (TextView) view.findViewById(R.id.text_status_level);
		holder.layout = (RelativeLayout) view.findViewById(R.id.rel_status_player_back);
	}

	/**
	 * Level is 0 up to 9 experience, then rises by one for every 30 points from 10: for example 9
	 * gives 0, 10 gives 1, 39 gives 1, 40 gives 2 and 45 gives (35/30)+1 = 2. Integer.parseInt
	 * throws NumberFormatException on text that is not a number.
	 */
	public String calculateLevel(String Experience) {
		int experience = Integer.parseInt(Experience);
		if (experience <= 9)
			return "0";
		else
			return String.valueOf(((experience - 10) / 30) + 1);
	}

	/**
	 * Returns true when the text contains no non-digit character; a minus sign, space or letter
	 * makes it false.
	 */
	boolean tryParseInt(String value) {
		boolean ret = false;
		try {
			if (!Pattern.compile(".*\\D.*").matcher(value).matches()) {
				ret = true;
			}

		} catch (Exception nfe) {
			nfe.toString();
		}
		return ret;
	}

	private void loadplayer(final ViewHolder holder, int position)
			throws JSONException {

		holder.level.setText(players.getJSONObject(position).optString(
				HTTPValues.VAR_IN_JSON_BET_LEVEL.getString()));
		holder.name
				.setText(players.getJSONObject(position).optString(
						HTTPValues.VAR_IN_JSON_NOTIF_USER_NAME.getString()));
		holder.rank.setText("#"
				+ players.getJSONObject(position).optString(
						HTTPValues.VAL_IN_JSON_RANK.getString()));

		// The current user's row gets the highlighted background and colour, and its name is
		// replaced by the locally known user name.
		if (players.getJSONObject(position)
				.optString(HTTPValues.VAR_IN_JSON_USER_REGISTER.getString())
				.equals(userId)) {
			holder.layout
					.setBackgroundResource(R.drawable.leaderboard05);
			holder.name.setTextColor(Color.parseColor("#FFFFC100"));
			holder.name.setText(userName);
			holder.rank.setTextColor(Color.parseColor("#FFFFC100"));
		} else {
			holder.layout
					.setBackgroundResource(R.drawable.leaderboard04);
			holder.name.setTextColor(Color.parseColor("#FFFFFFFF"));
			holder.rank.setTextColor(Color.parseColor("#FFFFFFFF"));
		}

		// Only all-digit ids are used for the profile picture lookup
		String id = "";
		if (tryParseInt(players.getJSONObject(position).optString(
				HTTPValues.VAR_IN_JSON_USER_REGISTER.getString())))
			id = players.getJSONObject(position).optString(
					HTTPValues.VAR_IN_JSON_USER_REGISTER.getString());
		// The picture URL is built from the player id, so a row whose id has a non-digit character
		// requests it without an id.
		final String pic = "https://graph.facebook.com/" + id
				+ "/picture?type=normal";

		// Checked before the guest label is set below, so only rows whose name came back empty get
		// the placeholder picture.
		if (!holder.name.getText().equals("")) {
			// The load is deferred until the photo view has been laid out; removing the listener
			// first makes it fire only once per row bind.
			holder.photo.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									holder.photo
											.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
									imageLoader.displayImage(pic,
											holder.photo,
											options,
											new SimpleImageLoadingListener() {
												@Override
												public void onLoadingStarted(
														String imageUri,
														View view) {
													((ImageView) view)
															.setImageResource(R.drawable.leaderboard10);
												}

												@Override
												public void onLoadingFailed(
														String imageUri,
														View view,
														FailReason failReason) {
													// The configured fail image is shown instead
												}

												@Override
												public void onLoadingComplete(
														String imageUri,
														View view,
														Bitmap loadedImage) {
													Log.i("UILInfo",
															"ancho "
																	+ view.getWidth()
																	+ " alto "
																	+ view.getHeight());
													Log.i("UILInfo", "ruta "
															+ imageUri);
												}
											});
								}
							});
		} else {
			holder.photo.setImageResource(R.drawable.leaderboard10);
		}

		if (holder.name.getText().equals(""))
			holder.name.setText(layoutInflater.getContext().getString(
					R.string.text_guest));
	}

	/**
	 * Uses the view's current width and height as the target size, so both are 0 if the view has
	 * not been laid out yet.
	 */
	private void loadPlayerPic(View viewPlayer, String urlPic) {
		int[] dim = new int[] { viewPlayer.getWidth(),
				viewPlayer.getHeight() };
		viewPlayer.setTag(urlPic);
		GeneralUtilitiesWOFA.searchForImageUI(urlPic, (ImageView) viewPlayer,
				urlPic, GeneralEnums.FIT, dim);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_status_player, null);
			holder = new ViewHolder();
			this.loadHolder(holder, view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Runs for new and reused rows alike, so the holder fields always point at this row's
		// views.
		this.loadHolder(holder, view);

		try {
			this.loadplayer(holder, position);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Applied on every bind, to the whole row.
		GeneralUtilitiesWOFA.setTypeFace(typeface, (ViewGroup) view);
		return view;

	}

}
