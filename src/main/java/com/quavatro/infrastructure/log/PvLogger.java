/*
 * Formats page-view events as "seconds|event|message#" records in a StringBuilder. While
 * RT.SEND_PV_LOG is set, it sends them through the SDK log's clog at level 1 under "PV_LOG".
 * Because count is checked right after it is incremented, each record is sent on its own and the
 * buffer is cleared straight away. When the flag is off, record does nothing.
 */
package com.quavatro.infrastructure.log;

import com.quavatro.core.feature.SdkHelper;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.util.StringUtil;

import java.util.Timer;

public final class PvLogger {
    public static boolean enabled = true;
    private static PvLogger instance = null;
    private int count = 0;
    StringBuilder buffer = null;
    Timer timer = null;
    static String pvEndMarker = "<PVEND>version=channel=uid=";

    private PvLogger() {
        this.buffer = new StringBuilder();
    }

    public static PvLogger getInstance() {
        if (instance == null) {
            instance = new PvLogger();
        }
        return instance;
    }

    public final void record(String event, String message) {
        String totalLog;
        if (RT.SEND_PV_LOG) {
            // Seconds since the epoch, not milliseconds.
            long curtime = System.currentTimeMillis() / 1000;
            totalLog = new StringBuilder().append(curtime).append("|").append(event).append(StringUtil.isEmpty(message) ? "" : "|" + message).toString();
            DLOG.debug();
            this.buffer.append(curtime).append("|");
            this.buffer.append(event);
            // With curtime 1000 and event "home", an empty message gives "1000|home#" and message
            // "a" gives "1000|home|a#".
            if (StringUtil.isEmpty(message)) {
                this.buffer.append("#");
            } else {
                this.buffer.append("|").append(message).append("#");
            }
            this.count++;
            // count was just incremented from 0, so this test always passes and the buffer never
            // holds more than one record.
            if (this.count > 0) {
                totalLog = "\u53d1\u9001PV\u57cb\u70b9\uff1a" + this.buffer.toString();
                DLOG.debug();
                String realPvLog = this.buffer.toString();
                SdkHelper.getInstance().getLog().clog(1, "PV_LOG", realPvLog);
                // The buffer is emptied after sending, so the next record starts from an empty
                // buffer.
                this.buffer.delete(0, this.buffer.length());
                this.count = 0;
                this.count = 0;
            }
        }
    }
}
