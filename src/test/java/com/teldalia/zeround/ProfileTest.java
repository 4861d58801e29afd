/*
 * Exercises the profile screen against the stub host server. The profile is seeded both on the
 * server and in preferences. Edits, unit switches, a cropped photo and password changes are then
 * checked on screen and by querying the server as another client would. Activity results are
 * answered by hand through result, so the permission, gallery and crop steps all take the same
 * path. Number pickers go through pick, because setting a value alone does not notify their
 * listener.
 */
package com.teldalia.zeround;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.client.json.ZrMemberInfo;
import com.teldalia.zeround.crop.CropImage;
import com.teldalia.zeround.fragment.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stub.HostServer;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings → My profile and its password screen, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String EMAIL = "ann@example.com";
    /**
     * Stored on the server and locally alike, so both start from the same 60 kg, 170 cm metric
     * profile.
     */
    private static final String PROFILE = "{\"email\":\"" + EMAIL + "\",\"password\":\"old-pass\",\"displayname\":\"Ann\","
            + "\"gender\":0,\"height\":170.0,\"heightunit\":\"Metric\",\"weight\":60.0,\"weightunit\":\"Metric\","
            + "\"birthday\":\"1990-05-14\",\"country\":\"FR\",\"steptarget\":\"8000\"}";
    private Activity main;

    @Before
    public void signedIn() throws Exception {
        HostServer.start();
        // Replacing the only closing brace appends devicetype "4", the value the later printex and
        // files paths also use.
        server("jsonServices/upsertex", PROFILE.replace("}", ",\"devicetype\":\"4\"}"));
        MySharedPreferences.SetAccount(AppHost.app(), EMAIL);
        MySharedPreferences.SetProfile(AppHost.app(), PROFILE);
        main = AppHost.launch();
        main.findViewById(R.id.tab_settings).performClick();
        AppHost.run();
        ListView list = main.findViewById(R.id.list_setting);
        // Row 0 of the settings list opens the profile.
        list.performItemClick(null, 0, 0);
        AppHost.run();
    }

    @Test
    public void editedProfileAndNewPhotoAreSaved() throws Exception {
        // The country code FR is displayed as its name.
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("Ann", EMAIL, "60.0 kg", "170.0 cm", "France")));
        ((EditText) main.findViewById(R.id.edit_name)).setText("Ann B");
        main.findViewById(R.id.text_weight).performClick();
        // Position 0 of the right picker switches to imperial units, which the stored weightunit
        // checked below reflects.
        pick(R.id.picker_right, 0);
        main.findViewById(R.id.btn_ok).performClick();
        File picture = new File(main.getCacheDir(), "beach.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            // A real JPEG in the cache directory, so the gallery answer points at a readable file.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        choose(0);
        result(new Intent().setData(Uri.fromFile(picture)));
        // peek leaves the crop request in place, and CropImage is built from that same intent.
        Intent crop = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        cropper.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropper's own result goes back to the profile screen as the crop answer.
        result(shadowOf(cropper).getResultIntent());
        main.findViewById(R.id.btn_save).performClick();
        AppHost.await(() -> "Profile saved".equals(ShadowToast.getTextOfLatestToast()), 30);
        JsonObject stored = JsonParser.parseString(server("jsonServices/printex/" + EMAIL + "/4", null)).getAsJsonObject();
        assertEquals("Ann B", stored.get("displayname").getAsString());
        assertEquals("Imperial", stored.get("weightunit").getAsString());
        // 60 kg × 2.20462 ≈ 132.28 lb, stored as 132.3; 170 cm is about 66.9 inches, stored as 5
        // feet 7 inches, that is 5 + 7/12 feet.
        assertEquals(132.3, stored.get("weight").getAsDouble(), 0.01);
        assertEquals(5 + 7 / 12.0, stored.get("height").getAsDouble(), 0.001);
        assertEquals(132.3f, ZrMemberInfo.parse(MySharedPreferences.GetProfile(main)).weight, 0.01);
        byte[] photo = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Download/photo.jpg").toPath());
        // ISO-8859-1 maps every byte to one character and back, so the photo bytes survive the
        // string round trip unchanged.
        assertArrayEquals(photo, server("files/get/4/" + EMAIL, null).getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(AppHost.texts(main).contains("My profile"));
    }

    @Test
    public void pictureThatCannotBeReadIsNotCropped() {
        main.findViewById(R.id.img_head).performClick();
        result(null); // an interrupted permission request: empty arrays
        choose(0);
        // A gallery answer pointing at a missing file must not start the crop screen.
        result(new Intent().setData(Uri.fromFile(new File(main.getCacheDir(), "gone.jpg"))));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // The camera left no picture (answered directly: FileProvider keeps the first test's folder for good).
        main.getFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(ProfileFragment.REQUEST_CODE_CAMERA, Activity.RESULT_OK, null);
    }

    @Test
    public void unitsConvertBothWays() {
        main.findViewById(R.id.text_weight).performClick();
        pick(R.id.picker_right, 0);
        // The left picker holds the whole pounds of 60 kg, 132.
        assertEquals(132, ((NumberPicker) main.findViewById(R.id.picker_left)).getValue());
        main.findViewById(R.id.btn_ok).performClick();
        assertEquals("132.3 lbs", text(R.id.text_weight));
        // Switching weight to imperial switches height as well: 170 cm becomes 5 feet 7 inches.
        assertEquals("5'7'' ft", text(R.id.text_height));
        main.findViewById(R.id.text_height).performClick();
        pick(R.id.picker_right, 1);
        main.findViewById(R.id.btn_ok).performClick();
        // Back in metric, 5'7'' is 67 × 2.54 = 170.18, shown as 170.2 cm rather than the original
        // 170.0; the weight returns to 60.0 kg, since 132.3 / 2.20462 ≈ 60.01.
        assertEquals("170.2 cm", text(R.id.text_height));
        assertEquals("60.0 kg", text(R.id.text_weight));
    }

    @Test
    public void passwordChangesOnlyWithTheRightOldOne() throws Exception {
        main.findViewById(R.id.text_password).performClick();
        AppHost.run();
        // Each failing case comes back as a message dialog: first a repeat that differs, then a
        // wrong old password.
        assertEquals("The passwords do not match", save("old-pass", "new-pass", "other"));
        assertEquals("The old password is wrong", save("wrong", "new-pass", "new-pass"));
        // Switching to an account with no record gives a message naming that account.
        MySharedPreferences.SetAccount(main, "gone@example.com");
        assertEquals("No account for gone@example.com", save("old-pass", "new-pass", "new-pass"));
        MySharedPreferences.SetAccount(main, EMAIL);
        save("old-pass", "new-pass", "new-pass");
        AppHost.await(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()), 30);
        assertEquals("new-pass", ZrMemberInfo.parse(MySharedPreferences.GetProfile(main)).password);
        // A login with the new password, made as another client, must succeed, which shows the
        // server stored the change.
        assertTrue(server("jsonServices/userloginex", "{\"email\":\"" + EMAIL + "\",\"password\":\"new-pass\",\"devicetype\":\"4\"}")
                .contains("\"code\":\"1\""));
        // The weight field is found again, so the app went back to the profile screen after the
        // change.
        assertNotNull(main.findViewById(R.id.text_weight));
    }

    @Test
    public void passwordChangedAsTheScreenIsLeftIsStored() throws Exception {
        main.findViewById(R.id.text_password).performClick();
        AppHost.run();
        send("old-pass", "new-pass", "new-pass");
        // Leaving at once checks that a reply arriving after the screen is gone still updates the
        // stored profile.
        main.findViewById(R.id.btn_back).performClick();
        AppHost.await(() -> "new-pass".equals(ZrMemberInfo.parse(MySharedPreferences.GetProfile(main)).password), 30);
    }

    /** Fills the three fields, saves, and returns the message the screen then shows. */
    private String save(String old, String password, String repeat) throws Exception {
        // Cleared so that message cannot return a dialog left from an earlier attempt.
        ShadowDialog.reset();
        send(old, password, repeat);
        // The wait ends on a dialog message or on any toast; after a toast alone, the return value
        // can be null.
        AppHost.await(() -> message() != null || ShadowToast.getTextOfLatestToast() != null, 30);
        return message();
    }

    private void send(String old, String password, String repeat) {
        ((EditText) main.findViewById(R.id.edit_old)).setText(old);
        ((EditText) main.findViewById(R.id.edit_new)).setText(password);
        ((EditText) main.findViewById(R.id.edit_repeat)).setText(repeat);
        main.findViewById(R.id.btn_save).performClick();
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads the app's own message view; null when no dialog has shown or the latest one has no
        // such view.
        TextView t = d == null ? null : d.findViewById(R.id.text);
        return t == null ? null : t.getText().toString();
    }

    /** Answers the screen's latest request for a result (permission dialog, gallery, crop) with OK; only what the
     *  answer starts is then left to see. */
    private void result(Intent data) {
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).clearNextStartedActivities();
        // receiveResult pairs the answer with the request through its intent.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, data);
    }

    /** Taps the photo, grants camera and storage, and picks gallery (0) or camera (1). */
    private void choose(int which) {
        main.findViewById(R.id.img_head).performClick();
        // The platform's permission-result extras; 0 is PackageManager.PERMISSION_GRANTED for both
        // permissions.
        result(new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{CAMERA, WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0, 0}));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    private void pick(int id, int value) {
        NumberPicker picker = main.findViewById(id);
        int old = picker.getValue();
        picker.setValue(value);
        // NumberPicker.setValue does not call the value-change listener, so the listener is
        // invoked by hand with the old and new values.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A request to the app server as another client makes it: GET without a body, else a JSON POST. */
    private static String server(String path, String json) throws Exception {
        byte[] body = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
        // Decoded as ISO-8859-1, so binary replies such as the photo can be turned back into their
        // exact bytes.
        return new String(AccountTest.server(path, "application/json", body), StandardCharsets.ISO_8859_1);
    }
}
