/*
 * Collects an email and a password and checks that neither is empty. It then hands both to the
 * profile screen as intent extras, with KEY_MODE set to ProfileActivity.SIGN_UP; no server call
 * happens here. Back and the back button return to the splash screen.
 */
package com.teldalia.zeround.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.teldalia.zeround.R;

/**
 * First step of sign-up: email and password, passed on to ProfileActivity in sign-up mode, which
 * submits the new account with the profile.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_email;
    private EditText edit_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_password = (EditText) findViewById(R.id.edit_password);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        Button btn_next = (Button) findViewById(R.id.btn_next);
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The hardware key takes the same path as the back button and reopens SplashActivity
        // instead of leaving the app.
        onClickBackButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onClickBackButton();
                break;
            case R.id.btn_next:
                onClickNextButton();
                break;
        }
    }

    private void onClickBackButton() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    private void onClickNextButton() {
        // Only the email is trimmed. The password is taken exactly as typed, so its spaces are
        // kept and a password made only of spaces counts as filled.
        String email = edit_email.getText().toString().trim();
        String password = edit_password.getText().toString();
        // The email is checked first, so with both fields empty only the email message appears.
        if (email.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.email_no_value), Toast.LENGTH_LONG).show();
        } else if (password.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.password_no_valu), Toast.LENGTH_LONG).show();
        } else {
            // Closes the keyboard while this window still has focus, before the next screen
            // starts.
            hideSoftKeyboard();
            // ProfileActivity's Back opens this screen again, so this one finishes.
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("KEY_MODE", ProfileActivity.SIGN_UP);
            // KEY_EMAIL and KEY_PASSWORD are the names the receiving screen must use to read these
            // values.
            intent.putExtra("KEY_EMAIL", email);
            intent.putExtra("KEY_PASSWORD", password);
            startActivity(intent);
            finish();
        }
    }
}
