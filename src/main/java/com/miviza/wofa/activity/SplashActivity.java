/*
 * Shows a plain splash and fetches a sponsor ad in the background. Once both a 3-second timer and
 * the ad check have ended, it flips to a sponsor fragment and then moves on to home or
 * registration. GetSplashAdTask reports through taskSucess to validateAdWithLocal, which either
 * loads the cached image named by the ad's photo URL or starts DownloadPicSplashAdTask, whose
 * result reaches onSucessDownloadSponsorAdd. Every path of the check ends in the addChecked
 * handshake with the timer. flipSplash schedules a 5-second finish that a tap on the ad suppresses
 * through Clicked, and the nested sponsor fragment reads the static fields directly.
 */
package com.miviza.wofa.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.asynctask.DownloadPicSplashAdTask;
import com.miviza.wofa.asynctask.GetSplashAdTask;
import com.miviza.wofa.asynctask.SendUserClickAdTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;

import io.fabric.sdk.android.Fabric;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends WOFAActivity {

    /**
     * Photo URL of the current ad; its last path segment is the file name under which the image is
     * saved to and looked up on the SD card.
     */
    private String urlBitmapDownload;

    /**
     * whether the user has clicked the sponsor ad while a SponsorSplash is shown
     */
    public static boolean Clicked = false;

    /**
     * a flag used to tell whether the ad check has already been handled.
     */
    private int addChecked = 0;

    /**
     * the url to redirect when the user tap over the sponsor add
     */
    private static String urlGoToAdd;

    /**
     * the sponsors bitmap of the add.
     */
    private static Bitmap bitmapSponsor;

    /**
     * Read from preferences in onCreate, empty when absent; sent with the ad request and the click
     * report, and a non-empty token makes finishSplashSequence pass the saved registration state.
     */
    private static String userToken;
    private static String userId;

    private SharedPreferences prefs;

    /**
     * Server id of the ad being handled; it reaches preferences only after its image has been
     * saved, so a failed save leaves the stored id unchanged and the next launch downloads again.
     */
    private int splashId = -1;
    /**
     * Created in onCreate, and recreated by the sponsor fragment if null before the click report
     * is sent.
     */
    private static SendUserClickAdTask taskClick;

    private boolean isDestroyed = false;

    /**
     * Runs the 3-second flip and the finish after it; cancelled when the splash is destroyed.
     */
    private final Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);

        ((ApplicationWOFA) getApplicationContext()).startCacheBitmap();
        /*Adding in onCreate just one fragment to avoid saving instance problems*/
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.layout_activity_splash, new SplashFragment()).commit();

        GetSplashAdTask task = new GetSplashAdTask(this, HTTPValues.SERVICE_GET_SPLASH_AD);
        taskClick = new SendUserClickAdTask(this, HTTPValues.SERVICE_CLICK_AD_SPLASH);

        prefs = getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), MODE_PRIVATE);
        userToken = prefs.getString(GeneralEnums.USER_TOKEN.toString(), "");
        userId = prefs.getString(GeneralEnums.USER_ID.toString(), "");

        // The result comes back to taskSucess or taskUnsuccess under SERVICE_GET_SPLASH_AD.
        task.execute(userId, userToken);

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // addChecked is 0 while neither side has ended, 1 when the ad check ended first,
                // and 2 when this timer fired first; whichever side arrives second calls
                // flipSplash, so the flip waits for both.
                if (addChecked == 1)
                    flipSplash();
                else addChecked = 2;
            }
        };
        // 3000 ms after creation the Timer's background thread flips if the ad check has ended;
        // otherwise 2 records that the time is up and the end of the check flips.
        timer.schedule(timerTask, 3000);
    }

    @Override
    protected void onResume() {
        // Cleared on each resume so a tap recorded before leaving no longer stops later finish
        // tasks.
        Clicked = false;
        super.onResume();
    }

    /**
     * Main splash fragment.
     */
    public static class SplashFragment extends Fragment {
        public SplashFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_splash, container, false);
        }
    }

    /**
     * Sponsor splash fragment showing the ad.
     */
    public static class SponsorSplashFragment extends Fragment {
        boolean alreadyClicked = false;
        View view;

        public SponsorSplashFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            view = inflater.inflate(R.layout.fragment_sponsor_splash, container, false);
            // Without a bitmap (no ad, or a failed download) the layout's default is shown with no
            // click handling, so the timed finish is the only way on.
            if (bitmapSponsor != null) {
                ((ImageView) view.findViewById(R.id.img_sponsor_splash)).setImageBitmap(bitmapSponsor);
                view.findViewById(R.id.img_sponsor_splash).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Needs a non-empty target and allows one tap per fragment instance;
                        // Clicked stops the pending finish task, and request code 10 brings the
                        // browser's return to onActivityResult, which ends the splash.
                        if (!urlGoToAdd.isEmpty() && !alreadyClicked) {
                            alreadyClicked = true;
                            Clicked = true;
                            if (taskClick == null)
                                taskClick = new SendUserClickAdTask(
                                        (SplashActivity) getActivity(),
                                        HTTPValues.SERVICE_CLICK_AD_SPLASH);
                            taskClick.execute(userId, userToken);
                            Intent intentGoSite = new Intent(
                                    Intent.ACTION_VIEW);
                            intentGoSite.setData(Uri
                                    .parse(urlGoToAdd));
                            getActivity()
                                    .startActivityForResult(intentGoSite,
                                            10);
                        }
                    }
                });
            }
            return view;
        }

    }


    /**
     * Utility method to alternate between fragment abstracts.
     */
    private void flipSplash() {
        try {

            // When offline, displayNoNetworkMessage gets a callback that reruns flipSplash, so the
            // network check repeats whenever that callback is invoked.
            if (GeneralUtilitiesWOFA.isNetworkAvailable(this)) {
                // The back stack entry lets a back press return to the plain splash using the
                // reverse flip animations.
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.animator.card_flip_right_in,
                                R.animator.card_flip_right_out,
                                R.animator.card_flip_left_in,
                                R.animator.card_flip_left_out)
                        .replace(R.id.layout_activity_splash, new SponsorSplashFragment())
                        .addToBackStack(null).commit();

                // Each call schedules its own finish task. If Clicked is set the task does
                // nothing, and onActivityResult moves on instead.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (!Clicked)
                            finishSplashSequence();
                    }
                };

                timer.schedule(task, 5000);
            } else {
                displayNoNetworkMessage(SplashActivity.this, new Callable<Void>() {
                    public Void call() throws java.lang.Exception {
                        flipSplash();
                        return null;
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while flipping finishes the splash without opening the next screen.
            Log.i("La Agarré!!", "ya no debe totear");
            finish();
        }

    }

    /**
     * Finish the current splash sequence
     */
    private void finishSplashSequence() {
        Intent intent;
        // SETUP_FINISHED picks the destination: true goes to home, false or absent goes to
        // registration.
        boolean setupFinished = prefs.getBoolean(GeneralEnums.SETUP_FINISHED.toString(), false);
        if (setupFinished) {
            intent = new Intent(this, HomeActivity.class);
        } else {
            intent = new Intent(this, RegisterActivity.class);
            // With a saved token, the stored REGISTER_STATE (empty when absent) is passed to
            // registration; with an empty token registration starts with no extra and default
            // flags.
            if (!userToken.equals("")) {
                String register_state = prefs.getString(GeneralEnums.REGISTER_STATE.toString(), "");
                intent.putExtra(GeneralEnums.REGISTER_STATE.toString(), register_state);
                // setFlags replaces every flag already on the intent with this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
        }

        startActivity(intent);
        // Finished so that back from the next screen does not return to the splash.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, including the return from the browser opened by the ad tap, ends the splash
        // and opens the next screen.
        finishSplashSequence();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

    }

    private void validateAdWithLocal(JSONObject jsonObject) {
        try {
            // Compares the server's ad id with the last saved one; -1 means none saved or a cache
            // reset below, so a differing id triggers a fresh download.
            splashId = prefs.getInt(GeneralEnums.SPLASH_ID.toString(), -1);
            urlBitmapDownload = jsonObject.getJSONObject(HTTPValues.VAR_IN_JSON_SPLASH.getString()).
                    getString(HTTPValues.VAR_IN_JSON_SPLASH_PHOTO_URL.getString());
            // New ad: its id and target URL are taken from the JSON, but they are persisted only
            // once onSucessDownloadSponsorAdd saves the image.
            if (jsonObject.getJSONObject(HTTPValues.VAR_IN_JSON_SPLASH.getString()).
                    getInt(HTTPValues.VAR_IN_JSON_SPLASH_ID.getString()) != splashId) {
                splashId = jsonObject.getJSONObject(HTTPValues.VAR_IN_JSON_SPLASH.getString()).
                        getInt(HTTPValues.VAR_IN_JSON_SPLASH_ID.getString());
                urlGoToAdd = jsonObject.getJSONObject(HTTPValues.VAR_IN_JSON_SPLASH.getString()).
                        getString(HTTPValues.VAR_IN_JSON_SPLASH_TO_GO_URL.getString());
                DownloadPicSplashAdTask task = new DownloadPicSplashAdTask(this, HTTPValues.SERVICE_DOWNLOAD_IMG);
                task.execute(urlBitmapDownload);
            } else {//the id is the same one
                try {
                    // Example: a photo URL ending in /ads/splash12.png gives splash12.png, which
                    // is looked up as a preference key (falling back to the name itself) and then
                    // read from SD.
                    String[] imageName = urlBitmapDownload.split("/");
                    System.out.println(imageName[imageName.length - 1]);
                    bitmapSponsor = GeneralUtilitiesWOFA.getBitmapFromSD(prefs.getString(imageName[imageName.length - 1], imageName[imageName.length - 1]));
                    urlGoToAdd = prefs.getString(GeneralEnums.URL_GO_TO_ADD.toString(), "");
                    if (bitmapSponsor == null) {
                        System.out.println("null bitmap search SD");
                        // Resetting the stored id to -1 makes a later launch download again if
                        // this download fails; splashId still holds the server id, so a successful
                        // save stores it back.
                        prefs.edit().putInt(GeneralEnums.SPLASH_ID.toString(), -1).apply();
                        DownloadPicSplashAdTask task = new DownloadPicSplashAdTask(this, HTTPValues.SERVICE_DOWNLOAD_IMG);
                        task.execute(urlBitmapDownload);
                    } else {
                        if (addChecked == 2)
                            flipSplash();
                        else addChecked = 1;
                    }
                } catch (FileNotFoundException e) {
                    System.out.println("fail getting bitmap from SD");
                    prefs.edit().putInt(GeneralEnums.SPLASH_ID.toString(), -1).apply();
                    DownloadPicSplashAdTask task = new DownloadPicSplashAdTask(this, HTTPValues.SERVICE_DOWNLOAD_IMG);
                    task.execute(urlBitmapDownload);
                }
            }
        } catch (JSONException je) {
            // JSON lacking the expected splash fields counts as a finished check with no new ad.
            if (addChecked == 2)
                flipSplash();
            else addChecked = 1;
        }
    }

    /**
     * called on sucess of the task {@link com.miviza.wofa.asynctask.DownloadPicSplashAdTask}
     *
     * @param bitmap the downloaded sponsor bitmap
     */
    private void onSucessDownloadSponsorAdd(Bitmap bitmap) {
        try {
            // The bitmap is shown this run even if saving fails; only a successful save records
            // the id and target URL, so a matching id later points at a file that was written.
            String[] imageName = urlBitmapDownload.split("/");
            bitmapSponsor = bitmap;
            GeneralUtilitiesWOFA.saveInSD(imageName[imageName.length - 1], bitmapSponsor);
            prefs.edit().putInt(GeneralEnums.SPLASH_ID.toString(), splashId).apply();
            prefs.edit().putString(GeneralEnums.URL_GO_TO_ADD.toString(), urlGoToAdd).apply();
        } catch (IOException e) {
        }
        if (addChecked == 2)
            flipSplash();
        else addChecked = 1;
    }


    @Override
    public void taskSucess(HTTPValues serviceURL, Object response) {
        // Responses are routed by the service constant each task was created with.
        switch (serviceURL) {
            case SERVICE_GET_SPLASH_AD:
                validateAdWithLocal((JSONObject) response);
                break;
            case SERVICE_DOWNLOAD_IMG:
                onSucessDownloadSponsorAdd((Bitmap) response);
                break;
        }
    }

    @Override
    public void taskUnsuccess(HTTPValues serviceURL, Object response, Exception e, int jsonErrorCode) {
        switch (serviceURL) {
            case SERVICE_GET_SPLASH_AD:
                if (addChecked == 2)
                    flipSplash();
                else addChecked = 1;
                break;
            case SERVICE_DOWNLOAD_IMG:
                // Clearing the bitmap makes the sponsor fragment show no ad and ignore taps, while
                // the flow still continues through the handshake.
                bitmapSponsor = null;
                if (addChecked == 2)
                    flipSplash();
                else addChecked = 1;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        // Cancelling drops the pending flip and finish tasks so they do not act on a destroyed
        // activity.
        timer.cancel();
    }
}
