/*
 * Lets a signed-in user change their password: the three fields are checked locally, the old
 * password is verified by a login call with the stored account, and only then is the whole stored
 * profile resent with the new password. Server replies arrive on listener callbacks, so UI work is
 * posted back to the UI thread and guarded by getActivity() checks because the fragment may be
 * gone by then. The save progress shown by MainActivity is dismissed when local validation fails
 * or a callback reports an outcome. Back, from the header button or the hardware key on the root
 * view, replaces the content frame with ProfileFragment.
 */
package com.teldalia.zeround.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround.R;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.activity.MainActivity;
import com.teldalia.zeround.client.ZrHttpClient;
import com.teldalia.zeround.client.json.ZrBaseResponse;
import com.teldalia.zeround.client.json.ZrMemberInfo;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {
    private final String TAG = ResetPasswordFragment.class.getSimpleName();

    /**
     * Cast from getActivity() in init; the server callbacks use it to dismiss the progress and to
     * post work to the UI thread, so it must be set before any save.
     */
    private MainActivity mainActivity;
    /**
     * Holds only the most recently shown message dialog; each showDialog call replaces the
     * reference without dismissing an earlier one.
     */
    private Dialog mDialog;

    /**
     * Tapping one of these icons focuses the matching field below and opens the soft keyboard for
     * it.
     */
    private ImageView img_old = null;
    private ImageView img_new = null;
    private ImageView img_repeat = null;

    private EditText edit_old = null;
    private EditText edit_new = null;
    private EditText edit_repeat = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // The status bar colour call exists from Lollipop; older versions keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // Without this flag the window does not draw the bar background, so the colour set
            // next would not show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested again on each resume so the root view's key listener keeps receiving
        // the back key.
        getFocus();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any soft keyboard opened for the fields as the screen stops.
        HideKeyboard(edit_old);
        HideKeyboard(edit_new);
        HideKeyboard(edit_repeat);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                changeFragment(new ProfileFragment());
                break;
            case R.id.btn_save:
                // The progress is shown before validation, so each local failure branch below must
                // dismiss it again.
                mainActivity.showSaveProgress();
                HideKeyboard(edit_old);
                HideKeyboard(edit_new);
                HideKeyboard(edit_repeat);

                // Checks run in order: all three non-empty first, then new equal to repeat; for
                // example "abc" and "abd" pass the first check, fail the second and show the
                // confirm message without any network call.
                if (!TextUtils.isEmpty(edit_old.getText()) && !TextUtils.isEmpty(edit_new.getText()) && !TextUtils.isEmpty(edit_repeat.getText())) {
                    if (edit_new.getText().toString().equals(edit_repeat.getText().toString())) {
                        try {
                            // The old password is verified by logging in with the stored account;
                            // the same "4" value is later passed to the profile update. A
                            // successful reply chains into UpdatePassword, which keeps the
                            // progress shown until its own reply.
                            ZrHttpClient.getInstance().userLogin(MySharedPreferences.GetAccount(getActivity()), edit_old.getText().toString(), "4", new ZrHttpClient.IZrHttpClientListener() {
                                public void onResponse(String response) {
                                    final ZrBaseResponse zrBaseResponse = ZrBaseResponse.parse(response);
                                    // Only code "1" continues to the profile update. Code "2"
                                    // means the old password was rejected; any other code shows
                                    // the server's description.
                                    if (zrBaseResponse.code.equals("1")) {
                                        UpdatePassword();
                                    } else {
                                        Log.w(TAG, "desrciption : " + zrBaseResponse.desrciption);
                                        // A reply arriving after the fragment was detached shows
                                        // nothing.
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mainActivity.dismissProgress();
                                                    showDialog(getActivity(), zrBaseResponse.code.equals("2") ? getResources().getString(R.string.old_password_err) : zrBaseResponse.desrciption);
                                                }
                                            });
                                        }
                                    }
                                }

                                public void onError(String message) {
                                    Log.e(TAG, "message : " + message);
                                    // Copied into a final local so the Runnable below can read it.
                                    final String _message = message;

                                    // The screen may have been left by the time this runs.
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) showDialog(getActivity(), _message);
                                            mainActivity.dismissProgress();
                                        }
                                    });
                                }
                            });
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (KeyManagementException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // New and repeated passwords differ: the dialog asks for a matching
                        // confirmation.
                        mainActivity.dismissProgress();
                        showDialog(getActivity(), getResources().getString(R.string.confirm_password));
                    }
                } else {
                    // At least one field is empty, so nothing is sent.
                    mainActivity.dismissProgress();
                    showDialog(getActivity(), getResources().getString(R.string.password_no_valu));
                }
                break;
            case R.id.img_old:
                // Focus moves first so the keyboard opened next targets this field.
                edit_old.requestFocus();
                ShowKeyBoard(edit_old);
                break;
            case R.id.img_new:
                edit_new.requestFocus();
                ShowKeyBoard(edit_new);
                break;
            case R.id.img_repeat:
                edit_repeat.requestFocus();
                ShowKeyBoard(edit_repeat);
                break;
        }
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        boolean consumed = false;
        // While a field has focus, releasing back clears that focus and hides the keyboard instead
        // of leaving the screen; the key-down is not consumed.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hideSoftInput();
            consumed = true;
        }
        return consumed;
    }

    /**
     * Called from onCreateView, so every listener and mainActivity are in place before any click;
     * this fragment is the click listener for both buttons and the icons and the key listener for
     * the three fields.
     */
    private void init(View newLayout) {
        mainActivity = (MainActivity) getActivity();
        img_old = (ImageView) newLayout.findViewById(R.id.img_old);
        img_new = (ImageView) newLayout.findViewById(R.id.img_new);
        img_repeat = (ImageView) newLayout.findViewById(R.id.img_repeat);
        edit_old = (EditText) newLayout.findViewById(R.id.edit_old);
        edit_new = (EditText) newLayout.findViewById(R.id.edit_new);
        edit_repeat = (EditText) newLayout.findViewById(R.id.edit_repeat);
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        Button btn_save = (Button) newLayout.findViewById(R.id.btn_save);
        btn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        img_old.setOnClickListener(this);
        img_new.setOnClickListener(this);
        img_repeat.setOnClickListener(this);
        edit_old.setOnKeyListener(this);
        edit_new.setOnKeyListener(this);
        edit_repeat.setOnKeyListener(this);
    }

    /**
     * Swaps the fragment in content_frame with no transition animation; the transaction is not
     * added to the back stack.
     */
    protected void changeFragment(Fragment targetFragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(0, 0, 0, 0);
        ft.replace(R.id.content_frame, targetFragment);
        ft.commit();
    }

    /**
     * Runs on the login reply's callback. It rebuilds the full profile from the stored profile
     * string with only the password changed, because the update call takes every profile field.
     */
    private void UpdatePassword() {
        final ZrMemberInfo zrMemberInfo = ZrMemberInfo.parse(MySharedPreferences.GetProfile(mainActivity));
        // The new password goes into the same object that is saved locally on success, so the
        // stored and sent profiles match.
        zrMemberInfo.password = edit_new.getText().toString();
        try {
            ZrHttpClient.getInstance().updateOrCreateUserProfile("4",
                    zrMemberInfo.password,
                    zrMemberInfo.email,
                    zrMemberInfo.displayname,
                    zrMemberInfo.surname,
                    zrMemberInfo.givenname,
                    zrMemberInfo.gender,
                    zrMemberInfo.height,
                    zrMemberInfo.heightunit,
                    zrMemberInfo.weight,
                    zrMemberInfo.weightunit,
                    zrMemberInfo.birthday,
                    zrMemberInfo.country,
                    zrMemberInfo.lang,
                    zrMemberInfo.city,
                    zrMemberInfo.zip,
                    zrMemberInfo.fburl,
                    zrMemberInfo.twitterurl,
                    zrMemberInfo.stridelen,
                    zrMemberInfo.runninglen,
                    zrMemberInfo.actcoefficient,
                    zrMemberInfo.steptarget,
                    zrMemberInfo.distancetarget,
                    zrMemberInfo.calorietarget,
                    zrMemberInfo.encrypted,
                    zrMemberInfo.thumbnailfile,
                    zrMemberInfo.sleeptarget,
                    zrMemberInfo.wechaturl, new ZrHttpClient.IZrHttpClientListener() {
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse : " + response);
                            final ZrBaseResponse zrBaseResponse = ZrBaseResponse.parse(response);
                            // Only code "1" stores the profile, now holding the new password,
                            // and, while the screen is still shown, shows the success toast and
                            // returns to the profile screen.
                            if (zrBaseResponse.code.equals("1")) {
                                // Stored only after the server accepts it; any other code leaves
                                // the previous stored profile as it was.
                                MySharedPreferences.SetProfile(mainActivity, zrMemberInfo.toString());
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.change_success), Toast.LENGTH_SHORT).show();
                                            changeFragment(new ProfileFragment());
                                        }
                                    }
                                });
                            }
                            // Reached for any reply code, so a rejected update ends the progress
                            // without a message.
                            mainActivity.dismissProgress();
                        }

                        public void onError(String message) {
                            Log.w(TAG, "onError : " + message);
                            // Errors are only logged here; unlike the login error path, no dialog
                            // is shown.
                            mainActivity.dismissProgress();
                        }
                    });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }


    /**
     * SHOW_IMPLICIT makes this a non-explicit request, which the system may decline.
     */
    private void ShowKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void HideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token; flags 0 hide the keyboard however it was shown.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void hideSoftInput() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    private void getFocus() {
        // The root view must be focusable in touch mode to hold focus and so receive key events
        // through the listener set below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Releasing back on the root view returns to the profile screen; consuming it
                // keeps the activity from handling back itself.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    changeFragment(new ProfileFragment());
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    /**
     * Builds a cancelable dialog from dialog_layout showing the given text; callers run it on the
     * UI thread, either directly from onClick or through runOnUiThread.
     */
    private void showDialog(Context context, String massage) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        TextView title = (TextView) convertView.findViewById(R.id.text);
        title.setText(massage);
        mDialog = new Dialog(context, R.style.add_dialog);
        mDialog.setContentView(convertView);
        mDialog.setCancelable(true);
        mDialog.show();
    }
}
