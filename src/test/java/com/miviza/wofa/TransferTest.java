package com.miviza.wofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.BuyCoinsFragment;
import com.miviza.wofa.server.StandInServer;
import com.miviza.wofa.server.StandInUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TransferTest extends AppTest {

	/**
	 * Created by openHome; tests also change its coins and players directly to act as changes the
	 * server made meanwhile.
	 */
	private StandInUser user;

	/** Home of a user with these players, coins and experience, its helps already seen. */
	private void openHome(int coins, int experience, String... players) throws Exception {
		user = ownerOf(players);
		user.coins = coins;
		user.experience = experience;
		// Written with commit, which stores synchronously, before the launch, so Home already
		// finds both helps marked as seen when it starts.
		prefs().edit().putBoolean(GeneralEnums.HELP_MAIN_DISPLAYED.toString(), true)
				.putBoolean(GeneralEnums.HELP_BUY_PLAYERS_DISPLAYED.toString(), true).commit();
		Host.launch(HomeActivity.class, null);
		Host.runUntil("home's players", 5000, () -> Host.shown(R.id.layout_hud_progress));
	}

	/** The user opens the menu and taps its transfers item. */
	private void openTransfersFromMenu() {
		openFromMenu(GeneralEnums.MENU_ITEM_TRANSFERS);
		waitForPlayersForSale();
	}

	/** The user swipes Home's players to the add-player card and taps it. */
	private void openTransfersFromAddCard() {
		// Both conditions are needed: a shown pager with no laid-out page would make page() return
		// null and the tap below throw.
		Host.runUntil("home's players", 5000, () -> Host.shown(R.id.pager_my_players) && page(R.id.pager_my_players) != null);
		ViewPager home = (ViewPager) Host.view(R.id.pager_my_players);
		// The add card is the pager's last item.
		home.setCurrentItem(home.getAdapter().getCount() - 1);
		// Lets the pager lay out the new current item before page() looks for it.
		Host.step();
		tap(page(R.id.pager_my_players).findViewById(R.id.img_button_add_new_player));
		waitForPlayersForSale();
	}

	private static void waitForPlayersForSale() {
		// onPage, buy and the tests call page() without a null check, so this waits until a page
		// is laid out.
		Host.runUntil("the players for sale", 5000, () -> Host.shown(R.id.layout_text_categ) && page() != null);
	}

	/**
	 * The page of the pager's current item, the one the user sees once the pager has scrolled
	 * (Robolectric draws no frames, so a pager's scroll does not move), or null before it is laid
	 * out.
	 */
	private static View page(int pager) {
		ViewPager view = (ViewPager) Host.view(pager);
		// A child is in view when its left edge equals currentItem × width: with width 1080 and
		// item 2, the child at left 2160. The width check returns null before layout, when every
		// child is at 0.
		for (int i = 0; i < view.getChildCount(); i++)
			if (view.getWidth() > 0 && view.getChildAt(i).getLeft() == view.getCurrentItem() * view.getWidth())
				return view.getChildAt(i);
		return null;
	}

	private static View page() {
		return page(R.id.pager_all_players);
	}

	private static String onPage(int id) {
		return ((TextView) page().findViewById(id)).getText().toString();
	}

	private static void tap(View view) {
		// performClick returns false when no click listener ran, so a dead button fails here
		// instead of at a later wait.
		assertTrue(view.performClick());
		Host.step();
	}

	private static String counter() {
		// The current and total texts joined, compared below as strings such as "1/9".
		return Host.text(R.id.text_current_player) + Host.text(R.id.text_total_players);
	}

	/** Taps a category title and waits until its first player is in view. */
	private static void jumpTo(int categoryTitle, String firstPlayer) {
		Host.click(categoryTitle);
		Host.runUntil(firstPlayer, 3000, () -> page() != null && onPage(R.id.text_player_name).equals(firstPlayer));
	}

	private static Fragment screen() {
		return ((HomeActivity) Host.current()).getSupportFragmentManager().findFragmentById(R.id.frame_content_activity_home);
	}

	private static String coinsShown() {
		return Host.text(R.id.text_coins_indicator);
	}

	/** Taps the buy button on the page in view and confirms the price the dialog shows. */
	private static void buy(String price) {
		tap(page().findViewById(R.id.img_button_buy));
		assertEquals(price, Host.text(R.id.text_value_buy));
		Host.click(R.id.button_confirm_buy);
	}

	private static GridView playersToSell(int count) {
		Host.runUntil(count + " players to sell", 5000, () -> Host.shown(R.id.grid_list_my_players_sell)
				&& ((GridView) Host.view(R.id.grid_list_my_players_sell)).getChildCount() == count);
		return (GridView) Host.view(R.id.grid_list_my_players_sell);
	}

	private static void tapPlayerToSell(GridView grid, int position) {
		// getChildAt counts visible rows only, so position must fall among the rows on screen.
		assertTrue(grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position)));
		Host.step();
	}

	@Test
	public void browsingShowsEachPlayerForSaleAndTheCategoriesJumpToTheirFirstPlayer() throws Exception {
		openHome(1000, 0, "1", "5", "9");
		openTransfersFromMenu();

		assertEquals("1/9", counter());
		assertEquals("Nico Ferrer", onPage(R.id.text_player_name));
		// Derived from the birth date at run time, so the expected age stays right as years pass.
		assertEquals(String.valueOf(Period.between(LocalDate.parse("1999-09-03"), LocalDate.now()).getYears()),
				onPage(R.id.text_age));
		assertEquals(View.VISIBLE, page().findViewById(R.id.img_player_skill_3).getVisibility());
		assertEquals(View.GONE, page().findViewById(R.id.img_player_skill_1).getVisibility());
		assertEquals("Level 2", onPage(R.id.text_level_to_buy));
		assertEquals("450", onPage(R.id.text_value_in_level));
		assertEquals("700", onPage(R.id.text_value_out_level));

		// The jumps place bronze at 1 to 3, silver at 4 to 6 and gold at 7 to 9 of the nine
		// players for sale.
		jumpTo(R.id.text_gold_indicator, "Sergio Toledo");
		assertEquals("7/9", counter());
		jumpTo(R.id.text_silver_indicator, "Ivan Quiroga");
		assertEquals("4/9", counter());
		jumpTo(R.id.text_bronze_indicator, "Nico Ferrer");
		assertEquals("1/9", counter());
	}

	@Test
	public void thePlayerInViewShowsHisPictureOnceTheListHasFlippedIn() throws Exception {
		openHome(1000, 0, "1", "5", "9");
		openTransfersFromMenu();
		Host.runUntil("the player's picture", 3000, () -> page().findViewById(R.id.img_player).isShown());
	}

	@Test
	public void buyingAPlayerFromTheAddCardTakesHisPriceAndRefreshesTheScreens() throws Exception {
		openHome(1000, 0, "1", "5", "9");
		openTransfersFromAddCard();

		// 1000 coins minus Nico's full price 700 leaves 300; the bought player leaves the list, so
		// 9 becomes 8.
		buy("-700");
		Host.runUntil("the refreshed list", 5000, () -> counter().equals("1/8") && page() != null);

		// The user now owns four players, hence four rows to sell.
		assertTrue(user.players.contains("2"));
		assertEquals(300, user.coins);
		assertEquals("300", coinsShown());
		assertEquals("Dario Solis", onPage(R.id.text_player_name));
		Host.click(R.id.img_button_sell_my_players);
		playersToSell(4);
	}

	@Test
	public void theAddCardOpensBuyPlayersWithTheBarReadyToSwitch() throws Exception {
		openHome(1000, 0, "1", "5", "9");
		openTransfersFromMenu();
		Host.click(R.id.img_button_sell_my_players);
		// The same grid must open from the menu path and again after returning Home and taking the
		// add card.
		playersToSell(3);
		openFromMenu(GeneralEnums.MENU_ITEM_HOME);
		openTransfersFromAddCard();
		Host.click(R.id.img_button_sell_my_players);
		playersToSell(3);
	}

	@Test
	public void theLevelPriceAppliesOnlyToPlayersWhoseLevelTheUserReaches() throws Exception {
		// Experience 39 is level 1: Tomas (level 1) sells at his level price, Nico (level 2) at
		// his full price.
		openHome(2000, 39, "5", "9");
		openTransfersFromMenu();
		assertEquals("Tomas Ibarra", onPage(R.id.text_player_name));
		assertEquals(View.GONE, page().findViewById(R.id.relative_not_level_enought).getVisibility());
		// The user reaches Tomas's level 1, so his level price 400 is asked: 2000 − 400 = 1600,
		// then 1600 − 700 for Nico = 900.
		assertEquals("400", onPage(R.id.text_value_out_level));
		buy("-400");
		// Tomas gone, Nico is first of the nine left.
		Host.runUntil("the refreshed list", 5000, () -> counter().equals("1/9") && page() != null);
		assertEquals(1600, user.coins);

		assertEquals("Nico Ferrer", onPage(R.id.text_player_name));
		assertEquals(View.VISIBLE, page().findViewById(R.id.relative_not_level_enought).getVisibility());
		buy("-700");
		Host.runUntil("the refreshed list", 5000, () -> counter().equals("1/8") && page() != null);
		assertEquals(900, user.coins);
		// Bought ids are appended in purchase order: Tomas is "1", Nico "2".
		assertEquals(Arrays.asList("5", "9", "1", "2"), user.players);
	}

	@Test
	public void withoutEnoughCoinsTheDialogOffersTheCoinShop() throws Exception {
		// 699 is one coin below Nico's full price 700.
		openHome(699, 0, "1", "5", "9");
		openTransfersFromMenu();
		tap(page().findViewById(R.id.img_button_buy));
		Host.click(R.id.button_go_to_store_not_enough_money);
		Host.runUntil("the coin shop", 3000, () -> screen() instanceof BuyCoinsFragment);
		assertFalse(Host.shown(R.id.button_go_to_store_not_enough_money));
		assertEquals(699, user.coins);
		// The buy service was never called, so the coins are untouched.
		assertEquals(0, server.calls(HTTPValues.SERVICE_BUY_PLAYER_ONLY_COINS));
	}

	@Test
	public void sellingAPlayerGivesHisPriceAndRebuildsTheGrid() throws Exception {
		// Player 5's data reaches the app without its big photo.
		server.player("5").remove("photoBig");
		openHome(1000, 0, "1", "5", "9");
		openTransfersFromMenu();
		Host.click(R.id.img_button_sell_my_players);
		GridView grid = playersToSell(3);
		// Bruno, sent without a photo, is listed too.
		assertEquals("Bruno Lagos", ((TextView) grid.getChildAt(1).findViewById(R.id.text_name_player_sell)).getText().toString());
		// Position 2 is player 9; 1000 + 1500 = 2500, shown with a grouping separator as "2,500".
		tapPlayerToSell(grid, 2);
		assertEquals("+1500", Host.text(R.id.text_value_sell));
		Host.click(R.id.button_confirm_sell);
		playersToSell(2);

		// Only the sold id leaves the list; the others keep their order.
		assertEquals(Arrays.asList("1", "5"), user.players);
		assertEquals(2500, user.coins);
		assertEquals("2,500", coinsShown());
	}

	/** The players the grid's rows name, and whether each row shows a photo. */
	private static Map<String, Boolean> rowsWithPhoto() {
		GridView grid = (GridView) Host.view(R.id.grid_list_my_players_sell);
		Map<String, Boolean> rows = new HashMap<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View row = grid.getChildAt(i);
			Drawable photo = ((ImageView) row.findViewById(R.id.img_dummy_player_sell)).getDrawable();
			rows.put(((TextView) row.findViewById(R.id.text_name_player_sell)).getText().toString(),
					photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap() != null);
		}
		return rows;
	}

	@Test
	public void sellRowsScrolledIntoViewShowNoOtherPlayersPhotoWhenTheirsFails() throws Exception {
		// Eleven players, so the grid holds more players than it shows and scrolling reuses rows.
		openHome(1000, 0, "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11");
		openTransfersFromMenu();
		Host.click(R.id.img_button_sell_my_players);
		Host.runUntil("the first photos", 5000, () -> Host.shown(R.id.grid_list_my_players_sell)
				&& !rowsWithPhoto().isEmpty() && !rowsWithPhoto().containsValue(false));
		// Names that already had photos before downloads start failing; only rows that appear
		// after the scroll are checked.
		Set<String> seen = new HashSet<>(rowsWithPhoto().keySet());
		server.fail(HTTPValues.SERVICE_DOWNLOAD_IMG, StandInServer.HTTP_ERROR);
		// The user scrolls to the last players, whose rows are reused ones.
		((GridView) Host.view(R.id.grid_list_my_players_sell)).setSelection(10);
		// Gives the failing downloads time to complete before the rows are read.
		Host.run(2000);
		// A new row showing a photo could only be the previous occupant's, since every download
		// now fails.
		for (Map.Entry<String, Boolean> row : rowsWithPhoto().entrySet())
			if (!seen.contains(row.getKey()))
				assertFalse(row.getKey(), row.getValue());
	}

	@Test
	public void theLastPlayerCannotBeSold() throws Exception {
		openHome(1000, 0, "1");
		openTransfersFromMenu();
		Host.click(R.id.img_button_sell_my_players);
		tapPlayerToSell(playersToSell(1), 0);
		// The dialog explains the rule and offers no confirm button, so the only player stays.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_no_sell_last_player), Host.text(R.id.text_subtitle_continue_unregister));
		assertFalse(Host.shown(R.id.button_confirm_sell));
		Host.click(R.id.button_yes_unregister_continue);
		assertEquals(Arrays.asList("1"), user.players);
	}

	@Test
	public void theServerRefusesWhatTheUserDoesNotOwnOrCannotAfford() throws Exception {
		// Experience 40 reaches Nico's level 2, so the buy below asks his level price 450.
		openHome(1000, 40, "1", "5", "9");
		openTransfersFromMenu();
		// Meanwhile, on another device, the user lost Alvaro and spent coins.
		user.players.remove("9");
		Host.click(R.id.img_button_sell_my_players);
		tapPlayerToSell(playersToSell(3), 2);
		Host.click(R.id.button_confirm_sell);
		playersToSell(2);
		assertEquals(1000, user.coins);

		user.coins = 100;
		Host.click(R.id.img_button_all_players);
		waitForPlayersForSale();
		// Counts the home-player refreshes before the buy, so the wait below sees the one that
		// follows the refused purchase.
		int refreshes = server.calls(HTTPValues.SERVICE_GET_HOME_PLAYERS);
		buy("-450");
		Host.runUntil("the refresh", 5000, () -> server.calls(HTTPValues.SERVICE_GET_HOME_PLAYERS) > refreshes);
		// 100 coins cannot pay 450, so neither coins nor players change.
		assertEquals(100, user.coins);
		assertEquals(Arrays.asList("1", "5"), user.players);
	}

}
