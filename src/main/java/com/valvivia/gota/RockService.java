/*
 * Static entry point for firmware checks, downloads and update reports, holding a single
 * RockServiceImpl created by start. start must come first. Every other method checks for that
 * instance and logs a warning when it is missing. The two methods that take a callback also report
 * error code 4 in that case. setDevInfo cancels any running session without a user report before
 * replacing device details, so it belongs before checkFirmware and downloadFirmware.
 */
package com.valvivia.gota;

import android.app.Application;
import android.util.Log;

import com.common.util.Logger;
import com.valvivia.gota.net.RockServiceImpl;

import java.io.File;
import java.util.HashMap;

public class RockService {
    private static RockServiceImpl impl;
    public static final String LIB_VER = "3.1.0.0324";

    static {
        impl = null;
    }

    public static void start(final Application application, final int serverType, final boolean logEnabled) {
        Logger.setEnabled(logEnabled);
        // Logging is configured on every call, even when the service already exists.
        Logger.init(application, "RockLib", Log.INFO, 0);
        // Later calls keep the first instance, so a second serverType or application is ignored.
        if (RockService.impl == null) {
            (RockService.impl = new RockServiceImpl(serverType)).init(application);
        }
    }

    public static void setDevInfo(final String brand, final String model, final String version, final String channel, final HashMap<String, String> extras) {
        if (RockService.impl != null) {
            RockService.impl.cancelSession(false);
            RockService.impl.setDeviceInfo(channel, brand, model, version);
            RockService.impl.fillDeviceInfo(extras);
            return;
        }
        Logger.warn("init error");
    }

    public static void checkFirmware(final ICallBack callBack) {
        if (RockService.impl != null) {
            RockService.impl.checkFirmware(callBack);
        } else {
            Logger.warn("init error");
            callBack.onError(4);
        }
    }

    public static void downloadFirmware(final File file, final ICallBack callBack) {
        if (RockService.impl != null) {
            RockService.impl.downloadFirmware(file, callBack);
        } else {
            Logger.warn("init error");
            callBack.onError(4);
        }
    }

    public static void cancelSession() {
        if (RockService.impl != null) {
            RockService.impl.cancelSession(true);
        } else {
            Logger.warn("init error");
        }
    }

    public static void reportUpdateResult(final boolean success, final boolean canceled) {
        Logger.info("report update result = " + success);
        if (RockService.impl != null) {
            // Success takes precedence over canceled. A successful update queues state 6, a
            // canceled one state 2, and any other failure state 7.
            if (success) {
                RockService.impl.reportCollected(6);
            } else if (canceled) {
                RockService.impl.reportCollected(2);
            } else {
                RockService.impl.reportCollected(7);
            }
        } else {
            Logger.warn("init error");
        }
    }

    public static void setSalesData(final Object o) {
        if (RockService.impl != null) {
            RockService.impl.setSalesData(o);
        } else {
            Logger.warn("init error");
        }
    }
}
