/*
 * Shows the result of a connection attempt, picked by the "KEY_MODE" argument. CONNECT_OK shows a
 * success image and a Next button leading to OpenBtFragment. CONNECT_FAIL shows a failure image
 * and a Try again button leading back to ScanFragment, and also unbonds the wearable manager's
 * current remote device. The back button always returns to ScanFragment. Every screen change
 * replaces the content of connect_frame without animation.
 */
package com.teldalia.zeround.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.teldalia.zeround.R;
import com.teldalia.zeround.activity.MainActivity;
import com.mediatek.wearable.WearableManager;

import java.lang.reflect.Method;

public class ConnectStatusFragment extends BaseFragment implements
		View.OnClickListener {
	private final String TAG = ConnectStatusFragment.class.getSimpleName();

	public static final int CONNECT_OK = 200;
	public static final int CONNECT_FAIL = 500;

	/**
	 * Stays 0 until init reads the argument; any value other than the two constants leaves the
	 * default image and makes the start button do nothing.
	 */
	private int nMode = 0;
	private ImageView img_connect;
	private Button btn_start;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_connect_status,
				container, false);

		// setStatusBarColor exists only from Lollipop (API 21) on, and the colour takes effect
		// only with the system-bar-backgrounds flag set.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.BLACK);
		}

		init(rootView);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			changeFragment(new ScanFragment());
			break;
		case R.id.btn_start:
			onClickStartButton();
			break;
		}
	}

	private void onClickStartButton() {
		switch (nMode) {
		case CONNECT_OK:
			changeFragment(new OpenBtFragment());
			break;
		case CONNECT_FAIL:
			changeFragment(new ScanFragment());
			break;
		}
	}

	// Connect suc Mode CONNECT_OK
	// Connect fail Mode CONNECT_FAIL
	private void init(View rootView) {
		Bundle bundle = this.getArguments();
		// Needs arguments set by whoever creates this fragment; a missing key yields 0, which
		// matches neither mode.
		nMode = bundle.getInt("KEY_MODE", 0);
		img_connect = (ImageView) rootView.findViewById(R.id.img_connect);
		ImageButton btn_back = (ImageButton) rootView
				.findViewById(R.id.btn_back);
		btn_start = (Button) rootView.findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		switch (nMode) {
		case CONNECT_OK:
			img_connect.setImageResource(R.drawable.connect_ok);
			btn_start.setText(getResources().getString(R.string.next));
			break;
		case CONNECT_FAIL:
			img_connect.setImageResource(R.drawable.connect_fail);
			btn_start.setText(getResources().getString(R.string.try_again));
			// unpair bt
			if(WearableManager.getInstance().getRemoteDevice()!=null){
				unpairDevice(WearableManager.getInstance().getRemoteDevice());
			}			
			break;
		}
	}

	private void unpairDevice(BluetoothDevice device) {
		try {
			// removeBond is not public API on BluetoothDevice, so it is looked up and called with
			// no arguments through reflection. Any failure, including the method being absent, is
			// only logged.
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

    private void intentMain(){
        // Starts MainActivity and then finishes the host activity, so Back does not return to this
        // flow.
        Intent i = new Intent(this.getActivity(), com.teldalia.zeround.activity.MainActivity.class);

        getActivity().startActivity(i);
        getActivity().finish();
    }

	protected void changeFragment(Fragment targetFragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(0, 0, 0, 0);
		// Uses connect_frame, the container of this connection flow, rather than content_frame.
		ft.replace(R.id.connect_frame, targetFragment);
		ft.commit();
	}
}
