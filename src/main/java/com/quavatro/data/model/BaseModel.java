package com.quavatro.data.model;

import java.io.Serializable;

/**
 * Serializable base carrying the error message and error code that response models share.
 */
public class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String error_msg;
	public int dm_error;
}
