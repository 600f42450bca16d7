/*
 * Keeps string content in a SQLite cache table, one row per key. Both insert and update go through
 * saveModel, which works as an upsert: it looks the key up with queryByKey, then either rewrites
 * that row's content or inserts a new row whose id is one past the current maximum, stamped with
 * the current time. SQL failures are logged or printed and then swallowed, so callers never see an
 * exception from these writes.
 */
package com.quavatro.core.cache.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavatro.data.model.cache.CacheModel;
import com.quavatro.infrastructure.database.BaseDao;
import com.quavatro.infrastructure.log.DLOG;

import java.io.Serializable;

public final class CacheDao extends BaseDao {
    private final String tag = "CacheDao";

    @Override
    public Object find(SQLiteDatabase db, Serializable t) {
        return null;
    }

    @Override
    public void insert(SQLiteDatabase db, Object t) {
        saveModel(db, (CacheModel) t);
    }

    @Override
    public void delete(SQLiteDatabase db, Serializable[] pk) {
    }

    @Override
    public int update(SQLiteDatabase db, Object t) {
        // The returned id is 0 whenever the key already existed, because only the insert path
        // assigns an id.
        return saveModel(db, (CacheModel) t);
    }


    private static int saveModel(final SQLiteDatabase db, final CacheModel cache) {
        // Stays 0 on the update path, so callers get 0 rather than the existing row's id.
        int id = 0;
        CacheModel cacheModel = queryByKey(db, cache.key);
        if (cacheModel != null) { // 如果存在 则更新
            updateContent(db, cache);
        } else {
            // If MAX(id) is 7, the new row gets id 8.
            id = nextId(db);
            // The time column is written only here; updateContent leaves it at the first insert
            // time.
            Object[] bindArgs = new Object[] {id, cache.key, cache.content,
                    System.currentTimeMillis()};
            try {
                db.execSQL("INSERT INTO cache (" + "id, " + "key," + "content," + "time"
                        + ") VALUES (?,?,?,?)", bindArgs);
            } catch (Exception ex) {
                DLOG.error();
            }
        }


        return id;
    }

    private static void updateContent(final SQLiteDatabase db, final CacheModel cache) {
        Object[] bindArgs = new Object[] {cache.content, cache.key};
        try {
            // Only content changes; id and time keep the values from the original insert.
            db.execSQL("UPDATE cache SET content=? WHERE key=?", bindArgs);
        } catch (Exception ex) {
            DLOG.error();
        }
    }


    private static int nextId(final SQLiteDatabase db) {
        final int id;
        Cursor cursor = null;
        try {
            int i = 0;
            cursor = db.rawQuery("SELECT MAX(id) FROM cache", null);
            if (cursor != null && cursor.moveToNext()) {
                i = cursor.getInt(0);
            }
            id = i;
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed MAX query falls back to id 1, whatever rows already exist.
            return 1;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return id + 1;
    }


    public static CacheModel queryByKey(final SQLiteDatabase db, String key) {

        Cursor cursor = null;
        CacheModel cache = null;
        try {
            // Only the first matching row is read, and the returned model carries just key and
            // content.
            cursor = db.rawQuery("SELECT key, content,time FROM cache WHERE key=?", new String[] {key});
            if (cursor != null && cursor.moveToNext()) {
                cache = new CacheModel();
                cache.key = cursor.getString(0);
                cache.content = cursor.getString(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Null when no row matches or the query throws; saveModel treats both cases as an absent
        // key and inserts.
        return cache;
    }
}
