/*
 * Backs a grid of the user's players offered for sale, built from a JSON array of player objects.
 * getView fills each row with the player's name, sell price and category artwork, then fetches the
 * small photo through the shared ImageLoader singleton, which the constructor configures. The
 * photo size is worked out once, on the first bind, and then reused for every row. onItemClick
 * first checks the network, then refuses a sale when one player or fewer is left, and otherwise
 * opens a confirmation dialog that carries the player's JSON.
 */
package com.miviza.wofa.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.fragment.dialog.ConfirmPlayerSellDialog;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListGridSellPlayersAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * Supplies the activity used for the inflater, typeface, network check and dialogs, so the
	 * fragment must be attached when the adapter is built.
	 */
	WOFASupportFragment parentFragment;

	LayoutInflater layoutInflater;

	/**
	 * Player objects read by position; getCount leaves out a last element that is not a JSON
	 * object.
	 */
	JSONArray listMyPlayers;

    Typeface typeface;

    DisplayImageOptions options;

    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Stays null until the first getView computes it, then every row shares it.
     */
    ImageSize targetSize = null;

    /**
     * Caches the row's view lookups and is stored as the row view's tag, so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
		public ImageView imgPlayer, imgShieldCateg, imgBkgCateg;
		public TextView textPlayerName, textValueSell;
	}

	public ListGridSellPlayersAdapter(WOFASupportFragment fragment, JSONArray listMyPlayers) {
		parentFragment = fragment;
		layoutInflater = parentFragment.getActivity().getLayoutInflater();
		this.listMyPlayers = listMyPlayers;

        typeface = ((ApplicationWOFA) parentFragment.getActivity().getApplication()).getCustomTypeface();

        // An empty URI or a failed load shows the same placeholder; RGB_565 uses two bytes per
        // pixel, and the fade-in lasts 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.apostar_wofa_18)
                .showImageOnFail(R.drawable.apostar_wofa_18)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Runs on every construction of this adapter, not once per app.
        initImageLoader(parentFragment.getActivity());
	}

    /**
     * Lower thread priority keeps decoding from competing with the UI thread, one size per URI is
     * kept in memory, disk files are named by the MD5 of the URI, and LIFO order loads the most
     * recently requested rows first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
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
		int lengthReal;
        // A last element that is not an object is not a row: a 5-element array whose index 4 is a
        // plain value gives 4.
        if(listMyPlayers.optJSONObject(listMyPlayers.length() - 1) != null)
            lengthReal = listMyPlayers.length();
        else
            lengthReal = listMyPlayers.length() - 1;
		
		return lengthReal;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw element, which may be a non-object or null for an out-of-range position.
		return listMyPlayers.opt(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the adapter offers no stable ids.
		return 0;
	}

	private void loadHolder(ViewHolder holder, View view) {
		holder.imgPlayer = (ImageView) view.findViewById(R.id.img_dummy_player_sell);
		holder.textPlayerName = (TextView) view.findViewById(R.id.text_name_player_sell);
		holder.textValueSell = (TextView) view.findViewById(R.id.text_value_player_sell);
		holder.imgShieldCateg = (ImageView) view.findViewById(R.id.img_shield_categ_item_sell);
		holder.imgBkgCateg = (ImageView) view.findViewById(R.id.img_bkg_categ);
	}

    /**
     * Categories 1 to 3 each set a matching shield and background pair; any other value, including
     * the 0 that optInt gives for a missing key, leaves the row's current images in place.
     */
    private void loadShieldCateg(View viewLayout, int categ){

        switch (categ) {
            case 3:
                ((ImageView) viewLayout.findViewById(R.id.img_shield_categ_item_sell)).setImageResource(R.drawable.centro_trans_40);
                ((ImageView) viewLayout.findViewById(R.id.img_bkg_categ)).setImageResource(R.drawable.centro_trans_44);
                break;
            case 2:
                ((ImageView) viewLayout.findViewById(R.id.img_shield_categ_item_sell)).setImageResource(R.drawable.centro_trans_39);
                ((ImageView) viewLayout.findViewById(R.id.img_bkg_categ)).setImageResource(R.drawable.centro_trans_43);
                break;
            case 1:
                ((ImageView) viewLayout.findViewById(R.id.img_shield_categ_item_sell)).setImageResource(R.drawable.centro_trans_38);
                ((ImageView) viewLayout.findViewById(R.id.img_bkg_categ)).setImageResource(R.drawable.centro_trans_42);
                break;
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View viewLayout;
		ViewHolder holder;

		// With no view to recycle, a new row is inflated and its holder is attached as the tag; a
		// recycled row reuses the holder from its tag.
		if (convertView == null) {
			viewLayout = layoutInflater.inflate(R.layout.item_sell_player, null);
			holder = new ViewHolder();
			loadHolder(holder, viewLayout);
			viewLayout.setTag(holder);
		} else {
			viewLayout = convertView;
			holder = (ViewHolder) viewLayout.getTag();
		}

		// optString gives an empty string for a missing key, so the row shows blank text rather
		// than failing.
		holder.textPlayerName.setText(listMyPlayers.optJSONObject(position).optString(HTTPValues.VAR_IN_JSON_PLAYER_NAME.getString()));
        holder.textValueSell.setText(listMyPlayers.optJSONObject(position).optString(HTTPValues.VAR_IN_JSON_SELL_PRICE.getString()));
        loadShieldCateg(viewLayout, listMyPlayers.optJSONObject(position).optInt(HTTPValues.VAR_IN_JSON_PLAYER_CATEG.getString()));

        JSONObject photo_playerObject = listMyPlayers.optJSONObject(position);
        // Without a photo object the photo URL is empty, and the row shows no photo.
        JSONObject photoObj = new JSONObject();
        try {
            // getJSONObject throws when the photo key is missing or is not an object; the empty
            // photoObj then makes smallPhoto an empty string.
            photoObj = photo_playerObject.getJSONObject(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO.getString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String smallPhoto = photoObj.optString(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_SMALL.getString());

        // The size is taken from the background drawable at screen density, minus 5 dp on each
        // side: at density 2.0, a 100x120 bitmap gives 90x110.
        if(targetSize == null){
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Setting the target density makes the decoded bitmap take the size it would have on
            // screen, not its raw file size.
            options.inTargetDensity = layoutInflater.getContext().getResources().getDisplayMetrics().densityDpi;
            Bitmap refBitmap = BitmapFactory.decodeResource(layoutInflater.getContext().getResources(), R.drawable.centro_trans_44, options);
            targetSize = new ImageSize(refBitmap.getWidth() - (int) (layoutInflater.getContext().getResources().getDisplayMetrics().density * 5)
                    , refBitmap.getHeight() - (int)(layoutInflater.getContext().getResources().getDisplayMetrics().density * 5));
        }

        // Final copy so the load callback can reach this row's views. The photo view's tag names
        // the photo the row waits for, so a late load for a recycled row's earlier player is
        // dropped.
        final ViewHolder holder1 = holder;
        // The tag has to be set before loadImage starts, so the callbacks can compare it against
        // the URL they finished.
        holder.imgPlayer.setTag(smallPhoto);
        imageLoader.loadImage(smallPhoto, targetSize, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failure for a URL the row no longer waits for is ignored; otherwise the
                // placeholder from the options is shown.
                if (smallPhoto.equals(holder1.imgPlayer.getTag())) {
                    holder1.imgPlayer.setImageDrawable(options.getImageOnFail(holder1.imgPlayer.getResources()));
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                // loadImage is not bound to a view, so the bitmap is set here by hand; a failed
                // load shows the fail image instead.
                if (smallPhoto.equals(holder1.imgPlayer.getTag())) {
                    holder1.imgPlayer.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        // Applied on every bind, so recycled rows also get the custom typeface on all their text.
        GeneralUtilitiesWOFA.setTypeFace(typeface, (ViewGroup) viewLayout);

		return viewLayout;
	}

	/**
	 * Reads the photo view's current size, which Android reports as 0 before layout, tags the view
	 * with the URL and hands the load to searchForImageUI with FIT scaling.
	 */
	private void loadPlayerPic(View viewLayout, String photoUrl) {

		int[] sizes = new int[2];
		sizes[0] = viewLayout.findViewById(R.id.img_dummy_player_sell).getWidth();
		sizes[1] = viewLayout.findViewById(R.id.img_dummy_player_sell).getHeight();

		viewLayout.findViewById(R.id.img_dummy_player_sell).setTag(photoUrl);

		GeneralUtilitiesWOFA
				.searchForImageUI(photoUrl, (ImageView) viewLayout.findViewById(R.id.img_dummy_player_sell),
						photoUrl, GeneralEnums.FIT, sizes);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

		// With no network, the click is not handled; the message is given a callback that replays
		// it.
		if (!GeneralUtilitiesWOFA.isNetworkAvailable(parentFragment.getActivity())) {
			// Retry the same click once the network is back
			((WOFAActivity) parentFragment.getActivity()).displayNoNetworkMessage(parentFragment.getActivity(), new Callable<Void>() {
				
				// Copies of the click arguments, so call() can replay the same click later.
				AdapterView<?> _parent = parent;
				View _view = view;
				int _position = position;
				long _id = id;

				@Override
				public Void call() throws Exception {
					// The replay runs the full check again, so it can show the no-network message
					// once more.
					onItemClick(_parent, _view, _position, _id);
					return null;
				}
			});
		} else {

			// Selling is refused when the list has one row or none.
			if (this.getCount() <= 1) {
				displayLastPlayerAlert();
			} else {

				ConfirmPlayerSellDialog dialogSell = new ConfirmPlayerSellDialog();
				Bundle args = new Bundle();
				// The selected player travels to the dialog as a JSON string under the
				// PLAYER_TO_SELL key, so it is restored with the dialog's arguments.
				args.putString(GeneralEnums.PLAYER_TO_SELL.toString(), listMyPlayers.optJSONObject(position).toString());
				dialogSell.setArguments(args);

				// Uses the activity's framework FragmentManager, with "confirm_sell" as the tag.
				dialogSell.show(parentFragment.getActivity().getFragmentManager(), "confirm_sell");
			}
		}
	}

	/**
	 * Reuses the unregister confirmation layout with sell-related texts; the dialog is not
	 * cancelable, so only its accept button closes it.
	 */
	void displayLastPlayerAlert() {

		final View layout = layoutInflater.inflate(R.layout.dialog_confirm_unregister_login, null);

		final Button acceptButton = (Button) layout.findViewById(R.id.button_yes_unregister_continue);

		final Dialog alertDialog = new Dialog(layoutInflater.getContext());
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own background show as the dialog's
		// shape.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		alertDialog.setCancelable(false);

		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});

		((TextView) layout.findViewById(R.id.text_title_confirm_unregister)).setText(R.string.text_title_sell_player);
		((TextView) layout.findViewById(R.id.text_subtitle_continue_unregister))
				.setText(R.string.text_no_sell_last_player);
		acceptButton.setText(R.string.text_accept);

		// The typeface is applied to the layout before it becomes the dialog's content.
		GeneralUtilitiesWOFA.setTypeFace(typeface, (ViewGroup) layout);

		alertDialog.setContentView(layout);

		alertDialog.show();
	}
}
