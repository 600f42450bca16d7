/*
 * Checked exception that dispatch throws when an intent maps to no supported action.
 */
package com.quavatro.core.open;

public class NotSupportFunctionException extends Exception {

	public NotSupportFunctionException() {
	}

	@Override
	public String toString() {
		return "NotSupportFunctionException";
	}

}
