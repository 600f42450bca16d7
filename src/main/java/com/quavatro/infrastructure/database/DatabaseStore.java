/*
 * Wraps an EntityDao with a lazily opened SQLite connection to one file under the app's private
 * files directory. Each data method opens the connection through SessionRegistry and runs the DAO
 * call, wrapping writes in a transaction. It then closes the connection, so the next call starts
 * from a fresh handle. setDao must be called before any data method, since each one uses dao
 * directly.
 */
package com.quavatro.infrastructure.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.quavatro.data.config.StorageConfig;
import com.quavatro.infrastructure.database.factory.SessionRegistry;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.PathUtils;

import java.io.File;
import java.io.Serializable;

public class DatabaseStore<T, PK extends Serializable> {

	private Context context = null;

	/**
	 * 是否使用缓存表
	 * */
	private boolean cacheMode;
	
	private String dbPath;
	
	/**
	 * 实体数据库操作
	 * */
	private EntityDao<T, PK> dao;
	
	private SQLiteDatabase database = null;
	
	public DatabaseStore(Context context,String dbFileName,boolean cacheMode){
		this.context = context;
		this.cacheMode = cacheMode;
		DLOG.log();
		
		// 数据库文件放在手机包名下面的/data/data/...
		String fileName = dbFileName+".data";

		// The ".data" suffix is added here and the name is joined onto the files directory, so
		// callers pass a bare name such as "chat" to get chat.data.
		String filePath = PathUtils.join(context.getFilesDir().getAbsolutePath(), fileName);
		File file = new File(filePath);

		this.dbPath = file.getAbsolutePath();
		DLOG.log();
	}
	
	public final void close(){
		if(null!=this.database){
			database.close();
			database = null;
		}
	}
	
	public final SQLiteDatabase getDatabase() {
		// A connection is opened only when none is cached. close() clears the field so the next
		// call reopens.
		if(null==database){
			String dbFileName =  this.dbPath;
			DLOG.log();
			database = SessionRegistry.getSession(this.context, this.cacheMode,dbFileName).getWritableDatabase();
		}
		return database;
	}
	
	public final int update(T entity){
		this.getDatabase().beginTransaction();
		int result = dao.update(this.getDatabase(), entity);
		this.getDatabase().setTransactionSuccessful();
		this.getDatabase().endTransaction();
		// The connection is closed after every operation, so a handle returned by getDatabase()
		// should not be kept across these calls.
		this.close();
		return result;
	}
	
	public final void insert(T entity){
		this.getDatabase().beginTransaction();
		// The finally block ends the transaction and closes even when the DAO throws. If
		// setTransactionSuccessful has not run, endTransaction rolls the insert back.
		try {
			dao.insert(this.getDatabase(), entity);
			this.getDatabase().setTransactionSuccessful();
		} finally {
			this.getDatabase().endTransaction();
			this.close();
		}
	}
	
	
	public final T find(PK id){
		T t = dao.find(this.getDatabase(), id);
		this.close();
		return t;
	}
	
	public final void delete(PK... ids){
		this.getDatabase().beginTransaction();
		dao.delete(this.getDatabase(), ids);
		this.getDatabase().setTransactionSuccessful();
		this.getDatabase().endTransaction();
		this.close();
	}
	
	
	public final void setDao(EntityDao<T, PK> dao) {
		this.dao = dao;
	}

}
