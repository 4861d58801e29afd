package com.common.base;

/**
 * Base of the events a session hands to its listeners.
 */
public class SessionEvent {
}
