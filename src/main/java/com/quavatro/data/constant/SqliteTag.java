/*
 * Holds the local database name and the names of its message, user, cache and message-center
 * tables; MESSAGE and USER match TableName.
 */
package com.quavatro.data.constant;

public final class SqliteTag {
	/** 私信 */
	public static final String MESSAGE = "message";
	/** 用户表 */
	public static final String USER = "user";
	/** 本地数据缓存 */
	public static final String CACHE = "cache";
	/** 临时数据缓存 */
	public static final String CACHE_DB = "cachedb";
	/** 消息中心 */
	public static final String OVERVIEW = "messagecenter";
	/** 数据库 */
	public static final String DBNAME = "mlchatdb";
}
