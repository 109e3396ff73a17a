/*
 * Runs the sign-up flow. It either shows a registration screen at once or first fetches an initial
 * player list and stores its images before doing so. In the download path, onStart shows a wait
 * dialog and queues the list request. taskSucess then stores the JSON in shared preferences, and
 * downloadFirstImagesPlayers queues one image task for each picture not yet on the SD card. Each
 * image callback raises countTaskFinished, and checkDownloadsFinished compares it with
 * totalPicsToDownload. It then either opens the next fragment or re-queues the URLs gathered in
 * failedDownloads, for a set number of rounds, before offering a retry dialog. Player picks and
 * the downloaded list live in shared preferences behind getter and setter pairs.
 */
package com.miviza.wofa.activity;

import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.miviza.wofa.R;
import com.miviza.wofa.asynctask.DownloadFirstPlayersTask;
import com.miviza.wofa.asynctask.DownloadPicBatchStartTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.GeneralValues;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.ContinueRegisterFragment;
import com.miviza.wofa.fragment.FinalRegisterFragment;
import com.miviza.wofa.fragment.RegisterFragment;
import com.miviza.wofa.fragment.dialog.ConfirmUregisterDialog;
import com.miviza.wofa.fragment.dialog.RetryFirstDownloadDialog;
import com.miviza.wofa.fragment.dialog.WaitDialog;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the retry dialog and the unregister confirmation, and receives the results of the
 * download tasks built with this activity through the taskSucess and taskUnsuccess overrides.
 */
