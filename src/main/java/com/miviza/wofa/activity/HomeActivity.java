/*
 * Runs the main screen of a player-trading game: a top bar shows the user's coins and level, and a
 * single content frame is swapped between fragments for owned players, the transfer center (buy
 * players, sell players, buy coins), news and social networks. Navigation comes from a bottom-left
 * menu, the transfer-center buttons and the back key, and the shared screenStatus field records
 * which screen is active so that repeated taps and back presses act on it. Results of network
 * tasks come back through taskSucess and taskUnsuccess, which refresh data or show dialogs. Around
 * this the activity binds the in-app billing service and consumes pending purchases, registers the
 * device for push messages, and serves a once-a-day rewarded video plus banner and interstitial
 * ads. onResume reads extras in the current intent to decide whether to rebuild the home screen or
 * keep the current one.
 */
package com.miviza.wofa.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.asynctask.BuyPlayerTask;
import com.miviza.wofa.asynctask.ConsumeAndCommunicateItemTask;
import com.miviza.wofa.asynctask.DownloadMyPlayersTask;
import com.miviza.wofa.asynctask.RegisterDevicePushTask;
import com.miviza.wofa.asynctask.SellPlayerTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.GeneralValues;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.BuyCoinsFragment;
import com.miviza.wofa.fragment.BuyPlayersFragment;
import com.miviza.wofa.fragment.HomeFragmentMyPlayers;
import com.miviza.wofa.fragment.NewsFragment;
import com.miviza.wofa.fragment.SellPlayersFragment;
import com.miviza.wofa.fragment.SocialNetworksFragment;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.fragment.dialog.ConfirmPlayerBuyDialog;
import com.miviza.wofa.fragment.dialog.ConfirmPlayerSellDialog;
import com.miviza.wofa.fragment.dialog.NotEnoughMoneyDialog;
import com.miviza.wofa.fragment.dialog.TutorialDialog;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.miviza.wofa.utils.bottomleftmenu.BottomLeftMenu;
import com.miviza.wofa.utils.bottomleftmenu.BottomLeftMenuContainer;
import com.miviza.wofa.utils.bottomleftmenu.BottomLeftMenuItem;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the activity's own views, for the buy, sell and not-enough-money
 * confirmation dialogs, and for bottom-left menu items, so every user action ends up in a method
 * of this class.
 */
