/*
 * Callback a session uses to hand its events to listeners.
 */
package com.common.base;

public interface SessionListener {
    public void onResponse(Object sender, SessionEvent event);
}
