/*
 * Runs the phone side of a Bluetooth LE link to a device and turns the device's replies into
 * event-bus messages. Requests arrive in onEventBackgroundThread and are queued as DeviceEvent
 * objects. runEvent, on the main looper, sends them one at a time; each reply callback schedules
 * the next send 50 ms later, and a 5 s self-repost keeps the queue moving. A history download
 * chains pedo count, pedo records, sleep count and sleep records, saving each record to the local
 * database, a text log and the server, while isHistory holds back live step reads. Reading the
 * device identifier starts a one-year server sync.
 */
package com.teldalia.zeround.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.welnora.ible.BleAccess;
import com.welnora.ible.BleBase;
import com.welnora.ible.BleConnectListener;
import com.teldalia.apk.wible.WiAccount;
import com.teldalia.apk.wible.WiAccountListener;
import com.teldalia.apk.wible.WiBatteryLife;
import com.teldalia.apk.wible.WiBatteryLifeListener;
import com.teldalia.apk.wible.WiCityName;
import com.teldalia.apk.wible.WiCityNameListener;
import com.teldalia.apk.wible.WiDATATYPE;
import com.teldalia.apk.wible.WiDateTime;
import com.teldalia.apk.wible.WiDateTimeListener;
import com.teldalia.apk.wible.WiHeightWeight;
import com.teldalia.apk.wible.WiHeightWeightListener;
import com.teldalia.apk.wible.WiIMEI;
import com.teldalia.apk.wible.WiIMEIListener;
import com.teldalia.apk.wible.WiPedoHistory;
import com.teldalia.apk.wible.WiPedoHistoryCount;
import com.teldalia.apk.wible.WiPedoHistoryCountListener;
import com.teldalia.apk.wible.WiPedoHistoryListener;
import com.teldalia.apk.wible.WiPedoInfo;
import com.teldalia.apk.wible.WiPedoInfoListener;
import com.teldalia.apk.wible.WiReminder;
import com.teldalia.apk.wible.WiReminderListener;
import com.teldalia.apk.wible.WiRingMode;
import com.teldalia.apk.wible.WiRingModeListener;
import com.teldalia.apk.wible.WiSleepAutoTime;
import com.teldalia.apk.wible.WiSleepAutoTimeListener;
import com.teldalia.apk.wible.WiSleepHistory;
import com.teldalia.apk.wible.WiSleepHistoryCount;
import com.teldalia.apk.wible.WiSleepHistoryCountListener;
import com.teldalia.apk.wible.WiSleepHistoryListener;
import com.teldalia.apk.wible.WiSleepMode;
import com.teldalia.apk.wible.WiSleepModeListener;
import com.teldalia.apk.wible.WiSupportLanguage;
import com.teldalia.apk.wible.WiSupportLanguageListener;
import com.teldalia.apk.wible.WiWatchBk;
import com.teldalia.apk.wible.WiWatchBkListener;
import com.teldalia.apk.wible.WiWeatherInfo;
import com.teldalia.apk.wible.WiWeatherInfoListener;
import com.teldalia.zeround.R;
import com.teldalia.zeround.Utility.DeviceEvent;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.Utility.WeatherInfo;
import com.teldalia.zeround.client.ZrHttpClient;
import com.teldalia.zeround.client.json.ZeQuerySleepInfoResponse;
import com.teldalia.zeround.client.json.ZrMemberInfo;
import com.teldalia.zeround.client.json.ZrQueryAllInfoExResponse;
import com.teldalia.zeround.client.json.ZrReminderListGroup;
import com.teldalia.zeround.client.json.ZrSleepInfo;
import com.teldalia.zeround.client.json.ZrSleepInfoFromServer;
import com.teldalia.zeround.client.json.ZrStetpInfoFromServer;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.teldalia.zeround.provider.DateUtil;
import com.teldalia.zeround.provider.DbUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the single listener for every Wi* command object it creates, so every device reply lands
 * in one of the on* callbacks below. Most callbacks end by posting runEvent after nTime; that is
 * what lets the next queued command go out. A callback that returns without doing so leaves the
 * queue waiting for runEvent's 5 s repost.
 */
