/*
 * Opens one SQLite file at a given path and builds either the single cache table or the message
 * and message-center tables, chosen by a flag. Schema version 3 goes to SQLiteOpenHelper. An
 * upgrade drops all three tables and recreates them, so stored rows are lost. Both database
 * getters open the file directly through SQLiteDatabase and run onCreate themselves when the file
 * is new.
 */
package com.quavatro.infrastructure.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavatro.infrastructure.log.DLOG;

import java.io.File;

public final class DatabaseOpenHelper  extends SQLiteOpenHelper {

	private String tag = "DataBaseOpenHelper";

	// 实际使用的文件路径
	private String dbPath;
	
	/**
	 * Chooses the schema. True gives a file holding only the cache table; false gives the message
	 * and messagecenter tables.
	 */
	private boolean cacheTable = false;

	public DatabaseOpenHelper(Context context, boolean isCacheTable,String dbPath) {
		// The full path is passed as the database name, with version 3 and null for the default
		// cursor factory.
		super(context, dbPath, null, 3);
		DLOG.log();
		this.dbPath = dbPath;
		this.cacheTable = isCacheTable;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String logMsg = this.tag;
		DLOG.log();
		// A single helper never creates both kinds of table. Every statement is CREATE TABLE IF
		// NOT EXISTS, so running onCreate again on an existing file changes nothing.
		if(cacheTable){
			db.execSQL(COMMAND_CREATE_CACHE_TABLE);
		}else{
			db.execSQL(COMMAND_CREATE_MESSAGE_TABLE);
			db.execSQL(COMMAND_CREATE_MESSAGECENTER_TABLE);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String logMsg = this.tag;
		DLOG.log();
		// Drops all three tables whichever kind this file holds. IF EXISTS keeps the absent ones
		// from failing, then onCreate rebuilds only the kind selected by cacheTable.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGECENTER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE);
		onCreate(db);
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Reads are served by the same writable connection.
		return getWritableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;

		// Both branches open the file the same way. The existence check made before opening is
		// what identifies a new file, because openOrCreateDatabase would create it. Only a new
		// file gets its tables built here.
		if (new File(dbPath).exists()) {
			db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		} else {
			db = SQLiteDatabase.openOrCreateDatabase(dbPath,null);
			onCreate(db);
		}
		return db;
	}
	
	private static final String TABLE_MESSAGE = "message";
	private static final String TABLE_MESSAGECENTER = "messagecenter";
	private static final String TABLE_CACHE = "cache";
	
	/**
	 * msg_id is unique, so a second row with the same msg_id is rejected. id is the local
	 * autoincrement key.
	 */
	private static final String COMMAND_CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " 
			+ TABLE_MESSAGE + " (id integer primary key autoincrement," 
			+ "msg_id varchar(256) unique not null,"
			+ "user_id integer not null," 
			+ "belong_user_id integer not null," 
			+ "content text," 
			+ "time integer not null," 
			+ "type varchar(20) not null," 
			+ "voice_path varchar(100), "
			+ "voice_format varchar(20), "
			+ "voice_link varchar(200), "
			+ "voice_duration integer not null, " 
			+ "send_status integer not null,"
			+ "from_type integer not null)";

	/**
	 * The composite primary key allows one row per (user_id, belong_user_id) pair.
	 */
	private static final String COMMAND_CREATE_MESSAGECENTER_TABLE = "CREATE TABLE IF NOT EXISTS " 
			+ TABLE_MESSAGECENTER + " (user_id integer not null," 
			+ "belong_user_id integer not null," 
			+ "nick_name varchar(100) not null," 
			+ "portrait varchar(200)," 
			+ "gender integer not null," 
			+ "user_type integer not null," 
			+"last_msgid varchar(256) not null," 
			+ "shield integer not null," 
			+ "peer_type integer not null," 
			+ "count integer not null," 
			+ "last_content varchar(200) not null," 
			+ "last_time integer not null,"
			+ "active_level integer not null," 
			+ "exp_level integer not null,"
			+ "wealth_level integer not null," 
			+ "vip_level integer not null,"
			+ "birth_day varchar(256),"
			+ " primary key (user_id, belong_user_id))";
	
	/**
	 * key is not unique, so several rows may share one key.
	 */
	private static final String COMMAND_CREATE_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS " 
		+ TABLE_CACHE + " (id integer primary key autoincrement, key varchar(100) not null,"
		+ "content text not null, "
		+ "time integer not null)";

	/**
	 * 获取数据库访问路径
	 */
	public String getDbPath() {
		return dbPath;
	}

}
