/*
 * Checks the sleep summary, the per-night detail and the 24 h ring drawn for one night, using the
 * sign-in, stored nights and navigation helpers of DashboardTest. The ring is read by drawing the
 * pie view onto a canvas that records each arc instead of painting it. Native graphics mode lets
 * the view's real drawing code run.
 */
package com.teldalia.zeround;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ListView;

import com.teldalia.zeround.fragment.SleepDataFragment;
import com.teldalia.zeround.fragment.SleepFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.teldalia.zeround.DashboardTest.click;
import static com.teldalia.zeround.DashboardTest.pick;
import static com.teldalia.zeround.DashboardTest.share;
import static com.teldalia.zeround.DashboardTest.shown;
import static com.teldalia.zeround.DashboardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SleepTest {
    /**
     * Expected segment colours as RGB hex, compared with each recorded paint colour after its
     * alpha is dropped.
     */
    private static final String LIGHT = "7ab8e8", DEEP = "2b5ea8", AWAKE = "f0b227";

    /** The ring's coloured segments: "from-to colour", in degrees of the 24 h dial. */
    private static List<String> ring(Activity a) throws Exception {
        View pie = a.findViewById(R.id.sleep_pie);
        final List<String> out = new ArrayList<>();
        // The bitmap is only a target for the recording canvas; the view must already be laid out,
        // since a zero width or height makes createBitmap throw.
        pie.draw(new Canvas(Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                // Android measures arc angles clockwise from 3 o'clock, so adding 90 puts 0 at the
                // top of the dial. At 15 degrees per hour, 97.5 is 06:30.
                out.add(String.format(Locale.US, "%.1f-%.1f %06x", start + 90, start + 90 + sweep, paint.getColor() & 0xffffff));
            }
        });
        return out;
    }

    @Test
    public void sleepSummaryAndTheDaysRing() throws Exception {
        DashboardTest.signIn();
        DashboardTest.nights();
        Activity main = DashboardTest.open();
        click(main, R.id.progress_sleep);
        assertTrue(shown(main) instanceof SleepFragment);
        share(main);
        // Worked: 23:59 to 06:30 is 6h31min, and removing the 10 awake minutes gives 6h21min.
        // Light is 20 + 120 + 90 min plus the minute before midnight = 3h51min, and deep is 40 +
        // 110 = 2h30min.
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("6h21min", "3h51min", "2h30min", "23:59", "06:30", "1 times")));

        ((ListView) main.findViewById(R.id.list_sleep)).performItemClick(null, 0, 0);
        AppHost.idle(1);
        assertTrue(shown(main) instanceof SleepDataFragment);
        share(main);
        assertEquals(Arrays.asList("6h21min", "79%"), Arrays.asList(text(main, R.id.text_time), text(main, R.id.text_goal)));
        List<String> today = ring(main);
        // The ring starts at 0, midnight, so the minute from 23:59 is not drawn; the segment from
        // 45.0 to 47.5 is the 10 awake minutes.
        assertEquals(Arrays.asList("0.0-5.0 " + LIGHT, "5.0-15.0 " + DEEP, "15.0-45.0 " + LIGHT, "45.0-47.5 " + AWAKE, "47.5-75.0 " + DEEP,
                "75.0-97.5 " + LIGHT), today);

        click(main, R.id.btn_back);
        click(main, R.id.progress_sleep);
        pick(main, R.id.btn_calendar, 1);
        assertEquals(Arrays.asList("6h15min", "78%"), Arrays.asList(text(main, R.id.text_time), text(main, R.id.text_goal)));
        // The previous night's ring covers 6 h from midnight while its summary reads 6h15min, so
        // the time before midnight is again left off the ring.
        assertEquals(Arrays.asList("0.0-30.0 " + LIGHT, "30.0-60.0 " + DEEP, "60.0-90.0 " + LIGHT), ring(main));
        click(main, R.id.btn_aft);
        // Stepping forward again must redraw exactly today's segments.
        assertEquals(today, ring(main));
    }

    /** A session begun after last night's (a nap still running) leaves last night's summary. */
    @Test
    public void laterSessionStartKeepsLastNight() throws Exception {
        DashboardTest.signIn();
        DashboardTest.nights();
        // Adds to night 0 a session starting at 13:00, after last night's.
        DashboardTest.night(0, "13:00 3", "13:10 2");
        Activity main = DashboardTest.open();
        click(main, R.id.progress_sleep);
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("6h21min", "23:59", "06:30")));
    }
}
