/*
 * Drives the match screens from a player's card on Home: the running match with its scores, bet
 * tokens and double bet, the last match with its results drawer, and the bet-win celebration shown
 * on return. Each test first seeds the user the server holds (coins, saved bets keyed by match and
 * player, running double bets). It then opens Home through home, taps a card button and polls
 * views with Host.runUntil before checking texts, drawn pictures and server call counts. swipe and
 * pageOnScreen serve both the card taps and the results drawer, because a ViewPager also keeps
 * neighbour pages as children.
 */
package com.miviza.wofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.activity.GameInCourseActivity;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.LastGameActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.server.StandInUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MatchTest extends AppTest {

	/**
	 * Set by home; the tests edit its coins, bets and fiveMinuteBets to set up what the server
	 * holds, and read them back afterwards.
	 */
	private StandInUser user;

	/** The signed-in user with this one player on Home, its help already seen. */
	private void home(String player) throws Exception {
		user = ownerOf(player);
		// Stored before the launch, so Home opens with its help already marked as seen and nothing
		// covers the pager.
		prefs().edit().putBoolean(GeneralEnums.HELP_MAIN_DISPLAYED.toString(), true).commit();
		Host.launch(HomeActivity.class, null);
		Host.runUntil("the players", 5000, () -> Host.shown(R.id.pager_my_players));
	}

	/** The user taps the button on the player's card. */
	private static void tapOnCard(int button) {
		// Page 0 is the card of the only player that home set up. performClick returns false when
		// the view has no click listener, and that turns into a clear test failure.
		if (!swipe(R.id.pager_my_players, 0).findViewById(button).performClick())
			throw new AssertionError("the button does not answer");
	}

	/** The user swipes the pager to this page, which is returned once it is on screen. */
	private static View swipe(int pagerId, int page) {
		ViewPager pager = (ViewPager) Host.view(pagerId);
		pager.setCurrentItem(page, false);
		// The page may not sit at its place at once, so runUntil polls pageOnScreen for up to 3000
		// ms and fails with the page number if it never does.
		Host.runUntil("page " + page, 3000, () -> pageOnScreen(pager) != null);
		// Looked up again because the wait condition only yields a boolean.
		return pageOnScreen(pager);
	}

	private static View pageOnScreen(ViewPager pager) {
		// The child index says nothing about which page shows, since neighbours are children too.
		// The page on screen is the child whose left edge equals both currentItem times the pager
		// width and the scroll offset. Example: a 480-pixel pager on page 1 wants a child at left
		// 480 with scrollX 480.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth() && page.getLeft() == pager.getScrollX())
				return page;
		}
		// null while no child matches, which keeps swipe's wait polling.
		return null;
	}

	/** Player 5's match in course, from his card on Home. */
	private GameInCourseActivity runningMatch() throws Exception {
		tapOnCard(R.id.img_button_bet);
		GameInCourseActivity screen = Host.runUntilScreen(GameInCourseActivity.class, 5000);
		// The loading layout hides once the status has come back, so the checks after this see the
		// server's scores.
		Host.runUntil("the match status", 3000, () -> !Host.shown(R.id.layout_loading_game_in_course));
		return screen;
	}

	/** A bet as the bet screen saves it: each group of four is zone, ability, quantity, super goal. */
	private static JSONObject bet(Object... entries) throws JSONException {
		JSONObject bet = new JSONObject();
		// Entries must come in groups of four; a short last group reads past the array and throws
		// ArrayIndexOutOfBoundsException. A repeated zone replaces the earlier one, because put
		// overwrites the key. Example: bet(3, 1, 10, false) gives key "3" holding a one-element
		// array with ability 1, quantity 10 and super goal false.
		for (int i = 0; i < entries.length; i += 4)
			bet.put(String.valueOf(entries[i]), new JSONArray().put(new JSONObject()
					.put(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString(), entries[i + 1])
					.put(HTTPValues.VAR_OUT_JSON_BET_QTY.getString(), entries[i + 2])
					.put(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL.getString(), entries[i + 3])));
		return bet;
	}

	/** The picture drawn in the token place, or 0 when the place is empty. */
	private static int drawn(Activity screen, int token) {
		ImageView view = screen.findViewById(token);
		// isShown also checks the ancestors, so a place hidden by its parent counts as empty.
		// Otherwise the shadow reports the drawable resource the picture was made from, which lets
		// the test compare resource ids instead of bitmaps.
		return view.isShown() ? shadowOf(view.getDrawable()).getCreatedFromResId() : 0;
	}

	@Test
	public void aRunningMatchShowsScoresGoalsAndBetsAndRedrawsOnEveryResume() throws Exception {
		home("5");
		// Key is match/player: two bets on match 203 for player 5, 10 tokens on zone 3 with
		// ability 1, and 5 super-goal tokens on zone 7 with ability 21.
		user.bets.put("203/5", bet(3, 1, 10, false, 7, 21, 5, true));
		GameInCourseActivity screen = runningMatch();
		assertEquals("2", Host.text(R.id.text_score_team_1));
		assertEquals("1", Host.text(R.id.text_score_team_2));
		assertEquals("1000", Host.text(R.id.text_tokens_avaliable));
		// The zone number ends the token place's id, so zone 3 shows in head_3 and zone 7 in
		// left_7.
		assertEquals(R.drawable.apostar_wofa_29, drawn(screen, R.id.img_token_in_game_head_3));
		assertEquals(R.drawable.apostar_wofa_46, drawn(screen, R.id.img_token_in_game_left_7));

		// Two goals land while the screen stays open, and the screen is not expected to change
		// until it asks for the status again.
		server.goal("203", "5", 7, 21);
		server.goal("203", "5", 1, 1);
		// Counted before leaving, so the resume can be shown to ask for the status exactly once
		// more.
		int calls = server.calls(HTTPValues.SERVICE_GET_GAME_STATUS);
		Host.leaveAndReturn();
		Host.runUntil("the new status", 3000, () -> "4".equals(Host.text(R.id.text_score_team_1)));
		assertEquals(calls + 1, server.calls(HTTPValues.SERVICE_GET_GAME_STATUS));
		// head_1 held no bet, yet after the resume it draws a picture, and left_7 has a new one.
		assertEquals(R.drawable.apostar_wofa_52, drawn(screen, R.id.img_token_in_game_left_7));
		assertEquals(R.drawable.apostar_wofa_53, drawn(screen, R.id.img_token_in_game_head_1));

		// The back arrow must bring Home back within 2000 ms.
		Host.click(R.id.img_back_game_course);
		Host.runUntilScreen(HomeActivity.class, 2000);
	}

	@Test
	public void theDoubleBetTakesFiftyTokensAndRunsItsCountdown() throws Exception {
		home("5");
		runningMatch();
		Host.click(R.id.confirm_bet_game_in_course);
		Host.runUntil("the double bet question", 2000, () -> Host.shown(R.id.button_yes_double));
		Host.click(R.id.button_yes_double);
		// The countdown starts from five minutes, so within 3 s its text begins with 4:5.
		Host.runUntil("the countdown", 3000, () -> Host.shown(R.id.text_countdown_clock)
				&& Host.text(R.id.text_countdown_clock).startsWith("4:5"));
		// The double bet takes 50 of the starting 1000 tokens, both on screen and in the server's
		// user.
		assertEquals("950", Host.text(R.id.text_tokens_avaliable));
		assertEquals(950, user.coins);
		// The end time is stored in milliseconds; more than 290000 ms ahead means close to five
		// minutes from now.
		assertTrue(user.fiveMinuteBets.get("203/5") > System.currentTimeMillis() + 290000);
	}

	@Test
	public void aDoubleBetTheServerRefusesLeavesTheTokensAndShowsNoCountdown() throws Exception {
		home("5");
		runningMatch();
		// The coins drop after the screen has read 1000, so the app still offers the bet and only
		// the server's answer can refuse it.
		user.coins = 40; // spent on another device since the match opened
		Host.click(R.id.confirm_bet_game_in_course);
		Host.runUntil("the double bet question", 2000, () -> Host.shown(R.id.button_yes_double));
		Host.click(R.id.button_yes_double);
		Host.runUntil("the refusal", 3000, () -> server.calls(HTTPValues.SERVICE_SET_FIVE_MINUTES_BET) == 1);
		// The extra two seconds give the answer time to come back and change the screen, if it
		// were going to.
		Host.run(2000);
		assertEquals("1000", Host.text(R.id.text_tokens_avaliable));
		assertFalse(Host.shown(R.id.text_countdown_clock));
		assertTrue(Host.shown(R.id.layout_bottom_detail_game_course));
		assertTrue(Host.shown(R.id.confirm_bet_game_in_course));
		assertTrue(user.fiveMinuteBets.isEmpty());
	}

	@Test
	public void aRunningDoubleBetGoesOnCountingWhenTheMatchIsOpenedAgainAndGivesTheBetBackWhenItEnds() throws Exception {
		home("5");
		// A double bet already running with six seconds left, as if placed before this visit.
		user.fiveMinuteBets.put("203/5", System.currentTimeMillis() + 6000);
		runningMatch();
		Host.runUntil("the countdown", 2000, () -> Host.shown(R.id.text_countdown_clock)
				&& Host.text(R.id.text_countdown_clock).startsWith("0:0"));
		assertFalse(Host.shown(R.id.layout_bottom_detail_game_course));
		// The confirm button comes back when the bet ends, and the clock is left at 0:00.
		Host.runUntil("the end of the bet", 7000, () -> Host.shown(R.id.confirm_bet_game_in_course));
		assertEquals("0:00", Host.text(R.id.text_countdown_clock));
	}

	@Test
	public void withFewerThanFiftyTokensTheDoubleBetDoesNotOpen() throws Exception {
		home("5");
		// One below the 50 the double bet costs.
		user.coins = 49;
		runningMatch();
		assertEquals("49", Host.text(R.id.text_tokens_avaliable));
		Host.click(R.id.confirm_bet_game_in_course);
		Host.run(500);
		assertFalse(Host.shown(R.id.button_yes_double));
		// No request is sent: the app blocks the bet on the tokens it shows.
		assertEquals(0, server.calls(HTTPValues.SERVICE_SET_FIVE_MINUTES_BET));
	}

	/** The last match of the player, from his card on Home. */
	private LastGameActivity lastMatch() {
		tapOnCard(R.id.img_button_last_game);
		return Host.runUntilScreen(LastGameActivity.class, 5000);
	}

	/** The user opens the results drawer and swipes to this page of it. */
	private static View resultsPage(int page) {
		SlidingDrawer drawer = (SlidingDrawer) Host.view(R.id.sliding_results);
		if (!drawer.isOpened()) {
			// A click on the handle toggles the drawer, so it is clicked only while closed. Later
			// calls find it open and only swipe.
			Host.click(R.id.layout_drawer_results_handle);
			Host.runUntil("the open drawer", 2000, drawer::isOpened);
		}
		// Page 0 is the summary and each later page is one winning bet.
		return swipe(R.id.pager_goals, page);
	}

	private static String text(View page, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// page lacks it.
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void theLastMatchShowsTheFieldTheTotalWonAndOnePageOfResultsPerWinningBet() throws Exception {
		home("1");
		// Player 1's bets on match 204: 10 super-goal tokens on zone 6 and 5 tokens on zone 2.
		user.bets.put("204/1", bet(6, 1, 10, true, 2, 11, 5, false));
		LastGameActivity screen = lastMatch();
		Host.runUntil("the bets on the field", 2000, () -> Host.shown(R.id.img_token_last_game_head_6));
		// HELP_LAST_MATCH_DISPLAYED is not set here, so the tutorial pager shows; the lost-match
		// test sets it and expects none.
		assertTrue(Host.shown(R.id.pager_tutorial));
		assertEquals("2", Host.text(R.id.text_score_team_1));
		assertEquals("1", Host.text(R.id.text_score_team_2));
		// The handle shows the sum of the pages' Earned lines, 70 + 60 = 130, with a leading
		// space.
		assertEquals(" 130", Host.text(R.id.text_handle_results_money));
		assertEquals(R.drawable.apostar_wofa_50, drawn(screen, R.id.img_token_last_game_head_6));
		assertEquals(R.drawable.apostar_wofa_39, drawn(screen, R.id.img_token_last_game_right_2));

		View summary = resultsPage(0);
		// Summary: 20 for the goal by Tomas Ibarra and a 50 team bonus make Earned: 70.
		assertEquals("+ 50", text(summary, R.id.multiplicator_2));
		assertEquals("Goal by Tomas\nIbarra", text(summary, R.id.text_cause_win_1));
		assertEquals("+ 20", text(summary, R.id.multiplicator_1));
		assertEquals("Earned: 70", text(summary, R.id.text_total_goal_earn));
		View goal = resultsPage(1);
		// The goal page lists its lines for the bet of 10: x2 for zone 6, then x3, a hidden third
		// line and +10, ending in Earned: 60.
		assertEquals("x2", text(goal, R.id.multiplicator_1));
		assertEquals("Zone 6", text(goal, R.id.text_cause_win_1));
		assertEquals("x3", text(goal, R.id.multiplicator_2));
		assertFalse(goal.findViewById(R.id.subitem_3).isShown());
		assertEquals("+10", text(goal, R.id.multiplicator_4));
		assertEquals("1. goal, bet: 10", text(goal, R.id.text_total_goal_desc));
		assertEquals("Earned: 60", text(goal, R.id.text_total_goal_earn));
		// Two pages: the summary and the single winning bet.
		assertEquals(2, ((ViewPager) Host.view(R.id.pager_goals)).getAdapter().getCount());
	}

	@Test
	public void aLostMatchShowsNoTeamBonusAndTheDoubleBetCountsOnItsGoals() throws Exception {
		home("9");
		user.bets.put("204/9", bet(2, 21, 5, false));
		// An end time of 0 marks a double bet that has already ended; its x2 still shows on the
		// goal page.
		user.fiveMinuteBets.put("204/9", 0L);
		prefs().edit().putBoolean(GeneralEnums.HELP_LAST_MATCH_DISPLAYED.toString(), true).commit();
		lastMatch();
		assertFalse(Host.shown(R.id.pager_tutorial));
		// Without the team bonus, the total is 20 from the summary plus 20 from the goal, 40.
		assertEquals(" 40", Host.text(R.id.text_handle_results_money));
		View summary = resultsPage(0);
		// subitem_2 holds the team bonus line, hidden for a lost match.
		assertFalse(summary.findViewById(R.id.subitem_2).isShown());
		assertEquals("Earned: 20", text(summary, R.id.text_total_goal_earn));
		View goal = resultsPage(1);
		assertFalse(goal.findViewById(R.id.subitem_2).isShown());
		assertEquals("x2", text(goal, R.id.multiplicator_3));
		assertEquals("Earned: 20", text(goal, R.id.text_total_goal_earn));
	}

	@Test
	public void aBetWinShowsItsCelebrationWhenTheUserComesBack() throws Exception {
		home("5");
		// A bet-win push, as the push service leaves it while the app is away.
		((ApplicationWOFA) RuntimeEnvironment.getApplication()).getGoalNotificationQueue().add(new JSONObject()
				.put(HTTPValues.VAR_IN_JSON_NOTIF_TYPE.getString(), HTTPValues.VAL_IN_JSON_TYPE_NOTIF_BET_WIN.getString())
				.put(HTTPValues.VAR_IN_JSON_NOTIF_QUANTITY.getString(), "10")
				.put(HTTPValues.VAR_IN_JSON_NOTIF_TOTAL.getString(), "60"));
		// The flag asks for a celebration and the queued push supplies its numbers; both are set
		// before the resume, which is when they are read.
		prefs().edit().putBoolean(GeneralEnums.SHOW_GOAL_CELEBRATION.toString(), true).commit();
		Host.leaveAndReturn();
		Host.runUntil("the celebration", 2000, () -> Host.shown(R.id.button_close_goal_dialog));
		assertEquals("Your bet: 10", Host.text(R.id.text_dialog_bet_hit_bet));
		assertEquals("You earn: 60", Host.text(R.id.text_dialog_bet_hit_earn));
		Host.click(R.id.button_close_goal_dialog);
		Host.run(300);
		assertFalse(Host.shown(R.id.button_close_goal_dialog));
		// Closing clears the flag, so a later resume shows nothing. The default of true makes a
		// missing key fail the check.
		assertFalse(prefs().getBoolean(GeneralEnums.SHOW_GOAL_CELEBRATION.toString(), true));
	}

	@Test
	public void aCelebrationWithNothingQueuedShowsNothing() throws Exception {
		home("5");
		prefs().edit().putBoolean(GeneralEnums.SHOW_GOAL_CELEBRATION.toString(), true).commit();
		Host.leaveAndReturn();
		// With the flag set but nothing queued, half a second passes and no dialog appears.
		Host.run(500);
		assertFalse(Host.shown(R.id.button_close_goal_dialog));
	}
}
