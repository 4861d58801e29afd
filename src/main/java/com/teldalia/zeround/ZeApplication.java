/*
 * Brings up the app-wide pieces once per process. It exposes the running Application through a
 * static handle, and keeps one shared profile photo that screens read and write.
 */
package com.teldalia.zeround;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import com.mediatek.wearable.WearableManager;
import com.teldalia.zeround.service.DeviceService;
import com.teldalia.zeround.service.ZeService;
import com.valvivia.gota.RockService;

/**
 * The application object. It starts what every screen relies on: the wearable manager, the BLE
 * command service, the wearable-event service and the firmware library. onCreate runs on the main
 * thread, whose looper the firmware library binds its callbacks to.
 */
public class ZeApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static ZeApplication instance;

    /**
     * The round profile photo shown in the profile and activity screens, or null when none.
     */
    public Bitmap mBitmapPhoto;

    public static ZeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Initialised before the two services are started. startService only queues them, so their
        // own start-up runs after this onCreate returns.
        WearableManager.getInstance().init(this);
        startService(new Intent(this, DeviceService.class));
        startService(new Intent(this, ZeService.class));
        // Server type 0, with library logs only in debuggable builds.
        RockService.start(this, 0, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public Bitmap getBitmapPhoto() {
        return mBitmapPhoto;
    }

    public void setBitmapPhoto(Bitmap bitmap) {
        mBitmapPhoto = bitmap;
    }
}
