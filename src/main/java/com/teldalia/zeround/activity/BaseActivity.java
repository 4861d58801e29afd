/*
 * Gives every screen one progress dialog that is created on first use, cannot be cancelled, and
 * can change its message while it stays on screen. It also offers long toasts and keyboard hiding.
 * showProgress or showSaveProgress pairs with dismissProgress, and onDestroy dismisses a dialog
 * still showing so its window is not leaked.
 */
package com.teldalia.zeround.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.teldalia.zeround.R;

/**
 * Base of the app's activities: a shared progress dialog, toasts and the keyboard. Progress and
 * toast calls also come from HTTP callback threads, so they run their work on the UI thread.
 */
public class BaseActivity extends Activity {
    /**
     * Created on the first progress call and reused after that; it is only touched on the UI
     * thread.
     */
    private ProgressDialog mProgressDialog;

    public void showProgress() {
        showProgressMessage(R.string.loading);
    }

    public void showSaveProgress() {
        showProgressMessage(R.string.saving);
    }

    private void showProgressMessage(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity cannot show a dialog, so the request is dropped; a later
                // dismissProgress then finds nothing showing.
                if (isFinishing()) {
                    return;
                }
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(BaseActivity.this);
                    mProgressDialog.setCancelable(false);
                }
                // The message is set before the isShowing check, so a second call switches an open
                // dialog from loading to saving text without showing it twice.
                mProgressDialog.setMessage(getString(resId));
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Only a focused view's window token can close the keyboard; with no focus the method
            // does nothing.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Tells the user the daily step goal (strStep steps) has been reached.
     */
    public void ShowDialog(Context context, String strStep) {
        // Built on the given context rather than on this activity, so the caller must pass an
        // activity context that can host a dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.goal_reached_title)
                .setMessage(context.getString(R.string.goal_reached, strStep))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
