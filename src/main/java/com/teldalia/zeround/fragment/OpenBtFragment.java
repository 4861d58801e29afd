/*
 * Asks the connected device for its firmware version as soon as the view is created, with a
 * progress dialog covering the wait. The FOTA callback registered in CheckFWVersion parses the
 * reply, stores brand, model, version and device details in the FotaInfo preferences, and starts
 * DoPollingService. Firmware events from the event bus, delivered only between onStart and onStop,
 * close the progress dialog and may raise a prompt whose OK button ends the activity with
 * RESULT_FIRST_USER. The back and start buttons either move to the connect-status fragment or
 * leave this screen.
 */
package com.teldalia.zeround.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.teldalia.zeround.R;
import com.teldalia.zeround.activity.ConnectActivity;
import com.teldalia.zeround.activity.MainActivity;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.teldalia.zeround.service.DoPollingService;
import com.teldalia.zeround.service.ZeService;
import com.mediatek.ctrl.fota.common.FotaOperator;
import com.mediatek.ctrl.fota.common.FotaVersion;
import com.mediatek.ctrl.fota.common.IFotaOperatorCallback;
import com.mediatek.wearable.WearableManager;

import java.util.HashMap;

public class OpenBtFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = OpenBtFragment.class.getSimpleName();
    private AlertDialog mAlertDialog;
    private ProgressDialog mProgressDialog;
    /**
     * Kept so onDestroyView can unregister the same callback object that CheckFWVersion
     * registered.
     */
    private IFotaOperatorCallback mFotaCallback;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_open_bt, container, false);
        // The status bar colour can only be set from API 21 onward, and the
        // draw-system-bar-backgrounds flag is needed for the colour to take effect.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        init(newLayout);
        return newLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only while the fragment is started, so registering and unregistering must
        // stay in this matching pair of lifecycle calls.
        EventBusManager.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply not handled by now has no screen left to serve.
        FotaOperator.getInstance(getActivity()).unregisterFotaCallback(mFotaCallback);
    }

    /**
     * Both dialogs are built in init during onCreateView, so they exist before onStart registers
     * this receiver. A new-firmware event replaces the progress dialog with the update prompt. A
     * no-update event only closes the progress dialog. Other ids are ignored.
     */
    public void onEventMainThread(MessageEvent event) {

                switch (event.getMessageId()) {
                    case MessageEvent.MSG_ID_GET_UPDATE_FIRMWARE:
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (!mAlertDialog.isShowing()) {
                            mAlertDialog.show();
                        }
                        break;

                    case MessageEvent.MSG_ID_NO_UPDATE_FIRMWARE:
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        break;
                }
            }

    private void init(View newLayout) {
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        Button btn_start = (Button) newLayout.findViewById(R.id.btn_start);
        btn_back.setOnClickListener(this);
        btn_start.setOnClickListener(this);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle(getResources().getString(R.string.notifications));
        mBuilder.setMessage(getResources().getString(R.string.get_new_fw_version));
        // OK is the only button. It leaves the activity with RESULT_FIRST_USER for the caller to
        // act on, but only while a wearable is connected. Otherwise a toast is shown and the
        // dialog just closes.
        mBuilder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (WearableManager.getInstance().isAvailable()) {
                    getActivity().setResult(Activity.RESULT_FIRST_USER);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.dev_not_connect), Toast.LENGTH_LONG).show();
                }
            }
        });

        mAlertDialog = mBuilder.create();
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.loading));
        // The progress dialog is shown before the request is sent. Either the version callback or
        // the event handler closes it.
        mProgressDialog.show();
        CheckFWVersion();
    }
