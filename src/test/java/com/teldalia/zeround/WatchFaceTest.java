package com.teldalia.zeround;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.mediatek.wearable.WearableManager;
import com.teldalia.zeround.Utility.MySharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.SimWatch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings → Watch face and Advanced settings → Sound, against the simulated watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceTest {
    private Activity main;
    private SimWatch watch;

    @Before
    public void connected() throws Exception {
        MySharedPreferences.SetAccount(AppHost.app(), "ann@example.com");
        main = AppHost.launch();
        watch = SimWatch.start();
        // What the scan screen does with the watch the user picks.
        WearableManager.getInstance().setRemoteDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SimWatch.ADDRESS));
        WearableManager.getInstance().connect();
        await(() -> WearableManager.getInstance().isAvailable() && watch.isConnected());
        main.findViewById(R.id.tab_settings).performClick();
        AppHost.run();
    }

    @After
    public void disconnect() {
        WearableManager.getInstance().disconnect();
    }

    @Test
    public void chosenFaceIsUploadedToTheWatch() throws Exception {
        click(R.id.list_setting, 3);
        await(() -> image(R.id.gridView, 0, R.id.img_watch_bg) == R.drawable.watch_choice);
        click(R.id.gridView, 2);
        main.findViewById(R.id.text_set).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> watch.getFaceId().equals("0000003A"));
        InputStream in = main.getResources().openRawResource(R.raw.watch_face_3);
        assertArrayEquals(in.readAllBytes(), watch.getFaceImage());
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void soundSwitchesShowAndSetTheRingMode() throws Exception {
        click(R.id.list_setting, 4);
        click(R.id.list_advanced, 0);
        await(() -> image(R.id.list_sound, 0, R.id.img_switch) == R.drawable.switch_open);
        assertEquals(R.drawable.switch_close, image(R.id.list_sound, 1, R.id.img_switch));
        row(R.id.list_sound, 1).findViewById(R.id.img_switch).performClick();
        await(() -> watch.getRingMode() == 3);
        assertEquals(R.drawable.switch_open, image(R.id.list_sound, 1, R.id.img_switch));
    }

    private View row(int listId, int position) {
        AbsListView list = main.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private int image(int listId, int position, int imageId) {
        return shadowOf(((ImageView) row(listId, position).findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    private void click(int listId, int position) {
        ((AbsListView) main.findViewById(listId)).performItemClick(row(listId, position), position, position);
        AppHost.run();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }
}
