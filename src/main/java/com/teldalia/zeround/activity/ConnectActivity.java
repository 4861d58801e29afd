/*
 * Shell activity for the connect flow: it places the first fragment and lets the fragments read
 * how the screen was opened.
 */
package com.teldalia.zeround.activity;

import android.os.Bundle;

import com.teldalia.zeround.R;
import com.teldalia.zeround.fragment.StartConnectFragment;

/**
 * Hosts the connect flow (StartConnect → Scan → ConnectStatus → OpenBt) in connect_frame. Opened
 * from Settings with KEY_MODE 100, for a result, and after sign-up without a mode.
 */
public class ConnectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        // On recreation the fragment manager restores the current fragment, so adding a new one
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.connect_frame, new StartConnectFragment())
                    .commit();
        }
    }

    public int getMode() {
        // Returns 0 when no mode extra was passed.
        return getIntent().getIntExtra("KEY_MODE", 0);
    }
}
