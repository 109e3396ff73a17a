/*
 * Drives the home screen through Host, whose steps pass real time and run the main looper, and
 * checks the cards, the sections, the screens it opens and what it asks of the inherited server.
 * Each test seeds the server's user and prefs() before openHome, which launches HomeActivity and
 * waits for a loaded card. openHome then keeps the activity and the cards' pager in fields for the
 * helpers. Waits go through Host.runUntil, so a condition that never holds fails the test after
 * its timeout instead of hanging.
 */
package com.miviza.wofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wofa.activity.BetActivity;
import com.miviza.wofa.activity.GameInCourseActivity;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.LastGameActivity;
import com.miviza.wofa.activity.MyStatusActivity;
import com.miviza.wofa.activity.NotificationsActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.BuyCoinsFragment;
import com.miviza.wofa.fragment.BuyPlayersFragment;
import com.miviza.wofa.fragment.HomeFragmentMyPlayers;
import com.miviza.wofa.fragment.NewsFragment;
import com.miviza.wofa.fragment.SellPlayersFragment;
import com.miviza.wofa.fragment.SocialNetworksFragment;
import com.miviza.wofa.server.StandInServer;
import com.miviza.wofa.server.StandInUser;
import com.miviza.wofa.utils.bottomleftmenu.BottomLeftMenuContainer;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Date;

public class HomeTest extends AppTest {

	/**
	 * Set by owner(); openHome reuses it, so a test that changes the user's notifications, bets or
	 * experience calls owner() first and home then sees those changes.
	 */
	private StandInUser user;
	private HomeActivity home;
	private ViewPager pager;

	/**
	 * Home as the splash opens it for a user owning players 1, 5 and 9. Unless it is the first
	 * visit, the main help was seen and the free-coins video was offered today.
	 */
	private void openHome(boolean firstVisit) throws Exception {
		// A user is made only when none exists yet, so changes made earlier through owner() are
		// kept.
		if (user == null)
			owner();
		// commit() writes at once, so the flags are in place before the activity reads them at
		// launch; the date holds only day and month of the current date.
		if (!firstVisit)
			prefs().edit().putBoolean(GeneralEnums.HELP_MAIN_DISPLAYED.toString(), true)
					.putString(GeneralEnums.LAST_AD_VIDEO_DATE.toString(), new SimpleDateFormat("dd:MM").format(new Date()))
					.commit();
		// With a null intent Host builds one that names HomeActivity, as a launcher would.
		home = Host.launch(HomeActivity.class, null);
		// findViewById on the activity returns the first matching card view; its drawable being
		// set shows that a player picture has arrived.
		Host.runUntil("the player cards", 5000, () -> Host.shown(R.id.pager_my_players)
				&& ((ImageView) home.findViewById(R.id.img_my_player)).getDrawable() != null);
		// Kept for card() and swipe(), which both measure positions against its width.
		pager = (ViewPager) Host.view(R.id.pager_my_players);
	}

	private StandInUser owner() throws Exception {
		return user = ownerOf("1", "5", "9");
	}

	/** The card at this position. */
	private View card(int position) {
		// The pager lays pages side by side, so page n starts at n times the width: with a width
		// of 480 the third card has left 960. Child order does not follow position, and a page the
		// pager no longer holds as a child is not found.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth())
				return pager.getChildAt(i);
		throw new AssertionError("No card " + position);
	}

	/** A finger drags the cards from right to left, and the pager settles on the next card. */
	private static void swipe(ViewPager pager) {
		// Every event of the gesture carries the same down time, which marks them as one gesture.
		long down = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		// The finger starts 10 px inside the right edge; eight moves of a tenth of the width each
		// carry it eight tenths across, from 490 to 90 for a width of 500.
		int x = pager.getWidth() - 10;
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < 8; i++) {
			// A step between moves lets about 20 ms of real time pass, so the move events carry
			// rising times.
			Host.step();
			x -= pager.getWidth() / 10;
			pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// The frames a device draws move the scroll on.
		Host.runUntil("the cards to settle", 2000, () -> {
			// Host pauses frames, so the scroller is advanced by hand; the pager has settled when
			// scrollX equals the current item times the width, e.g. 480 for item 1 at width 480.
			pager.computeScroll();
			return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
		});
	}

	/** Opens the menu and taps its item: 0 my players, 1 transfers, 2 news, 3 social networks. */
	private void openMenuItem(int item) {
		BottomLeftMenuContainer menu = (BottomLeftMenuContainer) home.findViewById(R.id.bottom_left_menu_container);
		Host.click(R.id.left_menu_button);
		Host.runUntil("the menu", 6000, () -> menu.getBottomLeftMenu().isShown());
		// performClick returns false when no listener takes the tap, so a menu child without one
		// fails here.
		assertTrue(menu.getBottomLeftMenu().getChildAt(item).performClick());
	}

