/*
 * Builds query parameters for the home page and for a list request, each with area "cn" and the
 * current locale code, and sends them as GET requests through HttpClient2 with request ids 3400
 * and 3401. Responses go straight to the caller's callback.
 */
package com.quavatro.core.logic.api;

import com.quavatro.core.feature.AreaCatalog;
import com.quavatro.core.feature.LocaleManager;
import com.quavatro.core.http.Callback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.data.model.Params;
import com.quavatro.infrastructure.log.DLOG;

public final class HomeApi {

	public static HomeApi instance = new HomeApi();

	public static void getHome(Callback callback) {
		Params param = new Params();
		AreaCatalog.getInstance();
		param.put("area", "cn");
		param.put("lang", LocaleManager.getInstance().getLocaleCode());
		String paramLog = "getHome:param:" + param.toUrlString();
		DLOG.debug();
		HttpClient2.getInstance().get(3400, param.toUrlString(),
				callback);
	}

	/**
	 * id and type come before the shared area and locale parameters in the query string.
	 */
	public static void getList(int id, int type, Callback callback) {
		Params param = new Params();
		param.put("id", id);
		param.put("type", type);
		AreaCatalog.getInstance();
		param.put("area", "cn");
		param.put("lang", LocaleManager.getInstance().getLocaleCode());
		String paramLog = "getList:param:" + param.toUrlString();
		DLOG.debug();
		HttpClient2.getInstance().get(3401, param.toUrlString(),
				callback);
	}

}
