/*
 * Tests the notification centre and how pushes reach the user: the list fetched from the server,
 * the bar shown on the current screen, system notifications while the app is hidden or closed,
 * bet-win celebrations and Home reloading its players. Notifications are seeded with
 * server.addNotification and data. Pushes are built with push as the Bundle a GCM message carries
 * and delivered with Host.push. systemNotification reads the one posted under id 1, and tap starts
 * the activity its content intent names, so a test can follow a notification back into the app.
 */
package com.miviza.wofa;

import static com.miviza.wofa.enums.HTTPValues.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miviza.wofa.activity.BetActivity;
import com.miviza.wofa.activity.GameInCourseActivity;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.LastGameActivity;
import com.miviza.wofa.activity.NotificationsActivity;
import com.miviza.wofa.activity.SplashActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.server.StandInUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Properties;

public class NotificationTest extends AppTest {

	/**
	 * The key under which custom and news pushes carry their message text.
	 */
	private static final String CUSTOM_MESSAGE = "notif_message_en";

	/**
	 * Set by signInWithPlayers; tests add notifications to it and read its notifications list.
	 */
	private StandInUser user;

	/** The device holds a user with players whose setup is finished. */
	private void signInWithPlayers() throws Exception {
		// Players 1, 5 and 9 are the ones the taps below aim at: match 201 for 1, 203 for 5 and
		// 204 for 9.
		user = ownerOf("1", "5", "9");
	}

	/** Home, as the splash opens it, once the players show. */
	private void openHome() throws Exception {
		signInWithPlayers();
		Host.launch(HomeActivity.class, null);
		Host.runUntil("my players", 5000, () -> Host.shown(R.id.pager_my_players));
	}

	private void openCentre() {
		Host.click(R.id.layout_container_notif);
		Host.runUntilScreen(NotificationsActivity.class, 2000);
	}

	/** The rows of the centre's list once it has this many. */
	private ListView rows(int count) {
		// getChildCount counts the rows laid out, not the adapter's items, so the wait ends only
		// when every row is on screen; a longer list would time out.
		Host.runUntil(count + " notifications", 3000,
				() -> Host.shown(R.id.list_notif) && ((ListView) Host.view(R.id.list_notif)).getChildCount() == count);
		return (ListView) Host.view(R.id.list_notif);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static JSONObject data(Object... pairs) throws Exception {
		JSONObject data = new JSONObject();
		// Pairs of HTTPValues key and value. Any other key type throws ClassCastException, and an
		// odd count reads past the array.
		for (int i = 0; i < pairs.length; i += 2)
			data.put(((HTTPValues) pairs[i]).getString(), pairs[i + 1]);
		return data;
	}

	/** A push's extras as GCM hands them over: its type and then key, value... */
	private static Bundle push(HTTPValues type, String... pairs) {
		Bundle extras = new Bundle();
		// The type always goes in first; each value is a string, as push extras arrive. An odd
		// number of pairs throws ArrayIndexOutOfBoundsException.
		extras.putString(VAR_IN_JSON_NOTIF_TYPE.getString(), type.getString());
		for (int i = 0; i < pairs.length; i += 2)
			extras.putString(pairs[i], pairs[i + 1]);
		return extras;
	}

	private static Notification systemNotification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification under id 1, or null when none was posted; every push checked here is
		// expected under that id.
		return shadowOf(manager).getNotification(1);
	}

