/*
 * Checks the notification switches: anti-lost, calls, SMS, then one per installed app. Each flip
 * must reach its target: the proximity alert register, the ZeService call status, or the
 * IGNORE_LIST and BLOCK_LIST preference sets. It must also show again when the tab is reopened.
 * The ignore and block lists keep instances in static fields, so forget clears them by reflection
 * before each test and on restart.
 */
package com.teldalia.zeround;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.mediatek.leprofiles.PxpFmStatusRegister;
import com.teldalia.zeround.Utility.BlockList;
import com.teldalia.zeround.Utility.IgnoreList;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.service.ZeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

import static com.teldalia.zeround.SettingsTest.click;
import static com.teldalia.zeround.SettingsTest.image;
import static com.teldalia.zeround.SettingsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Drawable a switch image holds when on; any other image counts as off.
     */
    private static final int ON = R.drawable.switch_open;

    @After
    public void close() throws Exception {
        AppHost.reset();
    }

    /** Drops the lists kept in memory, as the end of the process does. */
    @Before
    public void forget() throws Exception {
        for (Class<?> c : new Class<?>[]{IgnoreList.class, BlockList.class}) {
            // Reflection on the private static field; setting it to null discards the list held in
            // memory.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static void install(String packageName, String label) {
        // Minimal package record with a fixed label, so the app list shows the app under that
        // name.
        PackageInfo p = new PackageInfo();
        p.packageName = packageName;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = packageName;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(AppHost.app().getPackageManager()).installPackage(p);
    }

    /** The switch images of the rows: anti-lost, calls, SMS, then one per app. */
    private static String switches(Activity main, int rows) {
        StringBuilder out = new StringBuilder();
        // One character per row, '1' when on; for example, "1111" means all four rows are on.
        for (int i = 0; i < rows; i++) out.append(image(row(main, R.id.list_notifications, i), R.id.img_switch) == ON ? '1' : '0');
        return out.toString();
    }

    private static void flip(Activity main, int position) throws InterruptedException {
        row(main, R.id.list_notifications, position).findViewById(R.id.img_switch).performClick();
        // A short idle lets the flip's handlers run before the next assertion.
        AppHost.idle(0.1);
    }

    /** Starts the app as a new process would: nothing kept in memory, the app's services started again. */
    private Activity restart() throws Exception {
        forget();
        // The service is started again before the main screen opens, as on a new process.
        AppHost.app().startService(new Intent(AppHost.app(), ZeService.class));
        MySharedPreferences.SetAccount(AppHost.app(), "ann@example.com");
        Activity main = AppHost.launch();
        click(main, R.id.tab_notifications);
        return main;
    }

    @Test
    public void switchesReachTheWatchServiceAndListsAndShowAgain() throws Exception {
        install("org.example.chat", "Chat");
        Activity main = SettingsTest.connected();
        click(main, R.id.tab_notifications);
        assertTrue(AppHost.texts(main).containsAll(java.util.Arrays.asList("Anti-lost alert", "Incoming calls", "Text messages", "Chat")));
        // All switches start on. Flipping rows 0, 1 and 3 turns off the anti-lost alert and the
        // call service, and puts Chat into the ignore set.
        assertEquals("1111", switches(main, 4));
        flip(main, 0);
        flip(main, 1);
        flip(main, 3);
        assertFalse(PxpFmStatusRegister.getInstance().isAlertEnabled());
        assertFalse(ZeService.getInstance().getCallServiceStatus());
        assertEquals(Collections.singleton("org.example.chat"), AppHost.app().getSharedPreferences("IGNORE_LIST", 0).getStringSet("IGNORE_LIST", null));
        click(main, R.id.tab_settings);
        click(main, R.id.tab_notifications);
        // Leaving and returning redraws the list from stored state, with only SMS (row 2) still
        // on.
        assertEquals("0010", switches(main, 4));
        flip(main, 0);
        flip(main, 3);
        assertTrue(PxpFmStatusRegister.getInstance().isAlertEnabled());
        assertTrue(AppHost.app().getSharedPreferences("IGNORE_LIST", 0).getStringSet("IGNORE_LIST", null).isEmpty());
    }

    @Test
    public void ignoreAndBlockListsAreKeptAcrossARestart() throws Exception {
        install("org.example.chat", "Chat");
        install("org.example.mail", "Mail");
        // Mail is blocked before the app starts, so its switch must come up off.
        AppHost.app().getSharedPreferences("BLOCK_LIST", 0).edit().putStringSet("BLOCK_LIST", Collections.singleton("org.example.mail")).commit();
        Activity main = restart();
        // Apps follow the three fixed rows in display order: if Chat appears first it is row 3 and
        // Mail row 4, otherwise the reverse (7 - 3 = 4, 7 - 4 = 3).
        int chat = 3 + (AppHost.texts(main).indexOf("Chat") < AppHost.texts(main).indexOf("Mail") ? 0 : 1), mail = 7 - chat;
        String shown = switches(main, 5);
        assertEquals("10", "" + shown.charAt(chat) + shown.charAt(mail));
        flip(main, chat);
        flip(main, mail);
        flip(main, 2);
        main = restart();
        shown = switches(main, 5);
        // After the restart, anti-lost and calls are still on, SMS is off, Chat is off and Mail is
        // on, and unblocking Mail left the stored block set empty.
        assertEquals("110" + "01", shown.substring(0, 3) + shown.charAt(chat) + shown.charAt(mail));
        assertTrue(AppHost.app().getSharedPreferences("BLOCK_LIST", 0).getStringSet("BLOCK_LIST", null).isEmpty());
    }
}
