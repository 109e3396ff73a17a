/*
 * Drives the shop that Home's top-bar coins open, checking balances both on the server and in the
 * top bar. Each test gets a new guest from the @Before method, shapes it through home(), which
 * signs it in and launches Home, and then acts through openShop(), tapItem() and
 * openRequestsDrawer(). Store payment and the Facebook token are static, so the @After method
 * resets them before the next test. The asserts expect a new guest to start with 1000 coins and
 * one super goal.
 */
package com.miviza.wofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.facebook.AccessToken;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.server.StandInServer;
import com.miviza.wofa.server.StandInUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ShopTest extends AppTest {

	/** Positions in the shop's list: the free super goal, paid super-goal packs, free coins, coin packs. */
	static final int FREE_SUPER_GOAL = 0, SUPER_GOALS_X3 = 1, FREE_COINS = 3, COINS_5000 = 4, COINS_30000 = 5;

	/**
	 * Created anew before each test; a test may change its fields before home() signs it in, as
	 * the too-few-coins test does with 200 coins.
	 */
	private StandInUser user;

	@Before
	public void aUser() throws Exception {
		user = server.newGuest();
	}

	/**
	 * InAppBillingStandIn.paid and the current AccessToken are static, so without this a paying
	 * store or a signed-in Facebook user would carry over into the next test.
	 */
	@After
	public void storeAndFacebookAsTheyWere() {
		InAppBillingStandIn.paid = false;
		AccessToken.setCurrentAccessToken(null);
	}

	/**
	 * Home as a returning user sees it (help and today's free-video offer already seen); a
	 * registered user is the Facebook stand-in user, signed in.
	 */
	private void home(boolean guest) {
		user.players.addAll(Arrays.asList("1", "5", "9"));
		user.firstPlayersConfig = true;
		user.guest = guest;
		if (!guest) {
			user.fbId = "1000001";
			user.firstName = "Alex";
			user.lastName = "Moreno";
			// Set before the launch, so Home already finds a current Facebook token when it
			// starts.
			AccessToken.setCurrentAccessToken(new AccessToken("standin-facebook-token-1000001"));
		}
		signIn(user);
		// Today's day and month are stored as dd:MM, so the video offer counts as seen today; the
		// two flags mark setup and the main help as done.
		prefs().edit().putBoolean(GeneralEnums.SETUP_FINISHED.toString(), true)
				.putBoolean(GeneralEnums.HELP_MAIN_DISPLAYED.toString(), true)
				.putString(GeneralEnums.LAST_AD_VIDEO_DATE.toString(), new SimpleDateFormat("dd:MM").format(new Date()))
				.commit();
		Host.launch(HomeActivity.class, null);
		// Home counts as ready once the top bar shows the user's own balance.
		waitForCoins(user.coins);
	}

	private static void waitForCoins(int coins) {
		// Polls for up to 5000 ms, matching the balance as String.format groups it in the default
		// locale, e.g. 6000 as "6,000".
		Host.runUntil("the top bar's coins at " + coins, 5000, () -> Host.shown(R.id.text_coins_indicator)
				&& Host.text(R.id.text_coins_indicator).equals(String.format("%,d", coins)));
	}

	/** Taps the top bar's coins and waits for the shop's items. */
	static void openShop() {
		Host.click(R.id.layout_coins);
		// Ready means the list is shown, has at least one item view and shows no dialog title, so
		// taps don't land while a dialog covers the list.
		Host.runUntil("the shop's items", 5000, () -> Host.shown(R.id.list_items_buy) && items().getChildCount() > 0
				&& !Host.shown(R.id.text_title_dialog));
	}

	/** The item views of the shop's horizontal list, in order. */
	private static ViewGroup items() {
		// The list view's first child holds a group whose children are the item views; the casts
		// throw ClassCastException if that nesting changes.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) Host.view(R.id.list_items_buy)).getChildAt(0)).getChildAt(0);
	}

	private static String itemText(int position, int id) {
		// Reads a TextView inside the item at this position, counting from 0 as the position
		// constants do.
		return ((TextView) items().getChildAt(position).findViewById(id)).getText().toString();
	}

	static void tapItem(int position) {
		// performClick returns true only when the item has a click listener, so an item that
		// ignores taps fails here; one Host.step follows the click.
		assertTrue(items().getChildAt(position).performClick());
		Host.step();
	}

	static void openRequestsDrawer() {
		Host.click(R.id.layout_drawer_coins_handle);
		Host.runUntil("the requests drawer", 2000, () -> Host.shown(R.id.layout_drawer_coins_content));
	}

	private int ownedPurchases() throws Exception {
		// Asks the activity's billing service (API version 3, in-app items) for owned purchases; a
		// bought item stays in INAPP_PURCHASE_DATA_LIST until it is consumed, so 0 means consumed
		// or never bought.
		return ((HomeActivity) Host.current()).getmService().getPurchases(3, "com.miviza.wofa", "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
	}

	private static String toast() {
		// Returns an empty string when no toast was shown, so assertEquals reports a mismatch
		// instead of throwing a NullPointerException.
		return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void aGuestOpensTheShopWithFreeItemsFirstAndStorePrices() throws Exception {
		home(true);
		openShop();
		// Seven items in all; positions 2 and 6 are not checked here.
		assertEquals(7, items().getChildCount());
		assertEquals("x1", itemText(FREE_SUPER_GOAL, R.id.text_super_goal_pack_x));
		assertEquals("Free", itemText(FREE_SUPER_GOAL, R.id.text_value_to_buy));
		assertEquals("x3", itemText(SUPER_GOALS_X3, R.id.text_super_goal_pack_x));
		assertEquals("300", itemText(SUPER_GOALS_X3, R.id.text_value_to_buy));
		assertEquals("50", itemText(FREE_COINS, R.id.title));
		assertEquals("Free", itemText(FREE_COINS, R.id.text_value_to_buy));
		assertEquals("30,000", itemText(COINS_30000, R.id.title));
		assertEquals("USD 3.00", itemText(COINS_30000, R.id.text_value_to_buy));
		assertEquals("USD 0.99", itemText(COINS_5000, R.id.text_value_to_buy));
		openRequestsDrawer();
		// A guest sees the Facebook register button instead of the ask button, and no coin
		// requests are fetched for it.
		assertTrue(Host.shown(R.id.button_register_fb_buy_coins));
		assertFalse(Host.shown(R.id.button_ask_coins));
		assertEquals(0, server.calls(HTTPValues.SERVICE_GET_COIN_REQUESTS));
	}

	@Test
	public void aGuestConfirmsABuyThatTheStoreLeavesUnpaid() throws Exception {
		home(true);
		openShop();
		tapItem(COINS_30000);
		// A guest must confirm buying without registering before the store's buy flow starts.
		Host.click(R.id.button_confirm_buy_without_register);
		Host.runUntil("the store's buy flow", 2000, () -> !Host.external.isEmpty());
		// The purchase intent is recorded in Host.external rather than started.
		assertEquals("com.android.vending.billing.PURCHASE", Host.external.get(0).getAction());
		// Allows 300 ms for late callbacks; the unpaid flow must leave the server, the top bar and
		// the owned purchases unchanged.
		Host.run(300);
		assertEquals(0, server.calls(HTTPValues.SERVICE_NOTIFY_BUY));
		assertEquals(1000, server.user(user.id).coins);
		assertEquals("1,000", Host.text(R.id.text_coins_indicator));
		assertEquals(0, ownedPurchases());
	}

	@Test
	public void aPaidBuyIsSentToTheServerCreditedShownAndConsumed() throws Exception {
		// Set before home(), so the store reports the buy as paid.
		InAppBillingStandIn.paid = true;
		home(false);
		openShop();
		// A registered user goes straight from the tap to the store, with no confirm step.
		tapItem(COINS_5000);
		Host.runUntil("the bought dialog", 5000, () -> Host.shown(R.id.text_title_confirm_unregister));
		assertEquals("Purchase complete", Host.text(R.id.text_title_confirm_unregister));
		assertEquals("You got 5000 coins", Host.text(R.id.text_subtitle_continue_unregister));
		// 1000 + 5000 = 6000 on the server; the top bar must then show it and the purchase must be
		// consumed.
		assertEquals(6000, server.user(user.id).coins);
		waitForCoins(6000);
		assertEquals(0, ownedPurchases());
		Host.click(R.id.button_yes_unregister_continue);
	}

	@Test
	public void aPurchaseTheServerMissedIsSentAgainWhenTheShopOpens() throws Exception {
		InAppBillingStandIn.paid = true;
		home(false);
		openShop();
		// From here on the notify-buy call answers with an HTTP error, so the paid purchase can't
		// be credited.
		server.fail(HTTPValues.SERVICE_NOTIFY_BUY, StandInServer.HTTP_ERROR);
		tapItem(COINS_5000);
		Host.runUntil("the server's answer", 5000, () -> server.calls(HTTPValues.SERVICE_NOTIFY_BUY) == 1);
		Host.run(300);
		// The failed notify leaves the purchase owned and the balance at 1000, and the owned
		// purchase is what allows it to be sent again.
		assertEquals(1, ownedPurchases());
		assertEquals(1000, server.user(user.id).coins);

		// Passing 0 lets notify-buy succeed again, as the asserts after it show.
		server.fail(HTTPValues.SERVICE_NOTIFY_BUY, 0);
		// Only reopening the shop follows, with no tap, yet the bought dialog appears and the
		// balance becomes 1000 + 5000 = 6000.
		openShop();
		Host.runUntil("the bought dialog", 5000, () -> Host.shown(R.id.text_title_confirm_unregister));
		assertEquals(6000, server.user(user.id).coins);
		assertEquals(0, ownedPurchases());
	}

	@Test
	public void aVideoGivesFreeCoinsOrAFreeSuperGoal() throws Exception {
		home(false);
		openShop();
		tapItem(FREE_COINS);
		// The free-coins video adds 50: 1000 becomes 1050.
		waitForCoins(1050);
		assertEquals("You earned free coins!", toast());
		tapItem(FREE_SUPER_GOAL);
		assertEquals("You earned a super goal!", toast());
	}

	@Test
	public void coinsBuySuperGoalsAfterAConfirmation() throws Exception {
		home(false);
		openShop();
		tapItem(SUPER_GOALS_X3);
		assertEquals("Exchange coins for a super goal?", Host.text(R.id.text_subtitle_cancel_bet));
		Host.click(R.id.button_yes);
		// Three super goals cost 300 coins: 1000 - 300 = 700, and superGoals goes from 1 to 1 + 3.
		waitForCoins(700);
		assertEquals(700, server.user(user.id).coins);
		assertEquals(1 + 3, server.user(user.id).superGoals);
	}

	@Test
	public void tooFewCoinsForSuperGoalsChangeNothing() throws Exception {
		// Below the 300 coins that the three-super-goal pack costs.
		user.coins = 200;
		home(false);
		openShop();
		tapItem(SUPER_GOALS_X3);
		Host.click(R.id.button_yes);
		// The app still asks the server, which refuses; after 300 ms nothing has changed on either
		// side.
		Host.runUntil("the server's answer", 5000, () -> server.calls(HTTPValues.SERVICE_BUY_SUPER_GOALS) == 1);
		Host.run(300);
		assertEquals(200, server.user(user.id).coins);
		assertEquals(1, server.user(user.id).superGoals);
		assertEquals("200", Host.text(R.id.text_coins_indicator));
	}

	@Test
	public void friendsAreAskedForCoins() throws Exception {
		home(false);
		openShop();
		openRequestsDrawer();
		assertFalse(Host.shown(R.id.button_register_fb_buy_coins));
		Host.click(R.id.button_ask_coins);
		// The toast is checked before the wait for the server call.
		assertEquals("Coin request sent to 3 friends", toast());
		Host.runUntil("the requests", 5000, () -> server.calls(HTTPValues.SERVICE_ASK_COINS) == 1);
		// Each of the three friends holds exactly one request, and its value is this user's id.
		for (String friend : new String[] {"u1", "u2", "u3"})
			assertEquals(Arrays.asList(user.id), Arrays.asList(server.user(friend).coinRequests.values().toArray()));
	}

	@Test
	public void friendsRequestsAreAcceptedOrDenied() throws Exception {
		// Maps request id to the asking user's id; the first row in the list must belong to u1's
		// request.
		user.coinRequests.put("r1", "u1");
		user.coinRequests.put("r2", "u2");
		home(false);
		openShop();
		openRequestsDrawer();
		ListView list = (ListView) Host.view(R.id.listview_coin_requests);
		Host.runUntil("the requests", 5000, () -> list.getChildCount() == 2);
		assertEquals("Carla Ruiz asks you for coins", ((TextView) list.getChildAt(0).findViewById(R.id.text_coin_name)).getText().toString());

		// Accepting moves 100 coins: this user goes 1000 - 100 = 900, u1 goes 8200 + 100 = 8300,
		// and the list reloads to one row.
		list.getChildAt(0).findViewById(R.id.imgbt_accept).performClick();
		Host.runUntil("the list reloaded", 5000, () -> list.getChildCount() == 1);
		assertEquals("Coin request accepted", toast());
		assertEquals(900, server.user(user.id).coins);
		assertEquals(8200 + 100, server.user("u1").coins);

		// Denying must leave u2 at 5100 and empty this user's requests.
		list.getChildAt(0).findViewById(R.id.imgbt_dismiss).performClick();
		Host.runUntil("the list reloaded", 5000, () -> list.getChildCount() == 0);
		assertEquals("Coin request denied", toast());
		assertEquals(5100, server.user("u2").coins);
		assertTrue(server.user(user.id).coinRequests.isEmpty());
	}
}
