/*
 * Declares a native log call; clog only calls DLOG.a() and ignores its arguments.
 */
package com.garvolio.jni;

import com.quavatro.infrastructure.log.DLOG;

public class DmLog {
	public void clog(int level, String tag, String sendData) {
		DLOG.a();
	}

	private native void log(int level, String tag, String sendData);

}
