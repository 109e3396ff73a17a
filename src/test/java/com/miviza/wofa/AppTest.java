package com.miviza.wofa;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.server.StandInServer;
import com.miviza.wofa.server.StandInUser;
import com.miviza.wofa.utils.bottomleftmenu.BottomLeftMenu;
import com.miviza.wofa.utils.bottomleftmenu.BottomLeftMenuContainer;
import com.miviza.wofa.utils.bottomleftmenu.BottomLeftMenuItem;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A test of a job as a user runs it: a fresh device, and the stand-in server (started once per
 * run) back at its starting data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StandInServer server;

	@Before
	public void freshDevice() throws Exception {
		server = StandInServer.start();
		server.reset();
		Host.boot();
		// No one is signed in with Facebook on a fresh device, and the app has no screen yet.
		AccessToken.setCurrentAccessToken(null);
		ApplicationWOFA.setCurrentActivity(null);
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(),
				Context.MODE_PRIVATE);
	}

	/** The device holds this user as a guest login leaves it. */
	protected static void signIn(StandInUser user) {
		prefs().edit().putString(GeneralEnums.USER_ID.toString(), user.id)
				.putString(GeneralEnums.USER_TOKEN.toString(), user.token)
				.putBoolean(GeneralEnums.USER_GUEST.toString(), user.guest).commit();
	}

	/** A new guest who owns these players, signed in on a device whose setup is finished. */
	protected StandInUser ownerOf(String... players) throws Exception {
		StandInUser user = server.newGuest();
		user.players.addAll(java.util.Arrays.asList(players));
		user.firstPlayersConfig = true;
		signIn(user);
		prefs().edit().putBoolean(GeneralEnums.SETUP_FINISHED.toString(), true).commit();
		return user;
	}

	/** Opens Home's menu and taps its item for this screen. */
	protected static void openFromMenu(GeneralEnums screen) {
		Host.click(R.id.left_menu_button);
		BottomLeftMenu menu = ((BottomLeftMenuContainer) Host.current().findViewById(R.id.bottom_left_menu_container))
				.getBottomLeftMenu();
		Host.runUntil("the menu", 2000, menu::isShown);
		for (int i = 0; i < menu.getChildCount(); i++)
			if (((BottomLeftMenuItem) menu.getChildAt(i)).getIdentifier() == screen)
				assertTrue(menu.getChildAt(i).performClick());
	}
}
