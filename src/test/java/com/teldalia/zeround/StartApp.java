/*
 * Launches the app with no setup and prints the first screen's class, its visible texts and the
 * path of a screenshot, so a run shows what the app displays.
 */
package com.teldalia.zeround;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the program as this host runs it: `mvn test -Dtest=StartApp` (left out of the default test run). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity screen = AppHost.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppHost.texts(screen)) System.out.println("  " + text);
        // The screenshot is saved under the name "start", and its absolute path is printed for
        // inspection.
        System.out.println("Picture: " + AppHost.screenshot(screen, "start").getAbsolutePath());
    }
}
