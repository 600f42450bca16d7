// Stands in for com.chinaMobile.b, the China Mobile analytics agent (not served by any Maven registry):
// the called members only. Events are dropped; no online configuration is known.
package com.chinaMobile;

import android.content.Context;

public class b {

	/** Activity resumed. */
	public static void a(Context context) {
	}

	/** Activity paused. */
	public static void b(Context context) {
	}

	/** Event. */
	public static void b(Context context, String eventId) {
	}

	/** Event with a label. */
	public static void a(Context context, String eventId, String label) {
	}

	public static void a(Context context, String eventId, String label, int value) {
	}

	public static void a(Context context, String eventId, int value) {
	}

	/** Real-time event. */
	public static void c(Context context, String eventId, String label) {
	}

	/** Start with app id and channel. */
	public static void d(Context context, String appId, String channel) {
	}

	/** Crash listening. */
	public static void c(Context context) {
	}

	/** Update the online configuration. */
	public static void d(Context context) {
	}

	public static void a(a listener) {
	}

	/** Online configuration value: none. */
	public static String f(Context context, String key) {
		return null;
	}

	/** Feedback page. */
	public static void g(Context context) {
	}
}
