/*
 * Runs the settings screens against the simulated watch and supplies UI helpers that other tests
 * reuse. The helpers start a signed-in app with a linked watch, click a view or list row and then
 * idle briefly, find a row's view, read which drawable an ImageView was built from, and return the
 * fragment in the content frame. The tests cover battery and last sync read from the watch, the
 * sync time no longer refreshing behind another screen, the find-me alert toggle, help and about
 * pages without a watch, and log out clearing stored data and unlinking the watch.
 */
package com.teldalia.zeround;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mediatek.wearable.WearableManager;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.activity.ConnectActivity;
import com.teldalia.zeround.activity.SplashActivity;
import com.teldalia.zeround.fragment.HelpFragment;
import com.teldalia.zeround.fragment.SettingsFragment;
import com.teldalia.zeround.provider.DbUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stub.SimWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** Starts the app with a stored account and links the watch as the scan screen does; MainActivity's reconnect
     *  check then hands it to DeviceService, which syncs. */
    static Activity connected() throws Exception {
        // The account is stored before launch so the app starts signed in.
        MySharedPreferences.SetAccount(AppHost.app(), "ann@example.com");
        Activity main = AppHost.launch();
        AppHost.linkAndSync();
        return main;
    }

    static void click(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        // Each click is followed by a 0.3 s idle so posted work and fragment changes finish before
        // the next step.
        AppHost.idle(0.3, false);
    }

    static View row(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // A ListView only holds views for its visible rows, so the position is offset by the first
        // visible one; a row scrolled off screen yields null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * performItemClick gets the row view and its position, so the list's item click listener runs
     * as for a real tap.
     */
    static void tap(Activity a, int listId, int position) throws InterruptedException {
        ((ListView) a.findViewById(listId)).performItemClick(row(a, listId, position), position, 0);
        AppHost.idle(0.3, false);
    }

    static int image(View row, int id) {
        // Robolectric's drawable shadow reports the resource id the drawable was loaded from, so
        // tests can compare it with R.drawable values.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Object screen(Activity a) {
        // Uses the framework fragment manager, which fills the content frame.
        return a.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @After
    public void close() throws Exception {
        AppHost.reset();
    }

    @Test
    public void batteryAndLastSyncComeFromTheWatch() throws Exception {
        Activity main = connected();
        SimWatch watch = SimWatch.current();
        // The watch clock is set five hours back, so the time shown must come from the watch and
        // not from the phone.
        watch.setClock(new Date(System.currentTimeMillis() - 5 * 3600000L));
        watch.setBattery(75);
        main.findViewById(R.id.tab_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener records every text the sync label receives, so the watch time counts as
        // seen even if a later update replaces it before the check.
        List<String> shown = new ArrayList<>();
        ((TextView) main.findViewById(R.id.text_sync_time)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        // The k pattern gives hours 1 to 24, and the string must equal what the label shows.
        String watchTime = new SimpleDateFormat("MM/dd/yyyy k:mm").format(watch.getClock());
        AppHost.await(() -> shown.contains(watchTime), 30);
        assertTrue(AppHost.texts(main).contains("Battery 75%"));
        // A battery level of 75 must select the battery_75 drawable.
        assertEquals(R.drawable.battery_75, shadowOf(((ImageView) main.findViewById(R.id.img_battery)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void syncTimeStopsWithTheScreen() throws Exception {
        Activity main = connected();
        main.findViewById(R.id.tab_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Another screen in front stops Settings (the app stays alive), and with it the stored sync time.
        AppHost.start(new Intent(AppHost.app(), ConnectActivity.class));
        // The marker is written after Settings is covered; if Settings were still refreshing, the
        // 4 s idle would let it overwrite the marker.
        MySharedPreferences.SetSyncTime(main, "01/01/2020 9:00");
        AppHost.idle(4, false);
        assertEquals("01/01/2020 9:00", MySharedPreferences.GetSyncTime(main));
    }

    @Test
    public void findMeStartsAndStopsTheWatchAlert() throws Exception {
        Activity main = connected();
        click(main, R.id.tab_settings);
        tap(main, R.id.list_setting, 2);
        // Row 2 of the settings list toggles the alert: the first tap raises level 2 on the watch
        // and the second returns it to 0.
        assertEquals(2, SimWatch.current().getAlertLevel());
        tap(main, R.id.list_setting, 2);
        assertEquals(0, SimWatch.current().getAlertLevel());
    }

    @Test
    public void helpAndAboutWithoutWatch() throws Exception {
        MySharedPreferences.SetAccount(AppHost.app(), "ann@example.com");
        Activity main = AppHost.launch();
        click(main, R.id.tab_settings);
        tap(main, R.id.list_setting, 2);
        // With no linked watch, the same row only shows a toast.
        assertEquals("The watch is not connected", ShadowToast.getTextOfLatestToast());
        tap(main, R.id.list_setting, 7);
        assertTrue(screen(main) instanceof HelpFragment);
        assertTrue(AppHost.texts(main).contains("Version 1.0"));
        tap(main, R.id.list_help, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(AppHost.app()).getNextStartedActivity().getAction());
        tap(main, R.id.list_help, 4);
        // The mail row starts a chooser, so the mail intent sits in its EXTRA_INTENT, and the
        // address is the scheme-specific part of its data.
        Intent mail = shadowOf(AppHost.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@vendor.example", mail.getData().getSchemeSpecificPart());
        click(main, R.id.btn_back);
        tap(main, R.id.list_setting, 8);
        assertTrue(AppHost.texts(main).contains("Copyright Zeround. All rights reserved."));
        click(main, R.id.btn_back);
        assertTrue(screen(main) instanceof SettingsFragment);
    }

    @Test
    public void logOutClearsTheUserAndUnlinksTheWatch() throws Exception {
        Activity main = connected();
        MySharedPreferences.SetReminderListGroup(main, "{\"data\":[]}");
        File photo = new File(Environment.getExternalStorageDirectory(), "Download/photo.jpg");
        photo.getParentFile().mkdirs();
        assertTrue(photo.createNewFile());
        // A cached photo bitmap, a downloaded photo file, a reminder list and a pedometer row are
        // planted so the log-out row (9) has something to clear.
        ZeApplication.getInstance().mBitmapPhoto = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        DbUtility.savePedo(main, 120, "2026-12-01 10:00:00", 1, SimWatch.current().getImei());
        click(main, R.id.tab_settings);
        tap(main, R.id.list_setting, 9);
        Activity splash = AppHost.run();
        assertTrue(splash instanceof SplashActivity);
        assertTrue(AppHost.texts(splash).contains("Log in"));
        assertFalse(photo.exists());
        assertNull(ZeApplication.getInstance().mBitmapPhoto);
        // Concatenating both values checks that the account and the reminder list are each empty.
        assertEquals("", MySharedPreferences.GetAccount(main) + MySharedPreferences.GetReminderListGroup(main));
        assertFalse(WearableManager.getInstance().isAvailable());
        AppHost.await(() -> !SimWatch.current().isConnected(), 30);
        Uri pedo = Uri.parse("content://com.teldalia.zeround.authorities/pedo");
        // try-with-resources closes the cursor; zero rows means the pedometer table was emptied.
        try (Cursor rows = main.getContentResolver().query(pedo, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }
}
