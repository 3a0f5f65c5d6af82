/*
 * Holds the constants the plugin shares: server base URLs and the event endpoint, URL prefixes
 * that AdWebView uses to route links, headers and JSON keys for event posts, event type names,
 * layout ids, attribute names and values, user-facing texts and network state labels. Every member
 * is static, and only the first four URLs are not final.
 */
package com.lorlevex.plugin;

public class Config {

	/**
	 * Not final, so these can be reassigned at run time. URL_WEB_APP and URL_EVENT are built from
	 * them once, when the class initializes, and keep the old value after a later change. isGoUrl
	 * reads URL_MOBILE on each call, so it does see changes.
	 */
	public static String URL_MOBILE ="http://mobile.adserver.example/";
	public static String URL_DASHBOARD = "http://dashboard.adserver.example/";
	/**
	 * A format string with two %s slots before the #inbox fragment; String.format with key k and
	 * PARAM_TEST_VALUE gives the mobile base followed by ?app_key=k&test=1#inbox.
	 */
	public static String URL_WEB_APP = Config.URL_MOBILE + "?app_key=%s%s#inbox";
	/**
	 * The single endpoint for every post in EventPostTask; the event type travels in the JSON
	 * body, not in the path.
	 */
	public static String URL_EVENT = Config.URL_DASHBOARD + "hits";

	public static final String URL_SHARE = "%s?share";
	/**
	 * AdWebView tests tel:, mailto: and geo: with startsWith, so they must match the start of the
	 * URL exactly, including lower case.
	 */
	public static final String URL_TEL = "tel:";											
	public static final String URL_MAILTO = "mailto:";
	public static final String URL_GEO = "geo:";
	/**
	 * Appended to URL_MOBILE by isGoUrl in both web view clients.
	 */
	public static final String URL_GO = "go";
	public static final String URL_YOUTUBE = "vnd.youtube:";
	public static final String URL_MARKET_INTENT = "market://";								
	/**
	 * The YouTube and store strings are matched anywhere in a URL with indexOf. This www prefix is
	 * plain http, so an https www YouTube URL does not contain it and matches none of the YouTube
	 * strings; only URLs containing m.youtube.com or vnd.youtube: match otherwise.
	 */
	public static final String URL_YOUTUBE_REDIRECT1 = "http://www.youtube.com/";			
	public static final String URL_YOUTUBE_REDIRECT2 = "m.youtube.com";						
	/**
	 * goMarket replaces this prefix with URL_MARKET_INTENT and keeps the text after it.
	 */
	public static final String URL_MARKET = "https://play.google.com/store/apps/";			
	public static final String URL_DRAWABLES = "http://cdn.adserver.example/SDKFiles/android_icons_1.2.zip";

	public static final String HEADER_ACCEPT = "Accept";
	/**
	 * The Content-Type value of event posts.
	 */
	public static final String HEADER_CONTENT_TYPE_VALUE = "application/json";
	public static final String HEADER_ACCEPT_VALUE = "application/vnd.lorlevex-v1+json";
	/**
	 * Used as the MIME type of the send intent that AdWebView builds for mailto: links.
	 */
	public static final String HEADER_PLAIN_TEXT = "plain/text";
	//parameters
	public static final String PARAM_VIEWER_TOKEN = "viewer_token";
	public static final String PARAM_DEVICE_ID = "device_id";
	public static final String PARAM_APP_STORE_ID = "app_store_id";
	public static final String PARAM_CAMPAIGNS_NEW = "campaigns_new";
	public static final String PARAM_CAMPAIGNS_TOTAL = "campaigns_total";
	public static final String PARAM_SHARE_URL = "shareurl";
	public static final String PARAM_CAMPAIGN_NAME = "campaignname";
	public static final String PARAM_ADID = "adid";
	public static final String PARAM_INFO = "info";
	
	/**
	 * event_type, app_key, ad_id, session_token and value are keys of the JSON bodies
	 * EventPostTask posts; value carries the viewing time as a number.
	 */
	public static final String PARAM_AD_SESSION_TOKEN = "session_token";
	public static final String PARAM_AD_ID = "ad_id";
	public static final String PARAM_EVENT_TYPE = "event_type";
	public static final String PARAM_VALUE = "value";
	public static final String PARAM_APP_KEY = "app_key";
	public static final String PARAM_TEST = "test";
	public static final String PARAM_POPUP = "popup";
	public static final String PARAM_INBOX = "inbox";
	/**
	 * Carries its own leading &, so it fits the second %s slot of URL_WEB_APP directly after the
	 * app key.
	 */
	public static final String PARAM_TEST_VALUE = "&test=1";
	public static final String PARAM_URL = "url";
	
	
	//event type
	public static final String EVENT_AD_VIEW_TIME = "AD_VIEWTIME";
	/**
	 * EventPostTask compares its first argument only with APP_OPEN and AD_VIEWTIME; any other
	 * type, including install, share, like and dislike, is posted with an ad id and a session
	 * token.
	 */
	public static final String EVENT_APP_OPEN = "APP_OPEN";
	public static final String EVENT_APP_INSTALL = "APP_INSTALL";
	public static final String EVENT_AD_SHARE = "AD_SHARE";
	public static final String EVENT_AD_LIKE = "AD_LIKE";
	public static final String EVENT_AD_DISLIKE = "AD_DISLIKE";
	
