/*
 * Reports an error event to TalkingData through TCAgent, attaching the numeric error code as a
 * prefixed string under one fixed extra key.
 */
package com.quavatro.core.analytics;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

// TalkingData
public final class EventTracker {

    public static void trackError(Context ctx, String eventId, String errorLabel, int errorCode) {
        Map extraMap = new HashMap();
        // For example, code 404 is sent as errorcode_404.
        extraMap.put(ERROR_KEY, "errorcode_" + errorCode);
        TCAgent.onEvent(ctx, eventId, errorLabel, extraMap);
    }

    private static final String ERROR_KEY = "error_code_key";
}
