/*
 * Drives the bet screen through its UI and checks both what it shows and what the server keeps.
 * Each test starts with a guest who owns players 1, 5 and 9, with the help screens and today's
 * video offer marked as seen. Tests that need other server data change user before opening the
 * screen. openBet comes in through Home, tapBet waits for a focused, still screen, and drop
 * replays the events of placing a token.
 */
package com.miviza.wofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miviza.wofa.activity.BetActivity;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.server.StandInUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The bet screen of player 1, whose next match (201) is open to bets, opened from his card on Home.
 */
public class BetTest extends AppTest {

	/** The field lies at (0, 72) of the screen's root, 320 x 121 px, in seven zones of equal width **/
	private static final float FIELD_TOP = 72, ZONE_WIDTH = 320f / 7;

	/**
	 * The server answers from this object, so setting its coins or bets changes what saves and
	 * counters see.
	 */
	private StandInUser user;

	@Before
	public void userWithPlayers() throws Exception {
		user = ownerOf("1", "5", "9");
		// Today's day and month joined by a colon, for example 05:03 on 5 March.
		prefs().edit().putBoolean(GeneralEnums.HELP_MAIN_DISPLAYED.toString(), true)
				.putBoolean(GeneralEnums.HELP_BET_DISPLAYED.toString(), true)
				// Today's free-coins video is seen: Home offers no other.
				.putString(GeneralEnums.LAST_AD_VIDEO_DATE.toString(), new SimpleDateFormat("dd:MM").format(new Date()))
				.commit();
	}

	private static String tokens() {
		return Host.text(R.id.text_tokens_avaliable);
	}

	private static String superGoals() {
		return Host.text(R.id.text_supergoals_avaliable);
	}

	/**
	 * The server keeps a super-goal bet of this quantity on a header in zone 3, its tokens and super
	 * goal taken from the user's.
	 */
	private void savedBet(int quantity) throws Exception {
		// The outer key names match 201 and player 1; inside it, zone 3 maps to an array of bets.
		user.bets.put("201/1", new JSONObject().put("3", new JSONArray().put(new JSONObject()
				.put(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString(), HTTPValues.VAL_OUT_JSON_BET_ABILITY_HEAD.getInteger())
				.put(HTTPValues.VAR_OUT_JSON_BET_QTY.getString(), quantity)
				.put(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL.getString(), true))));
		// A saved bet has already been paid for: savedBet(10) takes the guest's 1000 coins and 1
		// super goal down to 990 and 0.
		user.coins -= quantity;
		user.superGoals--;
	}

	/** The bet the server keeps on player 1 in match 201, zone by zone, or null. */
	private JSONObject keptBet() {
		return user.bets.get("201/1");
	}

	private void openBet() {
		Host.launch(HomeActivity.class, null);
		// Home's card can take up to 5 s to show its bet button.
		Host.runUntil("the bet button", 5000, () -> Host.shown(R.id.img_button_bet));
		tapBet();
	}

	/** The tap on the bet button of player 1's card on Home. */
	private static void tapBet() {
		Host.click(R.id.img_button_bet);
		Host.runUntilScreen(BetActivity.class, 5000);
		// Waiting for focus as well as for the activity puts the bet screen in front before any
		// input reaches it.
		Host.runUntil("the bet screen in focus", 2000, () -> Host.current().hasWindowFocus());
		settle();
	}

	/** Runs until nothing on the screen moves. */
	private static void settle() {
		Host.runUntil("the screen at rest", 3000, () -> still(Host.current().getWindow().getDecorView()));
	}

