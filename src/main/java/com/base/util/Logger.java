/*
 * Adds an error call that takes a message with no throwable.
 */
package com.base.util;

import android.util.Log;

public final class Logger extends com.common.util.Logger {
    private Logger() {
    }

    public static void error(final String s) {
        log(Log.ERROR, s, null);
    }
}