private void CheckFWVersion(){
    // The callback is registered before the version command is sent so the reply cannot be missed.
    // It is removed once a version has been fully handled, or with the view.
    FotaOperator.getInstance(getActivity()).registerFotaCallback(mFotaCallback = new IFotaOperatorCallback() {
        @Override
        public void onFotaTypeReceived(int type) {
            Log.d(TAG, "onFotaTypeReceived:");
        }

        @Override
        public void onCustomerInfoReceived(String customerInfo) {
            Log.d(TAG, "onCustomerInfoReceived:");
        }

        @Override
        public void onFotaVersionReceived(FotaVersion version) {
            Log.d(TAG, "[onFotaVersionReceived] enter");
            // After a null version the callback stays registered, so a later reply while the
            // view lasts is still handled.
            if (null == version) {
                Log.d(TAG, "get_smart_device_version_fail");
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } else {
                /* handle result */
                String mVersionString, mReleaseNoteString, mPlatformString, mDeviceId, mBrandString, mModuleString;
                mVersionString = version.mVersionString;
                mReleaseNoteString = version.mReleaseDateString;
                mPlatformString = version.mPlatformString;
                mDeviceId = version.mDeviceIdString;
                boolean mIsFeaturePhoneLowPower = version.mIsFeaturePhoneLowPower;
                String mdAndBr = version.mModuleString;
                // The module string may hold brand and model separated by "////", with one
                // character dropped at each end. Example: "[BR////MD]" gives pos 3, brand "BR" and
                // model "MD". If the separator is missing or sits at index 0, the whole string is
                // used as the model and the brand defaults to "MTK".
                int pos = mdAndBr.indexOf("////");
                if (pos > 0) {
                    mBrandString = mdAndBr.substring(1, pos);
                    int posModel = pos + "////".length();
                    int posPower = mdAndBr.length() - 1;
                    mModuleString = mdAndBr.substring(posModel, posPower);
                } else {
                    mModuleString = mdAndBr;
                    mBrandString = "MTK";
                }

                // A non-empty brand field in the version takes priority over the parsed brand.
                if (version.mBrandString != null && !version.mBrandString.isEmpty()) {
                    mBrandString = version.mBrandString;
                }

                Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mVersionString : "
                        + mVersionString);
                Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mReleaseNote : "
                        + mReleaseNoteString);
                Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mModule : "
                        + mModuleString);
                Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mPlatformString : "
                        + mPlatformString);
                Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mDeviceId : "
                        + mDeviceId);
                Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mBrandString : "
                        + mBrandString);
                Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mIsFeaturePhoneLowPower : "
                        + mIsFeaturePhoneLowPower);
                String channel = "mtk";
                // The reply can arrive while the service is down. Then nothing is stored and the
                // callback stays registered until the view goes.
                if(ZeService.getInstance() == null || getActivity() == null)
                {
                    return;
                }
                HashMap<String, String> devInfo = ZeService.getInstance().fotaHelper.getCustomDevInfo();

                // All values are written through one editor and applied together. apply updates
                // the in-memory preferences at once, so they are already in place when
                // DoPollingService is started below.
                SharedPreferences fotaInfo = getActivity().getSharedPreferences("FotaInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = fotaInfo.edit();
                editor.putString("brand", mBrandString);
                editor.putString("model", mModuleString);
                editor.putString("curVersion", mVersionString);
                editor.putString("channel", channel);
                editor.putString("app", devInfo.get("app"));
                editor.putString("app_v", devInfo.get("app_v"));
                editor.putString("sd", devInfo.get("sd"));
                editor.putString("os", devInfo.get("os"));
                editor.putString("os_v", devInfo.get("os_v"));
                editor.putString("lang", devInfo.get("lang"));
                editor.putString("country", devInfo.get("country"));
                editor.putString("sa", devInfo.get("sa"));
                editor.putString("sn", mDeviceId);
                editor.apply();

                Intent intentPolling = new Intent(getActivity(), DoPollingService.class);
                getActivity().startService(intentPolling);
                // Unregistering here means only the first complete version reply is stored and
                // acted on.
                FotaOperator.getInstance(getActivity()).unregisterFotaCallback(this);
            }
        }

        @Override
        public void onStatusReceived(int status) {
            Log.d(TAG, "[onStatusReceived]");
        }

        @Override
        public void onConnectionStateChange(int connected) {
            Log.d(TAG, "[onConnectionStateChange] " + connected);
        }

        @Override
        public void onProgress(int percent) {
            Log.d(TAG, "[onProgress]");
        }
    });

    // Sent after the callback is registered. The reply comes back through onFotaVersionReceived
    // above.
    FotaOperator.getInstance(getActivity()).sendFotaVersionGetCommand(4);

}


    @Override
    public void onClick(View v) {
        // Back swaps in a ConnectStatusFragment in connected mode. Start closes this activity when
        // its mode is 100, and otherwise opens MainActivity first.
        switch (v.getId()) {
            case R.id.btn_back:
                Bundle bundleOK = new Bundle();
                bundleOK.putInt("KEY_MODE", ConnectStatusFragment.CONNECT_OK);
                ConnectStatusFragment connect_ok = new ConnectStatusFragment();
                connect_ok.setArguments(bundleOK);
                changeFragment(connect_ok);
                break;
            case R.id.btn_start:
                ConnectActivity connectActivity = (ConnectActivity) getActivity();
                if (connectActivity.getMode() == 100) {
                    getActivity().finish();
                } else {
                    intentMain();
                }
                break;

        }
    }

    private void intentMain() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Replaces whatever is in connect_frame with no animation and without adding to the back
     * stack.
     */
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.connect_frame, fragment);

        transaction.commit();
    }
}
