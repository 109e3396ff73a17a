/*
 * Covers signing in and linking with Facebook through the app's screens, checking both the user
 * stored on the device and the accounts on the server. Facebook sign-in here answers with the user
 * whose id is FB_ID, and assertSignedInAs checks the profile it stores. Tests set up a guest with
 * players, a Facebook account on the server, or both. They then enter through the register, shop,
 * status or share screens, and each linking path accepts the merge confirmation it shows.
 */
package com.miviza.wofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.GraphRequest;
import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.MyStatusActivity;
import com.miviza.wofa.activity.RegisterActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.server.StandInServer;
import com.miviza.wofa.server.StandInUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class FacebookTest extends AppTest {

	/** The Facebook stand-in user's id. */
	private static final String FB_ID = "1000001";

	/** A guest who has played, back on Home with its help and today's video offer seen. */
	private StandInUser guestWithPlayers() throws Exception {
		// Three players, so linking this guest to an account that also has players brings a
		// conflict.
		StandInUser guest = ownerOf("1", "5", "9");
		prefs().edit().putBoolean(GeneralEnums.HELP_MAIN_DISPLAYED.toString(), true)
				.putString(GeneralEnums.LAST_AD_VIDEO_DATE.toString(), new SimpleDateFormat("dd:MM").format(new Date()))
				.commit();
		return guest;
	}

	/** The account the Facebook stand-in user made on another device, with these players. */
	private StandInUser facebookAccount(String... players) throws Exception {
		StandInUser account = server.newGuest();
		// Made as a guest and then turned into a Facebook account; firstPlayersConfig is set only
		// when players are given.
		account.guest = false;
		account.fbId = FB_ID;
		// These 5000 coins and 100 experience show in the conflict as Coins: 5000 and Level: 4.
		account.coins = 5000;
		account.experience = 100;
		account.players.addAll(Arrays.asList(players));
		account.firstPlayersConfig = players.length > 0;
		return account;
	}

	/** The register screen as the shop's "register" button opens it. */
	private static void openRegisterToLink() {
		Intent intent = new Intent();
		// This extra is what sets this launch apart from openRegister's.
		intent.putExtra("isForRegister", true);
		Host.launch(RegisterActivity.class, intent);
	}

	/** The register screen as the splash opens it on a fresh device, its picture cache started. */
	private static void openRegister() {
		((ApplicationWOFA) RuntimeEnvironment.getApplication()).startCacheBitmap();
		Host.launch(RegisterActivity.class, null);
	}

	/** A user's tap on the view once it shows. */
	private static void tapWhenShown(int id) {
		// The view's resource name, such as button_register_fb, labels the wait.
		Host.runUntil(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), 5000, () -> Host.shown(id));
		Host.click(id);
	}

	/** Links the device's guest with Facebook on the register screen that the shop opens. */
	private static void linkOnRegister() {
		openRegisterToLink();
		tapWhenShown(R.id.button_register_fb);
		// The merge confirmation comes after the Facebook tap, so it is waited for too.
		tapWhenShown(R.id.button_confirm_continue_merge);
	}

	private static String pref(GeneralEnums key) {
		// Absent keys read as "", which the failed-registration test relies on.
		return prefs().getString(key.toString(), "");
	}

	/** The device holds this server account as a Facebook user, with the stand-in user's profile. */
	private static void assertSignedInAs(StandInUser account) {
		assertEquals(account.id, pref(GeneralEnums.USER_ID));
		assertEquals(account.token, pref(GeneralEnums.USER_TOKEN));
		// The default of true makes a missing flag fail the check.
		assertFalse(prefs().getBoolean(GeneralEnums.USER_GUEST.toString(), true));
		assertEquals(FB_ID, pref(GeneralEnums.USER_FB_ID));
		assertEquals("Alex", pref(GeneralEnums.USER_FIRST_NAME));
		assertEquals("Moreno", pref(GeneralEnums.USER_SECOND_NAME));
		assertEquals("alex.moreno@example.com", pref(GeneralEnums.USER_EMAIL));
		// The server account must carry the Facebook id too, not just the device.
		assertEquals(FB_ID, account.fbId);
		assertFalse(account.guest);
	}

	@Test
	public void registeringWithFacebookStoresTheUserAndGoesToTheFirstPlayers() {
		openRegister();
		tapWhenShown(R.id.button_register_fb);
		// No account has FB_ID yet, so a new one is made and the first-players screen greets the
		// user by first name.
		Host.runUntil("the first players", 5000, () -> Host.shown(R.id.text_hello_user));
		assertEquals("Hello Alex", Host.text(R.id.text_hello_user));
		// The account is looked up on the server by the id the device stored.
		assertSignedInAs(server.user(pref(GeneralEnums.USER_ID)));
	}

	@Test
	public void aFacebookUserWithPlayersSignsInToTheirAccountOnHome() throws Exception {
		StandInUser account = facebookAccount("1", "5");
		openRegister();
		tapWhenShown(R.id.button_register_fb);
		// An account that already has players skips the first-players screen.
		Host.runUntilScreen(HomeActivity.class, 5000);
		assertSignedInAs(account);
	}

	@Test
	public void aFailedFacebookRegistrationLeavesTheRegisterScreen() {
		server.fail(HTTPValues.SERVICE_FACEBOOK_REGISTER, StandInServer.HTTP_ERROR);
		openRegister();
		tapWhenShown(R.id.button_register_fb);
		// The test waits for exactly one call, then 500 ms more so the app can act on the error
		// before the checks.
		Host.runUntil("the registration's answer", 3000, () -> server.calls(HTTPValues.SERVICE_FACEBOOK_REGISTER) == 1);
		Host.run(500);
		assertTrue(Host.shown(R.id.button_register_fb));
		assertEquals("", pref(GeneralEnums.USER_ID));
	}

	@Test
	public void aGuestLinksFacebookFromTheShopsRegisterButtonAndLandsOnHome() throws Exception {
		StandInUser guest = guestWithPlayers();
		HomeActivity home = Host.launch(HomeActivity.class, null);
		ShopTest.openShop();
		// Tapping this coin item as a guest brings up the dialog whose register button is tapped
		// next.
		ShopTest.tapItem(ShopTest.COINS_30000);
		tapWhenShown(R.id.button_register_fb_dialog);
		Host.runUntilScreen(RegisterActivity.class, 3000);
		tapWhenShown(R.id.button_register_fb);
		tapWhenShown(R.id.button_confirm_continue_merge);
		// The link returns to this same Home rather than starting a new one.
		assertEquals(home, Host.runUntilScreen(HomeActivity.class, 5000));
		// The guest keeps its own account, now linked.
		assertSignedInAs(guest);
	}

	@Test
	public void theLinkGoesOnAfterFacebooksSignInScreenCoveredTheRegisterScreen() throws Exception {
		StandInUser guest = guestWithPlayers();
		openRegisterToLink();
		Host.runUntil("the Facebook button", 3000, () -> Host.shown(R.id.button_register_fb));
		// On a device the sign-in shows Facebook's screen, and its answer comes once the user is back.
		Host.view(R.id.button_register_fb).performClick();
		// The screen is covered and shown again before the merge confirmation is tapped.
		Host.leaveAndReturn();
		tapWhenShown(R.id.button_confirm_continue_merge);
		Host.runUntilScreen(HomeActivity.class, 5000);
		assertSignedInAs(guest);
	}

	@Test
	public void aConflictShowsBothAccountsAndTheFacebookOneIsChosen() throws Exception {
		StandInUser guest = guestWithPlayers();
		StandInUser account = facebookAccount("2", "6");
		linkOnRegister();
		// Both accounts have players, so the app asks which one to keep.
		Host.runUntil("the conflict", 3000, () -> Host.shown(R.id.button_use_facebook));
		assertEquals("Coins: 5000", Host.text(R.id.text_fb_merge_coins));
		assertEquals("Level: 4", Host.text(R.id.text_fb_merge_level));
		assertEquals("Players: 2", Host.text(R.id.text_fb_merge_players));
		assertEquals("Coins: " + guest.coins, Host.text(R.id.text_guest_merge_coins));
		assertEquals("Level: 0", Host.text(R.id.text_guest_merge_level));
		assertEquals("Players: 3", Host.text(R.id.text_guest_merge_players));
		Host.click(R.id.button_use_facebook);
		Host.runUntilScreen(HomeActivity.class, 5000);
		assertSignedInAs(account);
		// Choosing Facebook removes the guest account from the server.
		assertNull(server.user(guest.id));
	}

	@Test
	public void inAConflictTheGuestChosenKeepsItsProgressAndTakesTheFacebookId() throws Exception {
		StandInUser guest = guestWithPlayers();
		StandInUser account = facebookAccount("2", "6");
		linkOnRegister();
		tapWhenShown(R.id.button_use_guest);
		Host.runUntilScreen(HomeActivity.class, 5000);
		assertSignedInAs(guest);
		// The guest keeps its own players, and the Facebook account is removed.
		assertEquals(Arrays.asList("1", "5", "9"), guest.players);
		assertNull(server.user(account.id));
	}

	@Test
	public void aGuestWithoutPlayersGetsTheFacebookAccountWithoutAConflict() throws Exception {
		// A guest made without ownerOf has no players and no finished setup.
		StandInUser guest = server.newGuest();
		signIn(guest);
		StandInUser account = facebookAccount("2", "6");
		linkOnRegister();
		Host.runUntilScreen(HomeActivity.class, 5000);
		assertSignedInAs(account);
		// Neither merge choice is sent.
		assertEquals(0, server.calls(HTTPValues.SERVICE_FACEBOOK_MERGE_SELECT) + server.calls(HTTPValues.SERVICE_GUEST_MERGE_SELECT));
	}

	@Test
	public void aGuestLinksFacebookFromTheShopsCoinRequests() throws Exception {
		StandInUser guest = guestWithPlayers();
		Host.launch(HomeActivity.class, null);
		ShopTest.openShop();
		ShopTest.openRequestsDrawer();
		Host.click(R.id.button_register_fb_buy_coins);
		tapWhenShown(R.id.button_confirm_continue_merge);
		// Once linked, the drawer shows the ask-coins button in place of the register one.
		Host.runUntil("the ask-coins button", 3000, () -> Host.shown(R.id.button_ask_coins));
		assertFalse(Host.shown(R.id.button_register_fb_buy_coins));
		assertSignedInAs(guest);
	}

	@Test
	public void aGuestLinksFacebookFromTheStatusFriendsTabAndSeesTheFriends() throws Exception {
		StandInUser guest = guestWithPlayers();
		StatusTest.openStatus(guest);
		tapWhenShown(R.id.button_status_register_fb);
		tapWhenShown(R.id.button_confirm_continue_merge);
		// The test waits for the stored guest flag to show the link before it waits for the
		// friends board.
		Host.runUntil("the link", 3000, () -> !prefs().getBoolean(GeneralEnums.USER_GUEST.toString(), true));
		Host.runUntil("the friends board", 5000, () -> Host.shown(R.id.list_status_fb_friends));
		assertSignedInAs(guest);
	}

	@Test
	public void aGuestsFacebookShareLinksTheAccountThenPosts() throws Exception {
		StandInUser guest = guestWithPlayers();
		Host.launch(HomeActivity.class, null);
		openFromMenu(GeneralEnums.MENU_ITEM_SOCIAL_NETWORKS);
		// Posts are counted by the growth of the shared feed, so the check works whatever earlier
		// posts the feed holds.
		int posts = GraphRequest.feed.size();
		tapWhenShown(R.id.img_button_share_fb);
		tapWhenShown(R.id.button_register_fb_dialog_simple);
		tapWhenShown(R.id.button_confirm_continue_merge);
		Host.runUntil("the post", 3000, () -> GraphRequest.feed.size() == posts + 1);
		// The share links the guest's own account.
		assertEquals(guest.id, pref(GeneralEnums.USER_ID));
		assertFalse(prefs().getBoolean(GeneralEnums.USER_GUEST.toString(), true));
		assertEquals(FB_ID, guest.fbId);
		assertFalse(Host.shown(R.id.button_register_fb_dialog_simple));
		Host.current().onBackPressed();
		tapWhenShown(R.id.layout_status);
		Host.runUntilScreen(MyStatusActivity.class, 3000);
		// The status screen shows the full name from the Facebook profile.
		assertEquals("Alex Moreno", Host.text(R.id.text_my_name_status));
	}
}
