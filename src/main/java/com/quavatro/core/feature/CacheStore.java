/*
 * Gives string and JSON key/value access on top of the store class with the same simple name in
 * another package, which is why that type is written fully qualified. Reads turn a missing record
 * into "" for strings and null for JSON, and writes print and swallow exceptions. restoreSession
 * works only for a logged-in user with a numeric id above zero. It deletes that user's stored
 * messages and overviews, posts a dispatcher event and asks MessageController to refresh the
 * unread count.
 */
package com.quavatro.core.feature;

import com.quavatro.core.e.store.MessageOverViewStore;
import com.quavatro.core.e.store.MessageStore;
import com.quavatro.core.logic.message.MessageController;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.cache.CacheModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.util.NumberUtils;
import com.quavatro.infrastructure.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheStore {

	public static CacheStore instance = new CacheStore();

	private com.quavatro.core.e.store.CacheStore cacheStore = new com.quavatro.core.e.store.CacheStore(
			RT.application);

	public String getString(String key) {
		CacheModel record = cacheStore.findCache(key);
		// A missing key yields "", so callers cannot tell it from a stored empty string.
		return (record == null ? "" : record.content);
	}

	public void putString(String key, String value) {
		try {
			CacheModel record = new CacheModel(key, value);
			cacheStore.update(record);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a missing key, empty content, or content that is not a JSON object.
	 */
	public JSONObject getJson(String key) {
		CacheModel record = cacheStore.findCache(key);
		if (record == null) {
			return null;
		}

		if (StringUtil.isNotEmpty(record.content)) {
			try {
				return new JSONObject(record.content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public void putJson(String key, JSONObject json) {
		try {
			// A null json throws inside the try and is only printed.
			CacheModel record = new CacheModel(key, json.toString());
			cacheStore.update(record);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 已登录时处理当前用户的本地消息并刷新未读消息数
	public static void restoreSession() {
		AccountManager.getInstance();
		// Empty or non-numeric ids parse to 0 and skip all the work below.
		int uid = NumberUtils.parseIntOrDefault(
				AccountManager.currentUserId(), 0);
		if (AccountManager.getInstance().isLoggedIn() && uid > 0) {
			MessageStore mstore = new MessageStore(
					RT.application);
			MessageOverViewStore estore = new MessageOverViewStore(
					RT.application);
			mstore.deleteMessages(uid);
			estore.deleteOverViewsForUser(uid);
			MessageController.canRefresh = true;
			MessageDispatcher.getInstance().post(
					50081,
					6, 0, null);
			MessageController.instance.refreshUnReadCount();

		}
	}

}