	private static boolean still(View view) {
		// A view is still when neither it nor any descendant has an animation; the loop stops at
		// the first child that is moving.
		boolean still = view.getAnimation() == null;
		for (int i = 0; still && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			still = still(((ViewGroup) view).getChildAt(i));
		return still;
	}

	private void back() {
		Host.current().onBackPressed();
		Host.step();
	}

	private static void waitForToast(int text) {
		String expected = Host.current().getString(text);
		// Only the latest toast counts, so a test that expects the same text twice resets
		// ShadowToast in between.
		Host.runUntil(expected, 3000, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The user touches the token button and lets it go over a zone of the field (1 to 7; 0: above
	 * it): the touch goes to the button, and the drag that the app starts there comes to the
	 * screen's listeners as the platform sends it.
	 */
	private void drop(int button, int zone) {
		View decor = Host.current().getWindow().getDecorView();
		int[] at = new int[2];
		Host.view(button).getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		// The down, 10 px inside the button's corner, starts the app's drag; the cancel then ends
		// the touch.
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, at[0] + 10, at[1] + 10, 0));
		Host.view(R.id.layout_activity_bet).getLocationInWindow(at);
		// The middle of the zone: zone 2 gives 1.5 × 320/7 ≈ 68.6 px, and zone 0 reuses zone 1's
		// middle at ≈ 22.9 px.
		float x = at[0] + (Math.max(zone, 1) - 0.5f) * ZONE_WIDTH;
		// The drop lands 60 px into the field (132 px down), or for zone 0 at 36 px, halfway down
		// the space above the field.
		float y = at[1] + (zone == 0 ? FIELD_TOP / 2 : FIELD_TOP + 60);
		// All four actions carry the same point and follow the order in which a drag runs.
		for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP,
				DragEvent.ACTION_DRAG_ENDED})
			decor.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build());
		settle();
	}

	@Test
	public void theScreenShowsThePlayerTheCountersAndTheSavedBet() throws Exception {
		savedBet(10);
		openBet();
		assertEquals("Tomas\nIbarra", Host.text(R.id.text_name_player_bet));
		assertEquals("990", tokens());
		assertEquals("0", superGoals());
		View token = Host.view(R.id.img_token_head_3);
		// Zone 3 spans about 91.4 to 137.1 px.
		float middle = token.getX() + token.getWidth() / 2f;
		assertTrue(middle > 2 * ZONE_WIDTH && middle < 3 * ZONE_WIDTH);
	}

	@Test
	public void draggingATokenOntoAZonePlacesABetOfFive() {
		openBet();
		drop(R.id.img_right_bet, 2);
		assertTrue(Host.shown(R.id.img_token_right_2));
		// A drop bets 5, taking the tokens from 1000 to 995, and the button stays for the next
		// drop.
		assertEquals("995", tokens());
		assertEquals("5", Host.text(R.id.text_bet_bottom));
		assertTrue(Host.shown(R.id.img_right_bet));
	}

	@Test
	public void aTokenGoesBackOutsideTheZonesOnATakenSlotOrWithoutTokensToSpare() {
		user.coins = 15;
		openBet();
		// Zone 0 is above the field, so nothing is bet.
		drop(R.id.img_head_bet, 0);
		assertEquals("15", tokens());
		drop(R.id.img_head_bet, 4);
		// The second drop finds zone 4's head slot already taken, so only the first one costs 5:
		// 15 to 10.
		drop(R.id.img_head_bet, 4);
		assertEquals("10", tokens());
		drop(R.id.img_left_bet, 4);
		assertTrue(Host.shown(R.id.img_token_left_4));
		assertEquals("5", tokens());
		// A bet must leave some tokens over.
		drop(R.id.img_right_bet, 4);
		// A bet of 5 with only 5 tokens left would leave 0.
		assertFalse(Host.shown(R.id.img_token_right_4));
		assertEquals("5", tokens());
		assertTrue(Host.shown(R.id.img_right_bet));
	}

	@Test
	public void theBottomBarEditsTheSelectedBetAndTheCountersFollow() {
		openBet();
		drop(R.id.img_head_bet, 5);
		// Each increase adds 5 to the bet and takes 5 tokens: the bet goes from 5 to 15 and the
		// tokens from 1000 to 985.
		Host.click(R.id.img_increase_bet);
		Host.click(R.id.img_increase_bet);
		assertEquals("15", Host.text(R.id.text_bet_bottom));
		assertEquals("985", tokens());
		Host.click(R.id.img_decrease_bet);
		assertEquals("10", Host.text(R.id.text_bet_bottom));
		assertEquals("990", tokens());
		// A toggle on the user's one super goal: turning it on gives 0, and off then on again ends
		// at 0 once more.
		Host.click(R.id.img_super_goal);
		assertEquals("0", superGoals());
		Host.click(R.id.img_super_goal);
		Host.click(R.id.img_super_goal);
		assertEquals("0", superGoals());
		// Delete returns the 10 tokens and the super goal.
		Host.click(R.id.img_delete_goal);
		settle();
		assertFalse(Host.shown(R.id.img_token_head_5));
		assertFalse(Host.shown(R.id.layout_bottom_detail_bet));
		assertEquals("1000", tokens());
		assertEquals("1", superGoals());
	}

	@Test
	public void aSuperGoalAndAnIncreaseNeedWhatTheyTakeAndABetOfFiveGoesOnDecrease() {
		user.coins = 15;
		openBet();
		drop(R.id.img_head_bet, 1);
		// The head bet already holds the only super goal, so this tap for the right bet changes
		// nothing.
		Host.click(R.id.img_super_goal);
		drop(R.id.img_right_bet, 1);
		Host.click(R.id.img_super_goal);
		assertEquals("0", superGoals());
		// The two drops leave 5 tokens; the first increase spends them and reaches 0, and the
		// second is refused, so the bet stays at 10.
		Host.click(R.id.img_increase_bet);
		Host.click(R.id.img_increase_bet);
		assertEquals("10", Host.text(R.id.text_bet_bottom));
		assertEquals("0", tokens());
		// From 10, two decreases go below 5 and remove the right bet, returning all 10 tokens.
		Host.click(R.id.img_decrease_bet);
		Host.click(R.id.img_decrease_bet);
		settle();
		assertFalse(Host.shown(R.id.img_token_right_1));
		assertEquals("10", tokens());
		assertTrue(Host.shown(R.id.img_token_head_1));
	}

	@Test
	public void confirmSavesTheBetAndTheCountersComeFromTheServer() throws Exception {
		openBet();
		drop(R.id.img_head_bet, 1);
		Host.click(R.id.img_increase_bet);
		Host.click(R.id.img_super_goal);
		Host.click(R.id.img_confirm_bet);
		waitForToast(R.string.text_bet_saved);
		JSONObject kept = keptBet().getJSONArray("1").getJSONObject(0);
		assertEquals(10, kept.getInt(HTTPValues.VAR_OUT_JSON_BET_QTY.getString()));
		assertTrue(kept.getBoolean(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL.getString()));
		assertEquals(990, user.coins);
		assertEquals(0, user.superGoals);
		assertEquals("990", tokens());
		assertEquals("0", superGoals());

		// The changed bet replaces the kept one, whose tokens come back first.
		Host.click(R.id.img_token_head_1);
		settle();
		Host.click(R.id.img_increase_bet);
		// This makes waitForToast wait for this save's toast rather than the first one.
		ShadowToast.reset();
		Host.click(R.id.img_confirm_bet);
		waitForToast(R.string.text_bet_saved);
		// The kept 10 return before the new 15 are paid: 990 + 10 − 15 = 985.
		assertEquals(985, user.coins);
		assertEquals("985", tokens());
		assertEquals("0", superGoals());
	}

	@Test
	public void theServerRefusesASaveWithoutTheCoinsOrAfterBettingClosed() throws Exception {
		openBet();
		drop(R.id.img_head_bet, 2);
		// The coins were spent elsewhere in the meantime.
		user.coins = 0;
		Host.click(R.id.img_confirm_bet);
		waitForToast(R.string.text_error_update_bet_ui);
		assertNull(keptBet());

		user.coins = 1000;
		// The coins are back, so the refusal now comes from the closed betting.
		server.closeBetting("201");
		Host.click(R.id.img_confirm_bet);
		waitForToast(R.string.text_error_bet_time_finished);
		ShadowToast.reset();
		// Saving through the leave dialog meets the same refusal and stays on the bet screen.
		back();
		Host.runUntil("the leave dialog", 2000, () -> Host.shown(R.id.button_yes));
		Host.click(R.id.button_yes);
		waitForToast(R.string.text_error_bet_time_finished);
		settle();
		assertTrue(Host.current() instanceof BetActivity);
		assertNull(keptBet());
		assertEquals(1000, user.coins);
	}

	@Test
	public void leavingWithChangesAsksAndSaveAndExitKeepsTheBet() throws Exception {
		openBet();
		drop(R.id.img_left_bet, 7);
		Host.click(R.id.img_back_bet);
		Host.runUntil("the leave dialog", 2000, () -> Host.shown(R.id.button_yes));
		Host.click(R.id.button_yes);
		Host.runUntilScreen(HomeActivity.class, 3000);
		waitForToast(R.string.text_bet_updated);
		// Zone 7 holds the left ability, and 5 coins were taken.
		assertEquals(HTTPValues.VAL_OUT_JSON_BET_ABILITY_LEFT.getInteger().intValue(), keptBet().getJSONArray("7")
				.getJSONObject(0).getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString()));
		assertEquals(995, user.coins);
	}

	@Test
	public void leavingCanStayOrGoWithoutSavingAndWithoutChangesJustCloses() {
		openBet();
		// With nothing changed, back goes straight to Home.
		back();
		Host.runUntilScreen(HomeActivity.class, 2000);

		// Home is still open, so only the tap is repeated.
		tapBet();
		drop(R.id.img_head_bet, 3);
		back();
		Host.runUntil("the leave dialog", 2000, () -> Host.shown(R.id.button_cancel_return_bet));
		Host.click(R.id.button_cancel_return_bet);
		settle();
		assertFalse(Host.shown(R.id.button_cancel_return_bet));
		assertTrue(Host.shown(R.id.img_token_head_3));

		back();
		Host.runUntil("the leave dialog", 2000, () -> Host.shown(R.id.button_return_to_home));
		Host.click(R.id.button_return_to_home);
		Host.runUntilScreen(HomeActivity.class, 2000);
		assertNull(keptBet());
		// Neither save service was called.
		assertEquals(0, server.calls(HTTPValues.SERVICE_SEND_BET) + server.calls(HTTPValues.SERVICE_EXIT_AND_SEND_BET));
	}

	@Test
	public void saveAndExitWithAnEmptyFieldRemovesTheBet() throws Exception {
		// The server starts this test at 985 coins and no super goal.
		savedBet(15);
		openBet();
		Host.click(R.id.img_token_head_3);
		settle();
		Host.click(R.id.img_delete_goal);
		assertEquals("1000", tokens());
		assertEquals("1", superGoals());
		back();
		Host.runUntil("the leave dialog", 2000, () -> Host.shown(R.id.button_yes));
		Host.click(R.id.button_yes);
		Host.runUntilScreen(HomeActivity.class, 3000);
		// The empty field removes the kept bet and restores 1000 coins and 1 super goal.
		waitForToast(R.string.text_bet_updated_removed);
		assertNull(keptBet());
		assertEquals(1000, user.coins);
		assertEquals(1, user.superGoals);
	}
}
