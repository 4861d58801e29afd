/*
 * Runs a firmware-over-the-air transfer through the FotaOperator singleton. onCreate registers a
 * callback and starts sending the stored package file, and onDestroy unregisters the callback.
 * Progress and status arrive on library callbacks, which post their UI updates with runOnUiThread;
 * only onProgress and onStatusReceived do anything, and the other callbacks are empty. The back
 * button only closes the screen and does not cancel the transfer.
 */
package com.teldalia.zeround.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mediatek.ctrl.fota.common.FotaOperator;
import com.mediatek.ctrl.fota.common.FotaVersion;
import com.mediatek.ctrl.fota.common.IFotaOperatorCallback;
import com.teldalia.zeround.R;
import com.teldalia.zeround.Utility.FotaUtils;
import com.valvivia.gota.RockService;

/**
 * Sends the downloaded firmware package to the watch as soon as it opens, shows the transfer
 * progress and the watch's answer, and reports the result to the firmware library. The extras
 * come from FirmwareFragment: firmware_way (the FOTA type) and the watch's model, version, device
 * id and brand.
 */
public class UpdateFirmwareActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = UpdateFirmwareActivity.class.getSimpleName();

    private ProgressBar progress_update;
    private TextView text_progress;
    private TextView text_status;
    /**
     * Kept so that onDestroy can unregister the same callback from the same instance.
     */
    private FotaOperator fo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_firmware);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        TextView text_device = (TextView) findViewById(R.id.text_device);
        progress_update = (ProgressBar) findViewById(R.id.progress_update);
        text_progress = (TextView) findViewById(R.id.text_progress);
        text_status = (TextView) findViewById(R.id.text_status);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        // Brand, model and version fill the three placeholders in that order; a missing extra is
        // passed as null.
        text_device.setText(getString(R.string.update_device,
                getIntent().getStringExtra("intent_brand"),
                getIntent().getStringExtra("intent_model"),
                getIntent().getStringExtra("intent_version")));
        text_status.setText(R.string.update_sending);

        fo = FotaOperator.getInstance(this);
        // Registered before the send starts, so no early progress or status event is missed.
        fo.registerFotaCallback(mFotaCallback);
        // Sent once: a recreated screen keeps following the transfer already under way.
        if (savedInstanceState == null) {
            // Uses 4 when no firmware_way extra is present. The path is the package file that
            // FotaUtils keeps for this context.
            fo.sendFotaFirmwareData(getIntent().getIntExtra("firmware_way", 4), FotaUtils.getDpFile(this).getPath());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the singleton from calling into, and holding on to, a destroyed
        // activity.
        fo.unregisterFotaCallback(mFotaCallback);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    private IFotaOperatorCallback mFotaCallback = new IFotaOperatorCallback() {
        @Override
        public void onFotaTypeReceived(int type) {
        }

        @Override
        public void onCustomerInfoReceived(String info) {
        }

        @Override
        public void onFotaVersionReceived(FotaVersion version) {
        }

        @Override
        public void onStatusReceived(final int status) {
            Log.d(TAG, "onStatusReceived " + status);
            // Any status other than STATUS_SUCCESS counts as a failure, and its number is shown in
            // the failure message.
            final boolean success = status == FotaOperator.STATUS_SUCCESS;
            // Reported from the callback thread before any UI work, once for each status received;
            // the second argument is always false here.
            RockService.reportUpdateResult(success, false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        // On success the bar and text are forced to 100, even if the last progress
                        // event reported less.
                        progress_update.setProgress(100);
                        text_progress.setText(getString(R.string.update_percent, 100));
                        text_status.setText(R.string.update_success);
                    } else {
                        text_status.setText(getString(R.string.update_fail, status));
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChange(int state) {
        }

        @Override
        public void onProgress(final int percent) {
            // percent is used as given, with no clamping, for both the bar and the formatted text.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_update.setProgress(percent);
                    text_progress.setText(getString(R.string.update_percent, percent));
                }
            });
        }
    };
}