	/** The user taps the system notification: what it names starts. */
	@SuppressWarnings("unchecked")
	private static Activity tap(Notification notification) throws Exception {
		// The shadow keeps the Intent the PendingIntent was made from. Its component names the
		// activity, which is launched with that same Intent so the extras reach it.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		return Host.launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	@Test
	public void theCentreListsEachNotificationsTextAndDateNewOnesMarkedAndBackCloses() throws Exception {
		openHome();
		JSONObject read = server.addNotification(user, VAL_IN_JSON_TYPE_NOTIF_DAYLY_COINS,
				data(VAR_IN_JSON_NOTIF_QUANTITY, "50"));
		// Marked as read on the server, so its row must show no highlight.
		read.put(VAR_IN_JSON_NOTIF_IS_NEW.getString(), false);
		server.addNotification(user, VAL_IN_JSON_TYPE_NOTIF_PLAYERS_AVALIABLE,
				data(VAR_IN_JSON_NOTIF_PLAYERS_AVALIABLE, new JSONArray(Arrays.asList("Ana", "Bo"))));
		server.addNotification(user, VAL_IN_JSON_TYPE_NOTIF_COIN_REQUEST,
				data(VAR_IN_JSON_NOTIF_USER_NAME, "Eva", VAR_IN_JSON_NOTIF_QUANTITY, "20"));
		server.addNotification(user, VAL_IN_JSON_TYPE_NOTIF_CUSTOM, new JSONObject().put(CUSTOM_MESSAGE, "Hello"));
		openCentre();

		// Newest first: rows come in the reverse order of adding.
		ListView list = rows(4);
		assertEquals("Hello", text(list.getChildAt(0), R.id.text_notif_description));
		assertEquals("Eva asks you for 20 coins", text(list.getChildAt(1), R.id.text_notif_description));
		assertEquals("Ana, Bo now available", text(list.getChildAt(2), R.id.text_notif_description));
		assertEquals("Daily bonus: 50 coins", text(list.getChildAt(3), R.id.text_notif_description));
		// The date column shows the stored creation value unchanged.
		assertEquals(read.getString(VAR_IN_JSON_NOTIF_CREATED_AT.getString()), text(list.getChildAt(3), R.id.text_date_notif));
		int marked = RuntimeEnvironment.getApplication().getResources().getColor(R.color.white_alpha_item);
		// New rows get the white_alpha_item colour; the read row's ColorDrawable is fully
		// transparent (0).
		assertEquals(marked, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) list.getChildAt(3).getBackground()).getColor());
		// Fetching the list is enough for the server to mark every notification as read.
		for (JSONObject notification : user.notifications)
			assertFalse("read once fetched", notification.getBoolean(VAR_IN_JSON_NOTIF_IS_NEW.getString()));

