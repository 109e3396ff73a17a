/*
 * Tests the status screen reached from Home's top bar: the user's header, the Friends and World
 * tabs, and both leaderboards when they load and when they fail. Users come from guest() or
 * registered(), whose experience the asserts turn into levels and ranks, and openStatus() signs
 * the user in and clicks through to MyStatusActivity. rows() flattens a board into strings such as
 * "*#4 Guest 4" by walking views(), so whole boards are compared as plain lists.
 */
package com.miviza.wofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.StandInUsers;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.MyStatusActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.server.StandInServer;
import com.miviza.wofa.server.StandInUser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatusTest extends AppTest {

	/** The starting users' rows as the world board shows them: rank, name, level. */
	private static final String CARLA = "#1 Carla Ruiz 22", DANI = "#2 Dani Ortega 14";

	/**
	 * StandInUsers.noFriends is static; resetting it stops one test's empty friend list from
	 * reaching the next.
	 */
	@After
	public void friendsBack() {
		StandInUsers.noFriends = false;
	}

	/** A guest with this experience. */
	private StandInUser guest(int experience) throws Exception {
		StandInUser user = server.newGuest();
		user.experience = experience;
		return user;
	}

	/** The stand-in Facebook user, signed in with Facebook as the sign-in leaves server and device. */
	private StandInUser registered(int experience) throws Exception {
		StandInUser user = guest(experience);
		user.guest = false;
		user.fbId = "1000001";
		user.firstName = "Alex";
		user.lastName = "Moreno";
		// The device keeps the same Facebook id and names that were just set on the server user.
		prefs().edit().putString(GeneralEnums.USER_FB_ID.toString(), user.fbId)
				.putString(GeneralEnums.USER_FIRST_NAME.toString(), user.firstName)
				.putString(GeneralEnums.USER_SECOND_NAME.toString(), user.lastName).commit();
		AccessToken.setCurrentAccessToken(new AccessToken(StandInUsers.read().optString("token")));
		return user;
	}

	/** A returning user opens the status screen from Home's top bar. */
	static void openStatus(StandInUser user) {
		user.players.add("1");
		user.firstPlayersConfig = true;
		signIn(user);
		prefs().edit().putBoolean(GeneralEnums.SETUP_FINISHED.toString(), true)
				.putBoolean(GeneralEnums.HELP_MAIN_DISPLAYED.toString(), true).commit();
		Host.launch(HomeActivity.class, null);
		// The status bar must be shown before the click, or the click would miss it.
		Host.runUntil("Home's status bar", 5000, () -> Host.shown(R.id.layout_status));
		Host.click(R.id.layout_status);
		Host.runUntilScreen(MyStatusActivity.class, 3000);
	}

	private static int page() {
		// The page the ViewPager shows: 0 for Friends and 1 for World, as the tab asserts show.
		return ((ViewPager) Host.view(R.id.viewpager)).getCurrentItem();
	}

	/** A tap on the tab of this title. */
	private static void tab(String title) {
		// Clicks every TextView under the tab strip whose text equals the title; with no match
		// nothing is clicked and the later page check fails.
		for (View tab : views(Host.view(R.id.sliding_tabs), new ArrayList<>()))
			if (tab instanceof TextView && ((TextView) tab).getText().toString().equals(title))
				tab.performClick();
		Host.run(300);
	}

	/** A finger dragged from right to left across the pages. */
	private static void swipe() {
		View pager = Host.view(R.id.viewpager);
		long t = SystemClock.uptimeMillis();
		// Starts halfway down, at 90% of the width.
		float y = pager.getHeight() / 2f, w = pager.getWidth();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 5; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.16f * i), y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		// Leaves time for any page change to settle before page() is read.
		Host.run(500);
	}

	/** The rows of a leaderboard as "#rank name level", the user's own (gold) row starred. */
	private static List<String> rows(int listId) {
		List<String> rows = new ArrayList<>();
		for (View row : views(Host.view(listId), new ArrayList<>())) {
			// Only views with the player-row background id count; everything else in the list is
			// skipped.
			if (row.getId() != R.id.rel_status_player_back)
				continue;
			TextView name = row.findViewById(R.id.text_status_player_name);
			// Gold text (#FFFFC100) marks the user's own row and gets the star.
			rows.add((name.getCurrentTextColor() == Color.parseColor("#FFFFC100") ? "*" : "")
					+ ((TextView) row.findViewById(R.id.text_status_player_rank)).getText() + " " + name.getText()
					+ " " + ((TextView) row.findViewById(R.id.text_status_level)).getText());
		}
		return rows;
	}

	private static List<View> views(View view, List<View> all) {
		// Depth-first with each parent before its children, the root included; the list passed in
		// is filled and returned.
		all.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				views(((ViewGroup) view).getChildAt(i), all);
		return all;
	}

	@Test
	public void myStatusShowsTheUserTheTabsSwitchAndBackCloses() throws Exception {
		openStatus(registered(200));
		// With 200 experience the asserts expect world rank #3 and level 7.
		Host.runUntil("the world rank", 3000, () -> Host.text(R.id.text_my_world_rank).equals("#3"));
		assertEquals("Alex Moreno", Host.text(R.id.text_my_name_status));
		assertEquals("7", Host.text(R.id.text_status_my_level));
		ImageView photo = (ImageView) Host.view(R.id.img_my_status_photo);
		Host.runUntil("the photo", 2000, () -> ImageLoader.getInstance().getLoadingUriForView(photo) != null);
		String picture = ImageLoader.getInstance().getLoadingUriForView(photo);
		// The photo must come from the Facebook graph URL for this user's id.
		assertTrue(picture, picture.startsWith("https://graph.facebook.com/1000001/"));

		assertEquals(0, page());
		swipe();
		// A swipe leaves the page unchanged, while the tabs switch it.
		assertEquals("swiping is off", 0, page());
		tab("World");
		assertEquals(1, page());
		tab("Friends");
		assertEquals(0, page());

		Host.click(R.id.img_back_my_status);
		Host.runUntilScreen(HomeActivity.class, 2000);
	}

	@Test
	public void theWorldBoardMarksTheUserAndShowsTheTopOrTheNeighbours() throws Exception {
		openStatus(guest(100));
		tab("World");
		Host.runUntil("the world list", 3000, () -> Host.shown(R.id.list_status_world));
		// With 100 experience the guest sits at #4 with level 4, and the board opens on the rows
		// from #2 to #6.
		List<String> neighbours = Arrays.asList(DANI, "#3 Eva Santos 7", "*#4 Guest 4", "#5 Guest 3", "#6 Guest 1");
		assertEquals(neighbours, rows(R.id.list_status_world));

		// First shows the top six rows, starting with Carla; Me goes back to the neighbours.
		Host.click(R.id.bt_status_first);
		List<String> top = rows(R.id.list_status_world);
		assertEquals(6, top.size());
		assertEquals(Arrays.asList(CARLA, DANI), top.subList(0, 2));
		Host.click(R.id.bt_status_me);
		assertEquals(neighbours, rows(R.id.list_status_world));
	}

	@Test
	public void afterARotationTheButtonsStillLoadTheBoard() throws Exception {
		openStatus(guest(100));
		tab("World");
		// Rebuilds the activity as a rotation does; the wait needs window focus so that clicks
		// land on the new instance.
		Host.recreate();
		Host.runUntil("the world list", 3000, () -> Host.current().hasWindowFocus() && Host.shown(R.id.list_status_world)
				&& rows(R.id.list_status_world).contains(DANI));
		Host.click(R.id.bt_status_first);
		Host.runUntil("the top", 3000, () -> rows(R.id.list_status_world).contains(CARLA));
	}

	@Test
	public void aGuestSeesTheFacebookButtonInPlaceOfFriends() throws Exception {
		openStatus(guest(0));
		// With 0 experience the guest ranks #6, and the friends board is never requested.
		Host.runUntil("the world rank", 3000, () -> Host.text(R.id.text_my_world_rank).equals("#6"));
		assertTrue(Host.shown(R.id.button_status_register_fb));
		assertFalse(Host.shown(R.id.list_status_fb_friends));
		assertEquals(0, server.calls(HTTPValues.SERVICE_GET_LEADERBOARD_FRIENDS));
	}

	@Test
	public void aRegisteredUserSeesFacebookFriendsRankedWithItself() throws Exception {
		openStatus(registered(200));
		Host.runUntil("the friends list", 3000, () -> Host.shown(R.id.list_status_fb_friends));
		assertFalse(Host.shown(R.id.button_status_register_fb));
		assertFalse(Host.shown(R.id.progress_status_fb_friends));
		// Friends are ranked together with the user, and Alex at level 7 must come before Eva
		// Santos at the same level.
		assertEquals(Arrays.asList(CARLA, DANI, "*#3 Alex 7", "#4 Eva Santos 7"), rows(R.id.list_status_fb_friends));
	}

	@Test
	public void withoutFacebookFriendsTheNoneTextShows() throws Exception {
		// Reset by friendsBack once the test ends.
		StandInUsers.noFriends = true;
		openStatus(registered(200));
		Host.runUntil("the none text", 3000, () -> Host.shown(R.id.text_fb_friends_none));
		assertFalse(Host.shown(R.id.progress_status_fb_friends));
		// With no friends, the friends board is never requested.
		assertEquals(0, server.calls(HTTPValues.SERVICE_GET_LEADERBOARD_FRIENDS));
	}

	@Test
	public void failedBoardsKeepTheirSpinnersAndTheButtonsDoNothing() throws Exception {
		// The world board fails with an HTTP error and the friends board with an unknown-user
		// answer.
		server.fail(HTTPValues.SERVICE_GET_LEADERBOARD, StandInServer.HTTP_ERROR);
		server.fail(HTTPValues.SERVICE_GET_LEADERBOARD_FRIENDS, StandInServer.UNKNOWN_USER);
		openStatus(registered(200));
		Host.runUntil("both answers", 3000, () -> server.calls(HTTPValues.SERVICE_GET_LEADERBOARD_FRIENDS) == 1
				&& server.calls(HTTPValues.SERVICE_GET_LEADERBOARD) == 1);
		Host.run(500);
		// No button or tab reloads a failed board: spinners stay, lists stay hidden, the rank text
		// stays empty and the screen stays open.
		Host.click(R.id.bt_status_first);
		assertTrue(Host.shown(R.id.progress_status_fb_friends));
		assertFalse(Host.shown(R.id.list_status_fb_friends));
		tab("World");
		Host.click(R.id.bt_status_me);
		assertTrue(Host.shown(R.id.progress_status_world));
		assertFalse(Host.shown(R.id.list_status_world));
		assertEquals("", Host.text(R.id.text_my_world_rank));
		assertTrue(Host.current() instanceof MyStatusActivity);
	}
}