	/**
	 * InboxWebView keeps identical copies of these two URLs and compares them with equals, so the
	 * copies must change together.
	 */
	public static final String LOOPMEMEDIA_SITE = "http://www.adcompany.example/";
	public static final String LOOPMEMEDIA_SITE_PRIVACY = "http://www.adcompany.example/privacy/";
	
	public static final String LOG_TAG = "com.lorlevex";
	
	//Layout ids
	public static final int ID_INBOX = 1;
	/**
	 * The ids run 1 through 21, one value per constant, so no two share a value.
	 */
	public static final int ID_INBOX_HEADER = 2;
	public static final int ID_BTN_CLOSE = 3;
	public static final int ID_TXT_HEADER_TITLE = 4;
	public static final int ID_INBOX_WEBVIEW = 5;
	public static final int ID_ADVIEW = 6;
	public static final int ID_ADVIEW_HEADER = 7;
	public static final int ID_BTN_INBOX = 8;
	public static final int ID_ADVIEW_WEBVIEW = 9;
	public static final int ID_FOOTER = 10;
	public static final int ID_BTN_BACK = 11;
	public static final int ID_BTN_DISLIKE = 12;
	public static final int ID_BTN_LIKE = 13;
	public static final int ID_BTN_SHARE = 14;
	public static final int ID_BTN_BACK_AREA = 15;
	public static final int ID_BTN_DISLIKE_AREA = 16;
	public static final int ID_BTN_LIKE_AREA = 17;
	public static final int ID_BTN_SHARE_AREA = 18;
	public static final int ID_BTN_EXIT = 19;
	public static final int ID_INBOX_PROGRESS = 20;
	public static final int ID_ADVIEW_PROGRESS = 21;
	
	
	//Attributes
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_SLIDING = "sliding";
	public static final String ATTR_DEFAULT = "default";
	public static final String ATTR_EDGE = "edge";
	public static final String ATTR_LEFT = "left";
	public static final String ATTR_RIGHT = "right";
	public static final String ATTR_TOP = "top";
	public static final String ATTR_BOTTOM = "bottom";
	public static final String ATTR_WIDTH = "layout_width";
	public static final String ATTR_HEIGHT = "layout_height";
	public static final String ATTR_ROTATING = "rotating";
	public static final String ATTR_TEST = "test";
	public static final String ATTR_BADGE_CORNER = "badge_corner";
	public static final String VAL_BADGE_L_T = "left_top";
	public static final String VAL_BADGE_R_T = "right_top";
	public static final String VAL_BADGE_L_B = "left_bottom";
	public static final String VAL_BADGE_R_B = "right_bottom";
	public static final String ATTR_IS_BADGE_VISIBLE = "isBadgeVisible";
	public static final String ATTR_COLOR = "color";
	
	//Text
	public static final String TXT_APP_KEY_REQUIRED = "app_key attribute is required";
	public static final String TXT_INCORRECT_EDGE_NAME = "Incorrect edge name: ";
	public static final String TXT_SERVICE_NOT_AVAILABLE = "Service temporarily not available";
	public static final String TXT_NO_ADS_AVAILABLE = "No advertisement available";
	public static final String TXT_SHARE_VIA = "Share via";
	public static final String TXT_SHARE_SUBJECT = "Check this out!";
	public static final String TXT_HEADER_TITLE = "Apps & Offers";
	/**
	 * Shown only when a page load reports errorCode 502 or a failed host lookup (offline).
	 */
	public static final String TXT_NOT_CONNECTED = "Not connected to the internet";
	public static final String TXT_INCORRECT_TYPE = "Incorrect type: ";
	public static final String TXT_EDGE_REQUIRED = "edge attribute is required in combination with sliding";
	public static final String TXT_WRITE_PERMISSION_REQUIRED = "WRITE_EXTERNAL_STORAGE permission is required";
	public static final String TEXT_SQUARE = "";
	public static final String TEXT_SLIDING = "Apps";
	


	
	//Network state
	public static final String STATE_CONNECTED = "Connected";
	public static final String STATE_CONNECTING = "Connecting";
	public static final String STATE_DISCONNECTED = "Disconnected";
	public static final String STATE_DISCONNECTING = "Disconnecting";
	public static final String STATE_SUSPENDED = "Suspended";
	public static final String STATE_UNKNOWN = "Unknown";
	


}