		Host.click(R.id.img_back_notification);
		Host.runUntilScreen(HomeActivity.class, 2000);
	}

	@Test
	public void aTapOnAGoalOrBetWinOpensItsMatchScreenAndOtherTapsStay() throws Exception {
		openHome();
		// Each row holds a type, a player id, a game id and the screen a tap must open. A goal in
		// 201 opens the bet screen, a bet win in 203 the match in course, and a goal in 204 the
		// last match.
		Object[][] taps = {
				{VAL_IN_JSON_TYPE_NOTIF_PLAYER_GOAL, "1", "201", BetActivity.class},
				{VAL_IN_JSON_TYPE_NOTIF_BET_WIN, "5", "203", GameInCourseActivity.class},
				{VAL_IN_JSON_TYPE_NOTIF_PLAYER_GOAL, "9", "204", LastGameActivity.class}};
		// Added first, so the level-up stays the oldest row and is the last child in every round.
		server.addNotification(user, VAL_IN_JSON_TYPE_NOTIF_LEVEL_UP, data(VAR_IN_JSON_NOTIF_LEVEL, "2"));
		// Match 201 has no goal bets yet, so its answer carries none.
		user.bets.put("201/1", null);
		for (Object[] tap : taps) {
			server.addNotification(user, (HTTPValues) tap[0], data(VAR_IN_JSON_NOTIF_PLAYER_NAME, "Bruno Lagos",
					VAR_IN_JSON_NOTIF_QUANTITY, "30", VAR_IN_JSON_NOTIF_PLAYER_ID, tap[1], VAR_IN_JSON_NOTIF_GAME_ID, tap[2]));
			openCentre();
			// Each round adds one notification and reopens the centre, so the new one is row 0.
			ListView list = rows(user.notifications.size());
			int calls = server.calls(SERVICE_GET_GAME_STATUS);
			// A tap on the level-up row must neither fetch a game status nor leave the centre.
			list.performItemClick(list.getChildAt(list.getChildCount() - 1), list.getChildCount() - 1, 0);
			Host.run(300);
			assertEquals("a level-up asks nothing", calls, server.calls(SERVICE_GET_GAME_STATUS));
			list.performItemClick(list.getChildAt(0), 0, 0);
			Host.runUntilScreen((Class<? extends Activity>) tap[3], 3000);
			// The last round stays on its screen; earlier rounds go back to Home, so the next one
			// can open the centre from there.
			if (tap != taps[taps.length - 1]) {
				Host.current().onBackPressed();
				Host.runUntilScreen(HomeActivity.class, 2000);
			}
		}
	}

	@Test
	public void aPushOnAScreenShowsInTheBarFiveSecondsEachQueuedOnesFollowAndATapOpensTheCentre() throws Exception {
		openHome();
		// Two pushes arrive back to back, and the second waits in a queue while the first shows.
		Host.push(push(VAL_IN_JSON_TYPE_NOTIF_CUSTOM, CUSTOM_MESSAGE, "Big match tonight"));
		// SystemClock here follows the test scheduler, so elapsed uptime measures how long the
		// first push stayed.
		long shown = SystemClock.uptimeMillis();
		Host.push(push(VAL_IN_JSON_TYPE_NOTIF_DAYLY_COINS, VAR_IN_JSON_NOTIF_QUANTITY.getString(), "50"));
		assertEquals("Big match tonight", Host.text(R.id.text_notification_push));
		Host.runUntil("the next push", 10000,
				() -> Host.text(R.id.text_notification_push).equals("Daily bonus: 50 coins"));
		long seconds = (SystemClock.uptimeMillis() - shown) / 1000;
		// Integer division: anything from 5000 to 5999 ms counts as 5 s.
		assertEquals("the first shows for 5 s", 5, seconds);
		Host.click(R.id.layout_push_notification);
		Host.runUntilScreen(NotificationsActivity.class, 2000);
	}

	@Test
	public void aPushInTheCentreReloadsItsListAndItsBarThenHidesAndTheNextPushShowsItAgain() throws Exception {
		openHome();
		openCentre();
		Host.runUntil("no notifications", 3000, () -> Host.shown(R.id.text_no_notif));
		// Added to the server before the push, so the reload the push sets off finds it.
		server.addNotification(user, VAL_IN_JSON_TYPE_NOTIF_LEVEL_UP, data(VAR_IN_JSON_NOTIF_LEVEL, "3"));
		Host.push(push(VAL_IN_JSON_TYPE_NOTIF_LEVEL_UP, VAR_IN_JSON_NOTIF_LEVEL.getString(), "3"));
		// The bar uses the longer wording ending in "in the game!", while the list row uses the
		// short one.
		assertEquals("You reached level 3 in the game!", Host.text(R.id.text_notification_push));
		assertEquals("You reached level 3", text(rows(1).getChildAt(0), R.id.text_notif_description));
		assertFalse(Host.shown(R.id.text_no_notif));
		Host.runUntil("the bar hides", 10000, () -> !Host.shown(R.id.text_notification_push));
		// Sent once the bar has hidden, to check that a later push shows it again.
		Host.push(push(VAL_IN_JSON_TYPE_NOTIF_LEVEL_UP, VAR_IN_JSON_NOTIF_LEVEL.getString(), "4"));
		assertEquals("You reached level 4 in the game!", Host.text(R.id.text_notification_push));
	}

	@Test
	public void aPushWhileTheAppIsHiddenPostsASystemNotificationWhoseTapReturnsToTheScreen() throws Exception {
		openHome();
		openCentre();
		// With the app in the background, pushes post system notifications instead of using the
		// bar.
		Host.background();
		Bundle unknown = new Bundle();
		unknown.putString(VAR_IN_JSON_NOTIF_TYPE.getString(), "weather");
		Host.push(unknown);
		assertEquals("a type the app does not know posts nothing", null, systemNotification());
		Host.push(push(VAL_IN_JSON_TYPE_NOTIF_CUSTOM, CUSTOM_MESSAGE, "Come back"));
		Notification notification = systemNotification();
		// A custom push gets the title Message and the pushed text.
		assertEquals("Message", shadowOf(notification).getContentTitle());
		assertEquals("Come back", shadowOf(notification).getContentText());
		// The tap brings back the screen that was in front, here the centre.
		assertTrue(tap(notification) instanceof NotificationsActivity);
	}

	@Test
	public void aNewsPushWhileHiddenOpensHomeOnTheNews() throws Exception {
		openHome();
		Host.background();
		// A news push carries a short custom message plus the news text under news_en; the system
		// notification shows the news text.
		Host.push(push(VAL_IN_JSON_TYPE_NOTIF_NEWS, CUSTOM_MESSAGE, "Cup draw", "news_en", "The cup draw is out"));
		Notification notification = systemNotification();
		assertEquals("News", shadowOf(notification).getContentTitle());
		assertEquals("The cup draw is out", shadowOf(notification).getContentText());
		assertTrue(tap(notification) instanceof HomeActivity);
		// Home opened from the tap goes on to show its news list.
		Host.runUntil("the news", 5000, () -> Host.shown(R.id.list_news));
	}

	private static Bundle betWin() throws Exception {
		// The photo URL is built from the server URL in the test resources, so the picture loads
		// from the same server.
		Properties settings = new Properties();
		settings.load(NotificationTest.class.getResourceAsStream("/wofa-server.properties"));
		return push(VAL_IN_JSON_TYPE_NOTIF_BET_WIN, VAR_IN_JSON_NOTIF_PLAYER_NAME.getString(), "Bruno Lagos",
				VAR_IN_JSON_NOTIF_TEAM_HOME.getString(), "5", VAR_IN_JSON_NOTIF_TEAM_AWAY.getString(), "6",
				VAR_IN_JSON_NOTIF_QUANTITY.getString(), "30", VAR_IN_JSON_NOTIF_TOTAL.getString(), "300",
				VAR_IN_JSON_NOTIF_PLAYER_ID.getString(), "5", VAR_IN_JSON_NOTIF_GAME_ID.getString(), "203",
				VAR_IN_JSON_NOTIF_PHOTO_CELEB.getString(), settings.getProperty("server.url") + "img/player_5_big.png");
	}

	private static void celebration() {
		// Both lines come from the quantity 30 and total 300 in betWin.
		Host.runUntil("the goal celebration", 3000, () -> Host.shown(R.id.text_dialog_bet_hit_bet));
		assertEquals("Your bet: 30", Host.text(R.id.text_dialog_bet_hit_bet));
		assertEquals("You earn: 300", Host.text(R.id.text_dialog_bet_hit_earn));
	}

	@Test
	public void aBetWinPushCelebratesOnTheVisibleScreenUntilClosed() throws Exception {
		openHome();
		Host.push(betWin());
		celebration();
		Host.click(R.id.button_close_goal_dialog);
		Host.runUntil("the celebration closes", 2000, () -> !Host.shown(R.id.text_dialog_bet_hit_bet));
	}

	@Test
	public void aBetWinPushWhileHiddenCelebratesOnTheNextResume() throws Exception {
		openHome();
		Host.background();
		Host.push(betWin());
		// The hidden-app text names the player and the quantity of 30, but not the total.
		assertEquals("Your bet on Bruno Lagos hit, you win 30 coins", shadowOf(systemNotification()).getContentText());
		tap(systemNotification());
		celebration();
	}

	@Test
	public void aBetWinPushToAClosedAppCelebratesOnceItOpens() throws Exception {
		// The user is signed in but no activity runs, as with a closed app.
		signInWithPlayers();
		Host.push(betWin());
		// The tap opens the splash, which must reach Home within 9 s before the celebration shows.
		assertTrue(tap(systemNotification()) instanceof SplashActivity);
		Host.runUntilScreen(HomeActivity.class, 9000);
		celebration();
	}

	@Test
	public void levelUpGoalAndMatchPushesReloadMyPlayersOnHome() throws Exception {
		openHome();
		user.experience = 40;
		server.addNotification(user, VAL_IN_JSON_TYPE_NOTIF_LEVEL_UP, data(VAR_IN_JSON_NOTIF_LEVEL, "2"));
		Host.push(push(VAL_IN_JSON_TYPE_NOTIF_LEVEL_UP, VAR_IN_JSON_NOTIF_LEVEL.getString(), "2"));
		// The level-up push reloads Home: the level reads 2 and the badge counts the one new
		// notification.
		Host.runUntil("my new level and notification", 3000,
				() -> Host.shown(R.id.text_progress) && Host.shown(R.id.text_notif_number) && Host.text(R.id.text_progress).equals("2")
						&& Host.text(R.id.text_notif_number).equals("1"));
		String match = "Rivera Athletic - Puerto Azul";
		Bundle[] pushes = {
				push(VAL_IN_JSON_TYPE_NOTIF_PLAYER_GOAL, VAR_IN_JSON_NOTIF_PLAYER_NAME.getString(), "Tomas Ibarra"),
				push(VAL_IN_JSON_TYPE_NOTIF_GAME_STARTED, VAR_IN_JSON_NOTIF_GAME.getString(), match),
				push(VAL_IN_JSON_TYPE_NOTIF_GAME_FINISHED, VAR_IN_JSON_NOTIF_GAME.getString(), match)};
		for (Bundle push : pushes) {
			// Counted before each push, so a reload left over from the previous push does not
			// count.
			int calls = server.calls(SERVICE_GET_HOME_PLAYERS);
			Host.push(push);
			Host.runUntil("my players reload", 3000, () -> server.calls(SERVICE_GET_HOME_PLAYERS) > calls);
		}
	}
}
