/*
 * Builds keyword-search query strings and sends them as GET requests through the shared
 * HttpClient2, each method picking its own endpoint id, page size and area value. Every method
 * returns nothing, and the reply reaches the caller only through the callback it hands to the
 * client.
 */
package com.quavatro.core.logic.search;

import com.quavatro.core.feature.AreaCatalog;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.data.model.AccoModel;
import com.quavatro.data.model.GenericsModel;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.search.SearchModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;

/**
 * Search API class for user search and room search.
 */
public final class SearchApi {

	/**
	 * Page size for searchRooms and searchUsers; the suggestion and account searches pass their
	 * own counts of 10 and 30.
	 */
	public final int pageSize = 20;

	/**
	 * Shared instance, read here only so the static methods can reach pageSize.
	 */
	public static SearchApi instance =  new SearchApi();

	public SearchApi() {
	}

	//-------------------------- Public Methods -------------------------------

	/**
	 * Search rooms by keyword.
	 */
	public static void searchRooms(String keyword, int startIndex,
			ParsedCallback<SearchModel<RoomModel>> parsedCallback) {
		Params params = new Params();
		params.put("keyword", keyword);
		// startIndex goes out unchecked as "start" next to "count", so moving from page to page is
		// up to the caller.
		params.put("start", startIndex);
		params.put("count", instance.pageSize);
		AreaCatalog.getInstance();
		params.put("area", "cn");

		String msg = "searchRooms:params:" + params.toUrlString();
		DLOG.log();

		// The callback's type decides how the reply is parsed; the request itself carries only the
		// query string.
		HttpClient2.getInstance().get(3100, params.toUrlString(), parsedCallback);
	}

	/**
	 * Search users by keyword.
	 */
	public static void searchUsers(String term, int startIndex,
			ParsedCallback<SearchModel<UserModel>> parsedCallback) {
		Params params = new Params();
		params.put("keyword", term);
		params.put("start", startIndex);
		params.put("count", instance.pageSize);
		AreaCatalog.getInstance();
		params.put("area", "cn");

		String msg = "searchUsers:params:" + params.toUrlString();
		DLOG.log();

		// Same endpoint id as searchUserSuggestions; the two differ only in count (20 here, 10
		// there) and in taking a parsed versus a raw callback.
		HttpClient2.getInstance().get(2400, params.toUrlString(), parsedCallback);
	}

	/**
	 * Search users by keyword, ten per page.
	 */
	public static void searchUserSuggestions(String term, int startIndex, BaseCallback baseCallback) {
		Params params = new Params();
		params.put("keyword", term);
		params.put("start", startIndex);
		params.put("count", 10);
		AreaCatalog.getInstance();
		params.put("area", "cn");

		HttpClient2.getInstance().get(2400, params.toUrlString(), baseCallback);
	}

	/**
	 * Search by keyword, returning AccoModel results.
	 */
	public static void searchAccounts(String term, int startIndex,
			ParsedCallback<GenericsModel<Integer, AccoModel>> parsedCallback) {
		Params params = new Params();
		params.put("keyword", term);
		params.put("start", startIndex);
		params.put("count", 30);
		// Unlike the other searches, the area comes from the room key held by RoomManager instead
		// of a fixed value.
		params.put("area", RoomManager.getInstance().roomKey);

		HttpClient2.getInstance().get(6003, params.toUrlString(), parsedCallback);
	}
}
