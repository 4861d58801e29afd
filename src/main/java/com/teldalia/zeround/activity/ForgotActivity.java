/*
 * Checks the typed address, shows a progress dialog and sends a reset request. The listener
 * replies through showToast and dismissProgress, which move to the UI thread. The Back key and the
 * back button go through the same handler.
 */
package com.teldalia.zeround.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.teldalia.zeround.R;
import com.teldalia.zeround.client.ZrHttpClient;
import com.teldalia.zeround.client.json.ZrBaseResponse;

/**
 * Forgotten password: asks the server to reset the password of an email address and shows the
 * server's answer. Back returns to the login screen, which finished itself when opening this one.
 */
public class ForgotActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = ForgotActivity.class.getSimpleName();

    private EditText edit_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        // Status-bar colouring exists only from Lollipop on; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        edit_email = (EditText) findViewById(R.id.edit_email);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        Button btn_send = (Button) findViewById(R.id.btn_send);
        btn_back.setOnClickListener(this);
        btn_send.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Routed through onClickBackButton, so the hardware key also reopens the login screen
        // instead of leaving the app.
        onClickBackButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onClickBackButton();
                break;
            case R.id.btn_send:
                onClickSendButton();
                break;
        }
    }

    private void onClickBackButton() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void onClickSendButton() {
        String email = edit_email.getText().toString().trim();
        // The address is trimmed first, so one made only of spaces counts as empty and no request
        // is sent.
        if (email.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.email_no_value), Toast.LENGTH_LONG).show();
            return;
        }
        hideSoftKeyboard();
        // The dialog cannot be cancelled, so every path below has to dismiss it: the response, the
        // error and an exception thrown while sending.
        showProgress();
        try {
            ZrHttpClient.getInstance().resetPassword("4", email, new ZrHttpClient.IZrHttpClientListener() {
                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    Log.d(TAG, "onResponse : " + response);
                    ZrBaseResponse zrBaseResponse = ZrBaseResponse.parse(response);
                    // Code "1" means the reset mail was sent. Otherwise the server's own
                    // description is shown if it has one, and a generic failure text is used when
                    // the reply cannot be parsed or has no description.
                    if (zrBaseResponse != null && "1".equals(zrBaseResponse.code)) {
                        showToast(getString(R.string.forgot_sent));
                    } else if (zrBaseResponse != null && zrBaseResponse.desrciption != null) {
                        showToast(zrBaseResponse.desrciption);
                    } else {
                        showToast(getString(R.string.forgot_fail));
                    }
                }

                @Override
                public void onError(String message) {
                    Log.w(TAG, "onError : " + message);
                    dismissProgress();
                    showToast(message);
                }
            });
        } catch (Exception e) {
            // Clears the dialog if sending the request throws, so the screen is not left blocked.
            Log.w(TAG, "Error : " + e.getMessage());
            dismissProgress();
        }
    }
}
