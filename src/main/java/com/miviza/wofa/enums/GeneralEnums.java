package com.miviza.wofa.enums;

/**
 * Constants carry no data, so name() and ordinal() are all each one yields. Inserting or
 * reordering constants shifts every later ordinal, and renaming changes the name() string.
 */
public enum GeneralEnums {

	/** Preferences **/
	WOFA_PREFERENCES,
	
	SPLASH_ID,
	
	URL_GO_TO_ADD,
	/** End Preferences **/
	
	
	/** User Information **/
	USER_FIRST_NAME,
	
	USER_SECOND_NAME,
	
	USER_EMAIL,
	
	USER_FB_ID,
	
	USER_REGISTERED,
	
	USER_TOKEN,
		
	USER_ID,
	
	USER_GUEST,
	/** End User Information **/
	
	SETUP_FINISHED,
	
	/** ACTIONS **/
	NAV_ROOT,
	
	/**
	 * GET and POST are plain constants whose name() gives "GET" or "POST"; no field here links
	 * them to HTTP.
	 */
	GET,
	
	POST,
	
	SILVER_SWIPE,
	
	BRONZE_SWIPE,
	/** End ACTIONS **/
	
	/** User register screens **/
	USER_PROGRESS_REGISTER,
	
	REGISTER_START_SCREEN,
	
	REGISTER_SELECT_BRONZE_SILVER_SCREEN,
	
	REGISTER_GOLD_ASSIGN_SCREEN,
	
	REGISTER_FINISHED,
	/** END User register screens **/
	
	/** MENU SCREEN ITEMS **/
	MENU_ITEM_HOME,
	
	MENU_ITEM_TRANSFERS,
	
	MENU_ITEM_NEWS,
	
	MENU_ITEM_SOCIAL_NETWORKS,
	/** End MENU SCREEN ITEMS **/
	
	/** NOTIFICATIONS **/
	CENTER_NOTIFICATIONS,
	
	TEST_PUSH_CALL,
	
	DRAGGABLE_HEAD_GOAL,
	
	DRAGGABLE_LEFT_GOAL,
	
	DRAGGABLE_RIGHT_GOAL,
	
	STATUS_APP_VISIBLE,
	
	SHOW_GOAL_CELEBRATION,
	
	SHOW_NOTIFICATION_ACTIVITY,
	
	FROM_NOTIFICATION_PLAYERS_AVAILABLE,
	
	FROM_NOTIFICATION_COINS_REQUEST,
	/** End NOTIFICATIONS **/
	
	RESPONSE_STRING,
	
	RESPONSE_BITMAP,
	
	/** ACTIVITIES **/
	FROM_ACTIVITY_NOTIFICATION,
	
	/** HOME TABS **/
	TAB_MATCHES,
	
	TAB_DATA,
	
	/** Major areas **/
	AREA_BET_0,
	
	/**
	 * AREA_BET_0 to AREA_BET_7 keep consecutive ordinals only while no constant is inserted
	 * between them.
	 */
	AREA_BET_1,
	
	AREA_BET_2,
	
	AREA_BET_3,
	
	AREA_BET_4,
	
	AREA_BET_5,
	
	AREA_BET_6,
	
	AREA_BET_7,
	/** END Major areas **/
	
	/** Activity data comunications **/
	EXTRA_JSON_PLAYER_SELECTED,
	
	EXTRA_JSON_PLAYER_USER_INFO,
	
	EXTRA_JSON_BET,
	
	EXTRA_JSON_FIVE_MINUTES_BET,
	
	EXTRA_JSON_WIN_REPORTS,
	
	EXTRA_JSON_WIN_REPORTS_GAME,
	
	EXTRA_JSON_WIN_REPORTS_TOTAL_GAME,
	
	EXTRA_JSON_PLAYER_MATCH_INFO,
	
	EXTRA_JSON_PLAYER_MATCH_GOALS,
	
	EXTRA_JSON_USER,
	
	PLAYER_TO_BUY,
	
	BUY_WITH_LEVEL,
	
	PLAYER_TO_SELL,
	
	CONFLICT_OBJECT,
	
	TRANSFERENCE_CENTER_BUY_PLAYER,

	TRANSFERENCE_CENTER_SELL_PLAYER,

	TRANSFERENCE_CENTER_BUY_COINS,	/** END Activity data comunications **/
	
	/** HELPS DISPLAYED **/
	HELP_MAIN_DISPLAYED,
	
	HELP_BUY_PLAYERS_DISPLAYED,
	
	HELP_BET_DISPLAYED,
	
	HELP_LAST_MATCH_DISPLAYED,
	/** End HELPS DISPLAYED **/
	
	/** Images scale type **/
	CROP,
	
	FIT,
	/** End Images scale type **/
	
	LAST_AD_VIDEO_DATE,
	
	/** PREFERENCES TO SAVE **/	

	COINS,
	
	SUPERGOALS,
	
	/** End PREFERENCES TO SAVE **/
	
	/** REGISTER SETTINGS **/
	REGISTER_STATE,
	
	SELECTING_SILVER_PLAYERS,
	
	SELECTING_GOLD_PAYER,
	
	/**
	 * These mixed-case constants break the upper-case pattern; name() returns them exactly as
	 * spelled, so a case change alters that string.
	 */
	FirstJSONDownload,
	
	BronzePlayerSelected,
	
	SilverPlayerSelected,
	
	GoldPlayerAssigned,
	
	ListGoldPlayers,
	/** END REGISTER SETTINGS **/
	
}
