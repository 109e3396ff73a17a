package com.miviza.wofa.enums;

import android.content.Context;

import com.miviza.wofa.R;

/**
 * Names of the game server's services, of the parameters sent and the JSON keys read, and the
 * values compared with what the server sends. Each constant sets exactly one of integer or
 * string, so the other getter returns null.
 * A SERVICE_* string is a path that HttpService joins to the server's address; a full URL set
 * with setString (the picture services) is used as it is.
 * Constants whose strings are equal name one datum that is written under one and read under the
 * other (EXPERIENCE and USER_EXPERIENCE; the quantity and total of a bet-win push and of a win
 * report). VAL_IN_SKILL_* and VAL_OUT_JSON_BET_ABILITY_* are the player skill ids 1, 11 and 21.
 */
public enum HTTPValues {

	/** Services: paths on the game server **/
	SERVICE_ACCEPT_COIN_REQ("accept_coin_req"),
	SERVICE_ACCESS_GOOGLE_IN_APP_SERVICE("access_google_in_app_service"),
	SERVICE_ASK_COINS("ask_coins"),
	SERVICE_BUY_PLAYER_LEVEL_AND_COINS("buy_player_level_and_coins"),
	SERVICE_BUY_PLAYER_ONLY_COINS("buy_player_only_coins"),
	SERVICE_BUY_SUPER_GOALS("buy_super_goals"),
	SERVICE_CLICK_AD_SPLASH("click_ad_splash"),
	SERVICE_DENY_COIN_REQ("deny_coin_req"),
	SERVICE_DOWNLOAD_IMG("download_img"),
	SERVICE_DOWNLOAD_IMG_FROM_BATCH("download_img_from_batch"),
	SERVICE_EXIT_AND_SEND_BET("exit_and_send_bet"),
	SERVICE_FACEBOOK_MERGE_SELECT("facebook_merge_select"),
	SERVICE_FACEBOOK_REGISTER("facebook_register"),
	SERVICE_GET_BUYABLE_PLAYERS("get_buyable_players"),
	SERVICE_GET_BUYABLE_PLAYERS_REFRESH("get_buyable_players_refresh"),
	SERVICE_GET_COIN_REQUESTS("get_coin_requests"),
	SERVICE_GET_GAME_STATUS("get_game_status"),
	SERVICE_GET_HOME_PLAYERS("get_home_players"),
	SERVICE_GET_INITIAL_PLAYERS("get_initial_players"),
	SERVICE_GET_LATEST_NEWS("get_latest_news"),
	SERVICE_GET_LEADERBOARD("get_leaderboard"),
	SERVICE_GET_LEADERBOARD_FRIENDS("get_leaderboard_friends"),
	SERVICE_GET_NOTIFICATIONS("get_notifications"),
	SERVICE_GET_PACKS_BUY("get_packs_buy"),
	SERVICE_GET_SPLASH_AD("get_splash_ad"),
	SERVICE_GET_TERMS_AND_CONDITIONS("get_terms_and_conditions"),
	SERVICE_GUEST_MERGE_SELECT("guest_merge_select"),
	SERVICE_LOGIN_GUEST("login_guest"),
	SERVICE_NOTIFY_BUY("notify_buy"),
	SERVICE_REGISTER_PUSH_DEVICE("register_push_device"),
	SERVICE_REGISTER_TWO_FIRST_PLAYERS("register_two_first_players"),
	SERVICE_SELL_PLAYERS("sell_players"),
	SERVICE_SEND_BET("send_bet"),
	SERVICE_SET_FIVE_MINUTES_BET("set_five_minutes_bet"),
	/** End Services **/

