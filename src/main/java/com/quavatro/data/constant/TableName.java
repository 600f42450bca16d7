/*
 * Holds the message and user table names, the same strings as SqliteTag.MESSAGE and
 * SqliteTag.USER.
 */
package com.quavatro.data.constant;

public final class TableName {
	/** 私信表 */
	public static final String MESSAGE = "message";
	/** 用户表 */
	public static final String USER = "user";
}
