/*
 * Shows the about screen and returns to SettingsFragment when its back button is clicked or the
 * hardware Back key is released. onCreateView inflates the layout and wires the button, and
 * onResume gives the root view focus so its key listener gets Back presses. Both paths go through
 * changeFragment.
 */
package com.teldalia.zeround.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.teldalia.zeround.R;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container,
				false);
		init(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A view only gets key events while focused, so the root view must be focusable in touch
		// mode and request focus, or the listener below never fires.
		this.getView().setFocusableInTouchMode(true);
		this.getView().requestFocus();
		this.getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bHandled = true;
				// Only the key-up of Back is consumed; its key-down and every other key return
				// false and pass on to the activity as usual.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					changeFragment(new SettingsFragment());
				} else {
					bHandled = false;
				}
				return bHandled;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			changeFragment(new SettingsFragment());
			break;
		}
	}

	private void init(View rootView) {
		ImageButton btn_back = (ImageButton) rootView
				.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
	}

	protected void changeFragment(Fragment targetFragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Zero resource ids mean no enter, exit or pop animations, so the screen switches
		// instantly.
		ft.setCustomAnimations(0, 0, 0, 0);
		// Replaces whatever fragment currently fills content_frame in the host activity's layout.
		ft.replace(R.id.content_frame, targetFragment);
		ft.commit();
	}
}
