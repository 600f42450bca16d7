package com.garvolio.jni;

/**
 * Frees the native SDK objects that Java no longer holds. DmSession calls it every 300 event polls.
 */
public class DmGc {
	public static native void GcDmSdk();
}
