// Stand-in for TalkingData's analytics agent (TCAgent): the calls the app makes, recording nothing.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public final class TCAgent {

    private TCAgent() {
    }

    public static void init(Context context, String appId, String channelId) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, Map map) {
    }
}
