/*
 * Decides at launch whether to go straight to the main screen or to show the account choices. The
 * screen size is saved on every run, before that decision, so it is stored even when the account
 * check skips this screen.
 */
package com.teldalia.zeround.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.teldalia.zeround.R;
import com.teldalia.zeround.Utility.MySharedPreferences;

/**
 * The launcher, also opened by Back on the login screen and by log-out. It stores the screen size
 * the picker panels are sized from, then opens MainActivity when an account is stored, or offers
 * Log in and Sign up.
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        MySharedPreferences.SetDevWidth(this, metrics.widthPixels);
        MySharedPreferences.SetDevHeight(this, metrics.heightPixels);

        // An empty stored account means nobody is signed in. When one is stored, no layout is
        // inflated and the activity finishes at once.
        if (!MySharedPreferences.GetAccount(this).equals("")) {
            startNext(MainActivity.class);
            // Returns early so setContentView is never called for a screen that is already
            // finishing.
            return;
        }

        setContentView(R.layout.activity_splash);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        Button btn_log_in = (Button) findViewById(R.id.btn_log_in);
        Button btn_sign_up = (Button) findViewById(R.id.btn_sign_up);
        btn_log_in.setOnClickListener(this);
        btn_sign_up.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_log_in:
                startNext(LoginActivity.class);
                break;
            case R.id.btn_sign_up:
                startNext(SignUpActivity.class);
                break;
        }
    }

    /**
     * Each screen of the account flow opens the next and finishes, and their Back buttons open
     * this screen again.
     */
    private void startNext(Class<?> cls) {
        // The intent carries no extras or flags, so the next screen starts in its default mode.
        startActivity(new Intent(this, cls));
        finish();
    }
}
