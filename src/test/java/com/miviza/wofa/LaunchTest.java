/*
 * Runs the splash flow through Host in real time: the sponsor card appears after about three
 * seconds, its picture is saved under external storage and its id in prefs, then register or home
 * follows. Tests check timing, the single next screen, reuse of the saved picture and the ad
 * click. GetSplashAdTask is also run directly against a Recorder activity, which collects each
 * report so askForTheAd can return them one at a time.
 */
package com.miviza.wofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.RegisterActivity;
import com.miviza.wofa.activity.SplashActivity;
import com.miviza.wofa.asynctask.GetSplashAdTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.server.StandInServer;
import com.miviza.wofa.server.StandInUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LaunchTest extends AppTest {

	/**
	 * Kept so a test can press back on the splash itself.
	 */
	private SplashActivity splash;

	private void launchUntilSponsorCard() {
		splash = Host.launch(SplashActivity.class, null);
		Host.runUntil("the sponsor card", 4000, () -> Host.shown(R.id.img_sponsor_splash));
	}

	@Test
	public void firstLaunchSavesTheAdFlipsAfterThreeSecondsAndOpensRegisterOnce() {
		long start = System.currentTimeMillis();
		launchUntilSponsorCard();
		// At least three seconds have passed when the card shows, allowing 100 ms for rounding of
		// the clock.
		assertTrue(System.currentTimeMillis() - start >= 2900);
		assertNotNull(((ImageView) Host.view(R.id.img_sponsor_splash)).getDrawable());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "wofa_imgs/ad_7.png").exists());
		// -1 is returned only when no ad id was stored.
		assertEquals(7, prefs().getInt(GeneralEnums.SPLASH_ID.toString(), -1));

		Host.runUntilScreen(RegisterActivity.class, 6000);
		// Register opens no earlier than about eight seconds after launch.
		assertTrue(System.currentTimeMillis() - start >= 7900);
		RegisterActivity register = (RegisterActivity) Host.current();
		Host.run(1500);
		// After another 1.5 s the same register instance is on top, so the splash started it only
		// once.
		assertEquals("the next screen opens once", register, Host.current());
	}

	@Test
	public void theSameAdOnTheNextLaunchShowsTheSavedPicture() {
		launchUntilSponsorCard();
		// Pictures count too: the register screen shows once its first download has ended.
		Host.runUntil("the register screen", 8000, () -> Host.shown(R.id.button_continue_register));
		// Counts downloads so far, to compare after a second launch.
		int downloads = server.calls(HTTPValues.SERVICE_DOWNLOAD_IMG);

		// boot clears activities and windows but leaves prefs, files and the server's counts in
		// place, so the next launch finds the saved ad.
		Host.boot();
		launchUntilSponsorCard();
		assertTrue(((ImageView) Host.view(R.id.img_sponsor_splash)).getDrawable() instanceof BitmapDrawable);
		assertEquals(downloads, server.calls(HTTPValues.SERVICE_DOWNLOAD_IMG));
	}

	@Test
	public void leavingWithBackFromTheSponsorCardOpensNoScreen() {
		launchUntilSponsorCard();
		splash.onBackPressed(); // back to the splash card
		splash.onBackPressed();
		Host.run(6000);
		// Leaving from the sponsor card must cancel the pending move to the next screen, so
		// nothing is started even after six seconds.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aFinishedSetupOpensHome() throws Exception {
		StandInUser user = server.newGuest();
		signIn(user);
		// With setup finished and a user signed in, the splash goes to home instead of register.
		prefs().edit().putBoolean(GeneralEnums.SETUP_FINISHED.toString(), true).commit();
		Host.launch(SplashActivity.class, null);
		Host.runUntilScreen(HomeActivity.class, 9000);
	}

	@Test
	public void tappingTheAdReportsTheClickOpensTheLinkAndMovesOn() {
		launchUntilSponsorCard();
		Host.click(R.id.img_sponsor_splash);
		Host.runUntilScreen(RegisterActivity.class, 1000);
		// The server counts exactly one click for ad 7, and the link goes out as the first
		// external intent.
		assertEquals(1, server.adClicks(7));
		Intent browser = Host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("http"));
	}

	/** A task parent that records what the task reports. */
	public static class Recorder extends com.miviza.wofa.activity.WOFAActivity {
		/**
		 * One entry per report, oldest first: a tag and either the response or the failure code.
		 */
		final List<Object[]> results = new ArrayList<>();

		@Override
		public void taskSucess(HTTPValues service, Object response) {
			results.add(new Object[] {"success", response});
		}

		@Override
		public void taskUnsuccess(HTTPValues service, Object response, Exception e, int code) {
			// A failure keeps only the code, which is what the tests compare.
			results.add(new Object[] {"failure", code});
		}

		@Override
		public void onClick(View v) {
		}
	}

	private Object[] askForTheAd(Recorder recorder, String userId, String token) {
		new GetSplashAdTask(recorder, HTTPValues.SERVICE_GET_SPLASH_AD).execute(userId, token);
		Host.runUntil("the task's answer", 3000, () -> !recorder.results.isEmpty());
		// Removes the oldest report so the next call waits for a fresh one.
		return recorder.results.remove(0);
	}

	@Test
	public void aTaskSendsItsParametersAndReportsFailures() throws Exception {
		// setup() creates, starts and resumes the activity so the task has a live parent.
		Recorder recorder = Robolectric.buildActivity(Recorder.class).setup().get();
		StandInUser user = server.newGuest();

		assertEquals("success", askForTheAd(recorder, user.id, user.token)[0]);
		// The server knows the user only by the parameters sent: a wrong token is refused.
		assertEquals(StandInServer.UNKNOWN_USER, askForTheAd(recorder, user.id, "wrong")[1]);
		server.fail(HTTPValues.SERVICE_GET_SPLASH_AD, StandInServer.HTTP_ERROR);
		// An HTTP error is reported with code -1, unlike a refusal, which carries the server's
		// code.
		assertEquals(-1, askForTheAd(recorder, user.id, user.token)[1]);
	}
}
