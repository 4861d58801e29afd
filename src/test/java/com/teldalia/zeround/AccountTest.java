/*
 * Runs sign-up, log-in, forgotten password and profile editing through the real screens, under
 * Robolectric with native graphics so bitmaps hold true pixels. AppHost starts screens and waits
 * on conditions, handing back the screen then in front. The helpers type into fields, act out the
 * photo chooser and the crop step, and reach the server directly to seed accounts or read back
 * what the app stored.
 */
package com.teldalia.zeround;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.activity.ConnectActivity;
import com.teldalia.zeround.activity.ForgotActivity;
import com.teldalia.zeround.activity.LoginActivity;
import com.teldalia.zeround.activity.MainActivity;
import com.teldalia.zeround.activity.ProfileActivity;
import com.teldalia.zeround.activity.ResetPasswordActivity;
import com.teldalia.zeround.client.ZrHttpClient;
import com.teldalia.zeround.client.json.ZrMemberInfo;
import com.teldalia.zeround.crop.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import stub.HostServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs from the launcher against the replacement app server (stub.AppServer). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    /**
     * Base of every direct request; its host is the one HostServer.setDown switches on and off.
     */
    private static final String API = "http://api.service.example/MyKronozAPI/rest/";
    private File photo;

    @Before
    public void phoneHasDownloadFolder() {
        // The app keeps the avatar at this path: a crop saves it, a log-in downloads it, and a
        // log-in without an avatar removes it.
        photo = new File(Environment.getExternalStorageDirectory(), "Download/photo.jpg");
        photo.getParentFile().mkdirs();
        // Each test starts with the server reachable; one test takes it down mid-run and brings it
        // back.
        HostServer.setDown("api.service.example", false);
    }

    @Test
    public void signUpWithGalleryPhotoStoresAccountProfileAndAvatarThenOpensConnect() throws Exception {
        ProfileActivity profile = profileScreen("sue@example.com", "pw2");
        type(profile, R.id.edit_name, "Sue");
        // Opens the gender picker and chooses 1, which the server's copy must later show.
        profile.findViewById(R.id.text_gender).performClick();
        ((NumberPicker) profile.findViewById(R.id.picker)).setValue(1);
        profile.findViewById(R.id.btn_ok).performClick();
        // The gallery answer points at a 300x200 red JPEG in the cache, which the crop turns into
        // a square.
        File picked = new File(profile.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(jpeg(300, 200));
        }
        crop(profile, chooseSource(profile, 0), new Intent().setData(Uri.fromFile(picked)));
        profile.findViewById(R.id.btn_submit).performClick();
        // Waits, with a limit of 20, until the profile screen finishes; the screen then in front
        // must be the connect screen.
        assertTrue(AppHost.await(profile::isFinishing, 20) instanceof ConnectActivity);
        assertEquals("sue@example.com", MySharedPreferences.GetAccount(profile));
        assertEquals("Sue", ZrMemberInfo.parse(MySharedPreferences.GetProfile(profile)).displayname);
        // Reads the account as the server holds it, proving sign-up sent the password and gender
        // and did not just store them locally.
        ZrMemberInfo stored = ZrMemberInfo.parse(get("jsonServices/printex/sue@example.com/4"));
        assertEquals("pw2", stored.password);
        assertEquals(1, stored.gender);
        // Fetches the uploaded avatar from the server. It must be square and red in the middle, so
        // both the crop and the upload kept the picture.
        Bitmap avatar = BitmapFactory.decodeStream(new URL(API + "files/get/4/sue@example.com").openStream());
        assertEquals(avatar.getWidth(), avatar.getHeight());
        int middle = avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
        // JPEG shifts colours slightly, so red is checked by ranges instead of an exact value.
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60);
    }

    @Test
    public void cameraPhotoGoesThroughFileProviderAndCropToRoundPicture() throws Exception {
        ProfileActivity profile = profileScreen("joe@example.com", "pw3");
        // Source 1 is the camera, whose request carries the Uri the camera must write to.
        Intent camera = chooseSource(profile, 1);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must be a FileProvider content Uri, not a file: Uri.
        assertEquals("com.jph.takephoto.fileprovider", output.getAuthority());
        // Acts as the camera by writing a portrait 300x500 JPEG through that provider.
        try (OutputStream out = profile.getContentResolver().openOutputStream(output)) {
            out.write(jpeg(300, 500));
        }
        // The camera's answer has no data, so the app must crop the file it asked the camera to
        // fill.
        crop(profile, camera, null);
        // A portrait picture must come out square, showing the crop ran before the save.
        Bitmap square = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(square.getWidth(), square.getHeight());
        // The avatar shown on screen is a round cut: a transparent corner outside the circle and
        // an opaque centre.
        Bitmap round = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.img_head)).getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(255, Color.alpha(round.getPixel(round.getWidth() / 2, round.getHeight() / 2)));
    }

    @Test
    public void logInStoresAccountProfileAndPhotoThenOpensMain() throws Exception {
        Activity login = loginScreen();
        // Seeds the account and its avatar directly on the server, as another client would, before
        // logging in.
        post("jsonServices/upsertex", "{\"email\":\"lee@example.com\",\"password\":\"pw1\",\"devicetype\":\"4\",\"displayname\":\"Lee\"}");
        upload("lee@example.com", jpeg(64, 64));
        Activity main = logIn(login, "lee@example.com", "pw1");
        assertTrue(main instanceof MainActivity);
        assertEquals("lee@example.com", MySharedPreferences.GetAccount(main));
        assertEquals("lee@example.com", MySharedPreferences.GetLastAccount(main));
        assertEquals("Lee", ZrMemberInfo.parse(MySharedPreferences.GetProfile(main)).displayname);
        // The 64-pixel avatar lands both in the photo file and in ZeApplication's bitmap in
        // memory.
        assertEquals(64, BitmapFactory.decodeFile(photo.getPath()).getWidth());
        assertEquals(64, ((ZeApplication) main.getApplication()).getBitmapPhoto().getWidth());
    }

    @Test
    public void logInRefusesBadPasswordsAndUnknownAddressAndGoesOnWithoutAvatar() throws Exception {
        Activity login = loginScreen();
        post("jsonServices/upsertex", "{\"email\":\"kim@example.com\",\"password\":\"right\",\"devicetype\":\"4\"}");
        // An empty password gets the app's string resource; the other two refusals are checked by
        // their literal text, and no account is stored after any of them.
        assertTrue(logIn(login, "kim@example.com", "") instanceof LoginActivity);
        assertEquals(login.getString(R.string.password_no_valu), ShadowToast.getTextOfLatestToast());
        assertTrue(logIn(login, "kim@example.com", "wrong") instanceof LoginActivity);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(logIn(login, "nobody@example.com", "x") instanceof LoginActivity);
        assertEquals("No account for nobody@example.com", ShadowToast.getTextOfLatestToast());
        assertEquals("", MySharedPreferences.GetAccount(login));
        // A leftover photo file must be removed when the account has no avatar.
        photo.createNewFile();
        assertTrue(logIn(login, "kim@example.com", "right") instanceof MainActivity);
        assertFalse(photo.exists());
        assertNull(((ZeApplication) login.getApplication()).getBitmapPhoto());
    }

    @Test
    public void forgotPasswordMailsANewOneThatReplacesTheOld() throws Exception {
        Activity login = loginScreen();
        post("jsonServices/upsertex", "{\"email\":\"max@example.com\",\"password\":\"pw\",\"devicetype\":\"4\"}");
        login.findViewById(R.id.text_forgot).performClick();
        Activity forgot = AppHost.run();
        assertTrue(forgot instanceof ForgotActivity);
        type(forgot, R.id.edit_email, "max@example.com");
        forgot.findViewById(R.id.btn_send).performClick();
        // Toasts count up over the whole test, so the second send waits for a count of two.
        AppHost.await(() -> ShadowToast.shownToastCount() == 1, 20);
        assertEquals(forgot.getString(R.string.forgot_sent), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.edit_email, "nobody@example.com");
        forgot.findViewById(R.id.btn_send).performClick();
        AppHost.await(() -> ShadowToast.shownToastCount() == 2, 20);
        assertEquals("No account for nobody@example.com", ShadowToast.getTextOfLatestToast());
        // Back from the forgot screen brings a log-in screen up again.
        forgot.onBackPressed();
        login = AppHost.run();
        assertTrue(login instanceof LoginActivity);
        // The mailed password has replaced the old one, so the old one now fails.
        assertTrue(logIn(login, "max@example.com", "pw") instanceof LoginActivity);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // Takes the mail the server kept and pulls out the word after "Your new password is"; (?s)
        // lets the pattern span line breaks.
        String mailed = get("mails/max@example.com").replaceAll("(?s).*Your new password is (\\S+).*", "$1");
        assertTrue(logIn(login, "max@example.com", mailed) instanceof MainActivity);
    }

    @Test
    public void editModeSavesNewPasswordFromResetPasswordAndKeepsTheRest() throws Exception {
        Activity login = loginScreen();
        // Seeds a full profile so the test can check that fields the edit leaves alone, such as
        // birthday and height, survive the save.
        post("jsonServices/upsertex", "{\"email\":\"amy@example.com\",\"password\":\"old\",\"devicetype\":\"4\",\"displayname\":\"Amy\",\"gender\":1,"
                + "\"birthday\":\"1990-5-17\",\"weight\":60,\"weightunit\":\"Metric\",\"height\":170,\"heightunit\":\"Metric\",\"country\":\"FR\"}");
        logIn(login, "amy@example.com", "old");
        ProfileActivity profile = (ProfileActivity) AppHost.start(new Intent(AppHost.app(), ProfileActivity.class).putExtra("KEY_MODE", ProfileActivity.EDIT));
        profile.findViewById(R.id.text_password).performClick();
        // The password row starts the reset screen for a result; the test runs that screen itself
        // with the same intent.
        Intent request = shadowOf(AppHost.app()).getNextStartedActivity();
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, request).setup().get();
        type(reset, R.id.edit_new, "new1");
        type(reset, R.id.edit_repeat, "new2");
        // Different new and repeat entries must not save, so the screen stays open.
        reset.findViewById(R.id.btn_save).performClick();
        assertFalse(reset.isFinishing());
        type(reset, R.id.edit_repeat, "new1");
        reset.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // Hands the reset screen's result to the profile screen, as the system would on return.
        shadowOf(profile).receiveResult(request, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        profile.findViewById(R.id.btn_submit).performClick();
        AppHost.await(profile::isFinishing, 20);
        ZrMemberInfo stored = ZrMemberInfo.parse(get("jsonServices/printex/amy@example.com/4"));
        assertEquals("new1", stored.password);
        assertEquals("1990-5-17", stored.birthday);
        assertEquals(170f, stored.height, 0f);
    }

    /**
     * The German locale shows numbers with a decimal comma, which the unit conversion must still
     * read.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void editModeWithDecimalCommaConvertsUnitsAndSavesOnceTheServerAnswers() throws Exception {
        HostServer.start();
        // Puts the profile straight into preferences instead of logging in, so the server is only
        // reached on submit.
        MySharedPreferences.SetProfile(AppHost.app(), "{\"email\":\"eva@example.com\",\"password\":\"pw\",\"gender\":0,\"birthday\":\"1990-5-17\","
                + "\"weight\":60,\"weightunit\":\"Metric\",\"height\":170,\"heightunit\":\"Metric\",\"country\":\"FR\",\"displayname\":\"Eva\"}");
        ProfileActivity profile = (ProfileActivity) AppHost.start(new Intent(AppHost.app(), ProfileActivity.class).putExtra("KEY_MODE", ProfileActivity.EDIT));
        profile.findViewById(R.id.text_weight).performClick();
        profile.findViewById(R.id.btn_ok).performClick();
        profile.findViewById(R.id.text_height).performClick();
        NumberPicker unit = profile.findViewById(R.id.picker_right);
        unit.setValue(0);
        // NumberPicker.setValue does not fire the change listener, so the change from unit 1 to 0
        // is reported by hand.
        shadowOf(unit).getOnValueChangeListener().onValueChange(unit, 1, 0);
        profile.findViewById(R.id.btn_ok).performClick();
        // The first submit meets a server that is down. The test waits for the error toast and for
        // the progress dialog to close, then submits again from the same screen once the server is
        // back.
        HostServer.setDown("api.service.example", true);
        profile.findViewById(R.id.btn_submit).performClick();
        AppHost.await(() -> ShadowToast.shownToastCount() == 1 && !ShadowDialog.getLatestDialog().isShowing(), 20);
        HostServer.setDown("api.service.example", false);
        profile.findViewById(R.id.btn_submit).performClick();
        AppHost.await(profile::isFinishing, 20);
        ZrMemberInfo stored = ZrMemberInfo.parse(get("jsonServices/printex/eva@example.com/4"));
        // 170 cm is about 66.9 in, which rounds to 5 ft 7 in and is stored in feet as 5 + 7/12 ≈
        // 5.583. The 60 kg weight likewise arrives as about 132.3 lb.
        assertEquals(5 + 7 / 12.0, stored.height, 0.001);
        assertEquals(132.3f, stored.weight, 0.01f);
    }

    @Test
    public void pictureThatCannotBeReadIsNotCropped() throws Exception {
        ProfileActivity profile = profileScreen("ida@example.com", "pw5");
        profile.onRequestPermissionsResult(200, new String[0], new int[0]);
        Intent gallery = chooseSource(profile, 0);
        // Clears the gallery request already started, so any crop request would be the next one
        // found.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        // The gallery answers with a file that does not exist, after which no crop screen may
        // start.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(profile.getCacheDir(), "gone.jpg"))));
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        // The camera left no picture (asked directly: FileProvider keeps the first test's folder for good).
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        profile.startActivityForResult(camera, ProfileActivity.REQUEST_CODE_CAMERA);
        // A camera result with no picture behind it must leave no photo file.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        assertFalse(photo.exists());
    }

    @Test
    public void appServerAnswersOverHttps() throws Exception {
        HostServer.start();
        // A one-slot array lets the anonymous callback store the request, since captured locals
        // must stay final.
        Request[] answered = new Request[1];
        ZrHttpClient.getInstance().downloadUserThumbnail("4", "ann@example.com", new Callback() {
            public void onFailure(Call call, IOException e) { }
            // Only the response's request, the final one after any redirects, is kept; that
            // request must be HTTPS.
            public void onResponse(Call call, Response response) { answered[0] = response.request(); response.close(); }
        });
        AppHost.await(() -> answered[0] != null, 10);
        assertTrue(answered[0].isHttps());
    }

    /**
     * Goes from the launcher through sign-up, typing the address and password, and returns the
     * profile screen that the next button opens.
     */
    private static ProfileActivity profileScreen(String email, String password) throws Exception {
        AppHost.launch().findViewById(R.id.btn_sign_up).performClick();
        Activity signUp = AppHost.run();
        type(signUp, R.id.edit_email, email);
        type(signUp, R.id.edit_password, password);
        signUp.findViewById(R.id.btn_next).performClick();
        return (ProfileActivity) AppHost.run();
    }

    // Taps the photo, grants camera and storage as the system would, picks gallery (0) or camera (1).
    private static Intent chooseSource(ProfileActivity profile, int which) {
        profile.findViewById(R.id.img_head).performClick();
        // Grants exactly the permissions the tap asked for; two grant codes are passed, so the tap
        // is expected to ask for two.
        String[] perms = shadowOf(profile).getLastRequestedPermission().requestedPermissions;
        profile.onRequestPermissionsResult(200, perms, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // The chooser item starts the gallery or camera; its intent is returned so the test can
        // answer it.
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    // The gallery or camera answers the request, then CropImage is saved and answers the profile screen.
    private static void crop(ProfileActivity profile, Intent request, Intent answer) {
        shadowOf(profile).receiveResult(request, Activity.RESULT_OK, answer);
        Intent crop = shadowOf(AppHost.app()).getNextStartedActivity();
        // Runs CropImage on the intent the profile screen started, so the aspect and output extras
        // are the app's own.
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        cropImage.findViewById(R.id.btn_save).performClick();
        shadowOf(profile).receiveResult(crop, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
    }

    private static Activity loginScreen() throws Exception {
        AppHost.launch().findViewById(R.id.btn_log_in).performClick();
        return AppHost.run();
    }

    /**
     * Counting toasts first keeps an older toast from ending the wait early. The result is the
     * screen then in front: the next screen on success, the log-in screen on refusal.
     */
    private static Activity logIn(Activity login, String email, String password) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_password, password);
        login.findViewById(R.id.btn_log_in).performClick();
        return AppHost.await(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts, 20);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * A solid red picture of the given size as JPEG at quality 90, so colour checks after crop and
     * upload stay simple.
     */
    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static String get(String path) throws Exception {
        return new String(server(path, null, null), StandardCharsets.UTF_8);
    }

    private static void post(String path, String json) throws Exception {
        server(path, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds a multipart body by hand with boundary b: the email and devicetype fields, then the
     * JPEG bytes as the file field.
     */
    private static void upload(String email, byte[] jpeg) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String part = "--b\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n";
        body.write((String.format(part, "email") + email + "\r\n" + String.format(part, "devicetype") + "4\r\n" + String.format(part, "file")).getBytes(StandardCharsets.UTF_8));
        body.write(jpeg);
        body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        server("files/upload", "multipart/form-data; boundary=b", body.toByteArray());
    }

    /** A request to the app server as another client makes it: GET without a body, else a POST of this type; the
     *  answer, which must be 200. */
    static byte[] server(String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        if (body != null) {
            // setDoOutput(true) makes HttpURLConnection send a POST instead of a GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        assertEquals(200, c.getResponseCode());
        return c.getInputStream().readAllBytes();
    }
}
