/*
 * Follows a fresh install through registration: the first download of players and their pictures,
 * the terms screen, continuing as a guest, picking a bronze and a silver player, the gold reveal,
 * and relaunches partway through. openRegister starts the picture cache and the register screen
 * the way the splash does. toGoldStep chains the helpers in the order the screens require. Checks
 * cover server call counts and users, the shared preferences the app writes, and the pictures on
 * the SD card.
 */
package com.miviza.wofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.RegisterActivity;
import com.miviza.wofa.activity.SplashActivity;
import com.miviza.wofa.activity.UserConditions;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.server.StandInServer;
import com.miviza.wofa.server.StandInUser;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class RegisterTest extends AppTest {

	/** Players in the starting data, and the pictures of each: big and small photo, club and country shields **/
	private static final int PLAYERS = 12;
	/**
	 * Four pictures per player: 48 downloads for 12 players when none fails.
	 */
	private static final int PICTURES = 4 * PLAYERS;

	/** RegisterActivity as the splash opens it on a fresh install (the splash has started the picture cache). */
	private static void openRegister() {
		((ApplicationWOFA) RuntimeEnvironment.getApplication()).startCacheBitmap();
		// The cache is started before the launch, in the order the splash uses.
		Host.launch(RegisterActivity.class, null);
	}

	private static void untilRegisterButtons() {
		// The buttons show only after the first download ends, hence the 20 s limit.
		Host.runUntil("the register buttons", 20000, () -> Host.shown(R.id.button_continue_register));
	}

	/** Every picture of every player in the list the app downloaded is on the SD card. */
	private static void assertAllPicturesSaved() throws Exception {
		// The player list the app stored after the first download; an empty or missing value makes
		// JSONObject throw JSONException.
		JSONArray players = new JSONObject(prefs().getString(GeneralEnums.FirstJSONDownload.toString(), ""))
				.getJSONArray(HTTPValues.VAR_IN_JSON_PLAYER_LIST.getString());
		assertEquals(PLAYERS, players.length());
		for (int i = 0; i < players.length(); i++) {
			JSONObject player = players.getJSONObject(i);
			JSONObject photo = player.getJSONObject(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO.getString());
			// Each player's big and small photos and club and country shields must all be on the
			// card.
			for (String url : Arrays.asList(photo.getString(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_BIG.getString()),
					photo.getString(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_SMALL.getString()),
					player.getJSONObject(HTTPValues.VAR_IN_JSON_CLUB.getString())
							.getString(HTTPValues.VAR_IN_JSON_CLUB_SHIELD.getString()),
					player.getJSONObject(HTTPValues.VAR_IN_JSON_COUNTRY.getString())
							.getString(HTTPValues.VAR_IN_JSON_COUNTRY_SHIELD.getString())))
				assertTrue(url, GeneralUtilitiesWOFA.checkBitmapInSD(url));
		}
	}

	/** From the register screen: continue as a guest and confirm, until the players to choose show. */
	private static void continueAsGuest() {
		Host.click(R.id.button_continue_register);
		// Continuing as a guest asks for confirmation, and yes confirms it.
		Host.click(R.id.button_yes_unregister_continue);
		untilPlayerNamed("Tomas Ibarra");
	}

	private static void untilPlayerNamed(String name) {
		// The name shown belongs to the pager's current page.
		Host.runUntil(name, 10000, () -> Host.shown(R.id.pager_my_players)
				&& Host.text(R.id.text_name_player_select).equals(name));
	}

	/**
	 * Picks the second bronze player (a tap on the second dot, then on add) and the first silver
	 * one; the accept button shows only then.
	 */
	private static void pickBronzeAndSilver() {
		// The accept button must stay hidden until both picks are made.
		assertFalse(Host.shown(R.id.button_first_accept));
		((ViewGroup) ((ViewGroup) Host.view(R.id.indicator)).getChildAt(0)).getChildAt(1).performClick();
		// Adding moves on to the silver list, whose first player is Bruno Lagos; the second add
		// takes him.
		Host.click(R.id.button_add_player);
		untilPlayerNamed("Bruno Lagos");
		Host.click(R.id.button_add_player);
		Host.runUntil("the accept button", 5000, () -> Host.shown(R.id.button_first_accept));
	}

	/** From a fresh install to the gold reveal: a guest who picked bronze and silver and accepted. */
	private static void toGoldStep() {
		openRegister();
		untilRegisterButtons();
		continueAsGuest();
		pickBronzeAndSilver();
		Host.click(R.id.button_first_accept);
		// Accepting stores both picks and brings up the gold reveal.
		Host.runUntil("the gold reveal", 5000, () -> Host.shown(R.id.layout_gold));
	}

	@Test
	public void firstDownloadSavesEveryPlayerPictureThenShowsTheRegisterScreen() throws Exception {
		openRegister();
		untilRegisterButtons();
		assertEquals(1, server.calls(HTTPValues.SERVICE_GET_INITIAL_PLAYERS));
		// One call for the player list and one download per picture.
		assertEquals(PICTURES, server.calls(HTTPValues.SERVICE_DOWNLOAD_IMG));
		assertAllPicturesSaved();
		assertFalse("the wait dialog is gone", Host.shown(R.id.text_subtitle_dialog));
	}

	@Test
	public void aRotationDuringTheFirstDownloadStillEndsOnTheRegisterScreen() {
		openRegister();
		// The rotation happens while the wait dialog is up, in the middle of the download.
		Host.runUntil("the wait dialog", 3000, () -> Host.shown(R.id.text_subtitle_dialog));
		Host.recreate();
		untilRegisterButtons();
		// A short run after the buttons appear checks that no dialog from before the rotation
		// comes back.
		Host.run(500);
		assertFalse("the wait dialog is gone", Host.shown(R.id.text_subtitle_dialog));
	}

	@Test
	public void picturesThatKeepFailingAreRetriedTwiceThenTheUserRetries() throws Exception {
		// Every picture download fails until the failure is set back to 0.
		server.fail(HTTPValues.SERVICE_DOWNLOAD_IMG, StandInServer.HTTP_ERROR);
		openRegister();
		Host.runUntil("the retry dialog", 20000, () -> Host.shown(R.id.button_retry_first_download));
		// Each picture is tried three times, a first try and two retries: 3 × 48 = 144 calls
		// before the retry dialog.
		assertEquals(3 * PICTURES, server.calls(HTTPValues.SERVICE_DOWNLOAD_IMG));

		// 0 turns the failure off, so the user's retry succeeds.
		server.fail(HTTPValues.SERVICE_DOWNLOAD_IMG, 0);
		Host.click(R.id.button_retry_first_download);
		untilRegisterButtons();
		assertAllPicturesSaved();
	}

	@Test
	public void theTermsShowTheServersTextAfterARetry() throws Exception {
		openRegister();
		untilRegisterButtons();
		// Set only after the register buttons show, so the first download is untouched and only
		// the terms request fails.
		server.fail(HTTPValues.SERVICE_GET_TERMS_AND_CONDITIONS, StandInServer.HTTP_ERROR);
		Host.click(R.id.text_view_terms_register);
		Host.runUntilScreen(UserConditions.class, 1000);
		Host.runUntil("the retry", 5000, () -> Host.shown(R.id.text_retry_terms));

		server.fail(HTTPValues.SERVICE_GET_TERMS_AND_CONDITIONS, 0);
		Host.click(R.id.text_retry_terms);
		Host.runUntil("the terms", 5000, () -> Host.shown(R.id.text_terms));
		assertTrue(Host.text(R.id.text_terms).startsWith("Terms and conditions\n\n1. The game uses virtual coins"));
		assertFalse(Host.shown(R.id.text_retry_terms));
	}

	@Test
	public void continuingAsAGuestStoresTheNewGuestAndOffersTheFirstPlayers() throws Exception {
		// Player 1 loses his skills key on the server before the download, and the offer must
		// still work without it.
		server.player("1").remove("skills");
		openRegister();
		untilRegisterButtons();
		continueAsGuest();
		// The guest the server created is found through the id the app stored.
		StandInUser user = server.user(prefs().getString(GeneralEnums.USER_ID.toString(), ""));
		assertNotNull(user);
		assertEquals(user.token, prefs().getString(GeneralEnums.USER_TOKEN.toString(), ""));
		assertTrue(prefs().getBoolean(GeneralEnums.USER_GUEST.toString(), false));
		assertEquals("Hello Guest", Host.text(R.id.text_hello_user));
		// Tomas is offered without skills, as the server sent him.
		assertFalse(Host.shown(R.id.text_skill_title));
		View first = ((ViewGroup) Host.view(R.id.pager_my_players)).getChildAt(0);
		Host.runUntil("the first player's picture", 3000, () -> first.findViewById(R.id.img_item_player_select).isShown());
	}

	@Test
	public void aStoredGuestIdIsSentBackAndAGuestWithPlayersGoesHome() throws Exception {
		// A guest the server already knows, with players configured, signed in before the launch.
		StandInUser user = server.newGuest();
		user.firstPlayersConfig = true;
		signIn(user);
		openRegister();
		untilRegisterButtons();
		Host.click(R.id.button_continue_register);
		Host.click(R.id.button_yes_unregister_continue);
		// With players configured, the guest skips the picks and goes straight to Home.
		Host.runUntilScreen(HomeActivity.class, 5000);
		// The same id and token stay stored, so no new guest was made.
		assertEquals(user.id, prefs().getString(GeneralEnums.USER_ID.toString(), ""));
		assertEquals(user.token, prefs().getString(GeneralEnums.USER_TOKEN.toString(), ""));
	}

	@Test
	public void theChosenBronzeAndSilverBecomeTheUsersPlayersWithAGold() throws Exception {
		toGoldStep();
		StandInUser user = server.user(prefs().getString(GeneralEnums.USER_ID.toString(), ""));
		assertTrue(user.firstPlayersConfig);
		// The second bronze and first silver are players 2 and 5; the third entry is the gold,
		// which must match the one stored in preferences.
		assertEquals(Arrays.asList("2", "5"), user.players.subList(0, 2));
		assertEquals(user.players.get(2), new JSONObject(prefs().getString(GeneralEnums.GoldPlayerAssigned.toString(), ""))
				.getString(HTTPValues.VAR_IN_JSON_PLAYER_ID.getString()));
	}

	@Test
	public void theGoldRevealAfterARelaunchEndsOnAPictureAndDoneOpensHome() throws Exception {
		toGoldStep();
		// The user leaves; the next launch's splash opens the step stored.
		Host.boot();
		// After the reboot the launch carries the stored register step, as the splash would pass
		// it.
		Host.launch(RegisterActivity.class, new Intent().putExtra(GeneralEnums.REGISTER_STATE.toString(),
				prefs().getString(GeneralEnums.REGISTER_STATE.toString(), "")));
		Host.runUntil("the gold reveal", 5000, () -> Host.shown(R.id.layout_gold));
		View hint = Host.current().findViewById(R.id.layout_click_here_choose);
		// The hint's animation starts once the reveal waits for a tap on the gold.
		Host.runUntil("the hint to tap the gold", 5000, () -> hint.getAnimation() != null);
		Host.click(R.id.img_placeholder_gold_assigned);
		// The done button stays INVISIBLE: its zoom, kept on it when it ends, draws it and takes its taps.
		View done = Host.current().findViewById(R.id.img_done_button);
		// Up to 20 s for the reveal animations to finish.
		Host.runUntil("the done button", 20000, () -> done.getAnimation() != null && done.getAnimation().hasEnded());
		assertNotNull(((ImageView) Host.view(R.id.img_placeholder_gold_assigned)).getDrawable());

		done.performClick();
		Host.runUntilScreen(HomeActivity.class, 3000);
		// Done marks setup as finished and opens Home.
		assertTrue(prefs().getBoolean(GeneralEnums.SETUP_FINISHED.toString(), false));
	}

	@Test
	public void aRelaunchGoesBackToTheStepWithTheEarlierPick() throws Exception {
		openRegister();
		untilRegisterButtons();
		continueAsGuest();
		Host.click(R.id.button_add_player);
		untilPlayerNamed("Bruno Lagos");
		// The bronze picture's tag identifies the pick, to compare after the relaunch.
		String bronze = (String) Host.view(R.id.img_pic_player_bronze).getTag();

		Host.boot();
		// This time the real splash runs and must route to the register screen.
		Host.launch(SplashActivity.class, null);
		Host.runUntilScreen(RegisterActivity.class, 10000);
		untilPlayerNamed("Bruno Lagos");
		assertEquals(bronze, Host.view(R.id.img_pic_player_bronze).getTag());
		// The register buttons stay hidden: the relaunch resumes at the pick step, not at the
		// start.
		assertFalse(Host.shown(R.id.button_continue_register));
	}
}
