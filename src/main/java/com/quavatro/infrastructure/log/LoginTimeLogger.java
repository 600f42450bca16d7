/*
 * Holds the figures for a single login attempt in a process-wide instance: duration, failure code
 * and failure count. Callers arm it, record a start time, stop timing and set failure data. flush
 * then reports everything once through ClogReporter.reportLoginTime and resets the fields. If arm
 * was not called, flush sends nothing and keeps the recorded values.
 */
package com.quavatro.infrastructure.log;

public final class LoginTimeLogger {
    private static LoginTimeLogger instance = new LoginTimeLogger();
    private int costMs = 0;
    private int failCode;
    private int failTimes;
    private boolean flag = false;
    private long startTime;

    private LoginTimeLogger() {
    }

    public final void arm() {
        this.flag = true;
    }

    public final void setStartTime(long time) {
        this.startTime = time;
    }

    public final void stopTiming() {
        // The long difference is narrowed to int, so durations beyond Integer.MAX_VALUE
        // milliseconds (about 24.8 days) wrap around.
        this.costMs = (int) (System.currentTimeMillis() - this.startTime);
    }

    public final void setFailCode(int result) {
        this.failCode = result;
    }

    public final void incrementFailTimes() {
        this.failTimes++;
    }

    /**
     * instance is created eagerly at class load, so the null check only matters if it is ever
     * cleared.
     */
    public static synchronized LoginTimeLogger getInstance() {
        LoginTimeLogger loginTimeLogger;
        synchronized (LoginTimeLogger.class) {
            if (instance == null) {
                instance = new LoginTimeLogger();
            }
            loginTimeLogger = instance;
        }
        return loginTimeLogger;
    }

    public final void flush() {
        if (this.flag) {
            String failFlag;
            // For example, failCode 0 becomes "SUCC" and failCode 7 becomes "SEND_ERR:7".
            switch (this.failCode) {
                case 0:
                    failFlag = "SUCC";
                    break;
                default:
                    failFlag = "SEND_ERR:" + this.failCode;
                    break;
            }
            ClogReporter.getInstance();
            ClogReporter.reportLoginTime(this.costMs, failFlag, this.failTimes);
            // Resetting after the report means the next flush needs a fresh arm; startTime is not
            // reset.
            this.costMs = 0;
            this.failCode = 0;
            this.failTimes = 0;
            this.flag = false;
        }
    }
}
