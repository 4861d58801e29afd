/*
 * Started-only service that, on each start, re-arms a repeating 12-hour alarm aimed at
 * AlarmReceiver and then asks RockService whether new firmware exists. Device details saved in the
 * "FotaInfo" preferences are passed to RockService.setDevInfo before checkFirmware runs, and the
 * result comes back through an ICallBack. Whether or not an update is found, the outcome is posted
 * through EventBusManager as a MessageEvent. Errors and download progress are only logged.
 */
package com.teldalia.zeround.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.teldalia.zeround.receiver.AlarmReceiver;
import com.valvivia.gota.FirmwareInfo;
import com.valvivia.gota.ICallBack;
import com.valvivia.gota.RockService;

import java.util.HashMap;

public class DoPollingService extends Service {
    private final String TAG = DoPollingService.class.getSimpleName();
    public static final String KEY_VERSION = "curVersion";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_MODEL = "model";
    public static final String KEY_CHANNEL = "channel";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start moves the next alarm to 12 hours and 10 seconds from now, so any start,
        // scheduled or not, resets the timing.
        resetPollingAlarm();//重设12小时交替闹钟
        doPolling();//执行新检查更新
        return super.onStartCommand(intent, flags, startId);
    }

    private void doPolling() {
        // Missing keys are passed on as null.
        SharedPreferences sharedPreferences = this.getSharedPreferences("FotaInfo", MODE_PRIVATE);
        String mBrandString = sharedPreferences.getString(KEY_BRAND, null);
        String mModuleString = sharedPreferences.getString(KEY_MODEL, null);
        String mVersionString = sharedPreferences.getString(KEY_VERSION, null);
        String mChannel = sharedPreferences.getString(KEY_CHANNEL, null);

        // The extra device fields come from the same preferences, and each is stored in the map
        // under the same key it was read from.
        HashMap<String, String> di = new HashMap<String, String>();
        di.put("app", sharedPreferences.getString("app", null));
        di.put("app_v", sharedPreferences.getString("app_v", null));
        di.put("sd", sharedPreferences.getString("sd", null));
        di.put("os", sharedPreferences.getString("os", null));
        di.put("os_v", sharedPreferences.getString("os_v", null));
        di.put("lang", sharedPreferences.getString("lang", null));
        di.put("country", sharedPreferences.getString("country", null));
        di.put("sa", sharedPreferences.getString("sa", null));
        di.put("sn", sharedPreferences.getString("sn", null));
        // Called before checkFirmware so that the check runs with these values.
        RockService.setDevInfo(mBrandString, mModuleString, mVersionString, mChannel, di);
        RockService.checkFirmware(new ICallBack() {
            @Override
            public void onDownloading(int progress) {
                Log.d(TAG,"onDownloading");
            }

            @Override
            public void onSuccess(FirmwareInfo firmwareInfo) {
                // A non-null FirmwareInfo is treated as an available update, and null is treated
                // as no update.
                if (firmwareInfo != null) {
                    Log.d(TAG," onSuccess update");
                    sendCheckedUpdateBroadcast();
                }else{
                    Log.d(TAG,"onSuccess no update");
                    MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_NO_UPDATE_FIRMWARE);
                    EventBusManager.postMsgEvent(messageEvent);
                }
            }

            @Override
            public void onError(int code) {
                // No event is posted for a failed check, so listeners get neither the update nor
                // the no-update message.
                Log.d(TAG,"onError");
            }
        });
    }

    private void sendCheckedUpdateBroadcast() {
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_UPDATE_FIRMWARE);
        EventBusManager.postMsgEvent(messageEvent);
    }

    private void resetPollingAlarm() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        // Using request code 0 and the same explicit intent each time gives a matching
        // PendingIntent, so the new alarm replaces any alarm set earlier rather than adding
        // another.
        PendingIntent appIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long delayTime = AlarmManager.INTERVAL_HALF_DAY;
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
        // The first trigger is 10 s plus 12 h from now, then roughly every 12 h, since inexact
        // repeats may be shifted to batch with other alarms.
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10 * 1000 + delayTime, delayTime, appIntent);
    }
}
