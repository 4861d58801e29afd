/*
 * Checks the goals screen of Settings. Four goals are chosen with a number picker and saved, then
 * compared both in the stored preferences and in the member record fetched back from the server.
 * DashboardTest's sign-in, click and shown helpers are reused. The test idles between steps
 * because saving and fragment changes finish asynchronously.
 */
package com.teldalia.zeround;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.client.ZrHttpClient;
import com.teldalia.zeround.client.json.ZrMemberInfo;
import com.teldalia.zeround.fragment.GoalFragment;
import com.teldalia.zeround.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static com.teldalia.zeround.DashboardTest.click;
import static com.teldalia.zeround.DashboardTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoalTest {

    /**
     * Opens the picker for one goal row and takes the value at the given picker position; for
     * example, position 11 on the steps row gives 12000 below.
     */
    private static void choose(Activity main, int row, int position) throws InterruptedException {
        ((ListView) main.findViewById(R.id.list_goal)).performItemClick(null, row, 0);
        ((NumberPicker) main.findViewById(R.id.picker)).setValue(position);
        click(main, R.id.btn_ok);
    }

    private static ZrMemberInfo saved(Activity main) throws Exception {
        click(main, R.id.btn_save);
        // Waits for up to 20 idles for the save to leave the goal screen.
        for (int i = 0; i < 20 && shown(main) instanceof GoalFragment; i++) {
            AppHost.idle(1);
        }
        assertTrue(shown(main) instanceof SettingsFragment);
        CompletableFuture<String> reply = new CompletableFuture<>();
        // Either callback completes the future, so a failed query ends the wait with its message,
        // which is then handed to parse, instead of timing out.
        ZrHttpClient.getInstance().queryMemberInfo("4", MySharedPreferences.GetAccount(main), new ZrHttpClient.IZrHttpClientListener() {
            public void onResponse(String response) { reply.complete(response); }
            public void onError(String message) { reply.complete(message); }
        });
        return ZrMemberInfo.parse(reply.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void goalsAreSavedToPrefsAndServer() throws Exception {
        DashboardTest.signIn();
        // Goal value stored before launch; the first save is expected to reset it to 0.
        MySharedPreferences.SetGoal(AppHost.app(), 20260101);
        Activity main = AppHost.launch();
        click(main, R.id.tab_settings);
        ((ListView) main.findViewById(R.id.list_setting)).performItemClick(null, 1, 0);
        AppHost.idle(1);
        assertTrue(shown(main) instanceof GoalFragment);
        choose(main, 0, 11);
        choose(main, 1, 12);
        choose(main, 2, 9);
        choose(main, 3, 7);
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("12000", "12", "500", "7")));
        ZrMemberInfo server = saved(main);
        assertEquals(Arrays.asList("12000", "12", "500", "7"), Arrays.asList(server.steptarget, server.distancetarget, server.calorietarget, server.sleeptarget));
        assertEquals(Arrays.asList(12000, 12, 500, 7, 0), Arrays.asList(MySharedPreferences.GetStep(main), MySharedPreferences.GetDistance(main),
                MySharedPreferences.GetCalories(main), MySharedPreferences.GetSleep(main), MySharedPreferences.GetGoal(main)));

        // Set again while the app runs, this value is expected to survive the second save, unlike
        // after the first.
        MySharedPreferences.SetGoal(main, 20260101);
        ((ListView) main.findViewById(R.id.list_setting)).performItemClick(null, 1, 0);
        AppHost.idle(1);
        choose(main, 3, 9);
        assertEquals("9", saved(main).sleeptarget);
        assertEquals(20260101, MySharedPreferences.GetGoal(main));

        ((ListView) main.findViewById(R.id.list_setting)).performItemClick(null, 1, 0);
        AppHost.idle(1);
        ((ListView) main.findViewById(R.id.list_goal)).performItemClick(null, 0, 0);
        // The back key while a picker is open must return to settings and leave the picker hidden.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.idle(1);
        assertTrue(shown(main) instanceof SettingsFragment);
        assertEquals(View.GONE, main.findViewById(R.id.rl_picker).getVisibility());
    }
}