	/** Taps the view once it shows. */
	private static void tap(int id) {
		// Waits up to 6 s for the view, since sections and dialogs appear after animations or
		// answers from the server.
		Host.runUntil("view " + id, 6000, () -> Host.shown(id));
		Host.click(id);
	}

	private Fragment section() {
		// The section is whatever fragment currently fills the home content frame.
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_content_activity_home);
	}

	private void runUntilSection(Class<? extends Fragment> section) {
		// Both checks are needed: a fragment of the right class that is added but not yet visible
		// keeps the wait going.
		Host.runUntil(section.getSimpleName(), 6000, () -> section.isInstance(section()) && section().isVisible());
	}

	private static String picture(View card, int id) {
		// The image view's tag holds the picture's URL; only the part after the last '/' is kept,
		// so ".../club_5.png" gives "club_5.png". A view without a tag throws
		// NullPointerException.
		String url = (String) card.findViewById(id).getTag();
		return url.substring(url.lastIndexOf('/') + 1);
	}

	@Test
	public void homeShowsACardPerPlayerTheTopBarAndTheHelp() throws Exception {
		// A single notification flagged as new, which the badge later shows as "1".
		owner().notifications.add(new JSONObject().put(HTTPValues.VAR_IN_JSON_NOTIF_IS_NEW.getString(), true));
		openHome(true);
		assertEquals("three players and the add-player card", 4, pager.getAdapter().getCount());
		View first = card(0);
		assertEquals("Tomas Ibarra", ((TextView) first.findViewById(R.id.text_title_my_player_item)).getText().toString());
		// Last match 204: club 1 scored twice, club 3 once; next match 201 not started.
		assertEquals("2", ((TextView) first.findViewById(R.id.text_result_last_game_team_1)).getText().toString());
		assertEquals("1", ((TextView) first.findViewById(R.id.text_result_last_game_team_2)).getText().toString());
		assertEquals("0", ((TextView) first.findViewById(R.id.text_result_next_game_team_1)).getText().toString());
		assertTrue(first.findViewById(R.id.img_my_player).isShown());
		assertTrue(first.findViewById(R.id.img_button_bet).isShown());
		assertTrue(first.findViewById(R.id.img_button_last_game).isShown());
		assertNotNull(((ImageView) first.findViewById(R.id.img_categ_my_player)).getDrawable());
		// Period.between counts whole years, so the expected age follows the test's own date and
		// rises on the birthday itself.
		assertEquals(String.valueOf(Period.between(LocalDate.of(1998, 4, 12), LocalDate.now()).getYears()),
				((TextView) first.findViewById(R.id.text_age)).getText().toString());
		// Player 1 has the head skill only.
		assertEquals(View.VISIBLE, first.findViewById(R.id.img_my_player_skill_2).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.img_my_player_skill_1).getVisibility());
		// The second tab holds the club and country pictures, which are hidden until it is chosen.
		first.findViewById(R.id.layout_tab_2).performClick();
		assertTrue(first.findViewById(R.id.img_team_my_player).isShown());
		assertTrue(first.findViewById(R.id.img_my_player_country).isShown());
		// Each card shows its own player's club and country, not those of the current card.
		assertEquals("club_1.png", picture(first, R.id.img_team_my_player));
		assertEquals("club_5.png", picture(card(1), R.id.img_team_my_player));
		assertEquals("country_2.png", picture(card(1), R.id.img_my_player_country));

		assertEquals("1,000", Host.text(R.id.text_coins_indicator));
		assertEquals("0", Host.text(R.id.text_progress));
		assertEquals("1", Host.text(R.id.text_notif_number));
		// With a first visit the help flag is unset, so the main help covers the cards.
		assertTrue("the main help", Host.shown(R.id.pager_tutorial));
	}

	@Test
	public void swipingChangesThePlayerTabsSwitchPanesAndTheLastCardAddsAPlayer() throws Exception {
		openHome(false);
		// Taken from the first card before any swipe, so it can be watched after that card has
		// left the pager.
		View light = card(0).findViewById(R.id.img_button_bet_light);
		swipe(pager);
		View second = card(1);
		assertEquals("Bruno Lagos", ((TextView) second.findViewById(R.id.text_title_my_player_item)).getText().toString());
		second.findViewById(R.id.layout_tab_2).performClick();
		assertTrue(second.findViewById(R.id.layout_info_1_about).isShown());
		assertFalse(second.findViewById(R.id.layout_info_1_match).isShown());
		second.findViewById(R.id.layout_tab_1).performClick();
		assertTrue(second.findViewById(R.id.layout_info_1_match).isShown());
		assertFalse(second.findViewById(R.id.layout_info_2_about).isShown());

		// On the third card the first one falls outside the pages the pager keeps.
		swipe(pager);
		// Once the scroll ends the first card is removed, and its bet light stops pulsing when the
		// pulse under way ends.
		Host.runUntil("the first card to go", 2000, () -> {
			pager.computeScroll();
			return !light.isAttachedToWindow();
		});
		// After the pulse under way has ended, two alpha readings a second apart must match: a
		// still running pulse would change the value between them.
		Host.run(4500);
		float alpha = light.getAlpha();
		Host.run(1000);
		assertEquals(alpha, light.getAlpha(), 0f);
		// The fourth position, after the three players, is the add-player card.
		swipe(pager);
		card(3).findViewById(R.id.img_button_add_new_player).performClick();
		runUntilSection(BuyPlayersFragment.class);
	}

	@Test
	public void theBetButtonOpensTheBetScreenOfTheNextMatch() throws Exception {
		openHome(false);
		Host.click(R.id.img_button_bet);
		BetActivity bet = Host.runUntilScreen(BetActivity.class, 6000);
		// The bet screen gets the match as JSON text in an extra; its game id picks the next match
		// of the card's player.
		JSONObject match = new JSONObject(bet.getIntent().getStringExtra(GeneralEnums.EXTRA_JSON_PLAYER_MATCH_INFO.toString()));
		assertEquals("201", match.getString(HTTPValues.VAR_IN_JSON_GAME_ID.getString()));
		// Opening the bet screen takes exactly one game-status request.
		assertEquals(1, server.calls(HTTPValues.SERVICE_GET_GAME_STATUS));
	}

	@Test
	public void theBetScreenOpensEmptyWhenTheServerHasNoGoalBetsForTheMatchYet() throws Exception {
		// The answer for player 1's next match, 201, then carries no goal bets object.
		owner().bets.put("201/1", null);
		openHome(false);
		Host.click(R.id.img_button_bet);
		BetActivity bet = Host.runUntilScreen(BetActivity.class, 6000);
		// The missing goal bets reach the bet screen as an empty JSON object rather than null.
		assertEquals("{}", bet.getIntent().getStringExtra(GeneralEnums.EXTRA_JSON_BET.toString()));
	}

	@Test
	public void eachMatchOpensTheScreenOfItsStatus() throws Exception {
		openHome(false);
		Host.click(R.id.img_button_last_game);
		// finish() lets Host pop the screen on its next step and resume home, which the following
		// wait checks.
		Host.runUntilScreen(LastGameActivity.class, 6000).finish();
		Host.runUntilScreen(HomeActivity.class, 6000);
		swipe(pager);
		// Player 5's next match is under way, so its bet button opens the live screen instead of
		// the bet screen.
		card(1).findViewById(R.id.img_button_bet).performClick();
		Host.runUntilScreen(GameInCourseActivity.class, 6000).finish();
		Host.runUntilScreen(HomeActivity.class, 6000);
		// Player 9's next match, 202, takes no more bets.
		swipe(pager);
		card(2).findViewById(R.id.img_button_bet).performClick();
		Host.runUntil("the not-allowed dialog", 6000, () -> Host.shown(R.id.text_title_cancel_bet));
		assertEquals(home.getString(R.string.text_game_not_started_nor_allowed_title), Host.text(R.id.text_title_cancel_bet));
		Host.click(R.id.button_cancel_return_bet);
		// The dialog closes and no screen was started: home stays on top.
		assertFalse(Host.shown(R.id.text_title_cancel_bet));
		assertEquals(home, Host.current());
	}

	@Test
	public void theMenuOpensAndClosesAndItsItemsOpenTheirSections() throws Exception {
		openHome(false);
		BottomLeftMenuContainer menu = (BottomLeftMenuContainer) home.findViewById(R.id.bottom_left_menu_container);
		Host.click(R.id.left_menu_button);
		Host.runUntil("the menu", 6000, () -> menu.getBottomLeftMenu().isShown());
		Host.click(R.id.left_menu_button);
		Host.runUntil("the menu to close", 6000, () -> !menu.isShown());

		// Indexed by menu item, as openMenuItem numbers them, so each item's expected section is
		// found by its own number.
		Class<?>[] sections = {HomeFragmentMyPlayers.class, BuyPlayersFragment.class, NewsFragment.class,
				SocialNetworksFragment.class};
		// Social networks comes last: leaving it before its pager has added its pages (some 0.3 s,
		// faster than a user opens the menu and taps) would add them to a container that is gone.
		for (int item : new int[] {1, 2, 0, 3}) {
			openMenuItem(item);
			runUntilSection((Class<? extends Fragment>) sections[item]);
		}
	}

	@Test
	public void theTopBarAndTheTransferBarOpenTheirSections() throws Exception {
		// 10 to 39 points of experience are level 1, as on the status screen.
		owner().experience = 39;
		openHome(false);
		// 39 points are still level 1, the top of that range.
		assertEquals("1", Host.text(R.id.text_progress));
		Host.click(R.id.layout_status);
		Host.runUntilScreen(MyStatusActivity.class, 6000).finish();
		Host.runUntilScreen(HomeActivity.class, 6000);
		// Coming back from the status screen must not reset the level shown.
		assertEquals("the level on coming back", "1", Host.text(R.id.text_progress));
		Host.click(R.id.layout_container_notif);
		Host.runUntilScreen(NotificationsActivity.class, 6000).finish();
		Host.runUntilScreen(HomeActivity.class, 6000);

		Host.click(R.id.layout_coins);
		runUntilSection(BuyCoinsFragment.class);
		// The transfer bar's buttons switch between the transfer sections from within one another.
		tap(R.id.img_button_sell_my_players);
		runUntilSection(SellPlayersFragment.class);
		tap(R.id.img_button_all_players);
		runUntilSection(BuyPlayersFragment.class);
		tap(R.id.img_button_buy_coins);
		runUntilSection(BuyCoinsFragment.class);
	}

	@Test
	public void backGoesToMyPlayersAndThereAsksBeforeLeaving() throws Exception {
		openHome(false);
		Host.click(R.id.layout_coins);
		runUntilSection(BuyCoinsFragment.class);
		home.onBackPressed();
		// Back from any section returns to the players section instead of leaving.
		runUntilSection(HomeFragmentMyPlayers.class);

		home.onBackPressed();
		// The exit confirmation reuses the dialog layout of the bet messages, hence the shared
		// title id.
		Host.runUntil("the exit confirmation", 1000, () -> Host.shown(R.id.text_title_cancel_bet));
		assertEquals(home.getString(R.string.text_title_confirm_exit), Host.text(R.id.text_title_cancel_bet));
		Host.click(R.id.button_yes);
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeRegistersTheDeviceForPushOnce() throws Exception {
		openHome(false);
		// The server records the device id once home registers it.
		Host.runUntil("the push device id on the server", 6000, () -> !user.pushDeviceId.isEmpty());
		// The same id is kept in HomeActivity's own private prefs under PROPERTY_REG_ID.
		assertEquals(user.pushDeviceId, home.getSharedPreferences(HomeActivity.class.getSimpleName(), Context.MODE_PRIVATE)
				.getString(HomeActivity.PROPERTY_REG_ID, ""));

		home.finish();
		// A second launch finds the stored id, so after a second of running the server still
		// counts one registration.
		Host.launch(HomeActivity.class, null);
		Host.run(1000);
		assertEquals(1, server.calls(HTTPValues.SERVICE_REGISTER_PUSH_DEVICE));
	}

	@Test
	public void aWatchedVideoAddsFiftyCoins() throws Exception {
		// The help is marked seen but no video date is stored, so openHome(true) opens on the
		// free-coins offer.
		prefs().edit().putBoolean(GeneralEnums.HELP_MAIN_DISPLAYED.toString(), true).commit();
		openHome(true);
		assertEquals(home.getString(R.string.text_title_free_coins), Host.text(R.id.text_title_cancel_bet));
		Host.click(R.id.button_yes);
		// 1,000 coins plus the 50 granted for the video give 1,050.
		assertEquals("1,050", Host.text(R.id.text_coins_indicator));
		assertFalse(Host.shown(R.id.text_title_cancel_bet));
	}

	@Test
	public void theVideoIsOfferedOnceADay() throws Exception {
		prefs().edit().putBoolean(GeneralEnums.HELP_MAIN_DISPLAYED.toString(), true).commit();
		openHome(true);
		// Declining keeps the balance, yet still counts as today's offer.
		Host.click(R.id.button_return_to_home);
		assertEquals("1,000", Host.text(R.id.text_coins_indicator));
		Host.click(R.id.layout_coins);
		runUntilSection(BuyCoinsFragment.class);
		home.onBackPressed();
		runUntilSection(HomeFragmentMyPlayers.class);
		// Coming back to the players section on the same day brings no second offer.
		assertFalse(Host.shown(R.id.text_title_cancel_bet));
	}

	@Test
	public void theInterstitialShowsOnTheReturnFromAMatchAndTheBannerOnNews() throws Exception {
		prefs().edit().putBoolean(GeneralEnums.HELP_LAST_MATCH_DISPLAYED.toString(), true).commit();
		openHome(false);
		assertTrue(interstitialLoaded());
		Host.click(R.id.img_button_last_game);
		// onBackPressed rather than finish() takes the way back a user takes, on which home shows
		// the interstitial.
		Host.runUntilScreen(LastGameActivity.class, 6000).onBackPressed();
		Host.runUntilScreen(HomeActivity.class, 6000);
		// The private flag is cleared once the interstitial has been shown and closed.
		assertFalse("shown and closed", (Boolean) homeField("shouldDisplayInterstitial"));
		assertTrue("the next one is loaded", interstitialLoaded());

		// The news banner is absent until the news section opens.
		assertFalse(Host.shown(R.id.adViewNews));
		openMenuItem(2);
		Host.runUntil("the banner", 2000, () -> Host.shown(R.id.adViewNews));
	}

	/** The stand-in interstitial loads at once, and closes as it shows. */
	private boolean interstitialLoaded() throws Exception {
		return ((InterstitialAd) homeField("mInterstitialAd")).isLoaded();
	}

	private Object homeField(String name) throws Exception {
		// getDeclaredField sees only fields declared in HomeActivity itself; any other name throws
		// NoSuchFieldException.
		Field field = HomeActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(home);
	}

	@Test
	public void theHelpPagesThroughItsPagesAndClosesOnceAllWereSeen() throws Exception {
		openHome(true);
		ViewPager help = (ViewPager) Host.view(R.id.pager_tutorial);
		// The main help has five pages.
		assertEquals(5, help.getAdapter().getCount());
		Host.click(R.id.linear_back_help);
		// Neither the close button nor back closes the help while pages remain unseen.
		home.onBackPressed();
		assertTrue("not all pages seen", Host.shown(R.id.pager_tutorial));
		// Four swipes move from page 0 to page 4, the last.
		for (int i = 1; i < 5; i++)
			swipe(help);
		Host.click(R.id.linear_back_help);
		Host.runUntil("the help to close", 2000, () -> !Host.shown(R.id.pager_tutorial));
	}

	@Test
	public void theTransferCentreFirstShowsTheBuyPlayersHelp() throws Exception {
		openHome(false);
		openMenuItem(1);
		runUntilSection(BuyPlayersFragment.class);
		Host.runUntil("the help", 2000, () -> Host.shown(R.id.pager_tutorial));
		// The transfer centre's help has three pages, unlike the main help's five.
		assertEquals(3, ((ViewPager) Host.view(R.id.pager_tutorial)).getAdapter().getCount());
	}

	@Test
	public void aRefusedMatchKeepsHomeAndRefusedPlayersShowNoCardsUntilARetry() throws Exception {
		openHome(false);
		server.fail(HTTPValues.SERVICE_GET_GAME_STATUS, StandInServer.UNKNOWN_USER);
		Host.click(R.id.img_button_bet);
		// The wait ends once the refused request has been made; a further second gives home time
		// to open a screen if it wrongly would.
		Host.runUntil("the refusal", 3000, () -> server.calls(HTTPValues.SERVICE_GET_GAME_STATUS) == 1);
		Host.run(1000);
		assertEquals(home, Host.current());

		// Coming back to the players section asks for the players again, and that request now
		// fails.
		server.fail(HTTPValues.SERVICE_GET_HOME_PLAYERS, StandInServer.HTTP_ERROR);
		Host.click(R.id.layout_coins);
		runUntilSection(BuyCoinsFragment.class);
		home.onBackPressed();
		runUntilSection(HomeFragmentMyPlayers.class);
		// The cards stay hidden after the failure instead of showing stale ones.
		Host.run(1500);
		assertFalse(Host.shown(R.id.pager_my_players));

		// With code 0 the next request answers normally, so the retry button brings the cards
		// back.
		server.fail(HTTPValues.SERVICE_GET_HOME_PLAYERS, 0);
		tap(R.id.button_yes_unregister_continue);
		Host.runUntil("the player cards", 5000, () -> Host.shown(R.id.pager_my_players));
	}
}
