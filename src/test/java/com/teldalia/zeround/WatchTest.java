/*
 * Robolectric tests that drive the app's screens and services against a SimWatch, covering
 * scanning and linking, reconnection, history sync into the DB and onto the server, weather sent
 * on sync, live steps and DeviceService's queue. freshProcess resets AppHost before and after
 * every test. launch then sets the test's own account, starts the app, registers the test on the
 * event bus and takes the current SimWatch. onEvent appends every posted MessageEvent to events,
 * and tests wait on and assert the order of those message ids through ids(). Records are counted
 * in the app's content provider with rows and on the server with server, which calls through the
 * app's own ZrHttpClient.
 */
package com.teldalia.zeround;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.widget.ListView;

import com.mediatek.wearable.WearableManager;
import com.teldalia.apk.wible.WiBleAttributes;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.activity.ConnectActivity;
import com.teldalia.zeround.activity.MainActivity;
import com.teldalia.zeround.client.ZrHttpClient;
import com.teldalia.zeround.client.json.ZeQuerySleepInfoResponse;
import com.teldalia.zeround.client.json.ZrQueryAllInfoExResponse;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.teldalia.zeround.service.DeviceService;
import com.teldalia.zeround.service.DoPollingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.SimWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    /** One account a test, so that no test's records on the server reach another's. */
    private final String account = "ann" + System.nanoTime() + "@example.com";
    /**
     * Formats days as yyyy-MM-dd for the server calls in seed and assertLandedOnce; it is static,
     * so all tests share the one instance.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Filled by onEvent as the bus delivers and read by ids() while a test waits; copy-on-write
     * makes each read iterate a snapshot, so an event added mid-read raises no
     * ConcurrentModificationException.
     */
    private final List<MessageEvent> events = new CopyOnWriteArrayList<>();
    private SimWatch watch;

    /**
     * Bus subscriber registered in launch: it keeps every MessageEvent in arrival order, so an
     * index found in ids() picks the matching event here.
     */
    public void onEvent(MessageEvent e) {
        events.add(e);
    }

    /**
     * Unlinked, row 5 of the settings list opens ConnectActivity in mode 100. Scanning, picking
     * the first watch found and pressing Next must bring the Wearable link up. Start must then
     * store the watch's model and firmware version in the FotaInfo preferences and start
     * DoPollingService. Back returns to the Next step, and pressing Start twice then closes the
     * screen.
     */
    @Test
    public void connectFromSettingsReadsFirmwareVersionAndStartsPolling() throws Exception {
        Activity main = launch(false);
        main.findViewById(R.id.tab_settings).performClick();
        AppHost.run();
        ((ListView) main.findViewById(R.id.list_setting)).performItemClick(null, 5, 0);
        Activity connect = AppHost.run();
        assertEquals(100, ((ConnectActivity) connect).getMode());
        connect.findViewById(R.id.btn_set_up).performClick();
        // Waits until the scan list shows the watch by name, so the row 0 clicked next is that
        // watch.
        AppHost.await(() -> AppHost.texts(connect).contains(SimWatch.NAME), 5, false);
        ((ListView) connect.findViewById(R.id.list_dev)).performItemClick(null, 0, 0);
        connect.findViewById(R.id.btn_next).performClick();
        // The pairing step counts as done once Next shows and the watch's name has left the
        // screen.
        AppHost.await(() -> AppHost.texts(connect).contains("Next") && !AppHost.texts(connect).contains(SimWatch.NAME), 5, false);
        assertTrue(WearableManager.getInstance().isAvailable());
        connect.findViewById(R.id.btn_start).performClick();
        AppHost.idle(1, false);
        SharedPreferences fota = AppHost.app().getSharedPreferences("FotaInfo", 0);
        // Model and version are joined into one string, so a single failing assertion shows both
        // values.
        assertEquals(SimWatch.MODEL + " 1.0.3", fota.getString("model", "") + " " + fota.getString("curVersion", ""));
        // peekNextStartedService leaves the intent in Robolectric's record, so only the class of
        // the service started first is checked.
        assertEquals(DoPollingService.class.getName(), shadowOf(AppHost.app()).peekNextStartedService().getComponent().getClassName());
        connect.findViewById(R.id.btn_back).performClick();
        AppHost.idle(1, false);
        assertTrue(AppHost.texts(connect).contains("Next"));
        connect.findViewById(R.id.btn_start).performClick();
        AppHost.idle(1, false);
        connect.findViewById(R.id.btn_start).performClick();
        assertTrue(connect.isFinishing());
    }

    /**
     * With Bluetooth off, Set up must ask for it to be enabled. With the watch out of range, the
     * attempt made by Next must give up within 31 s of looper time, raise 303 and show Try again.
     * A second try with the watch back in range must link and raise 302.
     */
    @Test
    public void watchThatDoesNotAnswerEndsInTryAgain() throws Exception {
        launch(false);
        Activity connect = AppHost.start(new Intent(AppHost.app(), ConnectActivity.class));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        connect.findViewById(R.id.btn_set_up).performClick();
        // Robolectric records the enable request as a started activity instead of showing a
        // dialog, so its action is read from there.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(AppHost.app()).getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        connect.findViewById(R.id.btn_set_up).performClick();
        AppHost.await(() -> AppHost.texts(connect).contains(SimWatch.NAME), 5, false);
        // Set before the device is picked, so the connection attempt made by Next never gets an
        // answer.
        watch.setInRange(false);
        ((ListView) connect.findViewById(R.id.list_dev)).performItemClick(null, 0, 0);
        connect.findViewById(R.id.btn_next).performClick();
        // Moves the paused main looper's clock on by 31 s and runs every task that falls due, so a
        // timeout shorter than that fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppHost.idle(1, false);
        assertTrue(ids().contains(303));
        assertTrue(AppHost.texts(connect).contains("Try again"));
        watch.setInRange(true);
        connect.findViewById(R.id.btn_start).performClick();
        AppHost.await(() -> AppHost.texts(connect).contains(SimWatch.NAME), 5, false);
        ((ListView) connect.findViewById(R.id.list_dev)).performItemClick(null, 0, 0);
        connect.findViewById(R.id.btn_next).performClick();
        AppHost.await(WearableManager.getInstance()::isAvailable, 5, false);
        assertTrue(ids().contains(302));
    }

    /**
     * Linked at launch, the test waits for 307; taking the watch out of range must raise 305, drop
     * the Wearable link and store -1 as the battery. Back in range, the Wearable link returns, yet
     * no new 307 comes within 6 s; it comes only once MainActivity is started again.
     */
    @Test
    public void bothLinksComeBackWithTheWatchTheAppsOnResume() throws Exception {
        launch(true);
        AppHost.await(() -> ids().contains(307), 10, false);
        watch.setInRange(false);
        AppHost.await(() -> ids().contains(305) && !WearableManager.getInstance().isAvailable(), 5, false);
        assertEquals(-1, MySharedPreferences.GetBattery(AppHost.app()));
        // Cleared so that the later absence of 307 refers only to events after the watch comes
        // back.
        events.clear();
        watch.setInRange(true);
        AppHost.await(WearableManager.getInstance()::isAvailable, 5, false);
        AppHost.idle(6, false);
        assertFalse(ids().contains(307));
        AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        AppHost.await(() -> ids().contains(307), 10, false);
    }

    /**
     * With no weather city stored, the first link and sync must send the watch no city and store
     * its IMEI. Each record, the seeded step record included, must then be once in the DB and once
     * on the server.
     */
    @Test
    public void syncWithoutWeatherCityPutsWatchRecordsInDbAndOnServer() throws Exception {
        launch(false);
        String imei = seed();
        AppHost.linkAndSync();
        AppHost.idle(1, false);
        assertEquals("", watch.getCity());
        assertEquals(imei, MySharedPreferences.GetIMEI(AppHost.app()));
        assertLandedOnce(imei);
    }

    /**
     * With Paris stored as weather city, place id and last city, one sync must send Paris's
     * weather to the watch and raise 1042 and 1020 once each, with each record still landing once.
     */
    @Test
    public void oneWeatherRefreshGivesOneChainAndEachRecordLandsOnce() throws Exception {
        MySharedPreferences.SetWeatherCity(AppHost.app(), "Paris");
        MySharedPreferences.setPlaceId("ChIJ-Paris-0001");
        MySharedPreferences.setLastCity("Paris");
        launch(false);
        String imei = seed();
        AppHost.linkAndSync();
        // Ten seconds of idling give a second weather chain time to run, so the counts below would
        // catch a repeat.
        AppHost.idle(10, false);
        assertEquals("Paris", watch.getCity());
        assertTrue(watch.getWeather().length > 0);
        assertEquals(1, ids().stream().filter(id -> id == 1042).count());
        assertEquals(1, ids().stream().filter(id -> id == 1020).count());
        assertLandedOnce(imei);
    }

    /**
     * Finishing the first MainActivity and starting another must leave no second listener behind,
     * so after one sync the watch has Paris.
     */
    @Test
    public void aScreenClosedAndOpenedAgainLeavesOneWeatherChain() throws Exception {
        MySharedPreferences.SetWeatherCity(AppHost.app(), "Paris");
        MySharedPreferences.setPlaceId("ChIJ-Paris-0001");
        MySharedPreferences.setLastCity("Paris");
        launch(false).finish();
        AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        AppHost.linkAndSync();
        AppHost.idle(10, false);
        assertEquals("Paris", watch.getCity());
        // One reconnect check handed the watch on (301), and one listener passed the weather's city on (1003).
        for (int id : new int[]{301, 1003}) assertEquals(1, ids().stream().filter(i -> i == id).count());
    }

    /**
     * Posting 1020 must answer with a 1021 whose KEY_DATA is 0, raise no 1058 and leave the step
     * and sleep tables unchanged. A 1021 forced with KEY_DATA 1 must then reach sleep (1010)
     * before the guard fires.
     */
    @Test
    public void historyCountOfZeroReadsNoRecords() throws Exception {
        connect();
        int steps = rows("pedo"), sleeps = rows("sleep");
        events.clear();
        EventBusManager.postMsgEvent(1020);
        AppHost.await(() -> ids().contains(1021), 10, false);
        AppHost.idle(3, false);
        // indexOf finds the first 1021 in events; clearing events before posting makes that the
        // answer to this 1020.
        assertEquals(0, events.get(ids().indexOf(1021)).getInt("KEY_DATA", -1));
        assertFalse(ids().contains(1058));
        assertEquals(steps, rows("pedo"));
        assertEquals(sleeps, rows("sleep"));
        // A record read all the same is answered empty: it fails and the sync goes on with sleep (1010), rather
        // than reading again until (here) a guard fails the watch's reads.
        TimerTask guard = new TimerTask() {
            public void run() { watch.failReads(WiBleAttributes.BLECHART_PEDOHISTORYINFO, BluetoothGatt.GATT_READ_NOT_PERMITTED); }
        };
        // A daemon timer, so a guard still pending does not keep the JVM running; it fires 5 s
        // after this call.
        new Timer(true).schedule(guard, 5000);
        MessageEvent read = new MessageEvent(1021);
        read.putInt("KEY_DATA", 1);
        EventBusManager.postMsgEvent(read);
        AppHost.await(() -> ids().contains(1010), 10, false);
        // TimerTask.cancel returns true only if the task has not run yet, so 1010 came within 5 s
        // without the guard failing the reads.
        assertTrue(guard.cancel());
    }

    /**
     * Reads of the step history characteristic fail with GATT_READ_NOT_PERMITTED, yet the sync
     * must still store every one of the watch's sleep records and no step rows.
     */
    @Test
    public void failedStepHistoryReadStillFetchesSleep() throws Exception {
        launch(false);
        watch.failReads(WiBleAttributes.BLECHART_PEDOHISTORYINFO, BluetoothGatt.GATT_READ_NOT_PERMITTED);
        AppHost.linkAndSync();
        assertEquals(0, rows("pedo"));
        assertEquals(watch.getSleepRecords().size(), rows("sleep"));
    }

    /**
     * With the watch's clock at 15:00, live step reports (1040) must show on the activity tab as
     * STEPS n, and the goal dialog must be showing.
     */
    @Test
    public void liveStepsShowOnActivityScreenAndReachingTheGoalShowsDialog() throws Exception {
        Activity main = connect();
        // Keeps the current date and moves only the hour to 15.
        Calendar afternoon = Calendar.getInstance();
        afternoon.set(Calendar.HOUR_OF_DAY, 15);
        watch.setClock(afternoon.getTime());
        // Waits up to 60 s for 1046 and for the latest 1040 to be within 50 steps of the watch's
        // own count; the margin lets that count move on between the report and this check.
        AppHost.await(() -> ids().contains(1046) && Math.abs(watch.getTodaySteps() - events.get(ids().lastIndexOf(1040)).getInt("KEY_DATA", -1)) < 50, 60, false);
        // Takes the last report, which is the one the screen should show now.
        int steps = events.get(ids().lastIndexOf(1040)).getInt("KEY_DATA", -1);
        AppHost.idle(1, false);
        assertTrue(AppHost.texts(main).contains("STEPS " + steps));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Linked and showing Battery 100%, row 5 of the settings list must disconnect the watch; this
     * same row opened ConnectActivity when unlinked. The battery must then read --, and a new
     * MainActivity with 12 s of idling must not link again.
     */
    @Test
    public void disconnectInSettingsClosesBothLinksForGood() throws Exception {
        Activity main = connect();
        main.findViewById(R.id.tab_settings).performClick();
        AppHost.await(() -> AppHost.texts(main).contains("Battery 100%"), 10, false);
        ((ListView) main.findViewById(R.id.list_setting)).performItemClick(null, 5, 0);
        AppHost.idle(1, false);
        assertFalse(watch.isConnected());
        main.findViewById(R.id.tab_activity).performClick();
        // Leaving and reopening the settings tab redraws it, so the battery text read next is new.
        AppHost.idle(1, false);
        main.findViewById(R.id.tab_settings).performClick();
        AppHost.idle(2, false);
        assertTrue(AppHost.texts(main).contains("Battery --"));
        AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        AppHost.idle(12, false);
        assertFalse(watch.isConnected());
        assertFalse(WearableManager.getInstance().isAvailable());
    }

    @Test
    public void readsSentTogetherEachGetTheirOwnAnswer() throws Exception {
        connect();
        // The battery answer (1028) must carry 40, the level set here, even though step reads go
        // out at the same time.
        watch.setBattery(40);
        events.clear();
        // Each live step read (1019) runs the queue at once: the battery and a step read go out together.
        for (int id : new int[]{1027, 1019, 1019}) EventBusManager.postMsgEvent(id);
        Thread.sleep(200);
        AppHost.await(() -> ids().contains(1028) && ids().contains(1040), 10, false);
        assertEquals(40, events.get(ids().indexOf(1028)).getInt("KEY_DATA", -1));
    }

    /**
     * Reads DeviceService's private runEvent by reflection and counts how often it waits on the
     * main looper: at most twice while running, and none after AppHost.reset, which must also
     * leave the watch disconnected.
     */
    @Test
    public void queueRunsAsOneChainAndStopsWithTheServiceAndItsLink() throws Exception {
        connect();
        Field field = DeviceService.class.getDeclaredField("runEvent");
        field.setAccessible(true);
        Object runEvent = field.get(AppHost.service(DeviceService.class));
        AppHost.idle(6, false);
        // The 5-s repost, and at most one that a callback has just made
        assertTrue(posts(runEvent) <= 2);
        AppHost.reset();
        assertEquals(0, posts(runEvent));
        assertFalse(watch.isConnected());
    }

    /** How many times the runnable waits on the main looper. */
    private static int posts(Object runnable) throws Exception {
        // Walks MessageQueue's private linked list from mMessages through each Message's next
        // field. The walk holds the queue's monitor, which MessageQueue also takes when
        // enqueueing, so no post changes the list mid-walk.
        Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int n = 0;
        synchronized (Looper.getMainLooper().getQueue()) {
            for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
                // Compared by identity, since a message made by post(Runnable) carries that
                // runnable as its callback.
                if (m.getCallback() == runnable) n++;
            }
        }
        return n;
    }

    /** The app with the watch linked as the scan screen links it; both links up and the first sync done. */
    private Activity connect() throws Exception {
        Activity main = launch(false);
        AppHost.linkAndSync();
        AppHost.await(() -> ids().contains(307) && WearableManager.getInstance().isAvailable(), 10, false);
        return main;
    }

    /** A step record of 100 days ago on the server, for the sync to restore; returns the watch's IMEI. */
    private String seed() throws Exception {
        String imei = watch.getImei();
        // 100 × 86,400,000 ms is 100 days back, formatted as a day in the JVM's time zone.
        server((c, l) -> c.upsertStepInfoOfTime("4", account, 500, 390, 28, DAY.format(new Date(System.currentTimeMillis() - 100 * 86400000L)), "10", imei, l));
        return imei;
    }

    /** Each of the watch's records and the restored one is once in the DB and on the server. */
    private void assertLandedOnce(String imei) throws Exception {
        // The range starts one day before the seeded day, so that day falls inside it, and ends
        // today.
        String earlier = DAY.format(new Date(System.currentTimeMillis() - 101 * 86400000L)), today = DAY.format(new Date());
        int steps = watch.getStepRecords().size(), sleeps = watch.getSleepRecords().size();
        // One more step row than the watch holds, which is the record restored from the server; no
        // sleep record was seeded.
        assertEquals(steps + 1, rows("pedo"));
        assertEquals(sleeps, rows("sleep"));
        // The server's answers are parsed with the app's own response classes, so an answer those
        // classes cannot read fails here as well.
        assertEquals(steps + 1, ZrQueryAllInfoExResponse.parse(server((c, l) -> c.queryAllInfoOfDaysEx("4", account, earlier, today, imei, l))).data.size());
        assertEquals(sleeps, ZeQuerySleepInfoResponse.parse(server((c, l) -> c.querySleepInfo("4", account, imei, earlier, today, l))).data.size());
    }

    /**
     * The account is set before launch so the app starts as this test's account. The test
     * registers on the bus after launch and before linking, so link events are caught.
     */
    private Activity launch(boolean linked) throws Exception {
        MySharedPreferences.SetAccount(AppHost.app(), account);
        Activity screen = AppHost.launch();
        EventBusManager.register(this);
        watch = SimWatch.current();
        if (linked) {
            AppHost.link();
        }
        return screen;
    }

    /**
     * Runs before and after every test, so each starts from a reset app with no Wearable remote
     * device and leaves none behind.
     */
    @Before
    @After
    public void freshProcess() throws Exception {
        AppHost.reset();
        WearableManager.getInstance().setRemoteDevice(null);
    }

    /**
     * Same order as events, so indexOf and lastIndexOf here also index into events.
     */
    private List<Integer> ids() {
        List<Integer> out = new ArrayList<>();
        for (MessageEvent e : events) out.add(e.getMessageId());
        return out;
    }

    private static int rows(String table) {
        // Counts every row of the table through the app's content provider; try-with-resources
        // closes the cursor.
        try (Cursor c = AppHost.app().getContentResolver().query(Uri.parse("content://com.teldalia.zeround.authorities/" + table), null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * One call on the app's client, which hands its answer to the given listener.
     */
    private interface Call {
        void send(ZrHttpClient client, ZrHttpClient.IZrHttpClientListener listener) throws Exception;
    }

    /** Calls the replacement server through the app's client and returns its answer. */
    private static String server(Call call) throws Exception {
        // A one-element array lets the anonymous listener store the answer. An error string also
        // counts as an answer, so callers that parse the result fail when the server reports an
        // error.
        String[] reply = new String[1];
        call.send(ZrHttpClient.getInstance(), new ZrHttpClient.IZrHttpClientListener() {
            public void onError(String error) { reply[0] = error; }
            public void onResponse(String response) { reply[0] = response; }
        });
        AppHost.await(() -> reply[0] != null, 10, false);
        return reply[0];
    }
}
