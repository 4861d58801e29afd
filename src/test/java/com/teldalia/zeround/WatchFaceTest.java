/*
 * Before each test the app is signed in, linked to the simulated watch and switched to the
 * Settings tab, and the wearable link is disconnected afterwards. Face tests pick a grid entry and
 * press set. They then wait until the watch reports the face id and holds the exact bytes of the
 * matching raw image, with a dialog shown meanwhile. Sound tests check that the switch images
 * match the watch's ring mode and that tapping a switch changes the mode.
 */
package com.teldalia.zeround;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.mediatek.wearable.WearableManager;
import com.teldalia.zeround.Utility.MySharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

import stub.SimWatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings → Watch face and Advanced settings → Sound, against the simulated watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceTest {
    private Activity main;
    private SimWatch watch;

    @Before
    public void connected() throws Exception {
        MySharedPreferences.SetAccount(AppHost.app(), "ann@example.com");
        main = AppHost.launch();
        // linkAndSync returns the simulated watch the app is now linked to, which is kept for
        // checks on its face and ring mode.
        watch = AppHost.linkAndSync();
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
        // The first grid entry must show as the chosen face before a new one is picked.
        AppHost.await(() -> image(R.id.gridView, 0, R.id.img_watch_bg) == R.drawable.watch_choice, 30);
        setFace(2, "0000003A", R.raw.watch_face_3);
        // A second face right after the first: the link the set closed is taken up again.
        setFace(1, "0000002A", R.raw.watch_face_2);
    }

    private void setFace(int position, String id, int raw) throws Exception {
        click(R.id.gridView, position);
        main.findViewById(R.id.text_set).performClick();
        // The dialog shows as soon as set is pressed and is awaited to close at the end.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppHost.await(() -> watch.getFaceId().equals(id), 30);
        InputStream in = main.getResources().openRawResource(raw);
        // The uploaded image must equal the raw resource byte for byte.
        assertArrayEquals(in.readAllBytes(), watch.getFaceImage());
        AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 30);
    }

    @Test
    public void soundSwitchesShowAndSetTheRingMode() throws Exception {
        click(R.id.list_setting, 4);
        click(R.id.list_advanced, 0);
        AppHost.await(() -> image(R.id.list_sound, 0, R.id.img_switch) == R.drawable.switch_open, 30);
        // Row 0 shows on and row 1 off for the watch's current ring mode; tapping row 1's switch
        // must set ring mode 3 and flip its image.
        assertEquals(R.drawable.switch_close, image(R.id.list_sound, 1, R.id.img_switch));
        row(R.id.list_sound, 1).findViewById(R.id.img_switch).performClick();
        AppHost.await(() -> watch.getRingMode() == 3, 30);
        assertEquals(R.drawable.switch_open, image(R.id.list_sound, 1, R.id.img_switch));
    }

    private View row(int listId, int position) {
        AbsListView list = main.findViewById(listId);
        // The row view is built fresh from the adapter with no recycled view, so it reflects the
        // current data even for rows not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private int image(int listId, int position, int imageId) {
        return SettingsTest.image(row(listId, position), imageId);
    }

    /**
     * The position is also passed as the item id.
     */
    private void click(int listId, int position) {
        ((AbsListView) main.findViewById(listId)).performItemClick(row(listId, position), position, position);
        AppHost.run();
    }
}