public class RegisterActivity extends WOFAActivity implements RetryFirstDownloadDialog.RetryFirstDownloadDialogListener,
        ConfirmUregisterDialog.ConfirmUnregisterDialogListener {


    private JSONObject firstJSONDownload;

    private ConfirmUregisterDialog unregisterDialog;
    /**
     * Holds the token, the user id and every JSON value behind the getters and setters below. It
     * is assigned in onCreate, so those accessors need onCreate to have run.
     */
    SharedPreferences prefs;
    RegisterFragment registerFragment;

    /**
     * Created only in onStart's download path, so it stays null when isForRegister is true. This
     * is why each goTo method checks it before dismissing.
     */
    WaitDialog dialog;
    RetryFirstDownloadDialog dialogRetry;
    String userToken;
    String userId;

    /**
     * Image tasks queued in the current round. It is reset to 0 before a retry round, so it then
     * counts only the re-queued URLs.
     */
    int totalPicsToDownload = 0;
    /**
     * Image tasks that have reported back in the current round, whether they succeeded or failed.
     * A round is complete when this equals totalPicsToDownload.
     */
    int countTaskFinished = 0;
    /**
     * URLs that failed this round, as handed back in taskUnsuccess. retryDownloadFails drains it
     * when it queues them again.
     */
    LinkedList<String> failedDownloads = new LinkedList<>();
    /**
     * Retry rounds made so far. It is compared with GeneralValues.MAX_INTENTS_DOWNLOAD and set
     * back to 0 when the retry dialog appears.
     */
    int intentCount = 0;
    /**
     * Keeps onStart from starting the first download twice, whether set by an earlier onStart on
     * this instance or by the saved-state mark.
     */
    boolean alreadyStart = false;

    JSONObject bronzePlayerSelected = null;
    JSONObject silverPlayerSelected = null;
    JSONObject goldPlayerAssigned;
    JSONArray listGold = new JSONArray();

    /**
     * Set when opening the register fragment threw at the end of the downloads, so that onResume
     * tries again.
     */
    private boolean waitForScreen = false;
    /**
     * Step to resume at. goToRegisterFragment matches it against the SELECTING_SILVER_PLAYERS and
     * SELECTING_GOLD_PAYER names, and any other value opens RegisterFragment.
     */
    String continueRegisterTo = "";

    /**
     * True when the extras carry isForRegister. The download is then skipped and back presses are
     * ignored.
     */
    public boolean isForRegister = false;


    @Override
    public void onBackPressed() {
        // While registering, back does nothing, so the flow cannot be left this way.
        if (!isForRegister)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //below line initializes the facebook sdk, be sure to do it before calling setContentView
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_register);
        // Extras are read on every creation, so a recreated instance takes the same route as the
        // first one.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            isForRegister = args.getBoolean("isForRegister");
            continueRegisterTo = args.getString(GeneralEnums.REGISTER_STATE.toString());
        }

        if (savedInstanceState != null) {
            // The mark is saved only once the first download has ended, so onStart must not
            // queue it again. A download still running stays with the old instance.
            if (savedInstanceState.containsKey("AlreadyStarted")) {
                alreadyStart = true;
            }
        }

        prefs = getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(),
                MODE_PRIVATE);
        userToken = prefs.getString(GeneralEnums.USER_TOKEN.toString(), "");
        userId = prefs.getString(GeneralEnums.USER_ID.toString(), "");

        // Tracker built with the app's track id. Later hits first check getmGaTracker for null.
        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.newTracker(getString(R.string.track_id));
        mGaTracker.enableAdvertisingIdCollection(true);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A fragment in the register container means a step of the flow is already showing, and
        // the mark keeps a recreated instance from downloading again.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_activity_register) != null)
            outState.putBoolean("AlreadyStarted", true);
        // Saved so that onRestoreInstanceState can bring the resume step back.
        outState.putString("continueRegisterTo", continueRegisterTo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onStart, so the restored value reaches only later calls, not
        // the fragment choice made in a recreated instance's first onStart.
        continueRegisterTo = savedInstanceState.getString("continueRegisterTo");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isForRegister) {
            // Only the first start adds it: a later one, as after Facebook's sign-in screen, keeps it.
            if (registerFragment == null)
                goToRegisterFragment();
        } else if (!alreadyStart) {
            // Not cancelable, so it stays up while the list and its images load.
            dialog = new WaitDialog();
            dialog.setTitleText(getString(R.string.text_loading_for_first_time));
            dialog.setCancelable(false);
            FragmentTransaction trans = getFragmentManager()
                    .beginTransaction();
            // A recreated instance downloads again, in place of the wait dialog restored with it.
            if (getFragmentManager().findFragmentByTag("wait") != null)
                trans.remove(getFragmentManager().findFragmentByTag("wait"));
            trans.add(dialog, "wait");
            trans.commitAllowingStateLoss();
            // The result arrives in taskSucess under SERVICE_GET_INITIAL_PLAYERS. taskUnsuccess
            // handles this service only through its default case, which does nothing.
            DownloadFirstPlayersTask task = new DownloadFirstPlayersTask(this, HTTPValues.SERVICE_GET_INITIAL_PLAYERS);
            task.execute();
            alreadyStart = true;
        }
    }

    /**
     * Replaces the wait dialog with the retry dialog under the same "wait" tag. Any exception from
     * dismissing is ignored so the retry dialog is still added, and the user's answer comes back
     * in onFinishRetryDialog.
     */
    private void showRetryDialog() {
        try {
            dialog.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
        dialogRetry = new RetryFirstDownloadDialog();
        dialogRetry.setCancelable(false);
        FragmentTransaction trans = getFragmentManager()
                .beginTransaction();
        trans.add(dialogRetry, "wait");
        trans.commitAllowingStateLoss();
    }

    /**
     * Chooses the first screen from continueRegisterTo. For example, a value equal to
     * SELECTING_GOLD_PAYER's name opens FinalRegisterFragment and returns early, while null, empty
     * or unmatched values add a new RegisterFragment and send a screen view. Only that last branch
     * sets registerFragment, which the merge callbacks need. commit() throws once state has been
     * saved, and checkDownloadsFinished catches that.
     */
    private void goToRegisterFragment() {
        try {
            if (dialog != null)
                dialog.dismissAllowingStateLoss();
        } catch (Exception e) {
            Log.e("REGISTER", (e.getMessage() != null) ? e.getMessage() : "no desc");
        }
        if (continueRegisterTo != null && !continueRegisterTo.equals("")) {
            if (continueRegisterTo.equals(GeneralEnums.SELECTING_SILVER_PLAYERS.toString())) {
                goToContinueRegisterFragment();
                return;
            } else if (continueRegisterTo.equals(GeneralEnums.SELECTING_GOLD_PAYER.toString())) {
                goToFinalRegisterFragment();
                return;
            }
        }
        registerFragment = new RegisterFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out)
                .add(R.id.layout_activity_register, registerFragment)
                .commit();

        if (getmGaTracker() != null) {
            getmGaTracker().setScreenName("Register Screen");
            getmGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Same dismissal and fade as goToRegisterFragment, but registerFragment stays unset and no
     * screen view is sent.
     */
    private void goToContinueRegisterFragment() {
        try {
            if (dialog != null)
                dialog.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
        ContinueRegisterFragment continueFragment = new ContinueRegisterFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out)
                .add(R.id.layout_activity_register, continueFragment)
                .commit();
    }

    /**
     * Opens the last step in the same way, again leaving registerFragment unset.
     */
    private void goToFinalRegisterFragment() {
        try {
            if (dialog != null)
                dialog.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
        FinalRegisterFragment finalregisterFragment = new FinalRegisterFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out)
                .add(R.id.layout_activity_register, finalregisterFragment)
                .commit();
    }


    /**
     * A retry starts a fresh set of rounds, because retryDownloadFails set intentCount back to 0
     * before showing the dialog. Declining closes the activity.
     */
    @Override
    public void onFinishRetryDialog(boolean retry) {
        if (retry) {
            try {
                dialogRetry.dismissAllowingStateLoss();
            } catch (Exception e) {

            }
            FragmentTransaction trans = getFragmentManager()
                    .beginTransaction();
            // Re-adds the wait dialog object dismissed in showRetryDialog. failedDownloads still
            // holds the URLs left from the last round.
            trans.add(dialog, "wait");
            trans.commitAllowingStateLoss();
            retryDownloadFails();
        } else {
            finish();
        }
    }


    /**
     * For each player it checks up to four pictures: the big photo, the small photo, the country
     * shield only when a country object exists, and the club shield, which is read
     * unconditionally. Each picture missing from the SD card queues one task and adds one to the
     * count. For example, two players with no files, one of them without a country, queue 7 tasks.
     * A missing key throws JSONException, which ends the loop and skips the subtitle update, while
     * tasks already queued keep running.
     */
    private void downloadFirstImagesPlayers() {
        JSONArray arrayPlayers;
        try {
            // Read back from preferences, where taskSucess has just stored it.
            arrayPlayers = getFirstJSONDownload().getJSONArray(HTTPValues.VAR_IN_JSON_PLAYER_LIST.getString());
            for (int i = 0; i < arrayPlayers.length(); i++) {
                if (!GeneralUtilitiesWOFA.checkBitmapInSD(arrayPlayers
                        .getJSONObject(i)
                        .getJSONObject(
                                HTTPValues.VAR_IN_JSON_PLAYER_PHOTO
                                        .getString())
                        .getString(
                                HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_BIG
                                        .getString()))) {
                    DownloadPicBatchStartTask task = new DownloadPicBatchStartTask(
                            this,
                            HTTPValues.SERVICE_DOWNLOAD_IMG_FROM_BATCH);
                    task.execute(arrayPlayers
                            .getJSONObject(i)
                            .getJSONObject(
                                    HTTPValues.VAR_IN_JSON_PLAYER_PHOTO
                                            .getString())
                            .getString(
                                    HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_BIG
                                            .getString()));
                    totalPicsToDownload++;
                }

                if (!GeneralUtilitiesWOFA.checkBitmapInSD(arrayPlayers
                        .getJSONObject(i)
                        .getJSONObject(
                                HTTPValues.VAR_IN_JSON_PLAYER_PHOTO
                                        .getString())
                        .getString(
                                HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_SMALL
                                        .getString()))) {
                    DownloadPicBatchStartTask task = new DownloadPicBatchStartTask(
                            this,
                            HTTPValues.SERVICE_DOWNLOAD_IMG_FROM_BATCH);
                    task.execute(arrayPlayers
                            .getJSONObject(i)
                            .getJSONObject(
                                    HTTPValues.VAR_IN_JSON_PLAYER_PHOTO
                                            .getString())
                            .getString(
                                    HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_SMALL
                                            .getString()));
                    totalPicsToDownload++;
                }

                if (arrayPlayers
                        .getJSONObject(i)
                        .optJSONObject(
                                HTTPValues.VAR_IN_JSON_COUNTRY
                                        .getString()) != null && !GeneralUtilitiesWOFA.checkBitmapInSD(arrayPlayers
                        .getJSONObject(i)
                        .getJSONObject(
                                HTTPValues.VAR_IN_JSON_COUNTRY
                                        .getString())
                        .getString(
                                HTTPValues.VAR_IN_JSON_COUNTRY_SHIELD
                                        .getString()))) {
                    DownloadPicBatchStartTask task = new DownloadPicBatchStartTask(
                            this,
                            HTTPValues.SERVICE_DOWNLOAD_IMG_FROM_BATCH);
                    task.execute(arrayPlayers
                            .getJSONObject(i)
                            .getJSONObject(
                                    HTTPValues.VAR_IN_JSON_COUNTRY
                                            .getString())
                            .getString(
                                    HTTPValues.VAR_IN_JSON_COUNTRY_SHIELD
                                            .getString()));
                    totalPicsToDownload++;
                }

                if (!GeneralUtilitiesWOFA.checkBitmapInSD(arrayPlayers
                        .getJSONObject(i)
                        .getJSONObject(
                                HTTPValues.VAR_IN_JSON_CLUB.getString())
                        .getString(
                                HTTPValues.VAR_IN_JSON_CLUB_SHIELD
                                        .getString()))) {
                    DownloadPicBatchStartTask task = new DownloadPicBatchStartTask(
                            this,
                            HTTPValues.SERVICE_DOWNLOAD_IMG_FROM_BATCH);
                    task.execute(arrayPlayers
                            .getJSONObject(i)
                            .getJSONObject(
                                    HTTPValues.VAR_IN_JSON_CLUB
                                            .getString())
                            .getString(
                                    HTTPValues.VAR_IN_JSON_CLUB_SHIELD
                                            .getString()));
                    totalPicsToDownload++;
                }
                System.gc();
            }
            // With nothing to fetch, no image callback will come to trigger
            // checkDownloadsFinished, so the flow moves on here.
            if (totalPicsToDownload == 0) {
                goToRegisterFragment();
            } else {
                // The subtitle counts from 1 up to the total plus one. With 3 tasks it shows (1 of
                // 4) now and (4 of 4) after three successes.
                TextView textView = (TextView) dialog.getView().findViewById(R.id.text_subtitle_dialog);
                textView.setText(getText(R.string.text_please_wait) + " (" + 1 + " " + getText(R.string.text_of) + " " + (totalPicsToDownload + 1) + ")");
            }
        } catch (JSONException e) {
            Log.i("catched", "el valor no existia");
        }
    }

    /**
     * Each call is one round. It copies failedDownloads to an array and clears it before queuing,
     * so this round's failures collect afresh. Example with a limit of 3: the first and second
     * calls re-queue, and the third resets the counters and shows the retry dialog instead,
     * keeping the failed URLs for a later retry.
     */
    private void retryDownloadFails() {
        intentCount++;
        Log.i("register_Activity0", "retry download count: " + intentCount);
        Log.i("register_Activity0", "downloading " + failedDownloads.size() + " previous failed");
        if (intentCount < GeneralValues.MAX_INTENTS_DOWNLOAD.getInteger()) {
            String urlToDownload[] = new String[failedDownloads.size()];
            failedDownloads.toArray(urlToDownload);
            failedDownloads.clear();
            for (int i = 0; i < urlToDownload.length; i++) {
                DownloadPicBatchStartTask task = new DownloadPicBatchStartTask(
                        this,
                        HTTPValues.SERVICE_DOWNLOAD_IMG_FROM_BATCH);
                task.execute(urlToDownload[i]);
                totalPicsToDownload++;
            }
        } else {
            // Counters restart at zero so that a round begun from the retry dialog counts only its
            // own tasks.
            intentCount = 0;
            totalPicsToDownload = 0;
            countTaskFinished = 0;
            Log.i("register_Activity0", "the cow bite you, retry.");
            showRetryDialog();
        }
    }

    /**
     * Runs after every image callback and acts only once every task of the round has reported.
     */
    public void checkDownloadsFinished() {
        if (countTaskFinished == totalPicsToDownload) {
            Log.i("register_Activity0", "all downloads finished");
            if (failedDownloads.isEmpty()) {
                Log.i("register_Activity0","no error in download, continue to next fragment");
                try{
                    goToRegisterFragment();
                }catch (Exception e){
                    // The commit can throw here, for example after state has been saved. The flag
                    // lets onResume open the screen later.
                    waitForScreen=true;
                    Log.i("register_Activity0", "Exception catch when the dowload finished");
                }
            } else {
                Log.i("register_Activity0", "retry download the failed pictures");
                // Both counters are cleared before the retry so the next comparison covers only
                // the re-queued URLs.
                totalPicsToDownload = 0;
                countTaskFinished = 0;
                retryDownloadFails();
            }
        }
    }


    @Override
    public void taskSucess(HTTPValues serviceURL, Object response) {
        switch (serviceURL) {
            case SERVICE_GET_INITIAL_PLAYERS:
                // Stored first because downloadFirstImagesPlayers reads the list back from
                // preferences, not from response.
                setFirstJSONDownload((JSONObject) response);
                downloadFirstImagesPlayers();
                break;
            case SERVICE_DOWNLOAD_IMG_FROM_BATCH:
                Log.i("register_Activity0", "sucess pic: " + serviceURL.getString());
                // Counted before the subtitle update, so the shown number already includes this
                // task.
                countTaskFinished++;
                try {
                    // Any exception from the subtitle update is logged and skipped, so the round
                    // is still checked.
                    TextView textView = (TextView) dialog.getView().findViewById(R.id.text_subtitle_dialog);
                    textView.setText(getText(R.string.text_please_wait) + " (" + (countTaskFinished + 1) + " " + getText(R.string.text_of) + " " + (totalPicsToDownload + 1) + ")");
                }catch (Exception e){
                    Log.i("register_Activity0", "null pointer in dialog exception, continue...");
                }
                checkDownloadsFinished();
                break;
            default:
                break;
        }
    }

    @Override
    public void taskUnsuccess(HTTPValues serviceURL, Object response,
                              Exception e, int codeError) {
        switch (serviceURL) {
            case SERVICE_DOWNLOAD_IMG_FROM_BATCH:
                Log.i("register_Activity0", "unsucess pic: " + serviceURL.getString());
                countTaskFinished++;
                // The response is taken as the URL string, which retryDownloadFails later passes
                // back to execute.
                failedDownloads.add((String) response);
                checkDownloadsFinished();
                break;
            default:
                break;
        }
    }

    /**
     * Parses on each call, so every call returns a new object. When nothing is stored, parsing the
     * empty default throws and null is returned.
     */
    public JSONObject getFirstJSONDownload() {
        try {
            return new JSONObject(prefs.getString(GeneralEnums.FirstJSONDownload.toString(), ""));
        } catch (JSONException e) {
            Log.i("catched", "el valor no existia");
            return null;
        }
    }

    public void setFirstJSONDownload(JSONObject firstJSONDownload) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the matching getter sees the new value right away.
        prefs.edit().putString(GeneralEnums.FirstJSONDownload.toString(), firstJSONDownload.toString()).apply();
    }

    /**
     * Same read-and-parse pattern as getFirstJSONDownload, with null when no value is stored.
     */
    public JSONObject getBronzePlayerSelected() {
        try {
            return new JSONObject(prefs.getString(GeneralEnums.BronzePlayerSelected.toString(), ""));
        } catch (JSONException e) {
            Log.i("catched", "el valor no existia");
            return null;
        }
    }

    public void setBronzePlayerSelected(JSONObject bronzePlayerSelected) {
        prefs.edit().putString(GeneralEnums.BronzePlayerSelected.toString(), bronzePlayerSelected.toString()).apply();
    }

    public JSONObject getSilverPlayerSelected() {
        try {
            return new JSONObject(prefs.getString(GeneralEnums.SilverPlayerSelected.toString(), ""));
        } catch (JSONException e) {
            Log.i("catched", "el valor no existia");
            return null;
        }
    }

    public void setSilverPlayerSelected(JSONObject silverPlayerSelected) {
        prefs.edit().putString(GeneralEnums.SilverPlayerSelected.toString(), silverPlayerSelected.toString()).apply();
    }

    public JSONObject getGoldPlayerAssigned() {
        try {
            return new JSONObject(prefs.getString(GeneralEnums.GoldPlayerAssigned.toString(), ""));
        } catch (JSONException e) {
            Log.i("catched", "el valor no existia");
            return null;
        }
    }

    public void setGoldPlayerAssigned(JSONObject goldPlayerAssigned) {
        prefs.edit().putString(GeneralEnums.GoldPlayerAssigned.toString(), goldPlayerAssigned.toString()).apply();
    }

    /**
     * Parses a JSONArray rather than an object, and likewise returns null when nothing is stored.
     */
    public JSONArray getListGold() {
        try {
            return new JSONArray(prefs.getString(GeneralEnums.ListGoldPlayers.toString(), ""));
        } catch (JSONException e) {
            Log.i("catched", "el valor no existia");
            return null;
        }
    }

    public void setListGold(JSONArray listGold) {
        prefs.edit().putString(GeneralEnums.ListGoldPlayers.toString(), listGold.toString()).apply();
    }

    /**
     * Shares the "wait" tag with the other dialogs. The answer comes back in onConfirmUregister.
     */
    public void showDialogUnregisterContinue() {
        unregisterDialog = new ConfirmUregisterDialog();
        FragmentTransaction trans = getFragmentManager()
                .beginTransaction();
        trans.add(unregisterDialog, "wait");
        trans.commitAllowingStateLoss();

        if (getmGaTracker() != null) {
            getmGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_REGISTER.getString())
                    .setAction("button_press")
                    .setLabel("Go unregistered")
                    .build());
        }
    }


    @Override
    public void onConfirmUregister() {
        try {
            unregisterDialog.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
        // Acts only when RegisterFragment is the fragment in the container; otherwise the dialog
        // is just dismissed.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_activity_register) instanceof RegisterFragment)
            ((RegisterFragment) getSupportFragmentManager().findFragmentById(R.id.layout_activity_register)).goToContinueRegister();
    }

    /**
     * Completes a fragment change that failed at the end of the downloads, unless
     * FinalRegisterFragment is already showing. The flag is cleared after the attempt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("register_Activity0", "volvimos"+intentCount);
        boolean isOnGetMyPlayers=getSupportFragmentManager().findFragmentById(R.id.layout_activity_register) instanceof FinalRegisterFragment;
        Log.i("register_Activity0", "estabamos en mis jugadores " + String.valueOf(isOnGetMyPlayers));
        if(!isOnGetMyPlayers) {
            if (waitForScreen) {
                Log.i("register_Activity0", "vamos al registro");
                goToRegisterFragment();
                waitForScreen = false;
            }
        }
    }

    /**
     * Each merge callback runs the base handling first and then forwards to registerFragment. When
     * another step's fragment was opened instead, registerFragment is null and only the base
     * handling runs.
     */
    @Override
    public void onConfirmMerge() {
        super.onConfirmMerge();
        if(registerFragment != null)
            registerFragment.confirmMergeAccounts();
    }

    @Override
    public void selectFBMerge() {
        super.selectFBMerge();
        if(registerFragment != null)
            registerFragment.mergeAccountsSelected(HTTPValues.VAL_OUT_JSON_FACEBOOK_SELECTED);
    }

    @Override
    public void selectGuestMerge() {
        super.selectGuestMerge();
        if(registerFragment != null)
            registerFragment.mergeAccountsSelected(HTTPValues.VAL_OUT_JSON_GUEST_SELECTED);
    }

}