	/** Parameters sent **/
	VAR_OUT_BUY_PLAYER_ID("buy_player_id"),
	VAR_OUT_JSON_BET_5_MINS_GAME_ID("bet_5_mins_game_id"),
	VAR_OUT_JSON_BET_5_MINS_PLAYER_ID("bet_5_mins_player_id"),
	VAR_OUT_JSON_BET_ABILITY("bet_ability"),
	VAR_OUT_JSON_BET_BETS("bet_bets"),
	VAR_OUT_JSON_BET_GAME_ID("bet_game_id"),
	VAR_OUT_JSON_BET_PLAYER_ID("bet_player_id"),
	VAR_OUT_JSON_BET_QTY("bet_qty"),
	VAR_OUT_JSON_BET_SUPER_GOAL("bet_super_goal"),
	VAR_OUT_JSON_BUY_COINS_ANDROID_PRODUCT_ID("buy_coins_android_product_id"),
	VAR_OUT_JSON_BUY_COINS_ANDROID_TOKEN_ID("buy_coins_android_token_id"),
	VAR_OUT_JSON_BUY_COINS_SUPER_GOAL_PACK_ID("buy_coins_super_goal_pack_id"),
	VAR_OUT_JSON_CUSTOM_NOTIF_BAR("custom_notif_bar"),
	VAR_OUT_JSON_CUSTOM_NOTIF_BAR_TITLE("custom_notif_bar_title"),
	VAR_OUT_JSON_DEVICE_ID("device_id"),
	VAR_OUT_JSON_DEVICE_TOKEN("device_token"),
	VAR_OUT_JSON_DEVICE_VERSION("device_version"),
	VAR_OUT_JSON_FB_ACCESS_TOKEN("fb_access_token"),
	VAR_OUT_JSON_FB_EMAIL("fb_email"),
	VAR_OUT_JSON_FB_FIRST_NAME("fb_first_name"),
	VAR_OUT_JSON_FB_ID("fb_id"),
	VAR_OUT_JSON_FB_LAST_NAME("fb_last_name"),
	VAR_OUT_JSON_GAME_ID("game_id"),
	VAR_OUT_JSON_GUEST_LOGIN_DEVICE("guest_login_device"),
	VAR_OUT_JSON_GUEST_LOGIN_DEVICE_ID("guest_login_device_id"),
	VAR_OUT_JSON_INITIAL_BRONZE("initial_bronze"),
	VAR_OUT_JSON_INITIAL_SILVER("initial_silver"),
	VAR_OUT_JSON_LEADERBOARD_FB_FRIENDS("leaderboard_fb_friends"),
	VAR_OUT_JSON_LOGIN_ACCOUNT_SELECTED("login_account_selected"),
	VAR_OUT_JSON_NOTIF_GAME_ID("notif_game_id"),
	VAR_OUT_JSON_NOTIF_PLAYER_ID("notif_player_id"),
	VAR_OUT_JSON_PLAYER_ID("player_id"),
	VAR_OUT_JSON_PUSH_DEVICE_ID("push_device_id"),
	VAR_OUT_JSON_TOKEN("token"),
	VAR_OUT_JSON_USER_ID("user_id"),
	VAR_OUT_SELL_PLAYER_ID("sell_player_id"),
	/** End Parameters sent **/