public class HomeActivity extends WOFAActivity implements View.OnClickListener,
        ConfirmPlayerBuyDialog.ConfirmPlayerBuyDialogListener, ConfirmPlayerSellDialog.ConfirmPlayerSellDialogListener,
        NotEnoughMoneyDialog.NotEnoughMoneyDialogListener, BottomLeftMenuItem.OnBottomLeftMenuItemClickListener {

    public static final String EXTRA_MESSAGE = "message";
    /**
     * Preference key for the stored push registration id, kept in the file returned by
     * getGCMPreferences rather than in the main preferences.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Version code saved next to the registration id; getRegistrationId treats a mismatch as no
     * registration, so an app update forces a new registration.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Log tag used for the push registration messages.
     */
    static final String TAG = "GCMDebugging";

    /**
     * Icons for the bottom-left menu; initArcMenu loops over this array's length and reads
     * ITEM_TEXT and menuItemsEnums at the same index, so all three arrays must keep the same
     * length and order.
     */
    private static final int[] ITEM_DRAWABLES = {
        R.drawable.def_button_menu_1,
        R.drawable.def_button_menu_2,
        R.drawable.def_button_menu_3,
        R.drawable.def_button_menu_4
    };

    /**
     * Labels for the menu items, matched by index to ITEM_DRAWABLES and to the screen enum each
     * item opens.
     */
    private static final int[] ITEM_TEXT = {
        R.string.text_left_menu_item_players,
        R.string.text_left_menu_item_transfers,
        R.string.text_left_menu_item_news,
        R.string.text_left_menu_item_settings
    };

    // Animationes
    private Animation animIntitleTransfer;
    /**
     * Slide-out used by goToMyPlayers on the progress HUD; onAnimationEnd recognises this instance
     * and sets that layout INVISIBLE when it finishes.
     */
    private Animation animOutTitle;
    /**
     * Slide-out for the transfer-center title; onAnimationEnd compares by identity, so only this
     * instance hides the title once the animation ends.
     */
    private Animation animOutTitleTransfer;
    /**
     * Banner shown by showAdSection and hidden by hideAdSection; it gets its ad request in
     * onCreate.
     */
    private AdView adViewNews;
    /**
     * Reward amount as text, parsed with Integer.parseInt when a rewarded video completes;
     * ShowAddForCoins sets it to "50" right before playing the ad.
     */
    public String coinsNumber;
    /**
     * Container of the bottom-left menu; its items are added in initArcMenu and it opens and
     * closes through toggleMenu.
     */
    private BottomLeftMenuContainer menu;
    /**
     * Shared video-ad instance; onCreate initialises it and sets vungleListener, and onPause and
     * onResume forward the lifecycle to it.
     */
    public final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Se activa cuando hay un anuncio cargado.
     */
    boolean isAddColonyCoinsConfigured = false;
    /**
     * Chooses the reward branch in onVideoView by comparison with GeneralEnums.COINS or SUPERGOALS
     * text; while it stays empty a completed video grants nothing.
     */
    public String playingFor = ""; //for coins or supergoals
    boolean alreadyMenuPosCalc = false;

    /**
     * Reads money and experience from the user object held by the application; money is shown with
     * grouping separators (for example 12345 becomes "12,345" in an English locale), and
     * experience goes through calculateLevel. A parse failure is printed and the remaining text
     * views keep their old values.
     */
    public void refreshUserInfo() {
        JSONObject user = ((ApplicationWOFA) getApplication()).getUserObject();
        try {
            ((TextView) findViewById(R.id.text_coins_indicator)).setText(String.format("%,d", Integer.parseInt(user.getString(HTTPValues.VAR_IN_JSON_MONEY.getString()))));
            ((TextView) findViewById(R.id.text_progress)).setText(calculateLevel(user.getString(HTTPValues.VAR_IN_JSON_EXPERIENCE.getString())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Main menu button; its parent's height sets the bottom padding of the menu in the layout
     * listener added in onCreate.
     */
    ImageView menuIcon;
    /**
     * Set by callers that want an interstitial; onResume shows the ad only when this is true and
     * an ad has loaded, the close listener resets it, and it is saved and restored with the
     * instance state.
     */
    private boolean shouldDisplayInterstitial = false;

    /**
     * Callers set this before an onResume so that the interstitial appears on the next return to
     * this screen.
     */
    public void setShouldDisplayInterstitial(boolean shouldDisplayInterstitial) {
        this.shouldDisplayInterstitial = shouldDisplayInterstitial;
    }

    // MENU DE LA IZQUIERDA

    private GeneralEnums menuItemsEnums[] = {
        GeneralEnums.MENU_ITEM_HOME,
        GeneralEnums.MENU_ITEM_TRANSFERS,
        GeneralEnums.MENU_ITEM_NEWS,
        GeneralEnums.MENU_ITEM_SOCIAL_NETWORKS
    };

    /**
     * Starts the slide-out only when the title is VISIBLE, so repeated calls do not replay it;
     * onAnimationEnd then sets the title INVISIBLE.
     */
    public void hideTransfers() {
        LinearLayout layoutTitle = (LinearLayout) findViewById(R.id.layout_title_center_transference);
        if (layoutTitle.getVisibility() == View.VISIBLE) {
            layoutTitle.startAnimation(animOutTitleTransfer);
        }
    }

    /**
     * Adds the tutorial as a fragment in R.id.help with flip animations and puts it on the back
     * stack, so onBackPressed can pop it; any exception, such as a commit after the state was
     * saved, is swallowed and no help is shown.
     */
    public void showHomeHelp(GeneralEnums help) {
        // Here lets show the corresponding help section
        try {
            // Kept in the field so onBackPressed can check whether the tutorial is visible and has
            // been fully seen.
            tutorial = new TutorialDialog();
            tutorial.setHelpType(help);
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.flip_in_dialog,
                            R.anim.flip_out_dialog, R.anim.flip_in_dialog,
                            R.anim.flip_out_dialog).add(R.id.help, tutorial).addToBackStack(null).commit();
        } catch (Exception e) {
        }
    }

    public void showAdSection() {
        // setFillAfter keeps the top-left container at its slid-out position until the end
        // listener sets it GONE.
        Animation goOut = AnimationUtils.loadAnimation(this, R.anim.from_top_out);
        goOut.setFillAfter(true);
        findViewById(R.id.linear_top_left_container).startAnimation(goOut);
        // The same animation instance also runs on the transfer title, but only when that title is
        // visible.
        if (findViewById(R.id.layout_title_center_transference).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layout_title_center_transference).startAnimation(goOut);
        }
        Animation appear = AnimationUtils.loadAnimation(this, R.anim.from_top_in);
        appear.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible at the start so the banner can be seen while it slides in.
                adViewNews.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both top views are set GONE only after the banner has fully arrived, so the
                // banner takes their place.
                findViewById(R.id.layout_title_center_transference).setVisibility(View.GONE);
                findViewById(R.id.linear_top_left_container).setVisibility(View.GONE);
            }
        });
        adViewNews.startAnimation(appear);
    }

    /**
     * Reverses showAdSection: the top-left container slides back in and the banner slides out; the
     * transfer title is left as it is.
     */
    public void hideAdSection() {
        Animation comeIn = AnimationUtils.loadAnimation(this, R.anim.from_top_in);
        comeIn.setFillAfter(true);
        comeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The container was GONE after showAdSection, so it must be visible before its
                // slide-in can be seen.
                findViewById(R.id.linear_top_left_container).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        findViewById(R.id.linear_top_left_container).startAnimation(comeIn);
        Animation disAppear = AnimationUtils.loadAnimation(this, R.anim.from_top_out);
        disAppear.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The banner is removed from the layout only after its slide-out, so it does not
                // vanish mid-animation.
                adViewNews.setVisibility(View.GONE);
            }
        });
        adViewNews.startAnimation(disAppear);
    }
    /**
     * Tutorial de ayuda
     */
    TutorialDialog tutorial;

    /**
     * Handles back in three cases: an open tutorial, a screen other than home, and the home
     * screen.
     */
    @Override
    public void onBackPressed() {
        // While the tutorial is visible, back is passed on to the default handler, which pops the
        // tutorial off the back stack, only after every help page has been seen; until then the
        // key press is ignored.
        if (tutorial != null && tutorial.isVisible()) {
            if (tutorial.hasSeenAllHelp()) {
                super.onBackPressed();
            }
        } else {
            // On any screen other than home, back swaps the home fragment in instead of leaving
            // the activity.
            if (screenStatus.toString()
                    .compareTo(
                            GeneralEnums.MENU_ITEM_HOME.toString()) != 0) {

                hideTransfers();

                // commitAllowingStateLoss lets this replacement run even after the state has been
                // saved, where commit would throw.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in,
                                android.R.anim.fade_out, android.R.anim.fade_out,
                                android.R.anim.fade_in)
                        .replace(R.id.frame_content_activity_home,
                                new HomeFragmentMyPlayers()).commitAllowingStateLoss();
                // Returning home is one of the moments the daily free-coins offer can appear, but
                // only when a video is ready and none has been offered today.
                if (vunglePub.isAdPlayable()) {
                    //si la app podra descargar un add y el usuario no ha visto hoy el add, preguntarle si quiere cargar el anuncio
                    if (canWatchTodayFreeCoins()) {
                        showDialogForWinCoins();
                    }
                }

            } else {
                // On the home screen, back asks for confirmation before leaving, reusing the
                // cancel-bet dialog layout with exit texts.
                View dialogViewCancel = getLayoutInflater().inflate(R.layout.dialog_cancel_bet, null);
                final Button cancel_quit_yes = (Button) dialogViewCancel.findViewById(R.id.button_yes);

                final Dialog connectionDialog = new Dialog(this);
                connectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                connectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                connectionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                // Not cancelable, so the dialog closes only through one of its buttons.
                connectionDialog.setCancelable(false);

                cancel_quit_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectionDialog.dismiss();
                        // Only the yes button finishes the activity; the other two buttons just
                        // dismiss the dialog.
                        finish();
                    }
                });

                dialogViewCancel.findViewById(R.id.button_return_to_home).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectionDialog.dismiss();
                    }
                });

                dialogViewCancel.findViewById(R.id.button_cancel_return_bet).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectionDialog.dismiss();
                    }
                });

                ((TextView) dialogViewCancel.findViewById(R.id.text_title_cancel_bet)).setText(R.string.text_title_confirm_exit);
                ((TextView) dialogViewCancel.findViewById(R.id.text_subtitle_cancel_bet)).setText(R.string.text_confirm_exit);
                cancel_quit_yes.setText(R.string.text_yes);

                connectionDialog.setContentView(dialogViewCancel);
                connectionDialog.show();
            }
        }

    }

    /**
     * Allows the free-coins offer once per calendar day by comparing today's day and month with
     * the last one stored under LAST_AD_VIDEO_DATE in the main preferences.
     */
    private boolean canWatchTodayFreeCoins() {
        boolean canSeeTodayFreeCoins = false;
        try {
        //si a visto un add, mostrar la opcion de obtener un video gratis, pero solo uno...
            SimpleDateFormat formatter = new SimpleDateFormat("dd:MM");
            String sLastSeen = prefs.getString(GeneralEnums.LAST_AD_VIDEO_DATE.toString(), "");
            String sTodayDate = formatter.format(Calendar.getInstance().getTime());
            // No stored date means the offer was never shown, so it is allowed straight away.
            if (sLastSeen.equals("")) {
                Log.i("VUNGLE", "No HA VISTO VIDEOS, PUEDE ER UNO");
                return true;
            } else {
                Date dateToday = formatter.parse(sTodayDate);
                Date dateLastSeen = formatter.parse(sLastSeen);
                Log.i("VUNGLE", "la fecha de hoy es ->"+dateToday.toString());
                Log.i("VUNGLE", "la fecha dl ultimo video visto es ->"+dateLastSeen.toString());
                // Example: stored "05:03" and today "05:03" parse to equal dates and the offer is
                // refused; stored "04:03" differs and the offer is allowed.
                if (dateToday.toString().equals(dateLastSeen.toString())) {
                    canSeeTodayFreeCoins = false;
                } else {
                    canSeeTodayFreeCoins = true;
                }
            }
        } catch (Exception ex) {
            // A parse failure leaves the result false, so the offer is skipped rather than shown.
            Log.i("VUNGLE", "Excepcion convirtiendo las fechas -> " + canSeeTodayFreeCoins);
        }
        Log.i("VUNGLE", "PUEDE VER VIDEOS HOY? -> " + canSeeTodayFreeCoins);
        return canSeeTodayFreeCoins;
    }
    /**
     * Stops a second offer dialog from stacking on top of one already open, since onBackPressed,
     * onResume and the video callback can all try to show it.
     */
    boolean isShowingDialogForAd = false;

    /**
     * Shows the free-coins offer dialog and at once records today's date, so the offer counts as
     * used for the day whether the user accepts or declines.
     */
    private void showDialogForWinCoins() {
        if (!isShowingDialogForAd) {
            isShowingDialogForAd = true;
            View dialogViewCancel = getLayoutInflater().inflate(R.layout.dialog_cancel_bet, null);
            final Button cancel_quit_yes = (Button) dialogViewCancel.findViewById(R.id.button_yes);
            final Button cancel_quit_no = (Button) dialogViewCancel.findViewById(R.id.button_return_to_home);

            final Dialog connectionDialog = new Dialog(this);
            connectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            connectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            connectionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            connectionDialog.setCancelable(false);

            cancel_quit_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectionDialog.dismiss();
                    // Accepting closes the dialog and starts the rewarded video; the flag is
                    // cleared so a later offer can open.
                    ShowAddForCoins();
                    isShowingDialogForAd=false;
                }
            });

            dialogViewCancel.findViewById(R.id.button_return_to_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectionDialog.dismiss();
                    isShowingDialogForAd=false;
                }
            });

            // The third button of the shared layout has no meaning here, so it is hidden.
            dialogViewCancel.findViewById(R.id.button_cancel_return_bet).setVisibility(View.GONE);

            ((TextView) dialogViewCancel.findViewById(R.id.text_title_cancel_bet)).setText(R.string.text_title_free_coins);
            ((TextView) dialogViewCancel.findViewById(R.id.text_subtitle_cancel_bet)).setText(R.string.text_free_coins);
            cancel_quit_yes.setText(R.string.text_free_coins_yes);
            cancel_quit_no.setText(R.string.text_free_coins_no);

            connectionDialog.setContentView(dialogViewCancel);
            connectionDialog.show();

            SimpleDateFormat formatter = new SimpleDateFormat("dd:MM");
            // The date is stored when the dialog opens, not when a video is watched, which is what
            // limits the offer to one per day.
            prefs.edit().putString(GeneralEnums.LAST_AD_VIDEO_DATE.toString(), formatter.format(Calendar.getInstance().getTime())).apply();
        }
    }

    /**
     * Receives video-ad events; the offer dialog is triggered from here and the reward is granted
     * when a video is fully watched.
     */
    private final EventListener vungleListener = new EventListener() {
        @Override
        public void onAdEnd(boolean wasCallToActionClicked) {
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdUnavailable(String reason) {
            // Logs the reason only; no dialog is shown when no ad is available.
            Log.i("VUNGLE", "No Available Ads right now" + reason);
        }

        // Runs when an ad becomes ready; the dialog is posted with runOnUiThread, it is skipped if
        // the activity is finishing, and it is shown only on the home screen and only if no offer
        // was made today.
        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
            if (isAdPlayable) {
                try {
                    if (!HomeActivity.this.isFinishing()) {
                        Log.i("VUNGLE", "And we got an Ad Loaded");
                        isAddColonyCoinsConfigured = true;
                        if (canWatchTodayFreeCoins()) {
                            //significa que no hemos visto ningun video hoy
                            if (screenStatus.toString().compareTo(GeneralEnums.MENU_ITEM_HOME.toString()) == 0) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        showDialogForWinCoins();
                                    }

                                });
                            }
                        }
                    } else {
                        Log.i("terminada", "la actividad ya se ha cerrado");
                    }
                } catch (Exception ex) {
                    Log.i("catched", "probablemente ya no existia la actividad");
                }
            }
        }

        // Only a completed view counts; a partly watched video grants nothing.
        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            if (isCompletedView) {
                // Replaces the intent with the AddDisplayed extra, so the next onResume returns
                // early and keeps the current screen instead of rebuilding it.
                setAddCompleted();
                if (playingFor.equals(GeneralEnums.COINS.toString())) {
                    JSONObject user = ((ApplicationWOFA) getApplication()).getUserObject();
                    try {
                        // Adds the reward to the stored money, for example 120 + "50" gives 170,
                        // and writes the total back to the application's user object before the
                        // top bar reads it.
                        int coins = Integer.parseInt(user.getString(HTTPValues.VAR_IN_JSON_MONEY.getString()));
                        coins += Integer.parseInt(coinsNumber);
                        user.put(HTTPValues.VAR_IN_JSON_MONEY.getString(), coins);
                        ((ApplicationWOFA) getApplication()).setUserObject(user);
                        // The event may arrive off the main thread, so the text views and the
                        // toast are updated through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ((TextView) findViewById(R.id.text_coins_indicator)).setText(String.format("%,d", Integer.parseInt(user.getString(HTTPValues.VAR_IN_JSON_MONEY.getString()))));
                                    ((TextView) findViewById(R.id.text_progress)).setText(calculateLevel(user.getString(HTTPValues.VAR_IN_JSON_EXPERIENCE.getString())));
                                    Toast.makeText(HomeActivity.this, getString(R.string.text_earned_coins), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (playingFor.equals(GeneralEnums.SUPERGOALS.toString())) {
                //Mostrar mensaje de felicidades
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HomeActivity.this, getString(R.string.text_earned_supergoal), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

        }
    };
    /**
     * Starts an incentivized video tagged with the stored user id plus ":VUNGLE_COINS";
     * coinsNumber and playingFor are set before playAd so that onVideoView credits 50 coins when
     * the video completes.
     */
    public void ShowAddForCoins(){
        String user = prefs.getString(GeneralEnums.USER_ID.toString(), "") + ":VUNGLE_COINS";
        AdConfig config = new AdConfig();
        config.setIncentivized(true);
        config.setIncentivizedUserId(user);
        coinsNumber = "50";
        playingFor=GeneralEnums.COINS.toString();
        vunglePub.playAd(config);
    }

    /**
     * Full-screen ad shown from onResume when shouldDisplayInterstitial is set and an ad has
     * loaded.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Loads a fresh ad, called once at creation and again after each close, so a later show finds
     * an ad ready.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Sets up ads, preferences, the billing binding, the menu, animations, click listeners, push
     * registration and analytics; preferences and the user fields must be read before the billing
     * service can connect, since its callback uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interestial_ad_unit_id));
        // After the ad is closed, the flag is cleared so it does not show again on the next
        // resume, and a new ad is loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shouldDisplayInterstitial = false;
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

        // The layout must be set before any findViewById below, starting with the banner.
        setContentView(R.layout.activity_home);
        adViewNews = (AdView) this.findViewById(R.id.adViewNews);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adViewNews.loadAd(adRequest);

        vunglePub.init(this, "YOUR_VUNGLE_APP_ID");
        vunglePub.setEventListeners(vungleListener);
        // userToken and userId come from the main preferences and are passed to every network task
        // started by this activity.
        prefs = getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
        userToken = prefs.getString(GeneralEnums.USER_TOKEN.toString(), "");
        userId = prefs.getString(GeneralEnums.USER_ID.toString(), "");

        // Binds the billing service; setPackage limits the intent to the Play Store package, and
        // once bound mServiceConn keeps the interface in mService and consumes pending purchases.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        menu = (BottomLeftMenuContainer) findViewById(R.id.bottom_left_menu_container);
        menu.getBottomLeftMenu().setOnBottomLeftMenuItemClickListener(this);
        // Adds the four menu items from the parallel arrays.
        initArcMenu(menu, ITEM_DRAWABLES);
        menuIcon = (ImageView) findViewById(R.id.left_menu_button);

        // The parent's height is only known after layout, so the padding that lifts the menu above
        // the button is set in the first global layout pass and the listener then removes itself.
        menuIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                menu.getBottomLeftMenu().setPadding(0, 0, 0, ((FrameLayout) menuIcon.getParent()).getHeight());

                // removeOnGlobalLayoutListener exists only from API 16, so older versions use the
                // older removal method.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    menuIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else
                    menuIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Swaps the button image so it shows whether the menu is open or closed.
        menu.setAnimationEndedListener(new BottomLeftMenu.onAnimationEnded() {

            @Override
            public void MenuOpened() {

                // Change main button image, opened menu
                menuIcon.setImageResource(R.drawable.home_wofa_38);

            }

            @Override
            public void MenuClosed() {
                // Change main button, closed menu

                menuIcon.setImageResource(R.drawable.def_main_button_menu);
            }
        });

        // Tapping the button opens or closes the menu; item taps arrive in
        // onClick(BottomLeftMenuItem).
        menuIcon.setOnClickListener(
                new View.OnClickListener() {
            public void onClick(View view) {
                menu.toggleMenu();
            }
        });

        // Applies the application's custom typeface to all views under the root layout.
        GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getApplication())
                .getCustomTypeface(),
                (ViewGroup) findViewById(R.id.layout_activity_home));

        // The in and out animations are loaded once and reused; onAnimationEnd tells them apart by
        // identity.
        animIntitleTransfer = AnimationUtils.loadAnimation(this,
                R.anim.from_top_in);

        animOutTitleTransfer = AnimationUtils.loadAnimation(this,
                R.anim.from_top_out);

        animOutTitle = AnimationUtils.loadAnimation(this, R.anim.from_top_out);

        animShowNotif = AnimationUtils.loadAnimation(this,
                R.anim.from_top_in_notif);

        animHideNotif = AnimationUtils.loadAnimation(this,
                R.anim.to_top_out_notif);

        // The activity listens to all four animations; only the two out animations get extra
        // handling in this class's onAnimationEnd.
        animIntitleTransfer.setAnimationListener(this);

        animOutTitleTransfer.setAnimationListener(this);

        animHideNotif.setAnimationListener(this);

        animShowNotif.setAnimationListener(this);

        // The three transfer-center buttons go to onClick, which ignores a tap on the button
        // already selected.
        findViewById(R.id.img_button_all_players).setOnClickListener(//Button_all_palyers
                this);
        findViewById(R.id.img_button_sell_my_players).setOnClickListener(//Button_sel_myplayers
                this);
        findViewById(R.id.img_button_buy_coins).setOnClickListener(//Button_sel_mycoins
                this);

        findViewById(R.id.layout_container_notif).setOnClickListener(this);
        findViewById(R.id.layout_coins).setOnClickListener(this);

        // Passes true to the notification listener of the parent class.
        activateListenNotifications(true);

        // Reuses a stored push registration id or starts a new registration in the background.
        startGCMRegistration();

        // Opens the same preference file again and marks setup as finished; commit writes it
        // synchronously.
        prefs = getSharedPreferences(
                GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
        prefs.edit().putBoolean(GeneralEnums.SETUP_FINISHED.toString(), true).commit();

        // Creates the analytics tracker; every navigation method checks for it before sending an
        // event.
        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.newTracker(getString(R.string.track_id));
        mGaTracker.enableAdvertisingIdCollection(true);
    }

    /**
     * Adds one menu item per drawable, reading the label and the screen enum at the same index;
     * with four entries in each array, four items are added.
     */
    private void initArcMenu(BottomLeftMenuContainer menu, int[] itemDrawables) {
        final int itemCount = itemDrawables.length;
        for (int i = 0; i < itemCount; i++) {
            menu.getBottomLeftMenu().addMenuItem(itemDrawables[i], ITEM_TEXT[i], menuItemsEnums[i]);
        }
    }

    /**
     * Seccion para GMC del google play service
     */
    GoogleCloudMessaging gcm;
    /**
     * Sender id passed to gcm.register in registerInBackground.
     */
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Current push registration id: read from preferences at start and replaced after a successful
     * registration.
     */
    String regid;
    AtomicInteger msgId = new AtomicInteger();

    /**
     * Seccion para Inappbilling del google play service
     */
    IInAppBillingService mService;
    ArrayList<String> productsDetails;
    ArrayList<String> productsId;

    /**
     * getRegistrationId returns an empty string when no id is stored or the app version changed,
     * and only then is a background registration started.
     */
    private void startGCMRegistration() {
        gcm = GoogleCloudMessaging.getInstance(this);
        regid = getRegistrationId(getApplicationContext());

        if (regid.isEmpty()) {
            registerInBackground();
        } else {
            Log.i(TAG, "Registration code found");
        }
    }

    /**
     * Stores the new intent so onResume, which reads getIntent, sees extras such as forNews from
     * this delivery.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Routes taps from the top bar, the transfer-center buttons, the notification area and any
     * view tagged with a screen enum.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.layout_status:
                goToMyStatus();
                break;
            case R.id.layout_coins:
                // screenStatus is set to transfers before switching, so a later back press returns
                // to the home screen.
                screenStatus = GeneralEnums.MENU_ITEM_TRANSFERS;
                changeButtonStatus(R.id.img_button_buy_coins);
                goToTransferenceCenterBuyCoins();
                if (getmGaTracker() != null) {
                    getmGaTracker().send(new HitBuilders.EventBuilder()
                            .setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString())
                            .setAction("button_press")
                            .setLabel("Go TransferenceCenter (From TopBar)")
                            .build());
                }
                break;

            case R.id.img_button_all_players:
                // A tap on the button already selected does nothing, so its fragment is not
                // rebuilt.
                if (lastTransferenceCenterButtonUsed != R.id.img_button_all_players) {
                    changeButtonStatus(R.id.img_button_all_players);
                    goToTransferenceCenter();
                }
                break;

            case R.id.img_button_sell_my_players:
                if (lastTransferenceCenterButtonUsed != R.id.img_button_sell_my_players) {
                    changeButtonStatus(R.id.img_button_sell_my_players);
                    goToTransferenceCenterSell();
                }
                break;

            case R.id.img_button_buy_coins:
                if (lastTransferenceCenterButtonUsed != R.id.img_button_buy_coins) {
                    changeButtonStatus(R.id.img_button_buy_coins);
                    goToTransferenceCenterBuyCoins();
                }
                break;

            case R.id.layout_container_notif:
                // The unread badge is hidden before opening the notifications.
                findViewById(R.id.img_notif_number).setVisibility(View.GONE);
                findViewById(R.id.text_notif_number).setVisibility(View.GONE);
                goToNotifications();
                break;
            default:
                // Any other view carrying a GeneralEnums tag opens that screen through the menu
                // navigation.
                if (v != null) {
                    if (v.getTag() != null) {
                        goToScreenFromMenu((GeneralEnums) v.getTag());
                    }
                }
                break;
        }

    }

    /**
     * Out animations hide their views only when they end, so the slide stays visible.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        if (animation == animOutTitleTransfer) {
            findViewById(R.id.layout_title_center_transference).setVisibility(View.INVISIBLE);
        } else if (animation == animOutTitle) {
            findViewById(R.id.layout_hud_progress).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the buy service from the user's level compared with the player's: for example 45
     * experience gives level 2, so a level-2 player uses SERVICE_BUY_PLAYER_LEVEL_AND_COINS and a
     * level-3 player uses SERVICE_BUY_PLAYER_ONLY_COINS.
     */
    @Override
    public void onConfirmBuyPlayer(JSONObject playerToBuy) {
        JSONObject user = ((ApplicationWOFA) getApplication()).getUserObject();
        // Any parse failure leaves a level at 0, which then takes part in the comparison below.
        int userLevel = 0;
        try {
            userLevel = Integer.parseInt(calculateLevel(user.getString(HTTPValues.VAR_IN_JSON_USER_EXPERIENCE.getString())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int playerLevel = 0;
        try {
            playerLevel = playerToBuy.getInt(HTTPValues.VAR_IN_JSON_PLAYER_LEVEL.getString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (userLevel >= playerLevel) {
            BuyPlayerTask task = new BuyPlayerTask(this, HTTPValues.SERVICE_BUY_PLAYER_LEVEL_AND_COINS);
            task.execute(userId, userToken, playerToBuy.optString(HTTPValues.VAR_IN_JSON_PLAYER_ID.getString()));
        } else {
            BuyPlayerTask task = new BuyPlayerTask(this, HTTPValues.SERVICE_BUY_PLAYER_ONLY_COINS);
            task.execute(userId, userToken, playerToBuy.optString(HTTPValues.VAR_IN_JSON_PLAYER_ID.getString()));
        }
    }

    /**
     * Starts the sale; its result comes back through taskSucess or taskUnsuccess, which both
     * reload the player list.
     */
    @Override
    public void onConfirmSellPlayer(JSONObject playerToSell) {
        SellPlayerTask task = new SellPlayerTask(this, HTTPValues.SERVICE_SELL_PLAYERS);
        task.execute(userId, userToken, playerToSell.optString(HTTPValues.VAR_IN_JSON_PLAYER_ID.getString()));
    }

    /**
     * Opens the buy-coins tab from the not-enough-money dialog, unless that tab is already
     * selected.
     */
    @Override
    public void onGoToStore() {
        if (lastTransferenceCenterButtonUsed != R.id.img_button_buy_coins) {
            changeButtonStatus(R.id.img_button_buy_coins);
            goToTransferenceCenterBuyCoins();
        }
    }

    /**
     * Player list kept on the activity so fragments can read it through the getter and setter.
     */
    private JSONObject myPlayersList;

    public JSONObject getMyPlayersList() {
        return myPlayersList;
    }

    public void setMyPlayersList(JSONObject playersList) {
        myPlayersList = playersList;
    }

    /**
     * Returns the stored registration id, or an empty string when none is stored or it was saved
     * under another version code.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Main preferences, opened in onCreate; they hold the user id, the token and the date of the
     * last video offer.
     */
    SharedPreferences prefs;
    private String userToken;
    private String userId;

    /**
     * Push data lives in its own preference file named after this class's simple name, apart from
     * the main preferences.
     */
    private SharedPreferences getGCMPreferences(Context context) {

        return getSharedPreferences(HomeActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Registration is a blocking network call, so it runs in an AsyncTask; on success the id is
     * sent to the backend and then stored, and on IOException nothing is stored, so the next start
     * tries again.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging
                                .getInstance(getApplicationContext());
                    }

                    System.out.println("SENDER_ID: " + SENDER_ID);
                    // Replaces the field with the new id before it is reported and stored.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered";

                    sendRegistrationIdToBackend(regid);
                    storeRegistrationId(getApplicationContext(), regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i(TAG, msg);
            }
        }.execute(null, null, null);
    }

    /**
     * Sends the id together with the user credentials; the result comes back under
     * SERVICE_REGISTER_PUSH_DEVICE and is only logged.
     */
    private void sendRegistrationIdToBackend(String regId) {
        RegisterDevicePushTask task = new RegisterDevicePushTask(this, HTTPValues.SERVICE_REGISTER_PUSH_DEVICE);
        task.execute(userId, userToken, regId);
    }

    /**
     * Saves the id together with the current version code, so getRegistrationId can detect an app
     * update; commit writes synchronously, which is acceptable here because it runs on the
     * background thread.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Reads this package's version code; a NameNotFoundException for its own package is rethrown
     * as a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    /**
     * Id of the transfer-center button shown as selected; it starts at all players and is updated
     * only by changeButtonStatus.
     */
    private int lastTransferenceCenterButtonUsed = R.id.img_button_all_players;

    /**
     * Reloads the owned players after a buy or sell; the response comes back in taskSucess as
     * SERVICE_GET_HOME_PLAYERS.
     */
    public void callRefreshDataFromBuyOrSell() {
        DownloadMyPlayersTask task = new DownloadMyPlayersTask(this, HTTPValues.SERVICE_GET_HOME_PLAYERS);
        task.execute(userId, userToken);
    }

    /**
     * Passes fresh player data to whatever fragment is in the content frame, which must be a
     * WOFASupportFragment for the cast to succeed.
     */
    private void onRefreshDataFromBuyOrSell(JSONObject response) {
        try {
            WOFASupportFragment fragmentRunning = (WOFASupportFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content_activity_home);
            fragmentRunning.refreshPlayersData(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes task results by service: buys and sells trigger a reload, the reload feeds the
     * current fragment, and purchase notices show the coins dialog.
     */
    @Override
    public void taskSucess(HTTPValues serviceURL, Object response) {
        switch (serviceURL) {
            case SERVICE_REGISTER_PUSH_DEVICE:
                System.out.println("register dev push sucess!!!");
                break;

            case SERVICE_BUY_PLAYER_LEVEL_AND_COINS:
                callRefreshDataFromBuyOrSell();
                break;

            case SERVICE_BUY_PLAYER_ONLY_COINS:
                callRefreshDataFromBuyOrSell();
                break;

            case SERVICE_SELL_PLAYERS:
                callRefreshDataFromBuyOrSell();
                break;

            case SERVICE_GET_HOME_PLAYERS:
                onRefreshDataFromBuyOrSell((JSONObject) response);
                break;
            case SERVICE_NOTIFY_BUY:
                // Mostrar diálogo de producto comprado (con actualización de monedas)
                displayItemBought((JSONObject) response);
                break;
            default:

                break;
        }
    }

    /**
     * Shows the result of a coin purchase: the user object in the response replaces the
     * application's copy and the top bar is refreshed before the dialog opens.
     */
    private void displayItemBought(JSONObject response)
    {
        View dialogViewContinue = getLayoutInflater().inflate(R.layout.dialog_confirm_unregister_login, null);
        try {
            // getJSONObject throws when the key is missing, so in that case the top bar is not
            // refreshed but the dialog is still shown.
            JSONObject user = response.getJSONObject(HTTPValues.VAR_IN_JSON_USER.getString());
            if (user != null) {
                ((ApplicationWOFA) getApplicationContext()).setUserObject(user);
                refreshUserInfo();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        final Button continue_yes_button = (Button) dialogViewContinue.findViewById(R.id.button_yes_unregister_continue);

        final Dialog connectionDialog = new Dialog(this);
        connectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        connectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        connectionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        connectionDialog.setCancelable(false);

        continue_yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectionDialog.dismiss();
            }
        });

        ((TextView) dialogViewContinue.findViewById(R.id.text_title_confirm_unregister)).setText(R.string.text_bought_title);
        ((TextView) dialogViewContinue.findViewById(R.id.text_subtitle_continue_unregister)).setText(getString(R.string.text_bought_desc_ini) + " " +
                                                                                                             response.optString(HTTPValues.VAR_IN_JSON_COINS.getString()) + " " +
                                                                                                             getString(R.string.text_coins_end));
        
        continue_yes_button.setText(R.string.text_accept);

        connectionDialog.setContentView(dialogViewContinue);
        connectionDialog.show();
    }

    /**
     * On failure of a level buy or a sale the list is still reloaded, so it matches the server
     * after either outcome; other failures are ignored apart from a log for push registration.
     */
    @Override
    public void taskUnsuccess(HTTPValues serviceURL, Object response, Exception e, int errorCode) {
        switch (serviceURL) {
            case SERVICE_REGISTER_PUSH_DEVICE:
                System.out.println("nos jodimos no registro el push!!!");
                break;

            case SERVICE_BUY_PLAYER_LEVEL_AND_COINS:
                callRefreshDataFromBuyOrSell();
                break;

            case SERVICE_SELL_PLAYERS:
                callRefreshDataFromBuyOrSell();
                break;

            default:

                break;
        }
    }

    /**
     * muestra la pantalla de compra de jugadores
     */
    public void goToTransferenceCenter() {
        // When offline, the no-network message receives a Callable that calls this same method
        // again, so a retry runs the network check once more; the other navigation methods use the
        // same pattern.
        if (!GeneralUtilitiesWOFA.isNetworkAvailable(this)) {
            displayNoNetworkMessage(this, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    goToTransferenceCenter();
                    return null;
                }

            });

        } else {
            // Shows the buy-players fragment; commit throws if the state has already been saved.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.frame_content_activity_home, new BuyPlayersFragment()).commit();

            if (getmGaTracker() != null) {
                getmGaTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString())
                        .setAction("button_press")
                        .setLabel("Go TransferenceCenter (Buy Players)")
                        .build());
            }
        }
    }

    /**
     * muestra la pantalla de venta de jugadores
     */
    private void goToTransferenceCenterSell() {
        // Same offline retry pattern as goToTransferenceCenter.
        if (!GeneralUtilitiesWOFA.isNetworkAvailable(this)) {
            displayNoNetworkMessage(this, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    goToTransferenceCenterSell();
                    return null;
                }

            });
        } else {

            // Shows the sell-players fragment in the content frame.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.frame_content_activity_home, new SellPlayersFragment()).commit();

            if (getmGaTracker() != null) {
                getmGaTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString())
                        .setAction("button_press")
                        .setLabel("Go TransferenceCenter (Sell Players)")
                        .build());
            }
        }
    }

    public void goToTransferenceCenterBuyCoins() {
        // Same offline retry, but the fragment change below uses commitAllowingStateLoss, so it
        // does not throw when called after the state was saved.
        if (!GeneralUtilitiesWOFA.isNetworkAvailable(this)) {
            displayNoNetworkMessage(this, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    goToTransferenceCenterBuyCoins();
                    return null;
                }

            });
        } else {

            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.frame_content_activity_home, new BuyCoinsFragment()).commitAllowingStateLoss();

            if (getmGaTracker() != null) {
                getmGaTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString())
                        .setAction("button_press")
                        .setLabel("Go TransferenceCenter (Buy Coins)")
                        .build());
            }
        }
    }

    /**
     * muestra la pantalla de "MisPlayers"
     */
    private void goToMyPlayers() {
        // Returns to the owned-players screen; callers from the menu set screenStatus only after
        // this returns.
        if (!GeneralUtilitiesWOFA.isNetworkAvailable(this)) {
            displayNoNetworkMessage(this, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    goToMyPlayers();
                    return null;
                }

            });
        } else {
            hideTransfers();
            // The fragment is replaced and the progress HUD slid out only when the current screen
            // is not already home, so a repeated tap does not rebuild it.
            if (screenStatus.toString().compareTo(GeneralEnums.MENU_ITEM_HOME.toString()) != 0) {
                findViewById(R.id.layout_hud_progress).startAnimation(
                        animOutTitle);

                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in,
                                android.R.anim.fade_out)
                        .replace(R.id.frame_content_activity_home,
                                new HomeFragmentMyPlayers())
                        .commit();
            }

            if (getmGaTracker() != null) {
                getmGaTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString())
                        .setAction("button_press")
                        .setLabel("Go MyPlayers")
                        .build());
            }
        }
    }

    /**
     * muestra la pantalla de "noticias"
     */
    private void goToNews() {
        // Opens news, or offers a retry when offline.
        if (!GeneralUtilitiesWOFA.isNetworkAvailable(this)) {
            displayNoNetworkMessage(this, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    goToNews();
                    return null;
                }

            });
        } else {
            hideTransfers();
            // A news fragment already shown is not replaced again.
            if (screenStatus.toString().compareTo(
                    GeneralEnums.MENU_ITEM_NEWS.toString()) != 0) {

                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.frame_content_activity_home, new NewsFragment()).commit();
            }

            if (getmGaTracker()
                    != null) {
                getmGaTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString())
                        .setAction("button_press")
                        .setLabel("Go News")
                        .build());
            }
            
        }
    }

    /**
     * Opens the social networks screen; unlike the other screens it does no network check, and it
     * uses commitAllowingStateLoss.
     */
    private void goToSocialNetworks() {
        hideTransfers();
        if (screenStatus.toString().compareTo(GeneralEnums.MENU_ITEM_SOCIAL_NETWORKS.toString()) != 0) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.frame_content_activity_home, new SocialNetworksFragment()).commitAllowingStateLoss();
        }
        
        if (getmGaTracker() != null) {
            getmGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString())
                    .setAction("button_press")
                    .setLabel("Go SocialNetworks")
                    .build());
        }
    }

    /**
     * Opens the buy-players tab and marks the all-players button as selected, setting screenStatus
     * to transfers itself.
     */
    public void goToTransferenceCenterFromMenu() {
        
        if (!GeneralUtilitiesWOFA.isNetworkAvailable(this)) {
            displayNoNetworkMessage(this, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    goToTransferenceCenterFromMenu();
                    return null;
                }

            });
        } else {
            screenStatus = GeneralEnums.MENU_ITEM_TRANSFERS;
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.frame_content_activity_home, new BuyPlayersFragment()).commit();
            changeButtonStatus(R.id.img_button_all_players);
        }
    }

    /**
     * Active screen; it starts as STATUS_APP_VISIBLE, which onResume takes to mean no screen has
     * been chosen yet, and screens are compared through their toString values.
     */
    private GeneralEnums screenStatus = GeneralEnums.STATUS_APP_VISIBLE;
    /**
     * Screen restored from saved state; onResume navigates to it once and then clears it.
     */
    private GeneralEnums savedScreenStatus = null;

    /**
     * Muestra y oculta la pantalla seleccionada desde el menu.
     *
     * @param screen
     */
    private void goToScreenFromMenu(GeneralEnums screen) {
        // Plays the menu sound, releasing the player when it completes, then opens the chosen
        // screen and records it in screenStatus.
        MediaPlayer mp = null;
        try {
            mp = MediaPlayer.create(this, R.raw.menu_close);
            mp.start();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (Exception ex) {
            // If creating or starting the sound fails, the player is reset and navigation goes on
            // without sound.
            if (mp != null) {
                mp.reset();
            }
        }
        // screenStatus still holds the previous screen while this switch runs, so each go-to
        // method can tell whether its screen is already shown.
        switch (screen) {
            case MENU_ITEM_NEWS:

                goToNews();
                break;

            case MENU_ITEM_TRANSFERS:

                goToTransferenceCenterFromMenu();
                if (getmGaTracker() != null) {
                    getmGaTracker().send(new HitBuilders.EventBuilder()
                            .setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString())
                            .setAction("button_press")
                            .setLabel("Go TransferenceCenter (From Menu)")
                            .build());
                }
                break;

            case MENU_ITEM_HOME:

                goToMyPlayers();
                break;

            case MENU_ITEM_SOCIAL_NETWORKS:

                goToSocialNetworks();
                break;

            default:
                break;
        }

        // Recorded after navigation, including when the network check deferred the change to a
        // retry.
        screenStatus = screen;
    }

    /**
     * Cambia el estado de los botones del centro de transferencia.
     *
     * @param idButton
     */
    public void changeButtonStatus(int idButton) {
        // First restores the normal image of the button selected before, then stores the new id
        // and shows its selected image; for example moving from all players to buy coins sets all
        // players to centro_trans_13 and buy coins to centro_trans_12.
        switch (lastTransferenceCenterButtonUsed) {
            case R.id.img_button_all_players:
                ((ImageView) findViewById(R.id.img_button_all_players)).setImageResource(R.drawable.centro_trans_13);
                break;
            case R.id.img_button_sell_my_players:
                ((ImageView) findViewById(R.id.img_button_sell_my_players)).setImageResource(R.drawable.centro_trans_16);
                break;
            case R.id.img_button_buy_coins:
                ((ImageView) findViewById(R.id.img_button_buy_coins)).setImageResource(R.drawable.centro_trans_14);
                break;
            // An unknown previous id resets both the buy-coins and sell buttons.
            default:
                ((ImageView) findViewById(R.id.img_button_buy_coins)).setImageResource(R.drawable.centro_trans_14);
                ((ImageView) findViewById(R.id.img_button_sell_my_players)).setImageResource(R.drawable.centro_trans_16);
                break;
        }

        lastTransferenceCenterButtonUsed = idButton;

        switch (lastTransferenceCenterButtonUsed) {
            case R.id.img_button_all_players:
                ((ImageView) findViewById(R.id.img_button_all_players)).setImageResource(R.drawable.centro_trans_11);
                break;
            case R.id.img_button_sell_my_players:
                ((ImageView) findViewById(R.id.img_button_sell_my_players)).setImageResource(R.drawable.centro_trans_15);
                break;
            case R.id.img_button_buy_coins:
                ((ImageView) findViewById(R.id.img_button_buy_coins)).setImageResource(R.drawable.centro_trans_12);
                break;
            // An unknown new id falls back to showing all players as selected, although the stored
            // id stays the unknown one.
            default:
                ((ImageView) findViewById(R.id.img_button_all_players)).setImageResource(R.drawable.centro_trans_11);
                break;
        }
    }

    /**
     * Opens the status activity with an empty user extra, or offers a retry when offline.
     */
    private void goToMyStatus() {
        if (!GeneralUtilitiesWOFA.isNetworkAvailable(this)) {
            displayNoNetworkMessage(this, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    goToMyStatus();
                    return null;
                }

            });
        } else {
            Intent myStatusIntent = new Intent(this, MyStatusActivity.class);
            myStatusIntent.putExtra(GeneralEnums.EXTRA_JSON_USER
                    .toString(), "");
            startActivity(myStatusIntent);

            if (getmGaTracker() != null) {
                getmGaTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString())
                        .setAction("button_press")
                        .setLabel("Go leadBoard")
                        .build());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the video-ad instance along with the activity.
        vunglePub.onPause();
    }

    /**
     * Saves the current screen and the interstitial flag so a recreated activity can return to
     * both.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(GeneralValues.CURRENT_FRAG.getString(), screenStatus);
        outState.putBoolean("shouldDisplayInterstitial", shouldDisplayInterstitial);
    }

    /**
     * The saved screen goes into savedScreenStatus, not screenStatus, so onResume navigates to it
     * through goToScreenFromMenu.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    
        savedScreenStatus = (GeneralEnums) savedInstanceState
                .getSerializable(GeneralValues.CURRENT_FRAG.getString());

        shouldDisplayInterstitial = savedInstanceState.getBoolean("shouldDisplayInterstitial");
    }
    /**
     * Set when the intent carries isForRegister; onResume then refreshes the top bar and clears
     * it.
     */
    boolean isForUpdate = false;

    /**
     * Decides what to show on each resume from network state, intent extras and saved state, then
     * may show an interstitial; super.onResume is called on every path before returning.
     */
    @Override
    protected void onResume() {
        vunglePub.onResume();
        // When offline the retry Callable calls onResume again, and this pass stops after the
        // superclass call.
        if (!GeneralUtilitiesWOFA.isNetworkAvailable(this)) {
            displayNoNetworkMessage(this, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    onResume();
                    return null;
                }

            });
            super.onResume();
            return;
        } else {
            Intent i = getIntent();
            if (i != null) {
                if (i.hasExtra("isForRegister")) {
                    isForUpdate = true;
                    if (getIntent().getBooleanExtra("Loged", false)) {
                    }
                } else {
                    // Share and AddDisplayed are placed in the intent by onActivityResult and
                    // setAddCompleted, so returning from a share, a purchase or a video keeps the
                    // current screen.
                    if (i.hasExtra("Share") || i.hasExtra("AddDisplayed")) {
                        super.onResume();
                        return;
                    } else if (i.hasExtra("forNews")) {
                        // The extra is removed first, so news opens only once for this intent.
                        getIntent().removeExtra("forNews");
                        goToNews();
                        super.onResume();
                        return;
                    }
                }
            }

            if ((isForUpdate == true)) {
                refreshUserData();
                isForUpdate = false;
                super.onResume();
            } else if (savedScreenStatus == null) {
                // Only on the first resume, while screenStatus is still STATUS_APP_VISIBLE, is the
                // home fragment loaded and the daily video offered.
                if (screenStatus.toString().compareTo(GeneralEnums.STATUS_APP_VISIBLE.toString()) == 0) {
                    hideTransfers();

                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in,
                                    android.R.anim.fade_out, android.R.anim.fade_out,
                                    android.R.anim.fade_in)
                            .replace(R.id.frame_content_activity_home,
                                    new HomeFragmentMyPlayers()).commitAllowingStateLoss();

                    if (vunglePub.isAdPlayable()) {
                //si la app podra descargar un add y el usuario no ha visto hoy el add, preguntarle si quiere cargar el anuncio
                        if (canWatchTodayFreeCoins()) {
                            showDialogForWinCoins();
                        }
                    }
                }
            } else {
                Log.i("savedinstance", "restaurado, vamos para ->" + savedScreenStatus);
                // Returns to the screen saved before recreation, then clears it so later resumes
                // use the normal path.
                goToScreenFromMenu(savedScreenStatus);
                savedScreenStatus = null;
            }
            super.onResume();

            // Shown after the superclass call, and only when a caller asked for it and an ad has
            // finished loading.
            if (shouldDisplayInterstitial && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the application's current-activity reference so nothing keeps pointing at this
        // destroyed activity.
        ApplicationWOFA.setCurrentActivity(null);

        SharedPreferences prefs = getSharedPreferences(
                GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
        // Marks the app as no longer visible in the main preferences; apply writes asynchronously
        // and the line below reads the value back for the log.
        prefs.edit().putBoolean(GeneralEnums.STATUS_APP_VISIBLE.toString(), false).apply();
        System.out.println("Home destroyed, finished App");
        System.out.println("STATUS_APP_VISIBLE: " + prefs.getBoolean(
                GeneralEnums.STATUS_APP_VISIBLE.toString(), false));

        // The binding is released even when the service never connected or has disconnected.
        unbindService(mServiceConn);
    }

    public GeneralEnums getScreenStatus() {
        return screenStatus;
    }

    /**
     * Like refreshUserInfo but also keeps the user object in the user field, skips the update when
     * it is null, and refreshes the drawable state of both text views.
     */
    public void refreshUserData() {
        user = ((ApplicationWOFA) getApplicationContext()).getUserObject();

        try {

            if (user != null) {
                ((TextView) findViewById(R.id.text_coins_indicator)).setText(String.format("%,d", Integer.parseInt(user.getString(HTTPValues.VAR_IN_JSON_MONEY.getString()))));
                findViewById(R.id.text_coins_indicator).refreshDrawableState();
                ((TextView) findViewById(R.id.text_progress)).setText(calculateLevel(user.getString(HTTPValues.VAR_IN_JSON_EXPERIENCE.getString())));
                findViewById(R.id.text_progress).refreshDrawableState();
            }
        } catch (JSONException e) {
            System.out.println("Exception onresmue home players");
            e.printStackTrace();
        }

    }

    /**
     * Turns experience into a level: 9 or less is level 0, then every 30 points adds one, so 10 to
     * 39 gives 1, 40 to 69 gives 2, and 100 gives (100 - 10) / 30 + 1 = 4; text that is not a
     * number throws NumberFormatException to the caller.
     */
    public String calculateLevel(String Experience) {
        int result;
        int experience = Integer.parseInt(Experience);
        if (experience <= 9) {
            result = 0;
        } else {
            result = (experience - 10) / 30 + 1;
        }
        return String.valueOf(result);
    }

    public void setScreenStatus(GeneralEnums screen) {
        this.screenStatus = screen;
    }

    /**
     * confimra el merge del usuario
     */
    @Override
    public void onConfirmMerge() {
        // Forwards the merge confirmation to the fragment in the content frame, which must be a
        // WOFASupportFragment for the cast to succeed.
        super.onConfirmMerge();
        ((WOFASupportFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content_activity_home)).confirmMergeAccounts();
    }

    /**
     * selecciona la cuenta de facebook al fusionar
     */
    @Override
    public void selectFBMerge() {
        // Tells the current fragment that the Facebook account was chosen in the merge.
        super.selectFBMerge();
        ((WOFASupportFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content_activity_home)).mergeAccountsSelected(HTTPValues.VAL_OUT_JSON_FACEBOOK_SELECTED);
    }

    /**
     * selecciona la cuenta de invitado al fusionar
     */
    @Override
    public void selectGuestMerge() {
        // Tells the current fragment that the guest account was chosen in the merge.
        super.selectGuestMerge();
        ((WOFASupportFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content_activity_home)).mergeAccountsSelected(HTTPValues.VAL_OUT_JSON_GUEST_SELECTED);
    }
    /**
     * Last user object read by refreshUserData or set with setUser.
     */
    private JSONObject user;

    public JSONObject getUser_2() {
        return user;
    }

    public void setUser(JSONObject user) {
        this.user = user;
    }

    /**
     * Asks the billing service for owned in-app items and starts one consume-and-notify task per
     * purchase; each result comes back as SERVICE_NOTIFY_BUY and opens the purchase dialog.
     */
    public void consumeProductsQueue() {
        try {

            if (mService != null) {
                // 3 = version del API de billing
                Bundle ownedItems = mService.getPurchases(3,
                        getPackageName(), "inapp", null);

                int response = ownedItems.getInt("RESPONSE_CODE");
                // A response code of 0 means the query succeeded; any other code leaves the
                // purchases untouched.
                if (response == 0) {

                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
                    ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        try {
                            // Each purchase is parsed on its own, so one malformed entry is
                            // skipped without stopping the others.
                            JSONObject jpurchase = new JSONObject(purchaseData);
                    //Enviar producto para comentar que se compro.

                            ConsumeAndCommunicateItemTask task = new ConsumeAndCommunicateItemTask(this, HTTPValues.SERVICE_NOTIFY_BUY, mService, jpurchase);
                            task.execute(userId, userToken);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }
                }

            }

        } catch (RemoteException e) {
            // Remote, null and any other failures are only printed, so a failed query leaves the
            // purchases for the next connection.
            e.printStackTrace();
        } catch (NullPointerException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public IInAppBillingService getmService() {
        return mService;
    }

    public void setmService(IInAppBillingService mService) {
        this.mService = mService;
    }

    /**
     * Keeps the billing interface in mService while the service is connected.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected
                // Se conecta
                (ComponentName name,
                        IBinder service) {
            // Pending purchases are consumed on every connection, so purchases left unconsumed
            // earlier are handled when the activity is created again.
            mService = IInAppBillingService.Stub.asInterface(service);
        //Consumir productos pendientes en caso necesario
            consumeProductsQueue();
        }

        @Override
        public void
                onServiceDisconnected
                        // Se desconecta
                        (ComponentName name) {
            // Cleared on disconnect so later code sees the service as unavailable.
            mService = null;
        }
    };

    /**
     * Handles returns from the purchase flow and from share and login screens, marking the intent
     * with Share so onResume keeps the current screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    //vamos a verificar la respuesta del billing service
        if (requestCode == 1001) {
            // The purchase data is read first, then the intent is replaced with the Share marker
            // for both a completed and a cancelled purchase.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            Intent i = new Intent();
            i.putExtra("Share", true);
            setIntent(i);
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");

                    // A completed purchase is consumed and reported with the same task
                    // consumeProductsQueue uses, so both paths end in displayItemBought.
                    ConsumeAndCommunicateItemTask task = new ConsumeAndCommunicateItemTask(this, HTTPValues.SERVICE_NOTIFY_BUY, mService, jo);
                    task.execute(userId, userToken);
                    System.out.println("You have bought the " + sku + "!");

                } catch (JSONException e) {
                    System.out.println("Failed to parse purchase data.");
                    e.printStackTrace();
                }
            }
        } else if (requestCode == GeneralValues.SHARE_BY_FACE.getInteger()
                || requestCode == GeneralValues.SHARE_BY_MAIL.getInteger()
                || requestCode == GeneralValues.REQUEST_CODE_TWITTER_AUTH.getInteger()
                || (requestCode == 195278 && resultCode == RESULT_CANCELED)
                || (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().get("com.facebook.LoginActivity:Result") != null)) {
            Intent i = new Intent();
            i.putExtra("Share", true);
            setIntent(i);
        }

    }

    /**
     * Shows the home fragment without touching screenStatus or the transfer title.
     */
    public void LoadInfo() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.frame_content_activity_home, new HomeFragmentMyPlayers()).commit();
    }

    /**
     * The message/rfc822 type limits the chooser to email apps, and SHARE_BY_MAIL as request code
     * makes onActivityResult set the Share marker on return.
     */
    public void ShareByMail() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_title_invite_mail));

        String messageMail = getString(R.string.text_content_invite_mail);

        email.putExtra(Intent.EXTRA_TEXT, messageMail);
        email.setType("message/rfc822");
        startActivityForResult(Intent.createChooser(email,
                getString(R.string.text_select_email_client)),
                GeneralValues.SHARE_BY_MAIL.getInteger());
    }

    /**
     * Started with REQUEST_CODE_TWITTER_AUTH so onActivityResult keeps the current screen on
     * return.
     */
    public void ShareByTwitter() {
        Intent intent = new Intent(this, TwitterActivity.class);
        startActivityForResult(intent, GeneralValues.REQUEST_CODE_TWITTER_AUTH.getInteger());
    }

    /**
     * Opens the page in a viewer for a result; VISIT_FAN_PAGE is not among the codes
     * onActivityResult checks, so no Share marker is set on return.
     */
    public void visitPage(String page) {
        Intent playStoreIntent = new Intent("android.intent.action.VIEW");
        playStoreIntent.setData(Uri.parse(page));
        startActivityForResult(playStoreIntent, GeneralValues.VISIT_FAN_PAGE.getInteger());
    }

    /**
     * Replaces the intent with the AddDisplayed marker, which makes the next onResume return
     * early.
     */
    public void setAddCompleted() {
        Intent i = new Intent();
        i.putExtra("AddDisplayed", true);
        setIntent(i);
    }

    /**
     * Menu items carry their screen enum, so a tap goes straight to goToScreenFromMenu.
     */
    @Override
    public void onClick(BottomLeftMenuItem item) {
        goToScreenFromMenu(item.getIdentifier());
    }
}
