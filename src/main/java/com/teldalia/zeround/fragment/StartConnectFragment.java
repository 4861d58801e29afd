/*
 * First screen of the connect flow, with a back button and a set-up button; on API 21 and later it
 * also paints the status bar black. Set-up checks the default Bluetooth adapter. If Bluetooth is
 * off, the system enable request is started; otherwise ScanFragment replaces this fragment inside
 * connect_frame. Back depends on ConnectActivity.getMode: mode 100 only finishes the activity, and
 * any other mode opens MainActivity first.
 */
package com.teldalia.zeround.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.teldalia.zeround.R;
import com.teldalia.zeround.activity.ConnectActivity;
import com.teldalia.zeround.activity.MainActivity;

public class StartConnectFragment extends BaseFragment implements
		View.OnClickListener {
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newLayout = inflater.inflate(R.layout.fragment_start_connect,
				container, false);

		// setStatusBarColor exists only from API 21, and it needs
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set before the color takes effect.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(0xFF000000);
		}

		init(newLayout);
		return newLayout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The host activity must be a ConnectActivity, or this cast throws ClassCastException.
			ConnectActivity activity = (ConnectActivity) getActivity();
			if (activity.getMode() == 100)
				getActivity().finish();
			else {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
			break;
		case R.id.btn_set_up:
			// Determine if the BT is enabled
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
				// The enable request is started with startActivity, so no result comes back here.
				// Once Bluetooth is on, a second tap on set-up takes the else branch.
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivity(enableBtIntent);
			} else {
				changeFragment(new ScanFragment());
			}
			break;
		default:
			break;
		}
	}

	private void init(View newLayout) {

		ImageButton btn_back = (ImageButton) newLayout
				.findViewById(R.id.btn_back);
		Button btn_set_up = (Button) newLayout.findViewById(R.id.btn_set_up);

		btn_back.setOnClickListener(this);
		btn_set_up.setOnClickListener(this);
	}

	// change Fragment
	protected void changeFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Zero animation resources mean no transition, and no back stack entry is added.
		transaction.setCustomAnimations(0, 0, 0, 0);
		transaction.replace(R.id.connect_frame, fragment);
		transaction.commit();
	}
}