	/** JSON keys read **/
	VAR_IN_JSON_ACCOUNT_CONFLICT("account_conflict"),
	VAR_IN_JSON_ACCOUNT_INFO_FACEBOOK("account_info_facebook"),
	VAR_IN_JSON_ACCOUNT_INFO_GUEST("account_info_guest"),
	VAR_IN_JSON_AWAY_TEAM_INFO("away_team_info"),
	VAR_IN_JSON_BET_LEVEL("bet_level"),
	VAR_IN_JSON_BUY_LVL_PRICE("buy_lvl_price"),
	VAR_IN_JSON_BUY_PRICE("buy_price"),
	VAR_IN_JSON_CLUB("club"),
	VAR_IN_JSON_CLUB_SHIELD("club_shield"),
	VAR_IN_JSON_COINS("coins"),
	VAR_IN_JSON_COINS_PACKS("coins_packs"),
	VAR_IN_JSON_COINS_TYPE(1),
	VAR_IN_JSON_COUNTRY("country"),
	VAR_IN_JSON_COUNTRY_SHIELD("country_shield"),
	VAR_IN_JSON_DATA_FROM_GOOGLE("data_from_google"),
	VAR_IN_JSON_ERROR("error"),
	VAR_IN_JSON_EXPERIENCE("experience"),
	VAR_IN_JSON_FIVE_MINUTES_BET("five_minutes_bet"),
	VAR_IN_JSON_FIVE_MINUTES_BET_TIME_LEFT("five_minutes_bet_time_left"),
	VAR_IN_JSON_GAME_ID("game_id"),
	VAR_IN_JSON_GAME_INFO("game_info"),
	VAR_IN_JSON_GAME_STATUS("game_status"),
	VAR_IN_JSON_GOAL_BETS("goal_bets"),
	VAR_IN_JSON_GOAL_FROM_GAME("goal_from_game"),
	VAR_IN_JSON_GOLD_PLAYER("gold_player"),
	VAR_IN_JSON_GOOGLE_ID_PACK("google_id_pack"),
	VAR_IN_JSON_HOME_TEAM_INFO("home_team_info"),
	VAR_IN_JSON_ID_PACK("id"),
	VAR_IN_JSON_IMAGE_NUM("image_num"),
	VAR_IN_JSON_LAST_GAME("last_game"),
	VAR_IN_JSON_LIST_NOTIF("list_notif"),
	VAR_IN_JSON_MONEY("money"),
	VAR_IN_JSON_NEXT_GAME("next_game"),
	VAR_IN_JSON_NOTIF_CREATED_AT("notif_created_at"),
	VAR_IN_JSON_NOTIF_DATA("notif_data"),
	VAR_IN_JSON_NOTIF_GAME("notif_game"),
	VAR_IN_JSON_NOTIF_GAME_ID("notif_game_id"),
	VAR_IN_JSON_NOTIF_GAME_TEXT("notif_game_text"),
	VAR_IN_JSON_NOTIF_IS_NEW("notif_is_new"),
	VAR_IN_JSON_NOTIF_LEVEL("notif_level"),
	VAR_IN_JSON_NOTIF_MESSAGE("notif_message"),
	VAR_IN_JSON_NOTIF_PHOTO_CELEB("notif_photo_celeb"),
	VAR_IN_JSON_NOTIF_PLAYERS_AVALIABLE("notif_players_avaliable"),
	VAR_IN_JSON_NOTIF_PLAYER_ID("notif_player_id"),
	VAR_IN_JSON_NOTIF_PLAYER_NAME("notif_player_name"),
	VAR_IN_JSON_NOTIF_QUANTITY("quantity"),
	VAR_IN_JSON_NOTIF_TEAM_AWAY("notif_team_away"),
	VAR_IN_JSON_NOTIF_TEAM_HOME("notif_team_home"),
	VAR_IN_JSON_NOTIF_TOTAL("total"),
	VAR_IN_JSON_NOTIF_TYPE("notif_type"),
	VAR_IN_JSON_NOTIF_USER("notif_user"),
	VAR_IN_JSON_NOTIF_USER_NAME("notif_user_name"),
	VAR_IN_JSON_PLAYER_BIRTHDAY("player_birthday"),
	VAR_IN_JSON_PLAYER_CATEG("player_categ"),
	VAR_IN_JSON_PLAYER_ID("player_id"),
	VAR_IN_JSON_PLAYER_LEVEL("player_level"),
	VAR_IN_JSON_PLAYER_LIST("player_list"),
	VAR_IN_JSON_PLAYER_NAME("player_name"),
	VAR_IN_JSON_PLAYER_PHOTO("player_photo"),
	VAR_IN_JSON_PLAYER_PHOTO_BIG("player_photo_big"),
	VAR_IN_JSON_PLAYER_PHOTO_SMALL("player_photo_small"),
	VAR_IN_JSON_PLAYER_SKILL("player_skill"),
	VAR_IN_JSON_PLAYER_SKILL_ID("player_skill_id"),
	VAR_IN_JSON_POINTS_PACK("points_pack"),
	VAR_IN_JSON_PRICE_PACK("price_pack"),
	VAR_IN_JSON_SCHEDULED_AT("scheduled_at"),
	VAR_IN_JSON_SCORE("score"),
	VAR_IN_JSON_SELL_PRICE("sell_price"),
	VAR_IN_JSON_SHIELD_URL("shield_url"),
	VAR_IN_JSON_SPLASH("splash"),
	VAR_IN_JSON_SPLASH_ID("splash_id"),
	VAR_IN_JSON_SPLASH_PHOTO_URL("splash_photo_url"),
	VAR_IN_JSON_SPLASH_TO_GO_URL("splash_to_go_url"),
	VAR_IN_JSON_SUPER_GOALS("super_goals"),
	VAR_IN_JSON_SUPER_GOAL_PACKS("super_goal_packs"),
	VAR_IN_JSON_SUPER_GOAL_TYPE(2),
	VAR_IN_JSON_TIME_LEFT_BET("time_left_bet"),
	VAR_IN_JSON_TIME_LEFT_START("time_left_start"),
	VAR_IN_JSON_TYPE_PRODUCT("type_product"),
	VAR_IN_JSON_UNREAD_NOTIF("unread_notif"),
	VAR_IN_JSON_USER("user"),
	VAR_IN_JSON_USER_EXPERIENCE("experience"),
	VAR_IN_JSON_USER_FIRST_PLAYERS_CONFIG("user_first_players_config"),
	VAR_IN_JSON_USER_ID("user_id"),
	VAR_IN_JSON_USER_MONEY("user_money"),
	VAR_IN_JSON_USER_NUM_PLAYERS("user_num_players"),
	VAR_IN_JSON_USER_REGISTER("user_register"),
	VAR_IN_JSON_USER_TOKEN("user_token"),
	VAR_IN_JSON_WIN_REPORT("win_report"),
	VAR_IN_JSON_WIN_REPORT_EXPERIENCE("win_report_experience"),
	VAR_IN_JSON_WIN_REPORT_FIVE_MINS("win_report_five_mins"),
	VAR_IN_JSON_WIN_REPORT_GAME("win_report_game"),
	VAR_IN_JSON_WIN_REPORT_GOAL_BET("win_report_goal_bet"),
	VAR_IN_JSON_WIN_REPORT_PER_GOAL_MONEY("win_report_per_goal_money"),
	VAR_IN_JSON_WIN_REPORT_POINTS("win_report_points"),
	VAR_IN_JSON_WIN_REPORT_QTY("quantity"),
	VAR_IN_JSON_WIN_REPORT_QUANTITY("quantity"),
	VAR_IN_JSON_WIN_REPORT_SUPER_GOAL("win_report_super_goal"),
	VAR_IN_JSON_WIN_REPORT_TEAM_WIN("win_report_team_win"),
	VAR_IN_JSON_WIN_REPORT_TOTAL("total"),
	VAR_IN_JSON_WIN_REPORT_TOTAL_GAME("win_report_total_game"),
	VAR_IN_JSON_WIN_REPORT_ZONE("win_report_zone"),
	/** End JSON keys read **/

