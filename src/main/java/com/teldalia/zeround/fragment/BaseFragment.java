package com.teldalia.zeround.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class BaseFragment extends Fragment {
	public static final int DATE_FORMAT_ASIA = 1;
	public static final int DATE_FORMAT_ENGLISH = 2;
	public static final int DATE_FORMAT_OTHER = 3;

	/**
	 * The handler is bound to the looper of the thread that creates the fragment.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Maps the locale's country code to one of the DATE_FORMAT_* values; an unlisted or empty code
	 * gives DATE_FORMAT_OTHER.
	 */
	public int getDateFormatType() {
		int dateFormatType = DATE_FORMAT_OTHER;
		final String strLocal = getResources().getConfiguration().locale
				.getCountry();

		if (strLocal.equals("CN") || strLocal.equals("TW")) {
			// China
			// China (Taiwan)
			dateFormatType = DATE_FORMAT_ASIA;

		} else if (strLocal.equals("US") || strLocal.equals("GB")
				|| strLocal.equals("AU") || strLocal.equals("CA")
				|| strLocal.equals("IE") || strLocal.equals("IN")
				|| strLocal.equals("NZ") || strLocal.equals("SG")
				|| strLocal.equals("ZA")) {

			// United States
			// United Kingdom
			// Australia
			// Canada
			// Ireland
			// India
			// New Zealand
			// Singapore
			// South Africa
			dateFormatType = DATE_FORMAT_ENGLISH;

		} else {
			dateFormatType = DATE_FORMAT_OTHER;
		}

		return dateFormatType;
	}

	public void hideSoftInput() {
		View view = getActivity().getCurrentFocus();
		// With nothing focused there is no window token to close the keyboard with, so nothing
		// happens.
		if (view != null) {
			view.clearFocus();
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Runs the specified Runnable on the UI thread. If the fragment is not
	 * attached to any Activity, then nothing happen.
	 */
	public final void runOnUiThread(Runnable runnable) {
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			// Posted work runs later, so FragmentRunnable checks isAdded again at that time, not
			// now.
			mHandler.post(new FragmentRunnable(runnable));
		} else {
			// already on the UI thread
			if (isAdded()) {
				runnable.run();
			}
		}
	}

	/**
	 * Drops the wrapped work if the fragment has been detached by the time it runs.
	 */
	public class FragmentRunnable implements Runnable {
		private final Runnable runnable;

		/** Creates a FragmentRunnable. */
		public FragmentRunnable(Runnable runnable) {
			this.runnable = runnable;
		}

		@Override
		public void run() {
			if (isAdded()) {
				runnable.run();
			}
		}
	}
}
