/*
 * Checks what a cold start shows. Without a stored account, the splash screen offers Log in and
 * Sign up and leads to the login screen. With an account, the main screen opens directly with its
 * four tabs visible.
 */
package com.teldalia.zeround;

import android.app.Activity;

import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.activity.LoginActivity;
import com.teldalia.zeround.activity.MainActivity;
import com.teldalia.zeround.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void withoutAccountOffersLogInAndSignUp() throws Exception {
        Activity screen = AppHost.launch();
        assertTrue(screen instanceof SplashActivity);
        assertTrue(AppHost.texts(screen).containsAll(java.util.Arrays.asList("Log in", "Sign up")));
        screen.findViewById(R.id.btn_log_in).performClick();
        assertTrue(AppHost.run() instanceof LoginActivity);
    }

    @Test
    public void withStoredAccountOpensMainWithFourTabs() throws Exception {
        // Storing the account before launch is what makes the start skip the splash screen.
        MySharedPreferences.SetAccount(AppHost.app(), "ann@example.com");
        Activity screen = AppHost.launch();
        assertTrue(screen instanceof MainActivity);
        // Each of the four tabs must be VISIBLE, not merely present in the layout.
        for (int id : new int[]{R.id.tab_activity, R.id.tab_reminders, R.id.tab_notifications, R.id.tab_settings}) {
            assertEquals(android.view.View.VISIBLE, screen.findViewById(id).getVisibility());
        }
    }
}
