package com.valvivia.gota;

import android.app.Application;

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

    public static void start(final Application application, final int n, final boolean b) {
        Logger.setEnabled(b);
        Logger.init(application, "RockLib", 4, 0);
        if (RockService.impl == null) {
            (RockService.impl = new RockServiceImpl(n)).init(application);
        }
    }

    public static void setDevInfo(final String s, final String s2, final String s3, final String s4, final HashMap<String, String> hashMap) {
        if (RockService.impl != null) {
            RockService.impl.cancelSession(false);
            RockService.impl.setDeviceInfo(s4, s, s2, s3);
            RockService.impl.fillDeviceInfo(hashMap);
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

    public static void reportUpdateResult(final boolean b, final boolean b2) {
        Logger.info("report update result = " + b);
        if (RockService.impl != null) {
            if (b) {
                RockService.impl.reportCollected(6);
            } else if (b2) {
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
