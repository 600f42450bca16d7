// Stand-in for the Facebook SDK 3.x Session. Opening one answers as Facebook does for a user who
// approves: an open session with the basic permission, for an account that stays the same on this
// device. Asked-for publish permissions are granted.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

    /** Receives session state changes; the stand-in's sessions change only by the calls made on them. */
    public interface StatusCallback {
    }

    public static final class NewPermissionsRequest {

        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private static Session activeSession;

    private final List<String> permissions = new ArrayList<String>();
    /** The id of the signed-in account, as the Graph API gives it. */
    final String userId;

    private Session(String userId) {
        this.userId = userId;
        this.permissions.add("public_profile");
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Opens a session through the login dialog, which the user approves, and makes it the active one. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(accountIdOf(activity));
        setActiveSession(session);
        return session;
    }

    public final boolean isOpened() {
        return true;
    }

    public final synchronized List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public final synchronized void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        for (String permission : newPermissionsRequest.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
    }

    /** A fifteen-digit account id, fixed for this device. */
    private static String accountIdOf(Context context) {
        String device = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "facebook:" + (device == null ? "device" : device);
        long hash = 0;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
            for (int i = 0; i < 8; i++) {
                hash = (hash << 8) | (digest[i] & 0xff);
            }
        } catch (Exception e) {
            hash = seed.hashCode();
        }
        return String.valueOf(100000000000000L + (hash & Long.MAX_VALUE) % 900000000000000L);
    }
}
