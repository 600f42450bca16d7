/*
 * Lazily creates and caches one Weibo sharer, one QQ login/share helper and one WeChat login
 * helper in static fields, so callers share the same object; createQqLoginShare alone hands out an
 * uncached helper.
 */
package com.quavatro.core.logic.share2;

import android.app.Activity;

import com.quavatro.core.logic.qq.QqLoginShare;
import com.quavatro.core.logic.weibo.WeiboShare;
import com.quavatro.core.logic.weixin.WxLogin;
import com.quavatro.infrastructure.log.DLOG;

/**
 * Manager for third-party sharing and login features.
 */
public class LogicManager {

	private static LogicManager instance = null;

	private static WeiboShare weiboShare = null;
	private static QqLoginShare qqLoginShare = null;
	private static WxLogin wxLogin = null;

	private LogicManager() {
	}

	public static LogicManager getInstance() {
		// Locks on the class object so two threads cannot both see null and build two managers.
		synchronized (LogicManager.class) {
			if (instance == null) {
				DLOG.log();
				instance = new LogicManager();
			}
			return instance;
		}
	}

	/**
	 * Static and unsynchronized, unlike the QQ and WeChat getters, which lock on the manager
	 * instance.
	 */
	public static WeiboShare getWeiboShare() {
		if (weiboShare == null) {
			weiboShare = new WeiboShare();
		}
		return weiboShare;
	}

	public final synchronized QqLoginShare getQqLoginShare() {
		if (qqLoginShare == null) {
			qqLoginShare = new QqLoginShare();
		}
		return qqLoginShare;
	}

	/**
	 * Returns a new QqLoginShare on every call and leaves the one cached by getQqLoginShare untouched.
	 */
	public final synchronized QqLoginShare createQqLoginShare() {
		return new QqLoginShare();
	}

	public final synchronized WxLogin getWxLogin(Activity activity) {
		// Only the Activity from the first call builds the helper; later calls get the cached one
		// and their argument is ignored.
		if (wxLogin == null) {
			wxLogin = new WxLogin(activity);
		}
		return wxLogin;
	}

}
