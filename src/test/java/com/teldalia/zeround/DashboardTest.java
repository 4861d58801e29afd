/*
 * Robolectric tests of the dashboard and its step charts, run against the simulated watch with
 * native graphics so views really draw. signIn puts an account with goals, plus step rows for
 * yesterday and two days ago, into preferences and the DB. night and nights add sleep rows, and
 * open then launches the app and links the watch with its step history count unreadable, so only
 * those rows feed the screens. Helpers read texts and progress bars, pick days in the date picker,
 * check Share's chooser and JPEG, and measure chart bars by catching drawRoundRect. The last test
 * checks DbUtility's hour, week and month buckets directly.
 */
package com.teldalia.zeround;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.teldalia.apk.wible.WiBleAttributes;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.client.json.ZrMemberInfo;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.teldalia.zeround.fragment.DataFragment;
import com.teldalia.zeround.provider.DbUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stub.SimWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    /** Signed in with goals 10000 steps, 10 km, 600 kcal, 8 h; the watch's step rows yesterday (8000) and 2 days ago. */
    static SimWatch signIn() {
        ZrMemberInfo m = new ZrMemberInfo();
        // System.nanoTime gives a fresh address on each call, so each call signs in a new account.
        m.email = "ann" + System.nanoTime() + "@example.com";
        m.password = "secret1";
        m.steptarget = "10000";
        m.distancetarget = "10";
        m.calorietarget = "600";
        m.sleeptarget = "8";
        MySharedPreferences.SetAccount(AppHost.app(), m.email);
        MySharedPreferences.SetProfile(AppHost.app(), m.toString());
        SimWatch watch = SimWatch.start();
        // The step rows below are saved under this same IMEI. The DB test shows that rows under
        // another IMEI are left out.
        MySharedPreferences.SetIMEI(AppHost.app(), watch.getImei());
        // Each row reads "daysAgo time steps". Yesterday's rows sum to 2000 + 2000 + 4000 = 8000,
        // 80% of the 10000 goal, and two days ago holds 1000.
        String[] rows = {"1 07:00:00 2000", "1 12:00:00 2000", "1 18:00:00 4000", "2 09:00:00 1000"};
        for (String r : rows) {
            String[] p = r.split(" ");
            DbUtility.savePedo(AppHost.app(), Integer.parseInt(p[2]), at(Integer.parseInt(p[0]), p[1]), 0, watch.getImei());
        }
        return watch;
    }

    /** Sleep rows as DeviceService saves them: "-HH:mm mode" is the evening before the day {@code daysAgo}. */
    static void night(int daysAgo, String... rows) {
        for (String r : rows) {
            String[] p = r.split(" ");
            // A leading '-' moves the row one day further back: night(0, "-23:59 3") saves
            // yesterday at 23:59:00, while "00:20 2" saves today at 00:20:00.
            boolean eve = p[0].startsWith("-");
            DbUtility.saveSleep(AppHost.app(), Integer.parseInt(p[1]), at(daysAgo + (eve ? 1 : 0), p[0].replace("-", "") + ":00"), 0);
        }
    }

    static void nights() {
        // Today's night runs from yesterday 23:59 to 06:30. The night before runs from 23:30 two
        // days ago to 06:00 yesterday.
        night(0, "-23:59 3", "00:20 2", "01:00 1", "03:00 0", "03:10 2", "05:00 1", "06:30 4");
        night(1, "-23:30 3", "-23:45 1", "02:00 2", "04:00 1", "06:00 4");
    }

    static String at(int daysAgo, String time) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls across month and year ends, so one day back on the 1st gives the last
        // day of the previous month.
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " " + time;
    }

    /** Launches the app and links the watch as the scan screen does, then lets 12 s pass. The
     *  watch's history stays on it (its step history count can't be read), so the DB holds the rows put there. */
    static Activity open() throws Exception {
        Activity main = AppHost.launch();
        // Set before link, so the first sync's read of the count already fails.
        SimWatch.current().failReads(WiBleAttributes.BLECHART_PEDOHISTORYCOUNT, BluetoothGatt.GATT_READ_NOT_PERMITTED);
        AppHost.link();
        // Twelve seconds of app time pass in 120 steps, creating whatever the app starts
        // meanwhile.
        AppHost.idle(12);
        return main;
    }

    static int percent(int steps) {
        // Float math, then truncation: percent(8000) = 80, and percent(9999) = 99, not 100.
        return (int) (100f * ((float) steps / 10000f));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int progress(Activity a, int id) {
        return ((ProgressBar) a.findViewById(id)).getProgress();
    }

    static void click(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        // One second of app time lets the click's effects post and any started screen or service
        // be created.
        AppHost.idle(1);
    }

    static Fragment shown(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Picks the day {@code daysAgo} in the date picker that {@code id} opens. */
    static void pick(Activity a, int id, int daysAgo) throws InterruptedException {
        a.findViewById(id).performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // This expects the click to have opened a DatePickerDialog as the newest dialog.
        // updateDate takes a zero-based month, as Calendar.MONTH gives.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(1);
    }

    /** Shares the card: a JPEG in the media store, handed to ACTION_SEND through a chooser. */
    static void share(Activity a) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Ids 1 to 8 all write into the one stream, so an insert given any of those ids leaves its
        // bytes in jpeg.
        for (int i = 1; i < 9; i++) {
            shadowOf(a.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + i), jpeg);
        }
        a.findViewById(R.id.btn_share).performClick();
        // Read straight after the click, before any idle, because run would take the chooser
        // intent off the queue and drop it.
        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "image/jpeg"), Arrays.asList(chooser.getAction(), send.getAction(), send.getType()));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // 0xFFD8 is the JPEG start-of-image marker, so the stream must begin a JPEG.
        assertEquals(0xFFD8, ((jpeg.toByteArray()[0] & 0xFF) << 8) | (jpeg.toByteArray()[1] & 0xFF));
    }

    /** Heights of the chart's bars, as parts of the tallest. */
    static List<Long> bars(Activity a) throws Exception {
        View chart = a.findViewById(R.id.data_view);
        final List<Long> out = new ArrayList<>();
        // 30 px is taken off the top and bottom as the bars' span. With a 600 px chart that span
        // is 30 to 570, so a bar whose top sits at y 300 measures (570 - 300) / 540 = 50.
        final float top = 30, bottom = chart.getHeight() - 30;
        // The canvas records each rounded rectangle instead of drawing it, giving one entry per
        // bar in draw order.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF r, float rx, float ry, Paint paint) {
                out.add((long) Math.round(100 * (bottom - r.top) / (bottom - top)));
            }
        });
        return out;
    }

    /** Draws the shared card into a bitmap of its size, as Share does: the chart's bars and labels all lie within it. */
    static void chartFitsSharedCard(Activity a) {
        View card = a.findViewById(R.id.ll_share);
        RectF bitmap = new RectF(0, 0, card.getWidth(), card.getHeight());
        card.draw(new Canvas(Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF r, float rx, float ry, Paint paint) {
                RectF on = new RectF(r);
                // getMatrix gives the canvas's current transform, so the rectangle is checked in
                // bitmap coordinates after any translation the card's children apply.
                getMatrix().mapRect(on);
                assertTrue(on + " in " + bitmap, bitmap.contains(on));
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                float[] at = {x, y};
                getMatrix().mapPoints(at);
                // Only each text's anchor point is checked, not its full extent.
                assertTrue(text + " at " + at[0] + "," + at[1], at[0] >= 0 && at[0] <= bitmap.right && at[1] >= 0 && at[1] <= bitmap.bottom);
            }
        });
    }

    @Test
    public void dashboardShowsLiveStepsAndDaysFromTheDb() throws Exception {
        SimWatch watch = signIn();
        nights();
        Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        // A 120 px photo is set on the application; the dashboard's image must later hold a bitmap
        // 120 wide.
        photo.eraseColor(0xff3366cc);
        ((ZeApplication) AppHost.app()).mBitmapPhoto = photo;
        Activity main = open();
        // Live reads are dropped while the history window is open (60 s, as the count read fails).
        AppHost.await(() -> Math.abs(watch.getTodaySteps() - MySharedPreferences.GetLastStep(main)) < 5, 60);
        int steps = MySharedPreferences.GetLastStep(main);
        assertEquals(Arrays.asList("STEPS " + steps, "SLEEP 6.3 h"), Arrays.asList(text(main, R.id.text_step), text(main, R.id.text_sleep)));
        // percent(steps) matches the step bar's own rounding down.
        assertEquals(Arrays.asList(percent(steps), 381), Arrays.asList(progress(main, R.id.progress_step), progress(main, R.id.progress_sleep)));
        assertEquals(120, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.img_photo)).getDrawable()).getBitmap().getWidth());
        share(main);

        // btn_pre steps back to yesterday, whose steps come only from signIn's rows.
        click(main, R.id.btn_pre);
        // subList(7, 14) takes the seven texts after the first seven in layout order; distance and
        // calories show one decimal.
        assertEquals(Arrays.asList("STEPS 8000", "GOAL 10000", "DISTANCE 6.3 km", "GOAL 10 km", "CALORIES 456.9 kcal",
                "GOAL 600 kcal", "SLEEP 6.2 h"), AppHost.texts(main).subList(7, 14));
        // Yesterday: 8000 / 10000 = 80, 6.3 / 10 = 63, and 456.9 / 600 = 76.15, truncated to 76.
        assertEquals(Arrays.asList(80, 63, 76, 375), Arrays.asList(progress(main, R.id.progress_step),
                progress(main, R.id.progress_distance), progress(main, R.id.progress_calories), progress(main, R.id.progress_sleep)));
        pick(main, R.id.text_today, 2);
        // Two days ago has 1000 steps and no night of its own, so sleep shows a dash.
        assertEquals(Arrays.asList("STEPS 1000", "SLEEP  -  h"), Arrays.asList(text(main, R.id.text_step), text(main, R.id.text_sleep)));
    }

    @Test
    public void pullToRefreshLoadsSleepFromTheWatch() throws Exception {
        // These are the sleep records the simulated watch holds; this test saves none to the DB
        // itself.
        List<long[]> records = signIn().getSleepRecords();
        Activity main = open();
        // With no sleep rows yet, the dash shows.
        assertEquals("SLEEP  -  h", text(main, R.id.text_sleep));
        PtrFrameLayout frame = main.findViewById(R.id.swipe_container);
        TextView header = (TextView) frame.getChildAt(frame.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to 400 pulls the header past its release point; all three events share
        // one time.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
        assertEquals(main.getString(R.string.ptr_release), header.getText().toString());
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(main.getString(R.string.ptr_complete), header.getText().toString());
        // Ten seconds let the refresh load the watch's sleep history and the header return to its
        // idle text.
        AppHost.idle(10);
        assertEquals(main.getString(R.string.ptr_pull_down), header.getText().toString());
        assertEquals(records.size(), DbUtility.getSleepArray(main, new Date(0), new Date()).size());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Element 0 of the last record, formatted as a day, decides the case: a sleep value is
        // expected exactly when that day is today.
        boolean endsToday = day.format(new Date()).equals(day.format(records.get(records.size() - 1)[0]));
        assertEquals(endsToday, !text(main, R.id.text_sleep).contains(" - "));
    }

    @Test
    public void chartsShowDayWeekAndMonthAgainstTheGoal() throws Exception {
        signIn();
        Activity main = open();
        int steps = MySharedPreferences.GetLastStep(main);
        // Clicking the step progress bar is expected to open the chart fragment for today.
        click(main, R.id.progress_step);
        assertTrue(shown(main) instanceof DataFragment);
        assertEquals(Arrays.asList("" + steps, percent(steps) + "%"), Arrays.asList(text(main, R.id.text_goal), text(main, R.id.text_per)));
        click(main, R.id.btn_pre);
        MessageEvent live = new MessageEvent(1040);
        live.putInt("KEY_DATA", 5000);
        // A live message 1040 of 5000 steps, posted while yesterday is shown, must leave
        // yesterday's 8000 and 80% unchanged.
        EventBusManager.postMsgEvent(live);
        AppHost.idle(1);
        assertEquals(Arrays.asList("8000", "80%"), Arrays.asList(text(main, R.id.text_goal), text(main, R.id.text_per)));
        List<Long> day = bars(main);
        assertEquals(24, day.size());
        // Hours 7, 12 and 18 hold 2000, 2000 and 4000 steps, so against the tallest they read 50,
        // 50 and 100.
        assertEquals(Arrays.asList(50L, 50L, 100L), Arrays.asList(day.get(7), day.get(12), day.get(18)));
        click(main, R.id.btn_aft);
        // Forward to today, then the picker back to yesterday, which must show the same 8000 that
        // btn_pre gave.
        pick(main, R.id.btn_calendar, 1);
        assertEquals(Arrays.asList("8000", "80%"), Arrays.asList(text(main, R.id.text_goal), text(main, R.id.text_per)));
        share(main);
        chartFitsSharedCard(main);

        click(main, R.id.text_week);
        pick(main, R.id.btn_calendar, 1);
        List<Long> week = bars(main);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(7, week.size());
        // (DAY_OF_WEEK + 5) % 7 makes Monday index 0 and Sunday index 6; a Wednesday (4) maps to
        // 2.
        assertEquals(100L, (long) week.get((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        click(main, R.id.text_month);
        pick(main, R.id.btn_calendar, 1);
        List<Long> month = bars(main);
        assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), month.size());
        // Yesterday's 8000 tops two days ago's 1000, so its bar is 100. On the 1st, c already
        // holds the previous month, whose length sets the bar count.
        assertEquals(100L, (long) month.get(c.get(Calendar.DAY_OF_MONTH) - 1));
        // Opened directly with arguments rather than through clicks; mode 1301 is expected to draw
        // 7 bars, and 1302 one bar per day of the current month.
        for (int mode : new int[]{1301, 1302}) {
            Bundle args = new Bundle();
            args.putInt("KEY_MODE", mode);
            args.putInt("KEY_TYPE", 5000);
            Fragment opened = new DataFragment();
            opened.setArguments(args);
            main.getFragmentManager().beginTransaction().replace(R.id.content_frame, opened).commit();
            AppHost.idle(1);
            assertEquals(mode == 1301 ? 7 : Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), bars(main).size());
        }

        click(main, R.id.btn_back);
        // Back to the dashboard, then the calories chart, then back one day.
        click(main, R.id.progress_calories);
        click(main, R.id.btn_pre);
        // Yesterday's 456.9 kcal shows as 456, which is 76% of 600.
        assertEquals(Arrays.asList("456", "76%"), Arrays.asList(text(main, R.id.text_goal), text(main, R.id.text_per)));
    }

    @Test
    public void dbBucketsTheWatchsStepsByHourDayAndMonth() {
        // Only rows under IMEI A are expected to count, so the 900 steps under B at 02:00 leave
        // that hour at 0.
        MySharedPreferences.SetIMEI(AppHost.app(), "A");
        String[] rows = {"100 2016-02-28 00:00:00 A", "20 2016-02-28 00:59:59 A", "5 2016-02-28 01:00:00 A", "7 2016-02-28 01:00:00 A",
                "900 2016-02-28 02:00:00 B", "40 2016-02-29 23:00:00 A", "1 2016-03-01 00:00:00 A"};
        for (String r : rows) {
            String[] p = r.split(" ");
            DbUtility.savePedo(AppHost.app(), Integer.parseInt(p[0]), p[1] + " " + p[2], 0, p[3]);
        }
        List<Integer> day = DbUtility.getPedoDay(AppHost.app(), "2016-02-28");
        assertEquals(24, day.size());
        // Hour 0 sums 100 + 20 = 120. Hour 1 has two rows at the same instant yet expects 7, not
        // 12, so only the later row counts.
        assertEquals(Arrays.asList(120, 7, 0), day.subList(0, 3));
        // Seven days from 2016-02-27: nothing that day, 127 (120 + 7) on the 28th, 40 on the 29th
        // and 1 on 1 March.
        assertEquals(Arrays.asList(0, 127, 40, 1, 0, 0, 0), DbUtility.getPedoWeek(AppHost.app(), "2016-02-27"));
        List<Integer> month = DbUtility.getPedoMonth(AppHost.app(), "2016-02-10");
        // 2016 is a leap year, so February has 29 buckets. Index 27 is the 28th and index 28 is
        // the 29th, and the March row falls outside.
        assertEquals(Arrays.asList(29, 127, 40), Arrays.asList(month.size(), month.get(27), month.get(28)));
    }
}
