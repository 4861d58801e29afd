/*
 * Runs the email-and-password login screen, which on success leads to MainActivity. The login
 * button sends the credentials, and a success code starts a chain: onClickLoginButton stores the
 * account, queryProfile saves the member profile, GetImage downloads the thumbnail, and intentMain
 * opens MainActivity. Each step starts only from the callback of the one before, and each network
 * step shows the progress indicator and dismisses it when its answer or error arrives. The steps
 * share the account and profile saved in MySharedPreferences and the photo file at PHOTO_PATH.
 * Opening the screen also unbonds any wearable device still known to WearableManager.
 */
package com.teldalia.zeround.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround.R;
import com.teldalia.zeround.Utility.FileChooser;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.ZeApplication;
import com.teldalia.zeround.client.ZrHttpClient;
import com.teldalia.zeround.client.json.ZrBaseResponse;
import com.teldalia.zeround.client.json.ZrMemberInfo;
import com.mediatek.wearable.WearableManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Overwritten on each thumbnail download with HTTP 200 and a picture and deleted on any other
     * answer, so it only holds the photo of the latest login.
     */
    protected String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/Download/photo.jpg";


    /**
     * Bound in init from the layout; the click handlers read them, so init must run before any
     * click is handled.
     */
    private EditText edit_email = null;
    private EditText edit_password = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The status bar colour call only exists from Lollipop on, so older versions keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Ids not matched here are ignored, since only these three views get this listener in
        // init.
        switch (v.getId()) {
            case R.id.btn_back:
                onClickBackButton();
                break;
            case R.id.text_forgot:
                onClickIFogetButton();
                break;
            case R.id.btn_log_in:
                onClickLoginButton();
                break;
        }
    }

    private void init() {
        Log.d(TAG, " Profile : " + MySharedPreferences.GetProfile(this));
        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_password = (EditText) findViewById(R.id.edit_password);
        // Prefills the last account that logged in successfully, leaving only the password to type
        // after a return to this screen.
        edit_email.setText(MySharedPreferences.GetLastAccount(this));

        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        Button btn_login = (Button) findViewById(R.id.btn_log_in);
        TextView text_forgot = (TextView) findViewById(R.id.text_forgot);

        btn_back.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        text_forgot.setOnClickListener(this);

        // Runs on every creation of this screen, so a device paired in an earlier session is
        // unbonded before a new login.
        if(WearableManager.getInstance().getRemoteDevice() != null){
            unpairDevice(WearableManager.getInstance().getRemoteDevice());
        }
    }

    // removeBond is a hidden BluetoothDevice method, so it is called through reflection
    private void unpairDevice(BluetoothDevice device) {
        try {
            // Passing null parameter types looks up the no-argument overload; any lookup or call
            // failure is only logged.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, "removeBond : " + e);
        }
    }

    /**
     * Called only after a successful login, with the email just saved as the account.
     */
    private void queryProfile(String userAccount) {
        showProgress();
        try {
            ZrHttpClient.getInstance().queryMemberInfo("4", userAccount, new ZrHttpClient.IZrHttpClientListener() {
                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    Log.d(TAG, "onResponse : " + response);
                    ZrMemberInfo zrMemberInfo = ZrMemberInfo.parse(response);
                    // A reply that does not parse still opens MainActivity, but without a saved
                    // profile and without fetching the photo.
                    if (zrMemberInfo != null) {
                        MySharedPreferences.SetProfile(LoginActivity.this, zrMemberInfo.toString());
                        GetImage();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                intentMain();
                            }
                        });
                    }
                }

                @Override
                public void onError(String message) {
                    // On an error the screen stays open with the toast shown, so the user can
                    // press login again.
                    Log.w(TAG, "onError : " + message);
                    showToast(message);
                    dismissProgress();
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "Error : " + e.getMessage());
            dismissProgress();
        }
    }


    /**
     * Reads the account from preferences rather than from the text field; onClickLoginButton saved
     * it just before, so both hold the same email.
     */
    private void GetImage() {
        showProgress();
        try {
            ZrHttpClient.getInstance().downloadUserThumbnail("4",
                    MySharedPreferences.GetAccount(this),
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e(TAG, "call : " + call + " IOException: " + e);
                            // The login itself succeeded, so MainActivity opens without a photo.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    intentMain();
                                }
                            });
                            dismissProgress();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Log.d(TAG, "call : " + call + " response: " + response);
                            // OkHttp delivers this callback on a background thread, which is why
                            // the file and activity work below goes through runOnUiThread.
                            InputStream inputStream = response.body().byteStream();
                            // decodeStream gives null when the body is not a decodable image, for
                            // example an error page; that null sends control to the else branch
                            // below.
                            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            // The stream is decoded fully before the response is closed; the
                            // status code is still readable after closing.
                            response.close();
                            // A 200 that holds a picture keeps it; any other answer opens
                            // MainActivity without a photo.
                            if (response.code() == 200 && bitmap != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH);
                                        if (cropFile.exists()) {
                                            cropFile.delete();
                                        }
                                        ((ZeApplication) getApplication()).setBitmapPhoto(bitmap);
                                        // If writing fails, the error is only printed and
                                        // MainActivity still opens with the in-memory bitmap.
                                        BitmapToFile(cropFile, bitmap);
                                        intentMain();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH);
                                        // Otherwise the earlier photo is deleted and MainActivity
                                        // opens without one.
                                        if (cropFile.exists()) {
                                            cropFile.delete();
                                        }
                                        intentMain();
                                    }
                                });
                            }
                            dismissProgress();
                        }
                    });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            dismissProgress();
        } catch (KeyManagementException e) {
            e.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * Back returns to SplashActivity and finishes this screen, so it is not left on the back
     * stack.
     */
    private void onClickBackButton() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    private void onClickLoginButton() {
        // Only an empty password is caught here; the email is sent as typed, and the server reply
        // decides whether it is valid.
        if (edit_password.getText().toString().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.password_no_valu), Toast.LENGTH_LONG).show();
        } else {
            hideSoftKeyboard();

            showProgress();
            try {
                // The field values are read when the request is built, and read again in the
                // callback to save the account.
                ZrHttpClient.getInstance().userLogin(edit_email.getText().toString(), edit_password.getText().toString(), "4",
                        new ZrHttpClient.IZrHttpClientListener() {

                            @Override
                            public void onResponse(String response) {
                                dismissProgress();
                                Log.d(TAG, "onResponse : " + response);
                                // A reply that does not parse does nothing beyond dismissing the
                                // progress, so the user sees no message.
                                ZrBaseResponse zrBaseResponse = ZrBaseResponse.parse(response);
                                if (zrBaseResponse != null) {
                                    // Only the code "1" counts as success; any other code shows
                                    // the server's description as a toast and the user stays on
                                    // this screen.
                                    if (zrBaseResponse.code.equals("1")) {
                                        MySharedPreferences.SetAccount(LoginActivity.this, edit_email.getText().toString());
                                        MySharedPreferences.SetLastAccount(LoginActivity.this, edit_email.getText().toString());
                                        queryProfile(edit_email.getText().toString());
                                    } else {
                                        showToast(zrBaseResponse.desrciption);
                                    }
                                }
                            }

                            @Override
                            public void onError(String message) {
                                Log.w(TAG, "onError : " + message);
                                showToast(message);
                                dismissProgress();
                            }
                        });
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                dismissProgress();
            } catch (KeyManagementException e) {
                e.printStackTrace();
                dismissProgress();
            }
        }
    }

    /**
     * Like the back button, this finishes the login screen, so ForgotActivity replaces it rather
     * than stacking on top.
     */
    private void onClickIFogetButton() {
        Intent intent = new Intent(this, ForgotActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Finishing here ends the chain; pressing back in MainActivity will not return to the login
     * form.
     */
    private void intentMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The file is created from scratch each time, since GetImage deletes any earlier one before
     * calling this.
     */
    private void BitmapToFile(File file, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 keeps the most detail JPEG allows, at the cost of a larger file at
            // PHOTO_PATH.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
