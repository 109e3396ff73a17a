/*
 * Tests Home's news page and the social-networks screen: the terms text, mail invitations,
 * Facebook and Twitter sharing, and the community links. Each test builds a user with ownerOf and
 * opens Home through openHome(); most tests then reach the share screen through
 * openSocialNetworks(). Outgoing intents are read from Host.external, Facebook posts from
 * GraphRequest.feed and tweets from server.twitter.statuses, and a size is taken before the tap
 * wherever earlier entries could exist.
 */
package com.miviza.wofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.StandInUsers;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.TwitterActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.server.StandInServer;
import com.miviza.wofa.server.StandInUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


public class SocialTest extends AppTest {

	/**
	 * The preference key for the Twitter OAuth token; reading it tells a new token apart from one
	 * a test has planted.
	 */
	private static final String TOKEN = HTTPValues.TWITTER_KEY_OAUTH_TOKEN_VAR.getString();

	/** Home of a user with players, as the splash opens it once the setup is finished. */
	private void openHome(boolean guest) throws Exception {
		// Guest or registered is set on the server user before signIn reads it.
		StandInUser user = ownerOf("1", "5", "9");
		user.guest = guest;
		signIn(user);
		Host.launch(HomeActivity.class, null);
	}

	private void openSocialNetworks(boolean guest) throws Exception {
		openHome(guest);
		openFromMenu(GeneralEnums.MENU_ITEM_SOCIAL_NETWORKS);
		// The Twitter share button marks the share screen as loaded.
		Host.runUntil("the share buttons", 3000, () -> Host.shown(R.id.img_button_share_twitter));
	}

	private static String string(int id) {
		// Resource text as the app would show it, so the asserts follow the resource files.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void theTermsPageShowsTheServersTerms() throws Exception {
		openSocialNetworks(true);
		Host.runUntil("the terms", 5000, () -> Host.shown(R.id.text_terms));
		// Only the end of the server's terms text is checked.
		assertTrue(Host.text(R.id.text_terms).endsWith("the latest text is shown here."));
	}

	@Test
	public void theNewsShowInTheAppsLanguageWithTheirPhotosWhileTheAdSlidesInAndOut() throws Exception {
		openHome(true);
		// Home shows no news ad before the news page opens.
		assertFalse(Host.shown(R.id.adViewNews));
		openFromMenu(GeneralEnums.MENU_ITEM_NEWS);
		Host.runUntil("the news", 5000, () -> Host.shown(R.id.list_news)
				&& ((ListView) Host.view(R.id.list_news)).getChildCount() == 2);
		ListView list = (ListView) Host.view(R.id.list_news);
		assertEquals("Transfer window open", text(list.getChildAt(0), R.id.text_news_title));
		assertEquals("New gold players are waiting in the transfer centre.", text(list.getChildAt(0), R.id.text_news_des));
		assertEquals("Super goals on sale", text(list.getChildAt(1), R.id.text_news_title));
		// Both photos must finish loading into bitmaps, not merely be requested.
		Host.runUntil("the photos", 5000, () -> ((ImageView) list.getChildAt(0).findViewById(R.id.img_news_photo))
				.getDrawable() instanceof BitmapDrawable
				&& ((ImageView) list.getChildAt(1).findViewById(R.id.img_news_photo)).getDrawable() instanceof BitmapDrawable);
		// While the news ad shows, the top bar's left container is hidden; going back Home
		// reverses both.
		Host.runUntil("the ad in the top bar", 2000, () -> !Host.shown(R.id.linear_top_left_container));
		assertTrue(Host.shown(R.id.adViewNews));

		openFromMenu(GeneralEnums.MENU_ITEM_HOME);
		Host.runUntil("the ad gone", 3000, () -> !Host.shown(R.id.adViewNews));
		assertTrue(Host.shown(R.id.linear_top_left_container));
	}

	@Test
	public void noNewsOrAFailedRequestShowsNewsSoon() throws Exception {
		// An empty news list here and a failed request below must both end at the news-soon text.
		server.clearNews();
		openHome(true);
		openFromMenu(GeneralEnums.MENU_ITEM_NEWS);
		Host.runUntil("news soon", 5000, () -> Host.shown(R.id.text_new_soon));
		assertFalse(Host.shown(R.id.list_news));

		server.fail(HTTPValues.SERVICE_GET_LATEST_NEWS, StandInServer.HTTP_ERROR);
		openFromMenu(GeneralEnums.MENU_ITEM_HOME);
		Host.runUntil("home", 3000, () -> !Host.shown(R.id.text_new_soon));
		openFromMenu(GeneralEnums.MENU_ITEM_NEWS);
		Host.runUntil("news soon", 5000, () -> Host.shown(R.id.text_new_soon));
		// Two calls: the news are fetched again on each visit to the page.
		assertEquals(2, server.calls(HTTPValues.SERVICE_GET_LATEST_NEWS));
	}

