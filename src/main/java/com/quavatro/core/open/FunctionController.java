package com.quavatro.core.open;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quavatro.infrastructure.log.DLOG;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 本类主要是定义对外的intent，根据intent中的链接调用具体的处理器，
 * 以方便第三方进行调用。
 */
public final class FunctionController {

	private static FunctionController instance;

	/* 根据Intent Action Name 映射到具体的 action包名 */
	public static HashMap<String, String> supportedActions = new HashMap<String, String>();

	IntentProcessor processor;

	/**
	 * 此Dispatch函数的主要映射作用 将根据某个action调用 具体的已实现的action函数
	 */
	public final void dispatch(Context context, Intent intent) throws NotSupportFunctionException {

		String action = null;

		String intentMsg = "FunctionController intent=" + intent.toURI();
		DLOG.debug();
		if (intent != null) {
			Uri data = intent.getData();

			if (data != null) {
				String link = new String(data.toString());
				DLOG.debug();
				if (data.getScheme().equals("quavatro")) {
					int eq = link.indexOf("=");
					int len = link.length();
					int start = "quavatro://".length();
					if (eq != -1 && eq > start && eq <= len) {
						String query = (String) link.subSequence(start, eq);

						if (query != null) {
							if (query.startsWith("share")) {

								cachedParams = parseUri(link, null, null);
								if (hasAllKeys(cachedParams, new String[] { "share", "content" })) {
									if (putParamsAsExtras(cachedParams, intent)) {
										action = "share";
									}
								}

							} else if (query.startsWith("room")) {
								// The room key is renamed roomId, so the example yields roomId=12
								// and area=north, both of them required.
								cachedParams = parseUri(link, "room", "roomId");
								if (hasAllKeys(cachedParams, new String[] { "roomId", "area" })) {
									if (putParamsAsExtras(cachedParams, intent)) {
										action = "room";
									}
								}
							} else if (query.startsWith("fromid")) {
								if (link.indexOf("garvolio://fromid=") != -1) {
									if (link.length() >= "garvolio://fromid=".length()) {
										String fromid = link.substring("garvolio://fromid=".length());
										cachedParams = new HashMap<String, String>();
										cachedParams.put("360sdk", fromid);
										if (putParamsAsExtras(cachedParams, intent)) {
											action = "sdk_360";
										}
									}
								}
							}
						}
					}

				}
			}
		}
		DLOG.debug();

		// With only room registered by getInstance, a link that resolves to share still ends in
		// this exception.
		if (action != null && !"".equals(action)) {
			// 检测是否支持改action
			if (!supportedActions.containsKey(action)) {
				throw new NotSupportFunctionException();
			}
		} else {
			throw new NotSupportFunctionException();
		}
		// 处理策略
		processor = null;
		// A new processor is created on every dispatch.
		if (action != null) {
			if (action.equals("vedioPlay")) {
				processor = new VideoPlayProcessor();
			} else if (action.equals("webkit")) {
				processor = new WebkitProcessor();
			} else if (action.equals("room")) {
				processor = new RoomProcessor();
			} else if (action.equals("sdk_360")) {
				processor = new NoOpProcessor();
			}
		}
		String processorMsg = "FunctionController processor=" + processor.getClass().getName();
		DLOG.debug();
		if (processor != null) {
			processor.process(context, intent);
		}

	}

	private static HashMap<String, String> cachedParams;

	/**
	 * Drops everything up to the first "//", splits the rest on '&', then splits each part on '='
	 * and renames sourceKey to map2Key. Parts without a value are skipped. A value that contains
	 * '=' is cut off there, so "a=b=c" gives a to b. A key that appears later overwrites an
	 * earlier one.
	 */
	private static HashMap<String, String> parseUri(String uri, String sourceKey, String map2Key) {
		HashMap<String, String> params = null;
		uri = uri.substring(uri.indexOf("//") + 2, uri.length());
		String[] array = uri.split("&");
		if (array != null && array.length > 0) {
			params = new HashMap<String, String>();
			for (int i = 0; i < array.length; i++) {
				String[] keyValue = array[i].split("=");
				if (keyValue != null && keyValue.length > 1) {
					if (sourceKey != null && sourceKey.equals(keyValue[0])) {
						params.put(map2Key, keyValue[1].trim());
					} else {
						params.put(keyValue[0].trim(), keyValue[1].trim());
					}
				}
			}
		}
		return params;
	}

	/**
	 * False for a null or empty map, or as soon as one required key is missing.
	 */
	private static boolean hasAllKeys(HashMap<String, String> params, String[] requiredKeys) {
		boolean hasall = false;
		if (params != null && params.size() > 0) {
			for (int i = 0; i < requiredKeys.length; i++) {
				if (!params.containsKey(requiredKeys[i])) {
					return hasall;
				}
			}
			hasall = true;
		}
		return hasall;
	}

	/**
	 * URL-decodes each value into an extra of the same name, so content=a%20b gives "a b". A
	 * malformed escape returns false, and extras already put on the intent stay there.
	 */
	private static boolean putParamsAsExtras(HashMap<String, String> params, Intent intent) {
		if (params != null && params.size() > 0 && intent != null) {
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = String.valueOf(entry.getKey());
				String val = String.valueOf(entry.getValue());
				try {
					intent.putExtra(key, URLDecoder.decode(val));
				} catch (IllegalArgumentException e) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private FunctionController() {

	}

	/**
	 * Registers the supported actions, here only room, on the first call.
	 */
	public static FunctionController getInstance() {
		if (instance == null) {
			instance = new FunctionController();
			/* supportedActions 需要手动加入 */
			for (String action : new String[] { "room" }) {
				supportedActions.put(action, "com.quavatro.api");
			}
		}
		return instance;

	}
}
