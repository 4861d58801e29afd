/*
 * Drives the firmware-update flow end to end under Robolectric, with a simulated watch, a stub
 * update server and the app's own screens. Most tests first pair the watch through the settings
 * screens in connectAndReturn. They then open the firmware page with a chosen version published,
 * so every firmware dialog depends on that pairing and on the server field the helpers set. The
 * dialog helpers compare against the latest dialog shown to find the one a click opened. The two
 * RockService tests call the update library directly, with a callback that records outcomes into a
 * shared list.
 */
package com.teldalia.zeround;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.base.util.Database;
import com.sun.net.httpserver.HttpsExchange;
import com.mediatek.wearable.WearableManager;
import com.teldalia.zeround.Utility.FotaUtils;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.activity.MainActivity;
import com.teldalia.zeround.activity.UpdateFirmwareActivity;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.teldalia.zeround.fragment.FirmwareFragment;
import com.valvivia.gota.FirmwareInfo;
import com.valvivia.gota.ICallBack;
import com.valvivia.gota.RockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stub.HostServer;
import stub.SimWatch;
import stub.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    /**
     * Stub update server of the current test; connectAndReturn and the two direct tests start it,
     * and every later publish, withdraw and state query goes through it.
     */
    private UpdateServer server;

    @Before
    public void setUp() {
        // Gives the app's files directory 4096 blocks, 2048 of them free and available, so a
        // free-space query on it reports room for a package.
        ShadowStatFs.registerStats(AppHost.app().getFilesDir(), 4096, 2048, 2048);
    }

    @Test
    public void checkDownloadAndUpdateTheWatchThenReportsLeaveTheQueue() throws Exception {
        // The watch runs 1.0.3 and the server offers 1.1.0, so the check below must find an
        // update.
        Activity main = firmwarePage("1.1.0");
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("1.0.3", "2017-03-20")));
        assertEquals(SimWatch.current().getImei(), serial());
        AlertDialog offer = check(main);
        // The offer shows the published version and the notes given to publish.
        assertEquals("1.1.0", ((TextView) offer.findViewById(R.id.which_version_text_view)).getText().toString());
        assertEquals("Longer battery life", ((TextView) offer.findViewById(R.id.which_release_date_text_view)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // next waits for the dialog that replaced the offer, the confirmation that starts the
        // transfer.
        AlertDialog update = next(offer);
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The transfer runs in UpdateFirmwareActivity, which must end showing the success string,
        // after which the simulated peer reports the new version.
        Activity sending = AppHost.run();
        assertTrue(sending instanceof UpdateFirmwareActivity);
        assertTrue(AppHost.texts(sending).contains(sending.getString(R.string.update_success)));
        assertEquals("1.1.0", WearableManager.getInstance().getPeer().getFotaVersion().mVersionString);
        // The update counts as finished only once the server has recorded states 1, 3, 4, 5 and 6
        // for 1.1.0 and the Data table of that database is empty again.
        AppHost.await(() -> server.getStates("1.1.0").containsAll(Arrays.asList(1, 3, 4, 5, 6))
                && Database.getInstance(AppHost.app(), "com.valvivia.Database").getTable("Data").size() == 0, 50);
    }

    @Test
    public void noNewerPackageShowsNewest() throws Exception {
        Activity main = firmwarePage("1.0.3");
        // With 1.0.3 both on the watch and on the server, a check answers with a toast rather than
        // a dialog.
        main.findViewById(R.id.btn_check).performClick();
        AppHost.await(() -> main.getString(R.string.last_update).equals(ShadowToast.getTextOfLatestToast()), 50);
    }

    @Test
    public void watchGoneAtUpdateOffersBluetoothSettings() throws Exception {
        Activity main = firmwarePage("1.1.0");
        AlertDialog offer = check(main);
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog update = next(offer);
        ((SimWatch) WearableManager.getInstance().getPeer()).setInRange(false);
        // The watch is taken out of range between the offer and the confirmation, and the test
        // waits until the manager has seen the loss before the tap.
        AppHost.await(() -> !WearableManager.getInstance().isAvailable(), 50);
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Without a connection, the confirmation leads to a prompt to connect over Bluetooth
        // instead of to the transfer.
        AlertDialog prompt = next(update);
        assertEquals(main.getString(R.string.connect_to_bt), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so that the settings screen the click starts is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(AppHost.app()).getNextStartedActivity().getAction());
    }

    @Test
    public void pollsAfterConnectAndEveryTwelveHoursOfferTheUpdate() throws Exception {
        Events events = new Events();
        // Events is registered before pairing, so it also sees the events of the connection's own
        // polls.
        Activity main = connectAndReturn(events);
        assertEquals(SimWatch.current().getImei(), serial());
        // Published only after pairing, so the earlier polls found nothing and only the
        // alarm-driven poll can offer 1.1.0.
        server.publish(SimWatch.BRAND, SimWatch.MODEL, "1.1.0", "Longer battery life");
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm removes the pending alarm, and send fires its PendingIntent as if
        // its time had come.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        String message = main.getString(R.string.get_new_fw_version);
        AppHost.await(() -> shown(main, message) != null, 50);
        // Unregistered before ids is read, so no further event is appended while the list is
        // checked.
        EventBusManager.unregister(events);
        // The alarm-driven poll posts 1056, and a non-null peek after the removal above shows the
        // poll scheduled its next run.
        assertTrue(events.ids.contains(1056) && shadowOf(alarms).peekNextScheduledAlarm() != null);
        // button2 is the platform id of an alert dialog's negative button; here it must lead to
        // the firmware page.
        shown(main, message).findViewById(android.R.id.button2).performClick();
        AppHost.run();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FirmwareFragment);
    }

    @Test
    public void downloadHttpErrorMd5MismatchAndCancelledSession() throws Exception {
        // Both servers are started directly, since this test talks to RockService without any
        // screens.
        HostServer.start();
        server = UpdateServer.start();
        server.publish(SimWatch.BRAND, SimWatch.MODEL, "1.1.0", "Longer battery life");
        List<Object> results = new ArrayList<>();
        ICallBack back = recorder(results);
        RockService.setDevInfo(SimWatch.BRAND, SimWatch.MODEL, "1.0.3", "mtk", new HashMap<String, String>());
        RockService.checkFirmware(back);
        AppHost.await(() -> results.contains("1.1.0"), 50);
        // Withdrawn after the check, the package is no longer on the server when the download asks
        // for it, and the callback gets code 2.
        server.withdraw(SimWatch.BRAND, SimWatch.MODEL, "1.1.0");
        RockService.downloadFirmware(FotaUtils.getDpFile(AppHost.app()), back);
        AppHost.await(() -> results.contains(2), 50);
        // Republished with other notes, the server's package differs from the one the check
        // returned, and the download ends with code 3.
        server.publish(SimWatch.BRAND, SimWatch.MODEL, "1.1.0", "Changed after the check");
        RockService.downloadFirmware(FotaUtils.getDpFile(AppHost.app()), back);
        AppHost.await(() -> results.contains(3), 50);
        // Cleared so that any later callback would show up; after cancelSession none may arrive,
        // while the server still records state 2 for the version.
        results.clear();
        RockService.downloadFirmware(FotaUtils.getDpFile(AppHost.app()), back);
        RockService.cancelSession();
        AppHost.await(() -> server.getStates("1.1.0").contains(2), 50);
        assertTrue(results.isEmpty());
    }

    @Test
    public void checkAndReportsGoOverHttpsAndAReportTheServerRefusesIsNotResentAtOnce() throws Exception {
        HostServer.start();
        server = UpdateServer.start();
        server.publish(SimWatch.BRAND, SimWatch.MODEL, "1.1.0", "Longer battery life");
        // Thread-safe holders, because the handler runs on the server's threads while the test
        // thread reads them.
        List<Boolean> tls = new CopyOnWriteArrayList<>();
        AtomicInteger reports = new AtomicInteger();
        // Every exchange for this host is noted as HTTPS or not. Requests other than reports go to
        // the stub update server, and paths ending in /data get 200 with a busy status.
        HostServer.put(ex -> {
            tls.add(ex instanceof HttpsExchange);
            if (!ex.getRequestURI().getPath().endsWith("/data")) {
                server.handle(ex);
                return;
            }
            reports.incrementAndGet();
            byte[] busy = "{\"status\":\"busy\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, busy.length);
            ex.getResponseBody().write(busy);
        }, "api.update.example");
        List<Object> results = new ArrayList<>();
        RockService.setDevInfo(SimWatch.BRAND, SimWatch.MODEL, "1.0.3", "mtk", new HashMap<String, String>());
        RockService.checkFirmware(recorder(results));
        AppHost.await(() -> results.contains("1.1.0") && reports.get() > 0, 50);
        // Reports answered 200 but not "ok" wait for the next report instead of going out again at once.
        Thread.sleep(2000);
        // Counted after a pause, then compared a second later: no report may have gone out in
        // between.
        int sent = reports.get();
        Thread.sleep(1000);
        assertEquals(sent, reports.get());
        // Every exchange, check and report alike, arrived over TLS.
        assertFalse(tls.contains(false));
    }

    /** Connects the watch as a person does (Settings → Connect → set up → the watch → Next → Start); the loading
     *  dialog on the last screen closes on the poll's answer (1057). Back on the main screen once its own poll has
     *  answered too (a check while a poll runs is refused). */
    private Activity connectAndReturn(Events subscriber) throws Exception {
        // A stored account makes the launch open the main screen rather than the splash screen.
        MySharedPreferences.SetAccount(AppHost.app(), "ann@example.com");
        Activity main = AppHost.launch();
        // Registered before the update server starts, so both 1057 events of the polls are
        // counted.
        EventBusManager.register(subscriber);
        server = UpdateServer.start();
        main.findViewById(R.id.tab_settings).performClick();
        AppHost.run();
        ((ListView) main.findViewById(R.id.list_setting)).performItemClick(null, 5, 5);
        // The connect screen, opened by row 5 of the settings list.
        Activity connect = AppHost.run();
        connect.findViewById(R.id.btn_set_up).performClick();
        AppHost.run();
        ListView devices = connect.findViewById(R.id.list_dev);
        AppHost.await(() -> devices.getCount() > 0, 50);
        // The first discovered device is the simulated watch.
        devices.performItemClick(null, 0, 0);
        connect.findViewById(R.id.btn_next).performClick();
        AppHost.await(() -> connect.findViewById(R.id.img_connect) != null, 50);
        connect.findViewById(R.id.btn_start).performClick();
        AppHost.run();
        Dialog loading = dialog(connect, connect.getString(R.string.loading));
        AppHost.await(() -> !loading.isShowing(), 50);
        connect.findViewById(R.id.btn_start).performClick();
        main = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        AppHost.await(() -> Collections.frequency(subscriber.ids, 1057) == 2, 50);
        return main;
    }

    /** Connected, with the given version on the server: Settings → Firmware update. */
    private Activity firmwarePage(String version) throws Exception {
        Activity main = connectAndReturn(new Events());
        // Published after pairing, so the connection polls saw no update and the check on the page
        // is the first to find this version.
        server.publish(SimWatch.BRAND, SimWatch.MODEL, version, "Longer battery life");
        main.findViewById(R.id.tab_settings).performClick();
        AppHost.run();
        ((ListView) main.findViewById(R.id.list_setting)).performItemClick(null, 6, 6);
        // Row 6 of the settings list opens the firmware page, which is ready once the watch's
        // 1.0.3 is displayed.
        AppHost.await(() -> AppHost.texts(main).contains("1.0.3"), 50);
        return main;
    }

    /** The watch's serial kept for the update polls. */
    private static String serial() {
        // Null until a poll has stored the serial; the tests compare it with the simulated watch's
        // IMEI.
        return AppHost.app().getSharedPreferences("FotaInfo", 0).getString("sn", null);
    }

    private AlertDialog check(Activity main) throws Exception {
        // Taken before the click so next can tell the new dialog from any earlier one; when it is
        // null, any dialog counts as new.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.btn_check).performClick();
        return next(before);
    }

    /** The showing dialog (platform or support) of this screen with this message. */
    private static Dialog shown(Activity owner, String message) {
        // getShownDialogs also lists dialogs that were shown and later dismissed, hence the
        // isShowing check.
        Dialog d = dialog(owner, message);
        return d != null && d.isShowing() ? d : null;
    }

    private static Dialog dialog(Activity owner, String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View view = d.findViewById(android.R.id.message);
            // Alert dialogs keep their message in their shadow; other dialogs are read from the
            // platform message view.
            Object text = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() : view instanceof TextView ? ((TextView) view).getText() : null;
            Context c = d.getContext();
            // A dialog's context may wrap its activity, so the chain is unwrapped until the owner
            // is reached or a non-wrapper ends it.
            while (c instanceof ContextWrapper && c != owner) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c == owner && message.equals(String.valueOf(text))) {
                return d;
            }
        }
        return null;
    }

    /** Records the app's events (subscribed on its bus). */
    public static class Events {
        /**
         * Ids in arrival order, with duplicates kept so that tests can count repeats with
         * Collections.frequency.
         */
        final List<Integer> ids = new ArrayList<>();

        public void onEventMainThread(MessageEvent event) {
            ids.add(event.getMessageId());
        }
    }

    private static ICallBack recorder(final List<Object> results) {
        return new ICallBack() {
            @Override
            public void onSuccess(FirmwareInfo info) {
                // Successes add the target version and errors add their Integer code to one list,
                // so contains("1.1.0") and contains(2) tell the outcomes apart; a null info adds
                // null.
                results.add(info == null ? null : info.targetVer);
            }

            @Override
            public void onError(int code) {
                results.add(code);
            }

            // Progress is ignored; only final outcomes are recorded.
            @Override
            public void onDownloading(int progress) {
            }
        };
    }

    /** The next dialog, once it has shown. */
    private static AlertDialog next(AlertDialog before) throws InterruptedException {
        // Compared by identity, so a new dialog is recognised even when its content matches the
        // old one.
        AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 50);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
