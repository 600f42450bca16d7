package com.quavatro.infrastructure.log;

import android.util.Log;

public final class DLOG {
    private static final String TAG = "DLOG";
    private static final DLOG instance = new DLOG();

    private DLOG() {
    }

    public static DLOG getInstance() {
        return instance;
    }

    private static void write(int priority, Object... args) {
        if (args == null || args.length == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg);
        }
        Log.println(priority, TAG, sb.toString());
    }

    public static void log(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void debug(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void a(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void b(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void c(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void d(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void f(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void trace(Object... args) {
        write(Log.VERBOSE, args);
    }

    public static void verbose(Object... args) {
        write(Log.VERBOSE, args);
    }

    public static void info(Object... args) {
        write(Log.INFO, args);
    }

    public static void print(Object... args) {
        write(Log.INFO, args);
    }

    public static void mark(Object... args) {
        write(Log.INFO, args);
    }

    public static void logEnter(Object... args) {
        write(Log.INFO, args);
    }

    public static void warn(Object... args) {
        write(Log.WARN, args);
    }

    public static void error(Object... args) {
        write(Log.ERROR, args);
    }

    public static void logError(Object... args) {
        write(Log.ERROR, args);
    }

    public static void assertError(Object... args) {
        write(Log.ASSERT, args);
    }
}
