/*
 * Lists incoming coin requests from a JSONArray, one recycled row each with the sender's name, a
 * profile picture, and accept and dismiss buttons. getView binds a row through a ViewHolder and
 * wires both buttons to BuyCoinsFragment with the request's id. setValuesForUI fills the text,
 * then waits for the picture view's layout before asking the shared Universal Image Loader
 * singleton for the picture. The constructor builds the display options and configures that
 * singleton.
 */
package com.miviza.wofa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.BuyCoinsFragment;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment passed in must be a BuyCoinsFragment, since both row buttons cast it to that type.
 */
public class CoinRequestsAdapter extends BaseAdapter {

    /**
     * Process-wide loader; initImageLoader configures this same instance.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    private JSONArray requestsArray;
    private LayoutInflater layoutInflater;
    Typeface typeface;
    int ammount;
    DisplayImageOptions options;
    WOFASupportFragment frag;

    public CoinRequestsAdapter(JSONArray arrayRequests, int ammount, WOFAActivity activity, WOFASupportFragment frag) {
        this.requestsArray = arrayRequests;
        this.layoutInflater = activity.getLayoutInflater();
        typeface = ((ApplicationWOFA) activity.getApplication()).getCustomTypeface();
        this.ammount = ammount;

        // Shows a placeholder for empty URLs and for failures, clears recycled views before
        // loading, caches on disk, and scales to the view's exact size. It decodes to RGB_565 for
        // two bytes per pixel, follows EXIF rotation and fades in over 300 ms.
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

        initImageLoader(activity);

        this.frag = frag;

    }

    /**
     * Configures the global loader with threads below normal priority and a LIFO queue, so the
     * newest requests load first. Disk cache files get MD5-based names, and only one size of each
     * image is kept in memory.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public int getCount() {
        return requestsArray.length();
    }

    @Override
    public Object getItem(int position) {
        // opt returns null for an out-of-range index instead of throwing.
        return requestsArray.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Looks up the row's four child views once, so later binds skip findViewById.
     */
    private void loadHolder(ViewHolder holder, View convertView) {
        holder.titleText = (TextView) convertView.findViewById(R.id.text_coin_name);
        holder.accept = (ImageButton) convertView.findViewById(R.id.imgbt_accept);
        holder.dismiss = (ImageButton) convertView.findViewById(R.id.imgbt_dismiss);
        holder.photo = (ImageView) convertView.findViewById(R.id.img_coin_friend_pic);
    }

    /**
     * Sets the title from the request's name and two fixed strings; a position with no object
     * leaves the recycled row's old content in place.
     */
    private void setValuesForUI(final ViewHolder holder, int position) throws JSONException {
        JSONObject requestObject = requestsArray.optJSONObject(position);
        if (requestObject != null) {

            holder.titleText.setText(requestObject.optString(HTTPValues.VAR_IN_JSON_PLAYER_NAME.getString()) + " " + layoutInflater.getContext().getString(R.string.text_notif_coin_request) + " "
                    + layoutInflater.getContext().getString(R.string.text_coins_end));


            //profile picture is loaded from the user's register id
            final String id = requestObject.optString(HTTPValues.VAR_IN_JSON_USER_REGISTER.getString());

            // The picture URL is built from the sender's register id.
            final String urlPhoto = "https://graph.facebook.com/" + id + "/picture?type=normal";

            // Loading waits for layout so the EXACTLY scale type has the view's real size; the
            // listener removes itself first, so it fires once per bind.
            holder.photo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    holder.photo.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    imageLoader.displayImage(urlPhoto, holder.photo, options, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            ((ImageView) view).setImageResource(R.drawable.leaderboard10);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // Nothing extra is done on failure; the options already show the fail
                            // drawable.
                            switch (failReason.getType()) {
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            // Logs the laid-out size and the URI of each loaded picture.
                            Log.i("UILInfo", "ancho " + view.getWidth() + " alto " + view.getHeight());
                            Log.i("UILInfo", "ruta " + imageUri);
                        }
                    });
                }
            });
        }
    }

    private void loadNewsPic(View view, String picUrl) {
        int[] dim = {view.getWidth(), view.getHeight()};
        view.setTag(picUrl);
        GeneralUtilitiesWOFA.searchForImageUI(picUrl, (ImageView) view, picUrl, GeneralEnums.FIT, dim);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_coin_request, null);
            holder = new ViewHolder();
            loadHolder(holder, convertView);
            convertView.setTag(holder);
            // The font is applied only to freshly inflated rows; recycled rows keep it.
            GeneralUtilitiesWOFA.setTypeFace(typeface, (ViewGroup) convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set on every bind, not only on inflate, because a recycled row must send
        // the id for its current position.
        holder.accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BuyCoinsFragment) frag).acceptCoinReq(requestsArray.optJSONObject(position).optString(HTTPValues.VAR_IN_JSON_SPLASH_ID.getString()));

            }
        });
        holder.dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BuyCoinsFragment) frag).denyCoinReq(requestsArray.optJSONObject(position).optString(HTTPValues.VAR_IN_JSON_SPLASH_ID.getString()));


            }
        });
        try {
            setValuesForUI(holder, position);
        } catch (Exception e) {
            Log.e("loading data for news error", e.getLocalizedMessage());
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Per-row cache of child views, stored in the row's tag.
     */
    private static class ViewHolder {
        ImageView photo;
        TextView titleText;
        ImageButton accept;
        ImageButton dismiss;
    }

}
