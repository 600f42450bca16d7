/*
 * Wraps relation requests on the long connection, each carrying the other user's id as relate_uid.
 * getUserRight reads rights with a GET query on 2300. The four list methods POST a UTF-8 JSON
 * body: 2304 and 2305 add to and remove from the no-disturb list, and 2302 and 2303 do the same
 * for the blacklist. Each passes the caller's callback through untouched, so reply handling is
 * entirely the caller's.
 */
package com.quavatro.core.logic.relation;

import com.quavatro.core.http.Callback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.data.model.Params;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;

public final class RelationLogic {
	public static void getUserRight(int uid, Callback callback) {
		Params param = new Params();
		param.put("relate_uid", uid);

		String str = "getUserRight:param:" + param.toUrlString();
		DLOG.log();

		HttpClient2.getInstance().getLongconn(2300, param.toUrlString(), callback, 0, true, 0);
	}

	public static void addToNodistublist(int uid, Callback callback) {
		Params param = new Params();
		param.put("relate_uid", uid);

		String str = "addToNodistublist:param:" + param.toJsonString();
		DLOG.log();

		// Nothing is passed in the second argument, unlike the query form getUserRight uses, so
		// the id travels only in the JSON body.
		HttpClient2.getInstance().postLongconn(2304, null, StringUtil.toUtf8Bytes(param.toJsonString()), callback, 0, true);
	}

	public static void removeFromNodistublist(int uid, Callback callback) {
		Params param = new Params();
		param.put("relate_uid", uid);

		String str = "removeFromNodistublist:param:" + param.toJsonString();
		DLOG.log();

		HttpClient2.getInstance().postLongconn(2305, null, StringUtil.toUtf8Bytes(param.toJsonString()), callback, 0, true);
	}

	public static void addToBlacklist(int uid, Callback callback) {
		Params param = new Params();
		param.put("relate_uid", uid);

		String str = "addToBlacklist:param:" + param.toJsonString();
		DLOG.log();

		HttpClient2.getInstance().postLongconn(2302, null, StringUtil.toUtf8Bytes(param.toJsonString()), callback, 0, true);
	}

	public static void removeFromBlacklist(int uid, Callback callback) {
		Params param = new Params();
		param.put("relate_uid", uid);

		String str = "removeFromBlacklist:param:" + param.toJsonString();
		DLOG.log();

		HttpClient2.getInstance().postLongconn(2303, null, StringUtil.toUtf8Bytes(param.toJsonString()), callback, 0, true);
	}
}
