/*
 * Starts DoPollingService on every broadcast, whatever the intent carries, so each alarm delivers
 * one more start command to the service.
 */
package com.teldalia.zeround.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teldalia.zeround.service.DoPollingService;

/**
 * Target of the 12-hour firmware polling alarm: each alarm runs a new check in DoPollingService,
 * which also re-arms the alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, DoPollingService.class));
    }
}
