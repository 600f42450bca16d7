// Stand-in for the Facebook SDK 3.x SessionTracker: follows the given session, or else the active one.
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;

public class SessionTracker {

    private final Session session;

    public SessionTracker(Context context, Session.StatusCallback callback, Session session, boolean startTracking) {
        this.session = session;
    }

    public Session getOpenSession() {
        Session tracked = session != null ? session : Session.getActiveSession();
        return tracked != null && tracked.isOpened() ? tracked : null;
    }
}
