/*
 * Drives the reminder screens through Robolectric against the simulated watch, and checks both the
 * stored reminder list and the watch's reminder slots. The helpers build reminders, write a list
 * into shared preferences, read entries back, and flatten the watch's slots into a "type/repeat"
 * string, so each test can wait for an exact slot layout. Each weekday bit of a switched-on
 * reminder takes one slot, and a reminder with no weekdays takes one, up to 20 slots in all; a
 * switched-off reminder takes none. The UI helpers come from SettingsTest, and AppHost.reset runs
 * after each test.
 */
package com.teldalia.zeround;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.client.json.ZrReminderInfoGroup;
import com.teldalia.zeround.client.json.ZrReminderListGroup;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.teldalia.zeround.fragment.ReminderAddFragment;
import com.teldalia.zeround.fragment.ReminderEditFragment;
import com.teldalia.zeround.fragment.RemindersFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import stub.SimWatch;

import static com.teldalia.zeround.SettingsTest.click;
import static com.teldalia.zeround.SettingsTest.connected;
import static com.teldalia.zeround.SettingsTest.row;
import static com.teldalia.zeround.SettingsTest.screen;
import static com.teldalia.zeround.SettingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    @After
    public void close() throws Exception {
        AppHost.reset();
    }

    /** The watch's filled slots in order, each as "type/repeat". */
    private static String slots() {
        // Slots 0 to 19 are scanned, the full cap. Empty slots return null and are skipped, so the
        // result is an empty string when the watch holds no reminders, and trim drops the trailing
        // space.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            byte[] v = SimWatch.current().getReminder(i);
            // Byte 1 holds the reminder type and byte 10 the repeat value, following the byte
            // layout checked in deviceServiceGivesEachWeekdayItsOwnSlot.
            if (v != null) out.append(v[1]).append('/').append(v[10]).append(' ');
        }
        return out.toString().trim();
    }

    private static ZrReminderInfoGroup reminder(boolean on, int weekday, int type, Date date) {
        ZrReminderInfoGroup r = new ZrReminderInfoGroup();
        r.flag = on;
        r.weekday = weekday;
        // A zero weekday mask makes a one-off reminder with repeat 1; any set bit makes it weekly
        // with repeat 3, the values the slot strings below expect.
        r.repeatType = weekday == 0 ? 1 : 3;
        r.reminderType = type;
        r.date = date;
        return r;
    }

    private static void store(ZrReminderInfoGroup... reminders) {
        ZrReminderListGroup group = new ZrReminderListGroup();
        // The list is saved under the key the app reads reminders from, so the app picks it up
        // when it next loads the list.
        group.data = new ArrayList<>(java.util.Arrays.asList(reminders));
        MySharedPreferences.SetReminderListGroup(AppHost.app(), group.toString());
    }

    private static ZrReminderInfoGroup stored(int position) {
        // The stored list is parsed again on every call, so it reflects whatever the app last
        // saved.
        return ZrReminderListGroup.parse(MySharedPreferences.GetReminderListGroup(AppHost.app())).data.get(position);
    }

    @Test
    public void addSwitchEditAndDeleteReachTheWatchSlots() throws Exception {
        Activity main = connected();
        click(main, R.id.tab_reminders);
        assertTrue(screen(main) instanceof RemindersFragment);
        click(main, R.id.rl_add_reminder);
        click(main, R.id.btn_meeting);
        click(main, R.id.btn_mon);
        click(main, R.id.btn_wed);
        click(main, R.id.btn_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(main, R.id.text_save);
        click(main, R.id.rl_add_reminder);
        click(main, R.id.btn_sport);
        click(main, R.id.text_save);
        assertTrue(screen(main) instanceof ReminderEditFragment);
        assertTrue(AppHost.texts(main).containsAll(java.util.Arrays.asList("07:30", "Mon Wed ")));
        // Meeting on Mon and Wed gives two weekly slots of type 6, and sport with no day gives one
        // one-off slot of type 4.
        AppHost.await(() -> slots().equals("6/3 6/3 4/1"), 30);

        // Switching off the first reminder removes both of its slots from the watch, while the
        // stored entry stays with flag false.
        row(main, R.id.list_reminder, 0).findViewById(R.id.img_switch).performClick();
        AppHost.await(() -> slots().equals("4/1"), 30);
        assertEquals(false, stored(0).flag);

        click(main, R.id.text_edit);
        tap(main, R.id.list_reminder, 1);
        click(main, R.id.btn_eat);
        click(main, R.id.text_save);
        // Row 1 is the sport reminder; changing it to eat makes its slot type 2 and keeps it
        // one-off.
        AppHost.await(() -> slots().equals("2/1"), 30);

        click(main, R.id.text_edit);
        row(main, R.id.list_reminder, 0).findViewById(R.id.img_delete).performClick();
        // The first delete removes row 0, so the second click hits the reminder that moved up into
        // row 0; the short idle lets the list redraw in between.
        AppHost.idle(0.3);
        row(main, R.id.list_reminder, 0).findViewById(R.id.img_delete).performClick();
        click(main, R.id.text_edit);
        // Leaving edit mode with an empty list returns to the plain reminders screen.
        assertTrue(screen(main) instanceof RemindersFragment);
        assertEquals("{\"data\":[]}", MySharedPreferences.GetReminderListGroup(main));
        AppHost.await(() -> slots().isEmpty(), 30);
    }

    @Test
    public void deleteAndEditToFewerDaysLeaveOnlyTheSlotsTheListNeeds() throws Exception {
        store(reminder(true, 0x2A, 4, new Date()), reminder(true, 0, 3, new Date()), reminder(true, 0x7F, 2, new Date()));
        Activity main = connected();
        click(main, R.id.tab_reminders);
        // Worked count: 0x2A has three bits set (three type-4 weekly slots), the one-off takes one
        // type-3 slot, and 0x7F has seven bits (seven type-2 slots). That makes 11 in list order.
        AppHost.await(() -> slots().equals("4/3 4/3 4/3 3/1 2/3 2/3 2/3 2/3 2/3 2/3 2/3"), 30);
        click(main, R.id.text_edit);
        // Row 1 is the one-off reminder, so its single 3/1 slot goes and the other ten stay.
        row(main, R.id.list_reminder, 1).findViewById(R.id.img_delete).performClick();
        click(main, R.id.text_edit);
        AppHost.await(() -> slots().equals("4/3 4/3 4/3 2/3 2/3 2/3 2/3 2/3 2/3 2/3"), 30);
        click(main, R.id.text_edit);
        tap(main, R.id.list_reminder, 1);
        // Row 1 is now the every-day reminder; clicking Mon to Fri turns those five days off,
        // leaving two of its seven slots.
        for (int day : new int[]{R.id.btn_mon, R.id.btn_tue, R.id.btn_wed, R.id.btn_thu, R.id.btn_fri}) click(main, day);
        click(main, R.id.text_save);
        AppHost.await(() -> slots().equals("4/3 4/3 4/3 2/3 2/3"), 30);
    }

    @Test
    public void weeklyReminderGoesOutSlotBySlotWithoutHoldingTheMainThread() throws Exception {
        Activity main = connected();
        store(reminder(true, 0x7F, 2, new Date()));
        MessageEvent send = new MessageEvent(1026);
        send.putString("KEY_DATA", MySharedPreferences.GetReminderListGroup(main));
        EventBusManager.postMsgEvent(send);
        // Slot 0 arriving while slot 6 is still empty shows that the seven slots are written one
        // after another, not in a single step.
        AppHost.await(() -> SimWatch.current().getReminder(0) != null, 10);
        assertNull(SimWatch.current().getReminder(6));
        AppHost.await(() -> slots().equals("2/3 2/3 2/3 2/3 2/3 2/3 2/3"), 10);
    }

    @Test
    public void weekdayMaskAndTwentySlotCap() throws Exception {
        // The stored days add up to 7 + 7 + 4 (15 has four bits) = 18 of the 20 slots.
        store(reminder(true, 127, 4, new Date()), reminder(true, 127, 2, new Date()), reminder(true, 15, 3, new Date()));
        Activity main = connected();
        click(main, R.id.tab_reminders);
        click(main, R.id.rl_add_reminder);
        click(main, R.id.btn_sleep);
        click(main, R.id.btn_mon);
        click(main, R.id.btn_fri);
        // Mon and Fri bring the count to 20, so Sun would be the 21st day and is refused with a
        // toast.
        click(main, R.id.btn_sun);
        assertEquals("No more than 20 reminder days", ShadowToast.getTextOfLatestToast());
        // Clearing Mon frees one day so that Sun can be picked, leaving Fri and Sun.
        click(main, R.id.btn_mon);
        click(main, R.id.btn_sun);
        click(main, R.id.text_save);
        // Fri and Sun map to bits 16 and 64 of the weekday mask; sleep is stored as type 7.
        assertEquals(16 + 64, stored(3).weekday);
        assertEquals(7, stored(3).reminderType);
        ShadowToast.reset();
        click(main, R.id.rl_add_reminder);
        // With all 20 days taken, the add button only shows the toast and the list screen stays.
        assertEquals("No more than 20 reminder days", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(main) instanceof ReminderEditFragment);
    }

    @Test
    public void editKeepsDaysAndDateAndDeletingFreesTheCap() throws Exception {
        Calendar at = Calendar.getInstance();
        at.set(2030, Calendar.MARCH, 4, 9, 45, 0);
        // 7 + 7 + 6 (0x3F has six bits) fills all 20 days; the fourth reminder is a switched-off
        // one-off with a fixed time.
        store(reminder(true, 127, 4, new Date()), reminder(true, 127, 2, new Date()), reminder(true, 0x3F, 3, new Date()), reminder(false, 0, 5, at.getTime()));
        Activity main = connected();
        click(main, R.id.tab_reminders);
        click(main, R.id.text_edit);
        tap(main, R.id.list_reminder, 2);
        // Saving an unchanged reminder while at the cap must keep all six of its days.
        click(main, R.id.text_save);
        assertEquals(0x3F, stored(2).weekday);
        click(main, R.id.text_edit);
        row(main, R.id.list_reminder, 0).findViewById(R.id.img_delete).performClick();
        click(main, R.id.text_edit);
        click(main, R.id.rl_add_reminder);
        // Deleting the first seven-day reminder frees seven days, so adding opens the add screen
        // again.
        assertTrue(screen(main) instanceof ReminderAddFragment);
        click(main, R.id.btn_back);
        click(main, R.id.text_edit);
        // After the delete, row 2 is the former fourth reminder, whose stored date must survive a
        // save.
        tap(main, R.id.list_reminder, 2);
        click(main, R.id.text_save);
        assertEquals(at.getTime().toString(), stored(2).date.toString());
    }

    @Test
    public void deviceServiceGivesEachWeekdayItsOwnSlot() throws Exception {
        Calendar at = Calendar.getInstance();
        at.set(2030, Calendar.MARCH, 4, 9, 45, 0);
        store(reminder(false, 127, 4, new Date()), reminder(true, 0, 3, at.getTime()), reminder(true, 0x41, 5, at.getTime()));
        Activity main = connected();
        click(main, R.id.tab_reminders);
        // The switched-off reminder sends nothing. The one-off takes one 3/1 slot, and mask 0x41
        // (Mon and Sun) takes two weekly slots.
        AppHost.await(() -> slots().equals("3/1 5/3 5/3"), 30);
        // Bytes 2 and 3 hold the year split as v[2] * 100 + v[3], and byte 4 holds the month
        // counted from 1 (3 for the third month). The day, hour 9 and minute 45 follow, with
        // repeat 1 in byte 10.
        assertEquals("[0, 3, 20, 30, 3, 4, 9, 45, 0, 0, 1]", java.util.Arrays.toString(SimWatch.current().getReminder(0)));
        int[] days = {Calendar.MONDAY, Calendar.SUNDAY};
        for (int slot = 1; slot <= 2; slot++) {
            byte[] v = SimWatch.current().getReminder(slot);
            Calendar c = Calendar.getInstance();
            // Each weekly slot carries a date, rebuilt here with the month shifted to Calendar's
            // zero base. It must fall on the slot's weekday, keep 9:45 and lie within the coming
            // week.
            c.set(v[2] * 100 + v[3], v[4] - 1, v[5], v[6], v[7]);
            assertEquals(days[slot - 1], c.get(Calendar.DAY_OF_WEEK));
            assertEquals(9 * 60 + 45, v[6] * 60 + v[7]);
            assertTrue(c.getTimeInMillis() > System.currentTimeMillis() && c.getTimeInMillis() < System.currentTimeMillis() + 7 * 86400000L);
        }
    }
}
