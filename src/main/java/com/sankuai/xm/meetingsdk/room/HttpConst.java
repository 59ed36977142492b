/*
 * Resolves a room operation type code to a full request URL by joining a base address with the
 * path stored for that code in URLMap. Each room task here calls getUrl with one TYPE_ constant
 * right before it posts.
 */
package com.sankuai.xm.meetingsdk.room;

import java.util.HashMap;

import unnamed.EnvFactory;
import unnamed.EnvType;

public class HttpConst {
	public static final String URL_CREATE_ROOM = "/reich/vlinfocrt.php";
	public static final String URL_QUERY_ROOM	= "/reich/vlinfoget.php";
	public static final String URL_QUERY_MY_ROOM	= "/reich/myvlinfos.php";
	public static final String URL_SEARCH_ROOM	= "/reich/vlinfosch.php";
	public static final String URL_QUERY_ROOM_BY_ID	= "/reich/vlinfoqry.php";
	public static final String URL_UPDATE_ROOM = "/reich/vlinfoset.php";
	public static final String URL_UPDATE_LOGO = "/reich/vllogoset.php";
	public static final String URL_ADD_COLLECTION = "/reich/favorite/add-favorite.php";
	public static final String URL_REMOVE_COLLECTION = "/reich/favorite/del-favorite.php";
	public static final String URL_QUERY_FAVORITE = "/reich/favorite/query-favorite.php";
	public static final String URL_QUERY_RECOMMENDATION = "/reich/vlinformd.php";
	
	/**
	 * The type codes are the keys of URLMap; TYPE_QUERY_ROOM_BY_ID lacks the URL_ prefix but is
	 * used the same way.
	 */
	public static final int TYPE_URL_CREATE_ROOM = 1;
	public static final int TYPE_URL_QUERY_ROOM = 2;
	public static final int TYPE_URL_QUERY_MY_ROOM = 3;
	public static final int TYPE_URL_SEARCH_ROOM = 4;
	public static final int TYPE_QUERY_ROOM_BY_ID = 5;
	public static final int TYPE_URL_UPDATE_ROOM = 6;
	public static final int TYPE_URL_UPDATE_LOGO = 7;
	public static final int TYPE_URL_ADD_COLLECTION = 8;
	public static final int TYPE_URL_REMOVE_COLLECTION = 9;
	public static final int TYPE_URL_QUERY_FAVORITE = 10;
	public static final int TYPE_URL_QUERY_RECOMMENDATION = 11;

	/**
	 * Filled once, by the instance initializer of an anonymous HashMap subclass, when the class
	 * loads; after that it is only read by getUrl.
	 */
	private static final HashMap<Integer, String> URLMap = new HashMap<Integer, String>() {
		{
			put(TYPE_URL_CREATE_ROOM, URL_CREATE_ROOM);
			put(TYPE_URL_QUERY_ROOM, URL_QUERY_ROOM);
			put(TYPE_URL_QUERY_MY_ROOM, URL_QUERY_MY_ROOM);
			put(TYPE_URL_SEARCH_ROOM, URL_SEARCH_ROOM);
			put(TYPE_QUERY_ROOM_BY_ID, URL_QUERY_ROOM_BY_ID);
			put(TYPE_URL_UPDATE_ROOM, URL_UPDATE_ROOM);
			put(TYPE_URL_UPDATE_LOGO, URL_UPDATE_LOGO);
			put(TYPE_URL_ADD_COLLECTION, URL_ADD_COLLECTION);
			put(TYPE_URL_REMOVE_COLLECTION, URL_REMOVE_COLLECTION);
			put(TYPE_URL_QUERY_FAVORITE, URL_QUERY_FAVORITE);
			put(TYPE_URL_QUERY_RECOMMENDATION, URL_QUERY_RECOMMENDATION);
		}
	};
	
	/**
	 * Only types 1 to 11 have a path. Example: TYPE_URL_QUERY_FAVORITE, 10, gives the base URL
	 * followed by /reich/favorite/query-favorite.php. The base URL is the one that the system
	 * property dx.meeting.api names (e.g. http://127.0.0.1:8080 for a room server on this
	 * machine), else the environment's API URL.
	 */
	public static String getUrl(EnvType envType, int type) {
		// The property is read on every call rather than cached, so setting it later redirects the
		// requests made after that.
		String base = System.getProperty("dx.meeting.api");
		if (base == null) {
			base = EnvFactory.getEnv().getApiUrl(true);
		}
		// For a type with no entry, get returns null and the concatenation appends the literal
		// text null to the base.
		return base + URLMap.get(type);
	}
}