	/** Values compared with server data, and keys named VAL_ **/
	VAL_ERROR_IN_SET_BET("bet_time_finished"),
	VAL_IN_JSON_ASK_COINS_FRIENDS_ID("ask_coins_friends_id"),
	VAL_IN_JSON_ASK_COINS_TOKEN("ask_coins_token"),
	VAL_IN_JSON_COINS_ACCEPT_REQ_ID("coins_accept_req_id"),
	VAL_IN_JSON_COINS_REQS("coins_reqs"),
	VAL_IN_JSON_COINS_REQS_AMOUNT("coins_reqs_amount"),
	VAL_IN_JSON_GAME_STATUS_FINISHED("finished"),
	VAL_IN_JSON_GAME_STATUS_IN_COURSE("in_course"),
	VAL_IN_JSON_GAME_STATUS_NOT_STARTED("not_started"),
	VAL_IN_JSON_LEADERBOARD("leaderboard"),
	VAL_IN_JSON_LEADERBOARD_TOP("leaderboard_top"),
	VAL_IN_JSON_NEWS("news"),
	VAL_IN_JSON_NEWS_DESC("news_desc"),
	VAL_IN_JSON_NEWS_PHOTO("news_photo"),
	VAL_IN_JSON_NEWS_TITLE("news_title"),
	VAL_IN_JSON_RANK("rank"),
	VAL_IN_JSON_TYPE_NOTIF_BET_WIN("bet_win"),
	VAL_IN_JSON_TYPE_NOTIF_COIN_RECEIVED("coin_received"),
	VAL_IN_JSON_TYPE_NOTIF_COIN_REQUEST("coin_request"),
	VAL_IN_JSON_TYPE_NOTIF_CUSTOM("custom"),
	VAL_IN_JSON_TYPE_NOTIF_DAYLY_COINS("dayly_coins"),
	VAL_IN_JSON_TYPE_NOTIF_GAME_FINISHED("game_finished"),
	VAL_IN_JSON_TYPE_NOTIF_GAME_STARTED("game_started"),
	VAL_IN_JSON_TYPE_NOTIF_LEVEL_UP("level_up"),
	VAL_IN_JSON_TYPE_NOTIF_NEWS("news"),
	VAL_IN_JSON_TYPE_NOTIF_PLAYERS_AVALIABLE("players_avaliable"),
	VAL_IN_JSON_TYPE_NOTIF_PLAYER_GOAL("player_goal"),
	VAL_IN_JSON_TYPE_TOMORROW_GAME("tomorrow_game"),
	VAL_IN_SKILL_HEAD("1"),
	VAL_IN_SKILL_LEFT_FOOT("21"),
	VAL_IN_SKILL_RIGHT_FOOT("11"),
	VAL_OUT_JSON_BET_ABILITY_HEAD(1),
	VAL_OUT_JSON_BET_ABILITY_LEFT(21),
	VAL_OUT_JSON_BET_ABILITY_RIGHT(11),
	VAL_OUT_JSON_FACEBOOK_SELECTED("facebook"),
	VAL_OUT_JSON_GUEST_SELECTED("guest"),
	/** End Values **/

