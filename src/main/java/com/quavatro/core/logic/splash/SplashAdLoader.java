/*
 * Runs two separate network jobs. reportLocale posts the device language and time zone, with only
 * one post in flight at a time. loadSplashAd serves the cached splash ad and then asks the server
 * for a newer one, identified by an md5. The cache keys splash_md5 and splash_ad carry that state
 * from one launch to the next.
 */
package com.quavatro.core.logic.splash;

import com.quavatro.core.feature.CacheStore;
import com.quavatro.core.feature.LocaleManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.Callback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.splash.SplashAdParser;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.splash.SplashAdModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 闪屏广告管理类
 */
public final class SplashAdLoader {

	/**
	 * Static, so every SplashAdLoader shares this guard; both the response and the error path
	 * clear it.
	 */
	private static boolean isSending = false;

	public static abstract interface SplashAdCallback {
		/**
		 * @param model
		 *            返回请求到的闪屏数据
		 */
		public abstract void onSplashAd(SplashAdModel model);
	}

	public final void reportLocale() {
		if (isSending) {
			return;
		}
		isSending = true;

		Params params = new Params();
		LocaleManager.getInstance();
		params.put("language", LocaleManager.getLocaleCode());
		// With daylight set to false, the standard-time short name is sent even during daylight
		// saving.
		params.put("time_zone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.ENGLISH));

		String msg = "params:" + params.toString();
		DLOG.log();

		HttpClient2.getInstance().post(2016, "", params.toJsonString().getBytes(), new Callback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onResponse(byte[] result, int extra) {
				isSending = false;

				DLOG.log();
			}

			@Override
			public void onError(int errcode, String errmsg, int extra) {
				DLOG.log();
				isSending = false;
			}
		});
	}

	/**
	 * 预加载一份数据，如果数据有刷新则会及时显示
	 */
	public static void loadSplashAd(final SplashAdCallback callback) {
		// If the client calls onStart, the callback gets the cached ad then, and gets a second
		// model when the server returns a different md5.
		final SplashAdParser parser = new SplashAdParser();
		final String key = "splash_md5";
		final String defaultMd5 = CacheStore.instance.getString(key);

		BaseCallback listener = new BaseCallback() {
			@Override
			public void onStart() {
				JSONObject json = CacheStore.instance.getJson("splash_ad");
				SplashAdModel model = parser.parseSplashAd(json);

				DLOG.log();

				callback.onSplashAd(model);
			}

			@Override
			public void onError(int errcode, String errmsg, int extra) {
				DLOG.log();
			}

			@Override
			public void onJson(JSONObject json, int extra) {
				DLOG.log();

				// A null reply or an unchanged md5 ends here, leaving the ad already delivered
				// from the cache in place.
				if (json == null || defaultMd5.equals(json.optString("md5"))) {
					return;
				}

				SplashAdModel model = parser.parseSplashAd(json);
				if (model != null && model.ads != null && model.ads.size() > 0) {
					CacheStore.instance.putString("splash_md5", model.md5);
					CacheStore.instance.putJson("splash_ad", json);
				} else {
					// Only the md5 is reset, not the cached ad JSON, and the callback still
					// receives this model, so callers must cope with a null or empty one.
					CacheStore.instance.putString("splash_md5", "");
				}

				callback.onSplashAd(model);
			}
		};

		Params param = new Params();
		param.put("md5", defaultMd5);

		String msg = "param:" + param.toString();
		DLOG.log();
		HttpClient2.getInstance().get(1000, param.toString(), listener);
	}
}
