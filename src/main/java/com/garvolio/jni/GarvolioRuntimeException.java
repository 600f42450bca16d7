/*
 * Unchecked exception with a message; DmSession's fatal callback builds one for crash logging.
 */
package com.garvolio.jni;

public class GarvolioRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public GarvolioRuntimeException(String paramString) {
		super(paramString);
	}
}
