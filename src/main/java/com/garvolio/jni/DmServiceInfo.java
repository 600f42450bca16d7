package com.garvolio.jni;

import com.quavatro.infrastructure.log.DLOG;

/**
 * Service addresses handed to the native session (DmSession.init). The values live on the native
 * side of the instance; update() makes the session take the values set since.
 */
public class DmServiceInfo extends INativeClass {
	static {
		loadClass();
		DLOG.c();
	}

	public DmServiceInfo() {
		DLOG.c();
		construct();
	}

	private static native void loadClass();

	private native void construct();

	/**
	 * Set the real-time log upload address.
	 */
	public native void setLogRealtime(String url);

	/**
	 * Set the non-real-time log upload address.
	 */
	public native void setLogNotrealtime(String url);

	/**
	 * Pushes the current values to the session.
	 */
	public native void update();
}
