/*
 * Returns one shared DatabaseOpenHelper per database path, creating and caching a helper in a
 * static list the first time a path is asked for and handing back that same instance on later
 * calls, under a class-wide lock.
 */
package com.quavatro.infrastructure.database.factory;

import android.content.Context;

import com.quavatro.infrastructure.database.DatabaseOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class SessionRegistry {
    private static List<DatabaseOpenHelper> sessions = null;

    public static synchronized DatabaseOpenHelper getSession(Context context, boolean readOnly, String dbPath) {
        DatabaseOpenHelper created;
        // An empty list is replaced by a fresh one; this loses nothing, since it holds no helpers.
        if (sessions == null || sessions.isEmpty()) {
            sessions = new ArrayList();
        }
        int sessionsSize = sessions.size();
        int i = 0;
        while (i < sessionsSize) {
            DatabaseOpenHelper helper = sessions.get(i);
            // Null entries are skipped, and a path match returns the cached helper even when
            // context or readOnly differ from the call that created it.
            if (helper == null || !helper.getDbPath().equals(dbPath)) {
                i++;
            } else {
                return helper;
            }
        }
        created = new DatabaseOpenHelper(context, readOnly, dbPath);
        sessions.add(created);
        return created;
    }
}