public class DeviceService extends Service implements BleConnectListener,WiDateTimeListener,WiCityNameListener,WiPedoInfoListener
                                                    ,WiSleepModeListener,WiWeatherInfoListener,WiIMEIListener,WiAccountListener
                                                    ,WiSleepHistoryCountListener,WiSleepHistoryListener,WiSleepAutoTimeListener
                                                    ,WiHeightWeightListener,WiPedoHistoryCountListener,WiPedoHistoryListener
                                                    ,WiSupportLanguageListener,WiWatchBkListener,WiReminderListener,WiBatteryLifeListener

                                                    ,WiRingModeListener{

    private final String TAG = DeviceService.class.getSimpleName();
    /**
     * Created in onCreate and wrapped by bleAccess; the command methods use it only through that
     * wrapper.
     */
    private BleBase bleBase = null;
    /**
     * One shared link object. Every Wi* wrapper built in the command methods is constructed over
     * this instance. onDestroy and the watch background success callback call DisconnectBle on it.
     */
    private BleAccess bleAccess = null;
    /**
     * Holds the last device passed with a connect or reconnect message; it is taken from the
     * event's KEY_DATA parcelable.
     */
    private BluetoothDevice bluetoothDevice = null;
    /**
     * Only addEvent adds to this queue (on the event bus thread) and only runEvent removes from it
     * (on the main looper), in FIFO order.
     */
    private Queue<DeviceEvent> queue = new ConcurrentLinkedQueue<DeviceEvent>();
    /**
     * Carries runEvent and the queue's 50 ms and 5 s reposts. Like the other two handlers, it is
     * created with the no-argument constructor during field initialisation, so it binds to the
     * looper of the thread that constructs the service.
     */
    private Handler mHandlerNormal = new Handler();
    /**
     * Carries the ten-minute history cycle, the 60 s history timeout and the 1 s gap between the
     * pedo and sleep downloads. Keeping these apart from the command handler lets runEvent's
     * removeCallbacks touch only its own posts.
     */
    private Handler mHandlerCycle = new Handler();
    /**
     * Carries only the delayed reminder writes from ClearReminder and PostReminder, so those
     * writes go out at their 200 ms spacing whatever the command queue is doing.
     */
    private Handler mHandlerReminder = new Handler();


    private static int nReminderCount = 0;

    /**
     * Set to 0 just before a pedo count request and to the device's answer when it arrives. The
     * same pattern holds for the sleep count below.
     */
    private int nPedoHistoryCount = 0;
    private int nSleepHistoryCount = 0;

    /**
     * Delay in milliseconds between a device reply and the next runEvent pass. A short gap gives
     * the callback's own bus posts time to be queued before the next command is sent.
     */
    private int nTime = 50;
    /**
     * True while a history download is open. While it is set, runEvent drops queued live step
     * reads instead of sending them.
     */
    private boolean isHistory = false;
    /**
     * Static so isDeviceServiceActive can answer without an instance; it is set in onCreate and
     * cleared in onDestroy.
     */
    private static boolean mIsDeviceServiceActive = false;

    /**
     * Set from outside the service. It decides which city-name message id the city callbacks post.
     * When it is true, the weather-info callbacks post nothing and do not schedule runEvent.
     */
    public static boolean isWeatherPage = false;


    /**
     * Posts the pedo history request (1020) and reschedules itself every 10 minutes (600 000 ms).
     * Message 1042 starts the cycle; a further 1042 starts it over, so one cycle runs at a time.
     */
    private Runnable runGetHistory = new Runnable() {
        @Override
        public void run() {
            // Posting 1020 sends it back through onEventBackgroundThread, which queues it, so the
            // download waits its turn behind commands already in the queue instead of going
            // straight to the device.
            final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_GET_PEDO_HISTORY_COUNT_INFO);
            EventBusManager.postMsgEvent(m);
            mHandlerCycle.postDelayed(runGetHistory,10 * 60 * 1000);

        }
    };

    /**
     * Posted on mHandlerCycle 60 s after each history start. It only reopens live step reads; a
     * pedo or sleep download still in progress carries on.
     */
    private Runnable runCloseHistory = new Runnable() {
        @Override
        public void run() {
            isHistory = false;
        }
    };


    /**
     * Sends at most one queued command per run. A run first drops the other pending posts of
     * itself, so one chain runs however many callbacks posted it, and then reposts itself 5 s
     * later. The queue therefore keeps moving even when a command produces no callback.
     */
    private Runnable runEvent = new Runnable() {
        @Override
        public void run() {
            mHandlerNormal.removeCallbacks(runEvent);
            if(queue.size() != 0){
                // poll removes the head, so a command is sent at most once even if its reply never
                // comes.
                DeviceEvent e = queue.poll();
                Log.d(TAG, "run Event id : " + e.id);
                switch (e.id){
                    case MessageEvent.MSG_ID_SET_DATE_TIME:
                        SetDate();
                        break;
                    case MessageEvent.MSG_ID_GET_DATE_TIME:
                        GetDate();
                        break;
                    case MessageEvent.MSG_ID_SET_CITY_NAME:
                        SetCity(e.strData);
                        break;
                    case MessageEvent.MSG_ID_GET_CITY_NAME:
                        GetCity();
                        break;
                    case MessageEvent.MSG_ID_SET_WEATHER_INFO:
                        SetWeatherInfo(e.weatherInfo);
                        break;
                    case MessageEvent.MSG_ID_GET_WEATHER_INFO:
                        GetWeatherInfo();
                        break;
                    // Case 1007 is matched by its literal value here and in
                    // onEventBackgroundThread. Changing the id means changing both places.
                    case 1007:
                        GetIMEI();
                        break;
                    case MessageEvent.MSG_ID_SET_ACCOUNT:
                        SetAccount(e.strData);
                        break;
                    case MessageEvent.MSG_ID_GET_ACCOUNT:
                        GetAccount();
                        break;
                    case MessageEvent.MSG_ID_GET_SLEEP_HISTORY_COUNT:
                        GetSleepHistoryCount();
                        break;
                    case MessageEvent.MSG_ID_GET_SLEEP_HISTORY:
                        GetSleepHistory(e.intData);
                        break;
                    case MessageEvent.MSG_ID_RESET_SLEEP_HISTORY:
                        ResetSleepHistory();
                        break;
                    case MessageEvent.MSG_ID_SET_SLEEP_AUTO_TIME:
                        SetSleepAutoTime(e.date1,e.date2);
                        break;
                    case MessageEvent.MSG_ID_GET_SLEEP_AUTO_TIME:
                        GetSleepAutoTime();
                        break;
                    case MessageEvent.MSG_ID_SET_SLEEP_MODE:
                        SetSleepMode(e.sleepmode);
                        break;
                    case MessageEvent.MSG_ID_GET_SLEEP_MODE:
                        GetSleepMode();
                        break;
                    // Case 1017 is also written as a literal in both switches; the height and
                    // weight it sends come from the event's float payload.
                    case 1017:
                        SetHeightWeightMode(e.fHeight,e.fWeight);
                        break;
                    case MessageEvent.MSG_ID_GET_HEIGHT_WEIGHT_MODE:
                        GetHeightWeightMode();
                        break;
                    case MessageEvent.MSG_ID_GET_CURRENT_PEDO_INFO:
                        // During a history window the queued live step read is discarded, not
                        // deferred. The caller gets no success or failure message for it.
                        if(isHistory == false)
                            GetCurrentPedo();
                        break;
                    case MessageEvent.MSG_ID_GET_PEDO_HISTORY_COUNT_INFO:
                        // isHistory is cleared by the last sleep history record, by a sleep
                        // history failure, or by runCloseHistory 60 s later, whichever comes
                        // first, so no live step read meets the pedo or sleep download. The
                        // timeout keeps live step reads from being blocked for good if the last
                        // record never arrives.
                        isHistory = true;
                        // Each start posts a new timeout without removing an older one. If two
                        // downloads start within 60 s, the earlier timeout can clear isHistory
                        // first.
                        mHandlerCycle.postDelayed(runCloseHistory,60 *1000);
                        GetPedoHistoryCount();
                        break;
                    case MessageEvent.MSG_ID_GET_PEDO_HISTORY_INFO:
                        GetPedoHistoryInfo(e.intData);
                        break;
                    case MessageEvent.MSG_ID_RESET_PEDO_HISTORY_COUNT_INFO:
                        ResetPedoHistory();
                        break;
                    case MessageEvent.MSG_ID_GET_SUPPORT_LANGUAGE:
                        GetSupportLanguageInfo();
                        break;
                    case MessageEvent.MSG_ID_GET_ID:
                        GetImageID();
                        break;
                    case MessageEvent.MSG_ID_SET_REMINDER:
                        // The reminder list is parsed from the JSON-like string only when the
                        // command is sent, not when it is queued.
                        ZrReminderListGroup reminderGroup = ZrReminderListGroup.parse(e.strData);
                        SetReminderGroup(reminderGroup);
                        break;
                    case MessageEvent.MSG_ID_GET_BATTERY:
                        GetBattery();
                        break;
                    case MessageEvent.MSG_ID_SET_RING_MODE:
                        // The ring mode is stored as an int in the event and converted to the
                        // library enum only at send time.
                        SetRingMode(WiDATATYPE.IntToRingMode(e.intData));
                        break;
                    case MessageEvent.MSG_ID_GET_RING_MODE:
                        GetRingMode();
                        break;
                    case MessageEvent.MSG_ID_CLEAR_REMINDER:
                        ClearReminder();
                        break;

                }
            }

            mHandlerNormal.postDelayed(runEvent, 5 * 1000);
        }
    };



    /**
     * Overwrites slots 0 to 19 with type 0 and repeat 0, dated now. Slot j goes out j × 200 ms
     * after the call, so the last write leaves 3.8 s after the first.
     */
    private void ClearReminder(){

                for (int j = 0; j < 20; j++) {
                    final int finalJ = j;
                    mHandlerReminder.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The success message is posted from slot 19's runnable, just
                                // before that slot's own write is issued, not after any device
                                // confirmation.
                                if(finalJ == 19){
                                    final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_CLEAR_REMINDER_SUCCESS);
                                    EventBusManager.postMsgEvent(m);
                                }
                                SetReminder(finalJ,new Date(),WiDATATYPE.IntToReminderType(0),WiDATATYPE.IntToRepeatType(0));
                        }
                    }, j * 200); // Millisecond
                }

    }



    /**
     * Writes the flagged reminders into consecutive device slots starting at 0. Unflagged entries
     * take no slot. A one-off reminder (weekday 0) uses one slot. A weekly one uses one slot per
     * selected day: weekday 0x15 (Mon, Wed, Fri) takes three slots, each dated to its next
     * occurrence. Each write goes out 200 ms after the one before, the same spacing ClearReminder
     * uses, posted on the reminder handler so the main looper is not held; successive reminder
     * commands are sent without waiting for their callbacks.
     */
    private void SetReminderGroup(ZrReminderListGroup reminderGroup ){

            // Slot counter shared across all entries, so slots are packed. With a one-off entry
            // followed by a Mon/Wed entry, slots 0, 1 and 2 are used in that order.
            int nIndex = 0;
            for(int i = 0 ; i < reminderGroup.data.size() ; i++){
                if(reminderGroup.data.get(i).flag){
                    int nWeek = reminderGroup.data.get(i).weekday;
                    // Weekday 0 marks a one-off reminder, whose date is passed on unchanged.
                    if(nWeek == 0){
                        PostReminder(nIndex++,reminderGroup.data.get(i).date,WiDATATYPE.IntToReminderType(reminderGroup.data.get(i).reminderType),WiDATATYPE.IntToRepeatType(reminderGroup.data.get(i).repeatType));
                    }else {
                        // Expands the weekday bits into seven flags, index 0 for Monday through 6
                        // for Sunday. Each set flag becomes its own slot.
                        boolean[] bWeek = GetReminderWeek(nWeek);

                        for (int j = 0 ; j < bWeek.length ; j++){
                            if(bWeek[j]){

                                // Maps the flag index to a day offset from the Monday of the
                                // current week: Monday 0 through Saturday 5, and Sunday -1, the
                                // day before that Monday.
                                switch (j){
                                    case 0:
                                        //Monday
                                        PostReminder(nIndex++,getWeekHourMin(reminderGroup.data.get(i).date,0),WiDATATYPE.IntToReminderType(reminderGroup.data.get(i).reminderType),WiDATATYPE.IntToRepeatType(reminderGroup.data.get(i).repeatType));
                                        break;
                                    case 1:
                                        //Tue
                                        PostReminder(nIndex++,getWeekHourMin(reminderGroup.data.get(i).date,1),WiDATATYPE.IntToReminderType(reminderGroup.data.get(i).reminderType),WiDATATYPE.IntToRepeatType(reminderGroup.data.get(i).repeatType));
                                        break;
                                    case 2:
                                        //Wed
                                        PostReminder(nIndex++,getWeekHourMin(reminderGroup.data.get(i).date,2),WiDATATYPE.IntToReminderType(reminderGroup.data.get(i).reminderType),WiDATATYPE.IntToRepeatType(reminderGroup.data.get(i).repeatType));
                                        break;
                                    case 3:
                                        //Thu
                                        PostReminder(nIndex++,getWeekHourMin(reminderGroup.data.get(i).date,3),WiDATATYPE.IntToReminderType(reminderGroup.data.get(i).reminderType),WiDATATYPE.IntToRepeatType(reminderGroup.data.get(i).repeatType));
                                        break;
                                    case 4:
                                        //Fri
                                        PostReminder(nIndex++,getWeekHourMin(reminderGroup.data.get(i).date,4),WiDATATYPE.IntToReminderType(reminderGroup.data.get(i).reminderType),WiDATATYPE.IntToRepeatType(reminderGroup.data.get(i).repeatType));
                                        break;
                                    case 5:
                                        //Sat
                                        PostReminder(nIndex++,getWeekHourMin(reminderGroup.data.get(i).date,5),WiDATATYPE.IntToReminderType(reminderGroup.data.get(i).reminderType),WiDATATYPE.IntToRepeatType(reminderGroup.data.get(i).repeatType));
                                        break;
                                    case 6:
                                        //Sun
                                        PostReminder(nIndex++,getWeekHourMin(reminderGroup.data.get(i).date,-1),WiDATATYPE.IntToReminderType(reminderGroup.data.get(i).reminderType),WiDATATYPE.IntToRepeatType(reminderGroup.data.get(i).repeatType));

                                        break;

                                }
                            }
                        }
                    }
                }
            }


    }

    /**
     * The slot id doubles as the delay multiplier: slot 3 goes out at 600 ms. Because
     * SetReminderGroup numbers slots from 0, writes leave in slot order. Each onSetReminder reply
     * schedules runEvent, so queued commands can go out between reminder writes.
     */
    private void PostReminder(final int id, final Date date, final WiDATATYPE.REMINDERTYPE reminderType, final WiDATATYPE.REPEATTYPE repeatType){
        mHandlerReminder.postDelayed(new Runnable() {
            @Override
            public void run() {
                SetReminder(id, date, reminderType, repeatType);
            }
        }, id * 200); // Millisecond
    }

    /**
     * Keeps only the hour and minute of the given date. It places them on the Monday of the
     * current week shifted by nWeek days, then moves one week ahead if that moment is not later
     * than now. For example, nWeek 2 with 07:30 gives this week's Wednesday at 07:30, or next
     * week's if it has passed.
     */
    private Date getWeekHourMin(Date date,int nWeek){

                Calendar calDate = Calendar.getInstance();
                calDate.setTime(date);

                int nHour = calDate.get(Calendar.HOUR_OF_DAY);
                int nMin = calDate.get(Calendar.MINUTE);


                Calendar datetime = Calendar.getInstance();
                // With Monday as the first day, setting DAY_OF_WEEK to Monday resolves to the
                // Monday of the week containing today. On a Sunday that is six days back, not the
                // following day.
                datetime.setFirstDayOfWeek(Calendar.MONDAY);
                datetime.set(Calendar.DAY_OF_WEEK, datetime.getFirstDayOfWeek());
                datetime.set(Calendar.HOUR_OF_DAY, nHour);
                datetime.set(Calendar.MINUTE, nMin);
                // DAY_OF_YEAR arithmetic lets Calendar roll across month and year ends. The -1
                // used for Sunday lands on the previous day.
                datetime.add(Calendar.DAY_OF_YEAR,nWeek);

                Date CurrentDate = new Date();

                Date ConvertDate = datetime.getTime();

                long diff = ConvertDate.getTime() - CurrentDate.getTime();

                // already passed this week, move to next week
                if(diff <= 0){
                    datetime.add(Calendar.WEEK_OF_YEAR,1);
                    ConvertDate = datetime.getTime();
                }

        return ConvertDate;

    }


    // bit flags: 0x01 Monday ... 0x40 Sunday
    private  boolean[] GetReminderWeek(int nWeek){
                // Tests bits from high to low, subtracting each one found. For 0x41 (65), 65 ≥
                // 0x40 leaves 1 and sets index 6 (Sunday); the checks from 0x20 to 0x02 fail; then
                // 1 ≥ 0x01 sets index 0 (Monday).
                int nWeekDay = nWeek;
                boolean[] bWeek =new boolean []{false, false ,false ,false,false ,false,false};
                if(nWeekDay >= 0x40) {
                    nWeekDay -= 0x40;
                    bWeek[6] = true;
                }
        if(nWeekDay >= 0x20){
            nWeekDay -= 0x20;
            bWeek[5] = true;
        }
        if(nWeekDay >= 0x10){
            nWeekDay -= 0x10;
            bWeek[4] = true;
        }
    if(nWeekDay >= 0x08){
        nWeekDay -= 0x08;
        bWeek[3] = true;
    }
    if(nWeekDay >= 0x04){
        nWeekDay -= 0x04;
        bWeek[2] = true;
    }
    if(nWeekDay >= 0x02){
        nWeekDay -= 0x02;
        bWeek[1] = true;
    }
    if(nWeekDay >= 0x01){
        nWeekDay -= 0x01;
        bWeek[0] = true;
    }

        return bWeek;

    }



    /**
     * Returning null means the service cannot be bound. Components drive it only through event-bus
     * messages.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registering on the bus is what lets onEventBackgroundThread receive requests. The BleBase is
     * built on the application context rather than the service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        EventBusManager.register(this);
        mIsDeviceServiceActive = true;
        bleBase = new BleBase(getApplicationContext());
        bleAccess = new BleAccess(bleBase);

    }

    /**
     * Unregisters first, so no new request is queued while the handlers are being cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
        mIsDeviceServiceActive = false;
        // The queue, history cycle and reminder writes stop with the service, and its link closes.
        mHandlerNormal.removeCallbacksAndMessages(null);
        mHandlerCycle.removeCallbacksAndMessages(null);
        mHandlerReminder.removeCallbacksAndMessages(null);
        bleAccess.DisconnectBle();
    }

    /**
     * Every connection-state change schedules runEvent. Commands queued while the link was down
     * start draining once a state change arrives.
     */
    @Override
    public void onBleConnecting(BluetoothGatt bluetoothGatt, int status) {
        Log.d(TAG,"onBleConnecting: " + bluetoothGatt + " i: " + status);
        mHandlerNormal.postDelayed(runEvent, nTime);
    }

    @Override
    public void onBleConnected(BluetoothGatt bluetoothGatt, int status) {
        Log.d(TAG,"onBleConnected: " + bluetoothGatt + " i: " + status);

        // A new connection clears isHistory, so a download cut short by a drop does not keep live
        // step reads blocked until the timeout.
        isHistory = false;

        // The connected state is announced under MSG_ID_DEV_LOST_CONNECT_SUCCESS.
        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_DEV_LOST_CONNECT_SUCCESS);
        EventBusManager.postMsgEvent(m);

        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onBleDisconnected(BluetoothGatt bluetoothGatt, int status) {
        Log.d(TAG,"onBleDisconnected: " + bluetoothGatt + " i: " + status);
        // Stores -1 as the battery level when the link drops, before announcing the lost
        // connection.
        MySharedPreferences.SetBattery(this,-1);

        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_DEV_LOST_CONNECT);
        EventBusManager.postMsgEvent(m);

        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onBleDisconnecting(BluetoothGatt bluetoothGatt, int status) {
        Log.d(TAG,"onBleDisconnecting: " + bluetoothGatt + " i: " + status);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * The device's date is posted as a Serializable under KEY_DATA.
     */
    @Override
    public void onGetDateTime(BluetoothGattCharacteristic bluetoothGattCharacteristic, Date date) {
        Log.d(TAG,"onGetDateTime: " + bluetoothGattCharacteristic + " date: " + date);

        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_GET_DATE_TIME_SUCCESS);
        m.putSerializable("KEY_DATA", date);
        EventBusManager.postMsgEvent(m);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetDateTimeFail(int nErrorCode) {
        Log.d(TAG,"onGetDateTimeFail: i: " + nErrorCode);

        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_GET_DATE_TIME_FAIL);
        EventBusManager.postMsgEvent(m);

        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onSetDateTime(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Log.d(TAG,"onSetDateTime: bluetoothGattCharacteristic: " + bluetoothGattCharacteristic );
        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_SET_DATE_TIME_SUCCESS);
        EventBusManager.postMsgEvent(m);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onSetDateTimeFail(int nErrorCode) {
        Log.d(TAG,"onSetDateTimeFail: i: " + nErrorCode );
        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_SET_DATE_TIME_SUCCESS);
        EventBusManager.postMsgEvent(m);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * The city name read from the device is only logged; no bus message carries it.
     */
    @Override
    public void onGetCityName(BluetoothGattCharacteristic bluetoothGattCharacteristic, String strCityName) {
        Log.d(TAG,"onGetCityName: bluetoothGattCharacteristic: " + bluetoothGattCharacteristic + " s: " + strCityName );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetCityNameFail(int nErrorCode) {
        Log.d(TAG,"onGetCityNameFail: i: " + nErrorCode );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * isWeatherPage decides which success id is posted, so the weather screen and other screens
     * each get their own result for the same device write.
     */
    @Override
    public void onSetCityName(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Log.d(TAG,"onSetCityName: BluetoothGattCharacteristic: " + bluetoothGattCharacteristic );
        if(isWeatherPage){
            final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_SET_WEATHER_CITY_SUCCESS);
            EventBusManager.postMsgEvent(m);
        }else {
            final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_SET_CITY_NAME_SUCCESS);
            EventBusManager.postMsgEvent(m);
        }
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onSetCityNameFail(int nErrorCode) {
        Log.d(TAG,"onSetCityNameFail: i: " + nErrorCode );
        if(isWeatherPage){
            final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_SET_WEATHER_CITY_FAIL);
            EventBusManager.postMsgEvent(m);
        }else {
            final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_SET_CITY_NAME_FAIL);
            EventBusManager.postMsgEvent(m);
        }
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * Publishes the step count, then checks the daily goal. If steps exceed the stored value from
     * GetStep, the reply's date becomes a yyyyMMdd integer. That integer grows with the date, so a
     * larger value than the stored goal day means a later day. The new day is stored and
     * MSG_ID_GOAL is posted, at most once per day.
     */
    @Override
    public void onGetPedoInfo(BluetoothGattCharacteristic bluetoothGattCharacteristic, int nSteps, Date date) {
        Log.d(TAG,"onGetPedoInfo : " + bluetoothGattCharacteristic + " i : " + nSteps + " date : "+ date);

        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_GET_CURRENT_PEDO_INFO_SUCCESS);
        m.putInt("KEY_DATA",nSteps);
        EventBusManager.postMsgEvent(m);
        if( nSteps > MySharedPreferences.GetStep(this)){
            int nBeforeGoal = MySharedPreferences.GetGoal(getApplicationContext());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String dateString = sdf.format(date);
            try{
                // Any parse failure is swallowed, so no goal message is posted for that reply, but
                // the queue still advances below.
                int nGoalDay = Integer.valueOf(dateString);
                if(nGoalDay - nBeforeGoal > 0){
                    MySharedPreferences.SetGoal(getApplicationContext(),nGoalDay);
                    final MessageEvent mGoal = new MessageEvent(MessageEvent.MSG_ID_GOAL);
                    EventBusManager.postMsgEvent(mGoal);
                }
            }catch (Exception e){

            }
        }
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetPedoInfoFail(int nErrorCode) {
        Log.d(TAG,"onGetPedoInfoFail :  i : " + nErrorCode );
        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_GET_CURRENT_PEDO_INFO_FAIL);
        EventBusManager.postMsgEvent(m);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * Sleep mode, weather, account, sleep auto time, height-weight and language replies are only
     * logged. They carry nothing onto the bus; they just advance the queue.
     */
    @Override
    public void onGetSleepMode(BluetoothGattCharacteristic bluetoothGattCharacteristic, WiDATATYPE.SLEEPMODE sleepmode, Date date) {
        Log.d(TAG,"onGetSleepMode :  bluetoothGattCharacteristic " + bluetoothGattCharacteristic + " sleepmode: " + sleepmode + " date : "+ date  );

        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetSleepModeFail(int nErrorCode) {
        Log.d(TAG,"onGetSleepModeFail  i : " + nErrorCode );

        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onSetSleepMode(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Log.d(TAG,"onSetSleepMode bluetoothGattCharacteristic : " + bluetoothGattCharacteristic );

        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onSetSleepModeFail(int nErrorCode) {
        Log.d(TAG,"onSetSleepModeFail i : " + nErrorCode );

        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetWeatherInfo(BluetoothGattCharacteristic bluetoothGattCharacteristic, Date date, int nMaxTemp, int nMinTemp, WiDATATYPE.TEMPTUREUNIT temptureunit, WiDATATYPE.WIWEATHERSTATE wiweatherstate) {
        Log.d(TAG,"onGetWeatherInfo bluetoothGattCharacteristic : " + bluetoothGattCharacteristic + " date: " + date + " I: " + nMaxTemp +  " i1: " + nMinTemp + " temptureunit: " + temptureunit + " wiweatherstate: " + wiweatherstate);

        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetWeatherInfoFail(int nErrorCode) {
        Log.d(TAG,"onGetWeatherInfoFail i : " + nErrorCode );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * Only when isWeatherPage is false does this post success and schedule runEvent; on the
     * weather page the queue waits for its 5 s repost. The fail callback below follows the same
     * rule.
     */
    @Override
    public void onSetWeatherInfo(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Log.d(TAG,"onSetWeatherInfo BluetoothGattCharacteristic : " + bluetoothGattCharacteristic );
        if(!isWeatherPage) {
            final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_SET_WEATHER_SUCCESS);
            EventBusManager.postMsgEvent(m);
            mHandlerNormal.postDelayed(runEvent,nTime);

        }
    }

    @Override
    public void onSetWeatherInfoFail(int nErrorCode) {
        Log.d(TAG,"onSetWeatherInfoFail i : " + nErrorCode );

        if(!isWeatherPage) {
            final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_SET_WEATHER_FAIL);
            EventBusManager.postMsgEvent(m);
            mHandlerNormal.postDelayed(runEvent,nTime);
        }
    }

    /**
     * The identifier is saved first because both server calls read it back from preferences. This
     * callback does not schedule runEvent itself; upsertDeviceImeiToServer does that when its
     * request finishes.
     */
    @Override
    public void onGetIMEI(BluetoothGattCharacteristic bluetoothGattCharacteristic, String strImei) {
        Log.d(TAG,"onGetIMEI bluetoothGattCharacteristic : " + bluetoothGattCharacteristic + " s: " + strImei);

        MySharedPreferences.SetIMEI(getApplicationContext(),strImei);

        syncServerDataToLocal();

        upsertDeviceImeiToServer(bluetoothGattCharacteristic);

    }

    /**
     * A failed read still resumes the queue after posting the failure message.
     */
    @Override
    public void onGetIMEIFail(int nErrorCode) {
        Log.d(TAG,"onGetIMEIFail i : " + nErrorCode );
        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_GET_IMEI_FAIL);
        EventBusManager.postMsgEvent(m);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetAccount(BluetoothGattCharacteristic bluetoothGattCharacteristic, String strAccount) {
        Log.d(TAG,"onGetAccount bluetoothGattCharacteristic : " + bluetoothGattCharacteristic + " s: " + strAccount);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetAccountFail(int nErrorCode) {
        Log.d(TAG,"onGetAccountFail i : " + nErrorCode );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onSetAccount(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Log.d(TAG,"onSetAccount bluetoothGattCharacteristic : " + bluetoothGattCharacteristic );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onSetAccountFail(int nErrorCode) {
        Log.d(TAG,"onSetAccountFail i : " + nErrorCode );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * Deletes the sleep log so each download starts a fresh file. It then posts the count as
     * MSG_ID_GET_SLEEP_HISTORY, which onEventBackgroundThread queues as a GetSleepHistory(count)
     * command.
     */
    @Override
    public void onGetSleepHistoryCount(BluetoothGattCharacteristic bluetoothGattCharacteristic, int nCount) {
        Log.d(TAG,"onGetSleepHistoryCount bluetoothGattCharacteristic : " + bluetoothGattCharacteristic + " i: " + nCount );

        ClearSleepLog();

        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_GET_SLEEP_HISTORY);
        nSleepHistoryCount = nCount;
        m.putInt("KEY_DATA", nCount);
        EventBusManager.postMsgEvent(m);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * No sleep records are requested after this failure, so isHistory stays set until
     * runCloseHistory clears it.
     */
    @Override
    public void onGetSleepHistoryCountFail(int nErrorCode) {
        Log.d(TAG,"onGetSleepHistoryCountFail i : " + nErrorCode );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onResetSleepHistory(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Log.d(TAG,"onResetSleepHistory bluetoothGattCharacteristic : " + bluetoothGattCharacteristic );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onResetSleepHistoryFail(int nErrorCode) {
        Log.d(TAG,"onResetSleepHistoryFail i : " + nErrorCode );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * Each record is saved with flag 0, the value used for device-sourced rows; server-synced rows
     * use 1. It is also appended to the sleep log and uploaded on its own.
     */
    @Override
    public void onGetSleepHistory(BluetoothGattCharacteristic bluetoothGattCharacteristic, WiDATATYPE.SLEEPTYPE sleeptype, Date date, int nRemaining) {
        Log.d(TAG,"onGetSleepHistory bluetoothGattCharacteristic : " + bluetoothGattCharacteristic + " sleeptype: " + sleeptype + " date: " + date + " i: " + nRemaining);

        DbUtility.saveSleep(getApplicationContext(), WiDATATYPE.SleepTypeToInt(sleeptype), DateUtil.DateToStringSecond(date),0);
        WriteSleepLog(" sleeptype: " + sleeptype + " date: " + date + " i: " + nRemaining);

        upsertSleepInfoToServer(WiDATATYPE.SleepTypeToInt(sleeptype),date);

        // nRemaining is the number of records still to come, so 0 marks the last sleep record and ends the
        // history window.
        if(nRemaining == 0){
            isHistory = false;
            if(WiDATATYPE.SleepTypeToInt(sleeptype) == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STOPSLEEP)){
            }
        }

        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_GET_SLEEP_HISTORY_SUCCESS);
        m.putInt("KEY_DATA",nRemaining);
        EventBusManager.postMsgEvent(m);
        mHandlerNormal.postDelayed(runEvent,nTime);

    }

    /**
     * A failed sleep record ends the history window at once rather than after the 60 s timeout.
     */
    @Override
    public void onGetSleepHistoryFail(int nErrorCode) {
        Log.d(TAG,"onGetSleepHistoryFail i : " + nErrorCode );
        isHistory = false;
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetSleepAutoTime(BluetoothGattCharacteristic bluetoothGattCharacteristic, Date startTime, Date endTime) {
        Log.d(TAG,"onGetSleepAutoTime bluetoothGattCharacteristic : " + bluetoothGattCharacteristic + " date: " + startTime + " date1: " + endTime);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetSleepAutoTimeFail(int nErrorCode) {
        Log.d(TAG,"onGetSleepAutoTimeFail i : " + nErrorCode );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onSetSleepAutoTime(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Log.d(TAG,"onSetSleepAutoTime bluetoothGattCharacteristic : " + bluetoothGattCharacteristic );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onSetSleepAutoTimeFail(int nErrorCode) {
        Log.d(TAG,"onSetSleepAutoTimeFail i : " + nErrorCode );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetHeightWeight(BluetoothGattCharacteristic bluetoothGattCharacteristic, float fHeight, float fWeight) {
        Log.d(TAG,"onGetHeightWeight bluetoothGattCharacteristic : " + bluetoothGattCharacteristic + " v: " + fHeight + " v1: " + fWeight);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetHeightWeightFail(int nErrorCode) {
        Log.d(TAG,"onGetHeightWeightFail i : " + nErrorCode );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onSetHeightWeight(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Log.d(TAG,"onSetHeightWeight bluetoothGattCharacteristic : " + bluetoothGattCharacteristic );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onSetHeightWeightFail(int nErrorCode) {
        Log.d(TAG,"onSetHeightWeightFail i : " + nErrorCode );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * Deletes the step log, records the count and posts it as MSG_ID_GET_PEDO_HISTORY_INFO. That
     * message comes back through onEventBackgroundThread and is queued as
     * GetPedoHistoryInfo(count).
     */
    @Override
    public void onGetPedoHistoryCount(BluetoothGattCharacteristic bluetoothGattCharacteristic, int nCount) {
        Log.d(TAG,"onGetPedoHistoryCount bluetoothGattCharacteristic : " + bluetoothGattCharacteristic + " i : " + nCount );

        ClearLog();

        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_GET_PEDO_HISTORY_INFO);
        nPedoHistoryCount = nCount;
        m.putInt("KEY_DATA", nCount);
        EventBusManager.postMsgEvent(m);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * After this failure neither pedo nor sleep records are requested, and isHistory waits for
     * runCloseHistory.
     */
    @Override
    public void onGetPedoHistoryCountFail(int nErrorCode) {
        Log.d(TAG,"onGetPedoHistoryCountFail i : " + nErrorCode );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onResetPedoHistory(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Log.d(TAG,"onResetPedoHistory bluetoothGattCharacteristic : " + bluetoothGattCharacteristic);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onResetPedoHistoryFail(int nErrorCode) {
        Log.d(TAG,"onResetPedoHistoryFail i : " + nErrorCode );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * Stores the record keyed by day and hour together with the identifier currently saved in
     * preferences, marked with flag 0 as device-sourced.
     */
    @Override
    public void onGetPedoHistory(BluetoothGattCharacteristic bluetoothGattCharacteristic, int nSteps, Date date, int nRemaining) {
        Log.d(TAG,"onGetPedoHistory bluetoothGattCharacteristic : " + bluetoothGattCharacteristic + " i: " + nSteps + " date: " + date + " i1: " + nRemaining);

        DbUtility.savePedo(getApplicationContext(),nSteps, DateUtil.DateToStringDayAndHour(date),0,MySharedPreferences.GetIMEI(getApplicationContext()));

        // nRemaining is the number of records still to come, so 0 marks the last pedo record. Sleep
        // history (1010) is requested 1 s later, which chains the two downloads: pedo count, pedo
        // records, then sleep count and sleep records. The history window stays open until the
        // sleep download ends.
        if(nRemaining == 0){
            // pedo history done, continue with sleep history
            mHandlerCycle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final MessageEvent m1 = new MessageEvent(MessageEvent.MSG_ID_GET_SLEEP_HISTORY_COUNT);
                    EventBusManager.postMsgEvent(m1);
                }
            },1 * 1000);
        }

        // Upload happens per record; records with zero steps are skipped inside
        // upsertPedoDataToServer.
        upsertPedoDataToServer(nSteps,date);

        WriteLog(" Step: " + nSteps + " date: " + date + " count: "+ nRemaining);

        mHandlerNormal.postDelayed(runEvent,nTime);

    }

    /**
     * A failed pedo record still requests the sleep count, immediately rather than after 1 s, so
     * the sleep download is attempted even when the step download breaks.
     */
    @Override
    public void onGetPedoHistoryFail(int nErrorCode) {
        Log.d(TAG,"onGetPedoHistoryFail i : " + nErrorCode );

        final MessageEvent m1 = new MessageEvent(MessageEvent.MSG_ID_GET_SLEEP_HISTORY_COUNT);
        EventBusManager.postMsgEvent(m1);

        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetSupportedLanguages(BluetoothGattCharacteristic bluetoothGattCharacteristic, Map<Integer, String> map) {
        Log.d(TAG,"onGetSupportedLanguages bluetoothGattCharacteristic : " + bluetoothGattCharacteristic + " map: " + map);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetSupportedLanguagesFail(int nErrorCode) {
        Log.d(TAG,"onGetSupportedLanguagesFail i : " + nErrorCode );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * The background image id is posted as a String under KEY_DATA.
     */
    @Override
    public void onGetWatchBackgroundImageId(BluetoothGattCharacteristic bluetoothGattCharacteristic, String imageId) {
        Log.d(TAG,"onGetWatchBackgroundImageId bluetoothGattCharacteristic : " + bluetoothGattCharacteristic + " s: " + imageId);

        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_GET_ID_SUCCESS);
        m.putString("KEY_DATA",imageId);
        EventBusManager.postMsgEvent(m);

        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetWatchBackgroundImageIdFail(int nErrorCode) {
        Log.d(TAG,"onGetWatchBackgroundImageIdFail i : " + nErrorCode );

        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_GET_ID_FAIL);
        EventBusManager.postMsgEvent(m);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * After success it posts the message, schedules runEvent, then closes the link, so the next
     * command runs against a disconnected device unless a reconnect arrives first.
     */
    @Override
    public void onSetWatchBackgroundImage(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Log.d(TAG,"onSetWatchBackgroundImage bluetoothGattCharacteristic : " + bluetoothGattCharacteristic);

        Log.d(TAG ,"setWatchImgonSetWatchBackgroundImage");

        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_SET_WATCH_SUCCESS);
        EventBusManager.postMsgEvent(m);

        mHandlerNormal.postDelayed(runEvent,nTime);

        bleAccess.DisconnectBle();
    }

    @Override
    public void onSetWatchBackgroundImageFail(int nErrorCode) {
        Log.d(TAG,"onSetWatchBackgroundImageFail i : " + nErrorCode );

        Log.d(TAG ,"setWatchImgonSetWatchBackgroundImageFail");


        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_SET_WATCH_FAIL);
        EventBusManager.postMsgEvent(m);



        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * Reminder replies only advance the queue; no per-slot result reaches the bus.
     */
    @Override
    public void onSetReminder(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Log.d(TAG ,"onSetReminder bluetoothGattCharacteristic : " + bluetoothGattCharacteristic);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onSetReminderFail(int nErrorCode) {
        Log.d(TAG ,"onSetReminderFail i : " + nErrorCode);
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * The battery level is posted as an int under KEY_DATA. A failure posts nothing and only
     * advances the queue.
     */
    @Override
    public void onGetBatteryLife(BluetoothGattCharacteristic bluetoothGattCharacteristic, int nBatteryLevel) {
        Log.d(TAG,"onGetBatteryLife bluetoothGattCharacteristic : " + bluetoothGattCharacteristic + " i: " + nBatteryLevel);
        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_GET_BATTERY_SUCCESS);
        m.putInt("KEY_DATA",nBatteryLevel);
        EventBusManager.postMsgEvent(m);

        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetBatteryLifeFail(int nErrorCode) {
        Log.d(TAG,"onGetBatteryLifeFail i : " + nErrorCode );

        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    /**
     * The ring mode is converted back to its int form before posting, matching what
     * MSG_ID_SET_RING_MODE expects in KEY_DATA.
     */
    @Override
    public void onGetRingMode(BluetoothGattCharacteristic bluetoothGattCharacteristic, WiDATATYPE.RINGMODE ringmode) {
        Log.d(TAG,"onGetRingMode bluetoothGattCharacteristic : " + bluetoothGattCharacteristic + " ringmode" + ringmode);

        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_GET_RING_MODE_SUCCESS);
        m.putInt("KEY_DATA",WiDATATYPE.RingModeToInt(ringmode));
        EventBusManager.postMsgEvent(m);

        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onGetRingModeFail(int nErrorCode) {
        Log.d(TAG,"onGetRingModeFail i : " + nErrorCode );
        final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_GET_RING_MODE_FAIL);
        EventBusManager.postMsgEvent(m);

        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onSetRingMode(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Log.d(TAG,"onSetRingMode bluetoothGattCharacteristic : " + bluetoothGattCharacteristic );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }

    @Override
    public void onSetRingModeFail(int nErrorCode) {
        Log.d(TAG,"onSetRingModeFail i : " + nErrorCode );
        mHandlerNormal.postDelayed(runEvent,nTime);
    }


    /**
     * Connect, disconnect, reconnect, image send and the history cycle act at once. Every other
     * known id is copied into a DeviceEvent with its payload and queued for runEvent; unknown ids
     * are ignored.
     */
    public void onEventBackgroundThread(MessageEvent event) {
        Log.d(TAG, "getMessageId : " + event.getMessageId());

        switch (event.getMessageId()) {
            case MessageEvent.MSG_ID_DEV_CONNECT:
                Log.d(TAG, "Ble GATT : " + bleAccess.GetBleGatt());
                // Connects only when no GATT exists, so repeat connect requests while linked are
                // ignored. Reconnect below skips this check.
                if(bleAccess.GetBleGatt() == null) {
                    bluetoothDevice = event.getParcelable("KEY_DATA");
                    bleAccess.ConnectBle(bluetoothDevice, this);
                }
                break;
            case MessageEvent.MSG_ID_DEV_DISCONNECT:
                if(bleAccess != null) {
                    bleAccess.DisconnectBle();
                }
                break;
            case MessageEvent.MSG_ID_DEV_RECONNECT:
                Log.d(TAG, "Ble RECONNECT ");
                bluetoothDevice = event.getParcelable("KEY_DATA");
                bleAccess.ConnectBle(bluetoothDevice, this);
                break;
            case MessageEvent.MSG_ID_SET_DATE_TIME:
                DeviceEvent d = new DeviceEvent();
                d.id = MessageEvent.MSG_ID_SET_DATE_TIME;
                addEvent(d);
                break;
            case MessageEvent.MSG_ID_GET_DATE_TIME:

                DeviceEvent g = new DeviceEvent();
                g.id = MessageEvent.MSG_ID_GET_DATE_TIME;
                addEvent(g);

                break;
            case MessageEvent.MSG_ID_SET_CITY_NAME:
                DeviceEvent c = new DeviceEvent();
                c.id = MessageEvent.MSG_ID_SET_CITY_NAME;
                // A missing string payload becomes "" rather than null.
                c.strData = event.getString("KEY_DATA","");
                addEvent(c);
                break;
            case MessageEvent.MSG_ID_GET_CITY_NAME:

                DeviceEvent gC = new DeviceEvent();
                gC.id = MessageEvent.MSG_ID_GET_CITY_NAME;
                addEvent(gC);

                break;
            case MessageEvent.MSG_ID_SET_WEATHER_INFO:
                DeviceEvent sW = new DeviceEvent();
                sW.id = MessageEvent.MSG_ID_SET_WEATHER_INFO;
                // The cast yields null when KEY_DATA is absent, which SetWeatherInfo reports as a
                // failure without contacting the device.
                sW.weatherInfo = (WeatherInfo)event.getSerializable("KEY_DATA");
                addEvent(sW);

                break;
            case MessageEvent.MSG_ID_GET_WEATHER_INFO:

                DeviceEvent cW = new DeviceEvent();
                cW.id = MessageEvent.MSG_ID_GET_WEATHER_INFO;
                addEvent(cW);

                break;
            case 1007:
                DeviceEvent imei = new DeviceEvent();
                imei.id = 1007;
                addEvent(imei);
                break;
            case MessageEvent.MSG_ID_SET_ACCOUNT:
                DeviceEvent sAc = new DeviceEvent();
                sAc.id = MessageEvent.MSG_ID_SET_ACCOUNT;
                sAc.strData = event.getString("KEY_DATA","");
                addEvent(sAc);
                break;
            case MessageEvent.MSG_ID_GET_ACCOUNT:

                DeviceEvent cA = new DeviceEvent();
                cA.id = MessageEvent.MSG_ID_GET_ACCOUNT;
                addEvent(cA);

                break;
            case MessageEvent.MSG_ID_GET_SLEEP_HISTORY_COUNT:

                DeviceEvent gSc = new DeviceEvent();
                gSc.id = MessageEvent.MSG_ID_GET_SLEEP_HISTORY_COUNT;
                addEvent(gSc);

                break;
            case MessageEvent.MSG_ID_GET_SLEEP_HISTORY:

                DeviceEvent gSS = new DeviceEvent();
                gSS.id = MessageEvent.MSG_ID_GET_SLEEP_HISTORY;
                // The default 0 makes GetSleepHistory send nothing; it just schedules the next
                // runEvent.
                gSS.intData = event.getInt("KEY_DATA",0) ;
                addEvent(gSS);

                break;
            case MessageEvent.MSG_ID_RESET_SLEEP_HISTORY:
                DeviceEvent rSS = new DeviceEvent();
                rSS.id = MessageEvent.MSG_ID_RESET_SLEEP_HISTORY;
                addEvent(rSS);
                break;
            case MessageEvent.MSG_ID_SET_SLEEP_AUTO_TIME:
                DeviceEvent s = new DeviceEvent();
                s.id = MessageEvent.MSG_ID_SET_SLEEP_AUTO_TIME;
                s.date1 = (Date)event.getSerializable("KEY_START") ;
                s.date2 = (Date)event.getSerializable("KEY_END") ;
                addEvent(s);
                break;
            case MessageEvent.MSG_ID_GET_SLEEP_AUTO_TIME:

                DeviceEvent cS = new DeviceEvent();
                cS.id = MessageEvent.MSG_ID_GET_SLEEP_AUTO_TIME;
                addEvent(cS);

                break;
            case MessageEvent.MSG_ID_SET_SLEEP_MODE:
                DeviceEvent sMode = new DeviceEvent();
                sMode.id = MessageEvent.MSG_ID_SET_SLEEP_MODE;
                // KEY_DATA must be a valid SLEEPMODE ordinal; values() indexing throws on any
                // other value.
                sMode.sleepmode = WiDATATYPE.SLEEPMODE.values()[event.getInt("KEY_DATA",0)] ;
                addEvent(sMode);
                break;
            case MessageEvent.MSG_ID_GET_SLEEP_MODE:

                DeviceEvent cMode= new DeviceEvent();
                cMode.id = MessageEvent.MSG_ID_GET_SLEEP_MODE;
                addEvent(cMode);

                break;
            case 1017:

                DeviceEvent sHW= new DeviceEvent();
                sHW.id = 1017;
                // Missing height or weight default to 0.
                sHW.fHeight = event.getFloat("KEY_HEIGHT",0);
                sHW.fWeight= event.getFloat("KEY_WEIGHT",0);
                addEvent(sHW);

                break;
            case MessageEvent.MSG_ID_GET_HEIGHT_WEIGHT_MODE:

                DeviceEvent cHW= new DeviceEvent();
                cHW.id = MessageEvent.MSG_ID_GET_HEIGHT_WEIGHT_MODE;
                addEvent(cHW);
                break;
            case MessageEvent.MSG_ID_GET_CURRENT_PEDO_INFO:

                DeviceEvent cPedo= new DeviceEvent();
                cPedo.id = MessageEvent.MSG_ID_GET_CURRENT_PEDO_INFO;
                addEvent(cPedo);

                // Posting runEvent immediately sends the live step read without waiting for the
                // current 5 s repost.
                mHandlerNormal.post(runEvent);

                break;
            case MessageEvent.MSG_ID_GET_PEDO_HISTORY_COUNT_INFO:

                DeviceEvent gPc= new DeviceEvent();
                gPc.id = MessageEvent.MSG_ID_GET_PEDO_HISTORY_COUNT_INFO;
                addEvent(gPc);

                break;
            case MessageEvent.MSG_ID_GET_PEDO_HISTORY_INFO:
                DeviceEvent iPi = new DeviceEvent();
                iPi.id = MessageEvent.MSG_ID_GET_PEDO_HISTORY_INFO;
                iPi.intData = event.getInt("KEY_DATA",0);
                addEvent(iPi);
                break;
            case MessageEvent.MSG_ID_RESET_PEDO_HISTORY_COUNT_INFO:
                DeviceEvent rHi = new DeviceEvent();
                rHi.id = MessageEvent.MSG_ID_RESET_PEDO_HISTORY_COUNT_INFO;
                addEvent(rHi);

                break;
            case MessageEvent.MSG_ID_GET_SUPPORT_LANGUAGE:
                DeviceEvent sLI= new DeviceEvent();
                sLI.id = MessageEvent.MSG_ID_GET_SUPPORT_LANGUAGE;
                addEvent(sLI);
                break;
            case MessageEvent.MSG_ID_SEND_IMAGE:
                Log.d(TAG ,"setWatchImgreceiveImgEvent");
                Log.d(TAG ,"setWatchImgSendImageMethod");
                // The image is sent directly from this thread, outside the queue; the KEY_DATA int
                // is a raw resource id.
                SendImage(event.getInt("KEY_DATA",0));
                break;
            case MessageEvent.MSG_ID_GET_ID:
                DeviceEvent gIid= new DeviceEvent();
                gIid.id = MessageEvent.MSG_ID_GET_ID;
                addEvent(gIid);
                break;
            case MessageEvent.MSG_ID_SET_REMINDER:
                DeviceEvent sR = new DeviceEvent();
                sR.id = MessageEvent.MSG_ID_SET_REMINDER;
                sR.strData = event.getString("KEY_DATA","");
                addEvent(sR);

                break;
            case MessageEvent.MSG_ID_GET_BATTERY:
                DeviceEvent bI = new DeviceEvent();
                bI.id = MessageEvent.MSG_ID_GET_BATTERY;
                addEvent(bI);



                break;
            case MessageEvent.MSG_ID_GET_HISTORY_CYCLE:
                Log.d(TAG, "MSG_ID_GET_HISTORY_CYCLE");
                // Removing first means repeated cycle messages leave one pending cycle, which
                // starts right away.
                mHandlerCycle.removeCallbacks(runGetHistory);
                mHandlerCycle.post(runGetHistory);
                break;

            case MessageEvent.MSG_ID_SET_RING_MODE:
                DeviceEvent sI = new DeviceEvent();
                sI.id = MessageEvent.MSG_ID_SET_RING_MODE;
                // The ring mode travels as an int and is converted at send time.
                sI.intData = event.getInt("KEY_DATA",0);
                addEvent(sI);
                break;
            case MessageEvent.MSG_ID_GET_RING_MODE:
                DeviceEvent gI = new DeviceEvent();
                gI.id = MessageEvent.MSG_ID_GET_RING_MODE;
                addEvent(gI);

                break;
            case MessageEvent.MSG_ID_CLEAR_REMINDER:
                DeviceEvent cAR = new DeviceEvent();
                cAR.id = MessageEvent.MSG_ID_CLEAR_REMINDER;
                addEvent(cAR);

                break;
        }



    }

    /**
     * Like the other command methods, this builds a fresh wrapper over the shared bleAccess and
     * names this service as listener. The matching on* or on*Fail callback later advances the
     * queue.
     */
    private void GetRingMode(){
        WiRingMode b = new WiRingMode(bleAccess);
        b.getRingMode(this);
    }

    private void SetRingMode(WiDATATYPE.RINGMODE ringmode){

                WiRingMode b = new WiRingMode(bleAccess);
                b.setRingMode(ringmode, this);

    }

    /**
     * If building or sending throws, no callback will come; the queue continues on runEvent's 5 s
     * repost.
     */
    private void GetBattery(){
        try {
            WiBatteryLife b = new WiBatteryLife(bleAccess);
            b.getBatteryLevel(this);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Called from the reminder handler's runnables, not from runEvent.
     */
    private void SetReminder(int id, Date date ,WiDATATYPE.REMINDERTYPE reminderType, WiDATATYPE.REPEATTYPE repeatType){
        WiReminder r = new WiReminder(bleAccess);
        r.setReminder(id,date,reminderType,repeatType,this);
    }

    /**
     * The phone's clock is read when the command is sent, not when it was queued.
     */
    private void SetDate(){
        Date theDate = new Date();
        WiDateTime bleObj = new WiDateTime(bleAccess);
        bleObj.setDateTime(theDate,this);
    }

    private void GetDate(){
        WiDateTime bleObj = new WiDateTime(bleAccess);
        bleObj.getDateTime(this);
    }

    private void SetCity(String strCity){
        WiCityName bleObj = new WiCityName(bleAccess);
        bleObj.setCityName(strCity,this);
    }

    private void GetCity(){
        WiCityName bleObj = new WiCityName(bleAccess);
        bleObj.getCityName(this);
    }

    /**
     * A null weather payload is reported as a failure without a device call. With no reply coming,
     * the queue waits for the 5 s repost.
     */
    private void SetWeatherInfo(WeatherInfo weatherInfo){

        if(weatherInfo == null) {
            final MessageEvent m = new MessageEvent(MessageEvent.MSG_ID_SET_WEATHER_FAIL);
            EventBusManager.postMsgEvent(m);
        }
        else {
            // The forecast is always sent as today's.
            Date today = new Date();
            WiWeatherInfo bleObj = new WiWeatherInfo(bleAccess);
            bleObj.setWeatherInfo(today, weatherInfo.maxTemp, weatherInfo.minTemp, weatherInfo.unit, weatherInfo.weatherState, this);
        }
    }

    private void GetWeatherInfo(){
        WiWeatherInfo bleObj = new WiWeatherInfo(bleAccess);
        bleObj.getWeatherInfo(this);
    }

    private void GetIMEI(){

        WiIMEI bleObj = new WiIMEI(bleAccess);

        if(bleObj != null) {
            bleObj.getIMEI(this);
        }
    }

    private void SetAccount(String strAccount){
        WiAccount bleObj = new WiAccount(bleAccess);
        bleObj.setAccount(strAccount,this);
    }

    private void GetAccount(){
        WiAccount bleObj = new WiAccount(bleAccess);
        bleObj.getAccount(this);
    }

    /**
     * Clears the stored count before asking, so it reads 0 until the reply arrives.
     */
    private void GetSleepHistoryCount(){
        nSleepHistoryCount = 0;
        WiSleepHistoryCount bleObj = new WiSleepHistoryCount(bleAccess);
        bleObj.getSleepHistoryCount(this);
    }

    /**
     * A count of 0 sends nothing. Because no reply will clear isHistory, only runCloseHistory
     * reopens live step reads in that case.
     */
    private void GetSleepHistory(int nSleepInfoCount){
        if(nSleepInfoCount > 0){
            WiSleepHistory mSleepInfoObj = new WiSleepHistory(bleAccess);
            mSleepInfoObj.getSleepHistory(nSleepInfoCount, this);
        }else {
            mHandlerNormal.postDelayed(runEvent, nTime);
        }

    }

    private void ResetSleepHistory(){
        WiSleepHistoryCount bleObj = new WiSleepHistoryCount(bleAccess);
        bleObj.resetSleepHistory(this);
    }

    private void SetSleepAutoTime(Date startTime,Date endTime){
        WiSleepAutoTime bleObj = new WiSleepAutoTime(bleAccess);
        bleObj.setSleepAutoTime(startTime,endTime,this);
    }

    private void GetSleepAutoTime(){

        WiSleepAutoTime bleObj = new WiSleepAutoTime(bleAccess);
        bleObj.getSleepAutoTime(this);

    }

    /**
     * The mode is sent together with the current time.
     */
    private void SetSleepMode(WiDATATYPE.SLEEPMODE sleepmode){
        Date today = new Date();
        WiSleepMode bleObj = new WiSleepMode(bleAccess);
        bleObj.setSleepMode(sleepmode,today,this);

    }

    private void GetSleepMode(){
        WiSleepMode bleObj = new WiSleepMode(bleAccess);
        bleObj.getSleepMode(this);
    }

    private void SetHeightWeightMode(float fHeight,float fWeight){
        String str = MySharedPreferences.GetProfile(this);
        ZrMemberInfo memberInfo = ZrMemberInfo.parse(str);

        WiHeightWeight bleObj = new WiHeightWeight(bleAccess);
        // Sends the height and weight carried in the event.
        bleObj.setHeightWeight(fHeight,fWeight,this);
    }

    private void GetHeightWeightMode(){
        WiHeightWeight bleObj = new WiHeightWeight(bleAccess);
        bleObj.getHeightWeight(this);
    }

    /**
     * An exception is logged and no callback follows, so the queue moves on at its 5 s repost.
     */
    private void GetCurrentPedo(){
        try {
            WiPedoInfo bleObj = new WiPedoInfo(bleAccess);
            bleObj.getCurPedoInfo(this);
        } catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e);
        }
    }

    private void GetPedoHistoryCount(){
        nPedoHistoryCount = 0;
        WiPedoHistoryCount bleObj = new WiPedoHistoryCount(bleAccess);
        bleObj.getPedoHistoryCount(this);
    }

    /**
     * A count of 0 sends nothing, so no pedo record callback runs. That callback is what requests
     * the sleep history, so the sleep download is not started.
     */
    private void GetPedoHistoryInfo(int nPedoInfoCount){
        if(nPedoInfoCount > 0) {
            Log.d(TAG, "## Do get pedo history count info ...");
            WiPedoHistory bleObj = new WiPedoHistory(bleAccess);
            bleObj.getPedoHistory(nPedoInfoCount,this);
        }else {

            mHandlerNormal.postDelayed(runEvent, nTime);
        }
    }

    private void ResetPedoHistory(){
        WiPedoHistoryCount bleObj = new WiPedoHistoryCount(bleAccess);
        bleObj.resetPedoHistory(this);
    }

    private void GetSupportLanguageInfo(){
        WiSupportLanguage bleObj = new WiSupportLanguage(bleAccess);
        bleObj.getSupportedLanguages(this);
    }

    /**
     * Reads the whole raw resource into memory, maps the six known faces to 1 to 6 (any other
     * resource to 0), and sends the bytes under an eight-character id. IOException is printed, and
     * no result message is posted.
     */
    private void SendImage(int nResource){
        try {
        InputStream ins = getResources().openRawResource(nResource);
        byte targetArray[] = new byte[ins.available()];
        ins.read(targetArray);
        ins.close();

        int nImg = 0;

        switch (nResource){
            case R.raw.watch_face_1:
                nImg = 1;
                break;
            case R.raw.watch_face_2:
                nImg = 2;
                break;
            case R.raw.watch_face_3:
                nImg = 3;
                break;
            case R.raw.watch_face_4:
                nImg = 4;
                break;
            case R.raw.watch_face_5:
                nImg = 5;
                break;
            case R.raw.watch_face_6:
                nImg = 6;
                break;
            default:
                break;
        }

        Log.d(TAG ,"setWatchImgsetWatchBackground");

        WiWatchBk bleObj = new WiWatchBk(bleAccess);
        // For face 3 the id is "0000003A": six zeros, the face number, then A.
        String strWatch = "000000" + String.valueOf(nImg) + "A";
        bleObj.setWatchBackground(strWatch, targetArray, this);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void GetImageID(){
        WiWatchBk bleObj = new WiWatchBk(bleAccess);
        bleObj.getWatchBackgroundId(this);
    }

    /**
     * No deduplication: the same request queued twice is sent twice.
     */
    private void addEvent(DeviceEvent e){
        queue.add(e);
    }


    /**
     * Called when a new pedo count arrives, so log.txt holds only the latest download.
     * ClearSleepLog does the same for sleeplog.txt.
     */
    private void ClearLog(){
        File mFile = new File(Environment.getExternalStorageDirectory().getParent() + "/" + Environment.getExternalStorageDirectory().getName() + "/ZeRoundLog/log.txt");
        if(mFile.exists()){
            mFile.delete();
        }
    }

    private void ClearSleepLog(){
        File mFile = new File(Environment.getExternalStorageDirectory().getParent() + "/" + Environment.getExternalStorageDirectory().getName() + "/ZeRoundLog/sleeplog.txt");
        if(mFile.exists()){
            mFile.delete();
        }
    }

    /**
     * Reads the whole file, appends the line and rewrites the file, so each record costs a full
     * rewrite. Because ReadLog ends every line with a newline and a newline is added again here,
     * records end up separated by a blank line.
     */
    private void WriteLog(String strLog){
        Log.d(TAG,"strLog: " + strLog);

        String log = ReadLog();
        log = log + "\n" + strLog;
        try
        {
            // Writing is skipped only when the storage state is MEDIA_REMOVED. Any other failure,
            // such as a missing permission, is swallowed by the catch below.
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_REMOVED))
            {
                ;
            }
            else
            {
                File mSDFile = Environment.getExternalStorageDirectory();
                File mFile = new File(mSDFile.getParent() + "/" + mSDFile.getName() + "/ZeRoundLog");
                if(mFile.exists()){

                }
                else{
                    // Creates the log folder on first use so the FileWriter below can open its
                    // file.
                    mFile.mkdirs();
                }
                FileWriter mFileWriter = new FileWriter(mSDFile.getParent() + "/" + mSDFile.getName() + "/ZeRoundLog/log.txt");
                mFileWriter.write(log);
                mFileWriter.close();
            }

        }
        catch (Exception e)
        {
            ;
        }


    }

    /**
     * Same read, append and rewrite pattern as WriteLog, aimed at sleeplog.txt.
     */
    private void WriteSleepLog(String strSleepLog){
        Log.d(TAG,"strSleepLog: " + strSleepLog);

        String log = ReadSleepLog();
        log = log + "\n" + strSleepLog;
        try
        {
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_REMOVED))
            {
                ;
            }
            else
            {
                File mSDFile = Environment.getExternalStorageDirectory();
                File mFile = new File(mSDFile.getParent() + "/" + mSDFile.getName() + "/ZeRoundLog");
                if(mFile.exists()){

                }
                else{
                    mFile.mkdirs();
                }
                FileWriter mFileWriter = new FileWriter(mSDFile.getParent() + "/" + mSDFile.getName() + "/ZeRoundLog/sleeplog.txt");
                mFileWriter.write(log);
                mFileWriter.close();
            }

        }
        catch (Exception e)
        {
            ;
        }


    }


    /**
     * Returns "" when the file is missing or unreadable, so the first record after a clear is
     * written as a newline followed by the line.
     */
    private String ReadSleepLog(){
        String s = "";
        try
        {
            String mTextLine = "";
            File mSDFile = Environment.getExternalStorageDirectory();
            FileReader mFileReader = new FileReader(mSDFile.getParent() + "/" + mSDFile.getName() + "/ZeRoundLog/sleeplog.txt");
            BufferedReader mBufferedReader = new BufferedReader(mFileReader);
            mTextLine = mBufferedReader.readLine();
            while(mTextLine != null)
            {
                s = s + mTextLine + "\n";
                mTextLine = mBufferedReader.readLine();
            }
        }
        catch (Exception e)
        {
            s = "";
        }
        return s;
    }

    /**
     * Same as ReadSleepLog but for log.txt; each line read is returned with a trailing newline.
     */
    private String ReadLog(){
        String s = "";
        try
        {
            String mTextLine = "";
            File mSDFile = Environment.getExternalStorageDirectory();
            FileReader mFileReader = new FileReader(mSDFile.getParent() + "/" + mSDFile.getName() + "/ZeRoundLog/log.txt");
            BufferedReader mBufferedReader = new BufferedReader(mFileReader);
            mTextLine = mBufferedReader.readLine();
            while(mTextLine != null)
            {
                s = s + mTextLine + "\n";
                mTextLine = mBufferedReader.readLine();
            }
        }
        catch (Exception e)
        {
            s = "";
        }
        return s;

    }

    /**
     * Reflects the flag set in onCreate and cleared in onDestroy.
     */
    public static boolean isDeviceServiceActive() {
        return mIsDeviceServiceActive;
    }


    /**
     * Registers the stored identifier against the stored account and the characteristic's UUID.
     * Response, error and both setup exceptions all post MSG_ID_GET_IMEI_SUCCESS and resume the
     * queue, so callers see success even when the server call fails.
     */
    private void upsertDeviceImeiToServer(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        String userEmail = MySharedPreferences.GetAccount(getApplicationContext());
        String deviceImei = MySharedPreferences.GetIMEI(getApplicationContext());

        // With no account, no identifier or no characteristic it returns without posting anything,
        // and the queue resumes only on runEvent's 5 s repost.
        if (TextUtils.isEmpty(userEmail) || TextUtils.isEmpty(deviceImei) || bluetoothGattCharacteristic == null)
            return;

        try {
            ZrHttpClient.getInstance().setActiveImei(userEmail, deviceImei, 4, bluetoothGattCharacteristic.getUuid().toString(), new ZrHttpClient.IZrHttpClientListener() {

                @Override
                public void onResponse(String response) {
                    Log.d("ZrHttpClient", "[setActiveImei] onResponse: " + response);
                    EventBusManager.postMsgEvent(MessageEvent.MSG_ID_GET_IMEI_SUCCESS);
                    mHandlerNormal.postDelayed(runEvent, nTime);
                }

                @Override
                public void onError(String message) {
                    Log.d("ZrHttpClient", "[setActiveImei] onError: " + message);
                    EventBusManager.postMsgEvent(MessageEvent.MSG_ID_GET_IMEI_SUCCESS);
                    mHandlerNormal.postDelayed(runEvent, nTime);
                }
            });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            EventBusManager.postMsgEvent(MessageEvent.MSG_ID_GET_IMEI_SUCCESS);
            mHandlerNormal.postDelayed(runEvent, nTime);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            EventBusManager.postMsgEvent(MessageEvent.MSG_ID_GET_IMEI_SUCCESS);
            mHandlerNormal.postDelayed(runEvent, nTime);
        }
    }

    /**
     * Uploads one hourly step record, skipped when there is no account or identifier or when the
     * step count is not positive. The server callbacks only log.
     */
    private void upsertPedoDataToServer(int nStep, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Subtracts the zone's raw offset in whole hours, leaving the reading in UTC terms. At
        // UTC+8, 28 800 000 ms becomes 8 hours, so 14:00 is sent as 06:00. The raw offset leaves
        // out daylight saving, and conversion truncates, so a +5:30 zone moves by 5 hours.
        calendar.add(Calendar.HOUR, -(int)TimeUnit.HOURS
                .convert(calendar.getTimeZone().getRawOffset(), TimeUnit.MILLISECONDS));
        final Date date0 = calendar.getTime();

        final String userEmail = MySharedPreferences.GetAccount(getApplicationContext());
        final String deviceImei = MySharedPreferences.GetIMEI(getApplicationContext());

        if (TextUtils.isEmpty(userEmail) || TextUtils.isEmpty(deviceImei) || nStep <= 0)
            return;
        try {
            ZrHttpClient.getInstance().upsertStepInfoOfTime("4",
                    userEmail,
                    nStep, StepToDistance(nStep),
                    StepToCalories(nStep),
                    DateUtil.DateToStringDay(date0),
                    DateUtil.DateToStringHourOnly(date0),
                    deviceImei,
                    new ZrHttpClient.IZrHttpClientListener() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("ZrHttpClient", "[upsertStepInfoOfTime] onResponse: " + response);
                        }

                        @Override
                        public void onError(String message) {
                            Log.d("ZrHttpClient", "[upsertStepInfoOfTime] onError: " + message);
                        }
                    });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a fixed height of 175 and a 0.45 factor. For 1000 steps, 175 × 1000 × 0.45 = 78 750, ×
     * 1e-5 gives 0.7875, × 1000 gives 787.5.
     */
    private float StepToDistance(int nStep) {
        float fDist = 0;
        // 175cm
        fDist = 175.0f * nStep * 0.45f;
        fDist *= 1e-05;
        fDist *= 1000.0;
        return fDist;
    }

    /**
     * Shares the distance formula, then scales by a fixed weight and a 1.036 factor. For 1000
     * steps, 0.7875 × 70 = 55.125, × 1.036 ≈ 57.11.
     */
    private  float StepToCalories(int nStep) {
        float fCal = 0;
        // 175cm
        fCal = 175.0f * nStep * 0.45f;
        fCal *= 1e-05;
        // weight = 70kg
        fCal *= 70.0;
        fCal *= 1.036;
        return fCal;
    }

    /**
     * Sends a one-element list per record, so a download of n sleep records makes n requests. It
     * is skipped when the account or identifier is missing.
     */
    private void upsertSleepInfoToServer(int nSleepMode,Date date) {
        String userEmail = MySharedPreferences.GetAccount(getApplicationContext());
        String deviceImei = MySharedPreferences.GetIMEI(getApplicationContext());
        if (TextUtils.isEmpty(userEmail) || TextUtils.isEmpty(deviceImei))
            return;

        ArrayList<ZrSleepInfo> data = new ArrayList<>();
        ZrSleepInfo zrSleepInfo = new ZrSleepInfo();
        zrSleepInfo.mode = Integer.toString(nSleepMode);
        zrSleepInfo.setStartTime(date);
        data.add(zrSleepInfo);

        try {
            ZrHttpClient.getInstance().addSleepInfoOfTime("4", userEmail, deviceImei, data, new ZrHttpClient.IZrHttpClientListener() {
                @Override
                public void onResponse(String response) {
                    Log.d("ZrHttpClient", "[addSleepInfoOfTime] onResponse: " + response);
                }

                @Override
                public void onError(String message) {
                    Log.d("ZrHttpClient", "[addSleepInfoOfTime] onError: " + message);
                }
            });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs two independent requests, steps and sleep, over the year up to now. Rows are saved with
     * flag 1 to mark them as server-sourced. Either request can fail without affecting the other;
     * failures are only logged.
     */
    private void syncServerDataToLocal() {
        String userEmail = MySharedPreferences.GetAccount(getApplicationContext());
        String deviceImei = MySharedPreferences.GetIMEI(getApplicationContext());
        if (TextUtils.isEmpty(userEmail) || TextUtils.isEmpty(deviceImei))
            return;

        Date end = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(end);
        calendar.add(Calendar.YEAR, -1);
        Date start = calendar.getTime();

        try {
            ZrHttpClient.getInstance().queryAllInfoOfDaysEx("4",
                    userEmail,
                    DateUtil.DateToStringDay(start),
                    DateUtil.DateToStringDay(end),
                    deviceImei,
                    new ZrHttpClient.IZrHttpClientListener() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "[queryAllInfoOfDaysEx][onResponse]: " + response);

                            ZrQueryAllInfoExResponse res = ZrQueryAllInfoExResponse.parse(response);
                            // Only a response whose code is exactly "0" is processed; anything
                            // else, including an unparsable body, is dropped.
                            if (res == null || TextUtils.isEmpty(res.code) || !res.code.equals("0"))
                                return;

                            for (ZrStetpInfoFromServer info : res.data) {
                                // Hours with zero or fewer steps are not saved, matching the
                                // upload rule that skips such records.
                                if (info.steps <= 0) {
                                    continue;
                                }
                                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                                // The server timestamp is in seconds and is multiplied by 1000 for
                                // Calendar.
                                cal.setTimeInMillis(Long.parseLong(info.timestamp) * 1000);
                                Date day = cal.getTime();
                                DbUtility.savePedo(getApplicationContext(), info.steps, DateUtil.DateToStringDayAndHour(day), 1, deviceImei);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            Log.d(TAG, "[queryAllInfoOfDaysEx][onError]: " + message);
                        }
                    });
        } catch (Exception e) {
            Log.d(TAG, "[queryAllInfoOfDaysEx]: " + e.getLocalizedMessage());
        }

        try {
            ZrHttpClient.getInstance().querySleepInfo("4", userEmail, deviceImei, DateUtil.DateToStringDay(start), DateUtil.DateToStringDay(end), new ZrHttpClient.IZrHttpClientListener() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "[querySleepInfo][onResponse]: " + response);

                    ZeQuerySleepInfoResponse res = ZeQuerySleepInfoResponse.parse(response);
                    if (res == null || TextUtils.isEmpty(res.code) || !res.code.equals("0"))
                        return;

                    for (ZrSleepInfoFromServer info : res.data) {
                        // start_time is passed straight to Date, so it is taken as milliseconds;
                        // each row is saved with its mode and second-precision time.
                        Date day = new Date(info.start_time);
                        DbUtility.saveSleep(getApplicationContext(), info.mode, DateUtil.DateToStringSecond(day), 1);
                        Log.d(TAG, "save sleep");
                    }
                }

                @Override
                public void onError(String message) {
                    Log.d(TAG, "[querySleepInfo][onError]: " + message);
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "[querySleepInfo]: " + e.getLocalizedMessage());
        }
    }


}
