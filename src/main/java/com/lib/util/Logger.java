/*
 * Gives the package its own Logger name, with nothing added.
 */
package com.lib.util;

/**
 * The service classes log through the shared library logger.
 */
public final class Logger extends com.common.util.Logger {
    private Logger() {
    }
}
