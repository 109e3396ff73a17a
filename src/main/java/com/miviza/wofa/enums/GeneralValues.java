/*
 * Constants that pair a name with one configuration value, held either as an Integer or as a
 * String depending on which constructor the constant uses; callers read it through the matching
 * getter.
 */
package com.miviza.wofa.enums;

public enum GeneralValues {

	CACHE_PATH("/wofa_imgs/"),

	ANDROID_STRING("android-"),

	/**
	 * Decimal field sizes are kept as strings, so callers must parse them before doing arithmetic.
	 */
	BASE_WIDTH_FIELD("203.6"),

	BASE_HEIGHT_FIELD("77.3"),

	REQUEST_CODE_FROM_NOTIFICATIONS(0),

	REQUEST_CODE_TWITTER_AUTH(14),

	REQUEST_CODE_POST_FACEBOOK(15),

	TRACK_ANALYTICS_CATEG_REGISTER("Register"),

	TRACK_ANALYTICS_CATEG_HOME("Home"),

	TRACK_ANALYTICS_CATEG_BUY("Buy"),

	TRACK_ANALYTICS_CATEG_SOCIAL("Social"),

	TRACK_ANALYTICS_CATEG_MATCH("Match"),

	TRACK_ANALYTICS_ACTION_USER_ON_SCREEN("user_on_screen"),

	TIME_ZONE_FROM_SERVER("GMT-5:00"),

	COUNT_TOKENS_BET(5),

	MAX_INTENTS_DOWNLOAD(3),

	TIME_DOUBLE_BET_COUNT(300000),

	VALUE_DOUBLE_BET_COINS(50),

	/** Sharing Codes **/
	SHARE_BY_MAIL(991),

	SHARE_BY_FACE(992),

	SHARE_BY_TWITTER(993),

	VISIT_FAN_PAGE(994),

	VISIT_TWITTER_PAGE(995),
	/** End Sharing Codes **/

	/** Keys **/
	CURRENT_FRAG("CURRENT_FRAG");
	/** End Keys **/

	private Integer integer;
	/**
	 * Each constant fills only one of these fields, so the other getter returns null, for example
	 * CACHE_PATH.getInteger().
	 */
	private String string;

	private GeneralValues() {}

	private GeneralValues(Integer integer) {
		this.integer = integer;
	}

	private GeneralValues(String string) {
		this.string = string;
	}

	public Integer getInteger() {
		return integer;
	}

	public String getString() {
		return string;
	}
}