	/** Twitter: the OAuth callback and its parameter, preference keys, and the app's consumer key
	 * and secret **/
	TWITTER_CONSUMER_KEY_VAL("consumer-key"),
	TWITTER_CONSUMER_SECRET_VAL("consumer-secret"),
	TWITTER_KEY_OAUTH_SECRET_VAR("oauth_token_secret"),
	TWITTER_KEY_OAUTH_TOKEN_VAR("oauth_token"),
	TWITTER_KEY_OAUTH_VERIFIER_VAR("oauth_verifier"),
	TWITTER_SCHEMA("oauth://callback"),
	TWITTER_SHARE("share"),
	/** End Twitter **/

	/** Links handed to the browser **/
	WWW_GO_FACEBOOK_COMMUNITY("https://www.facebook.com/"),
	WWW_GO_RATE_WOFA_APP("https://play.google.com/store/apps"),
	WWW_GO_TWITTER_COMMUNITY("https://twitter.com/");
	/** End Links **/

	private Integer integer;
	private String string;

	private HTTPValues(Integer integer) {
		this.integer = integer;
	}

	private HTTPValues(String string) {
		this.string = string;
	}

	/**
	 * Null for string-backed constants.
	 */
	public Integer getInteger() {
		return integer;
	}

	public String getString() {
		return string;
	}

	/**
	 * The picture tasks set the URL to download here before each call. The constant is shared,
	 * so HttpService reads it when it is built.
	 */
	public void setString(String string) {
		this.string = string;
	}

	/**
	 * The key of a push message's text in the app's language, which R.string.news_lang names as it
	 * does for news: this constant's string, "_" and that language, for example "notif_message_en".
	 */
	public String getCustomNotifString(Context context) {
		return string + "_" + context.getString(R.string.news_lang);
	}
}
