/*
 * Holds one lazily created instance with no state of its own; getInstance creates it on first call
 * without locking.
 */
package com.quavatro.core.feature;

public final class SessionHolder {

	private SessionHolder() {

	}

	private static SessionHolder instance;

	public static SessionHolder getInstance() {
		if (instance == null) {
			instance = new SessionHolder();
		}
		return instance;
	}

}
