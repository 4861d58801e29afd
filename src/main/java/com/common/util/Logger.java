/*
 * Writes to logcat through static calls, with the tag, level and flags shared by all callers and
 * set once by init.
 */
package com.common.util;

import android.content.Context;
import android.util.Log;

/**
 * Static logcat logger shared by the libraries. Messages below the level set by init are dropped.
 */
public class Logger {
    public static final int FLAG_THREAD = 1;
    /**
     * Volatile, so settings made on one thread apply to logging on every other thread.
     */
    private static volatile boolean enabled = true;
    private static volatile String tag = "Logger";
    private static volatile int level = Log.DEBUG;
    private static volatile int flags = 0;

    protected Logger() {
    }

    public static void setEnabled(final boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * level is an android.util.Log priority; flags may hold FLAG_THREAD to prefix the thread name.
     */
    public static void init(final Context context, final String tag, final int level, final int flags) {
        Logger.tag = tag;
        Logger.level = level;
        Logger.flags = flags;
    }

    public static void debug(final String s) {
        log(Log.DEBUG, s, null);
    }

    public static void info(final String s) {
        log(Log.INFO, s, null);
    }

    public static void warn(final String s) {
        log(Log.WARN, s, null);
    }

    public static void error(final Throwable t) {
        // String.valueOf turns a null throwable into "null", which is logged with no stack trace.
        log(Log.ERROR, String.valueOf(t), t);
    }

    protected static void log(final int priority, String s, final Throwable t) {
        // Priorities are the Log constants, which rise from VERBOSE to ERROR: with level WARN,
        // debug and info are dropped.
        if (!enabled || priority < level) {
            return;
        }
        if ((flags & FLAG_THREAD) != 0) {
            // With FLAG_THREAD, a message from the main thread reads "[main] text".
            s = "[" + Thread.currentThread().getName() + "] " + s;
        }
        // A throwable's stack trace is appended after a line break, in the same logcat entry.
        Log.println(priority, tag, t == null ? s : s + "\n" + Log.getStackTraceString(t));
    }
}