	@Test
	public void anInvitationGoesThroughAnEmailChooser() throws Exception {
		openSocialNetworks(true);
		Host.click(R.id.img_button_share_mail);
		Host.runUntil("the chooser", 2000, () -> !Host.external.isEmpty());
		Intent chooser = Host.external.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent under EXTRA_INTENT; the message/rfc822 type limits the
		// chooser to mail apps.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals(string(R.string.text_title_invite_mail), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(string(R.string.text_content_invite_mail), mail.getStringExtra(Intent.EXTRA_TEXT));
		// After handing off to the chooser the app must stay on the share screen.
		Host.run(300);
		assertTrue("back on the share screen", Host.shown(R.id.img_button_share_mail));
	}

	@Test
	public void aGuestsFacebookShareAsksToSignIn() throws Exception {
		openSocialNetworks(true);
		Host.click(R.id.img_button_share_fb);
		Host.runUntil("the sign-in dialog", 2000, () -> Host.shown(R.id.button_register_fb_dialog_simple));
	}

	@Test
	public void aRegisteredUsersShareGetsThePublishPermissionThenPostsToTheFeed() throws Exception {
		// Signed in to Facebook when registering, with the read permissions only.
		AccessToken.setCurrentAccessToken(new AccessToken(StandInUsers.read().optString("token")));
		openSocialNetworks(false);
		// Counted before the tap, so posts from earlier tests in the static feed don't matter.
		int posts = GraphRequest.feed.size();
		Host.click(R.id.img_button_share_fb);
		Host.runUntil("the post", 2000, () -> GraphRequest.feed.size() == posts + 1);
		// The first share must obtain publish_actions before it posts.
		assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
		assertEquals(string(R.string.text_twitter_share_message), GraphRequest.feed.get(posts).getString("message"));

		// A second share, with the permission already held, must post again.
		Host.click(R.id.img_button_share_fb);
		Host.runUntil("the second post", 2000, () -> GraphRequest.feed.size() == posts + 2);
	}

	/** On TwitterActivity: its page loads and the stand-in user signs in there. */
	private void signInOnTwitter() throws Exception {
		Host.runUntilScreen(TwitterActivity.class, 3000);
		// The web view must have loaded a URL before Host.browse acts on it.
		Host.runUntil("the sign-in page", 3000,
				() -> shadowOf((WebView) Host.view(R.id.web_view)).getLastLoadedUrl() != null);
		Host.browse(R.id.web_view);
	}

	@Test
	public void twitterSignInStoresTheTokenAndThenTheMessageIsPosted() throws Exception {
		openSocialNetworks(true);
		Host.click(R.id.img_button_share_twitter);
		signInOnTwitter();
		Host.runUntilScreen(HomeActivity.class, 3000);
		// Signing in stores both the token and the secret but posts nothing yet.
		assertFalse(prefs().getString(TOKEN, "").isEmpty());
		assertFalse(prefs().getString(HTTPValues.TWITTER_KEY_OAUTH_SECRET_VAR.getString(), "").isEmpty());
		assertTrue(server.twitter.statuses.isEmpty());

		// The second tap uses the stored token and tweets the share message.
		Host.click(R.id.img_button_share_twitter);
		Host.runUntil("the tweet", 3000, () -> server.twitter.statuses.size() == 1);
		assertEquals(string(R.string.text_twitter_share_message), server.twitter.statuses.get(0));
	}

	@Test
	public void aRefusedTweetSignsInAgainAndIsPosted() throws Exception {
		// A stored token the Twitter server refuses; sharing must sign in again, post the tweet
		// and replace the token.
		prefs().edit().putString(TOKEN, "revoked").commit();
		openSocialNetworks(true);
		Host.click(R.id.img_button_share_twitter);
		signInOnTwitter();
		Host.runUntil("the tweet", 5000, () -> server.twitter.statuses.size() == 1);
		assertFalse(prefs().getString(TOKEN, "").equals("revoked"));
	}

	@Test
	public void communityPagesAndRatingOpenInTheBrowser() throws Exception {
		openSocialNetworks(true);
		int[] buttons = {R.id.img_twitter_community, R.id.img_fb_community, R.id.img_rate_app};
		HTTPValues[] pages = {HTTPValues.WWW_GO_TWITTER_COMMUNITY, HTTPValues.WWW_GO_FACEBOOK_COMMUNITY,
				HTTPValues.WWW_GO_RATE_WOFA_APP};
		for (int i = 0; i < buttons.length; i++) {
			// A copy of i + 1 for the lambda, which can capture only effectively final locals;
			// each tap adds one intent.
			int opened = i + 1;
			Host.click(buttons[i]);
			Host.runUntil("the browser", 2000, () -> Host.external.size() == opened);
			assertEquals(Intent.ACTION_VIEW, Host.external.get(i).getAction());
			// Each button must open its own page as an ACTION_VIEW intent.
			assertEquals(pages[i].getString(), Host.external.get(i).getDataString());
		}
	}
}
