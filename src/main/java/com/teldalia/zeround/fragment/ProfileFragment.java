/*
 * Edits the signed-in member's profile and, on Save, sends it to the server. The profile is loaded
 * from shared preferences into text views. Gender, birthday, weight, height and country are chosen
 * on one bottom panel of five NumberPickers, which each row re-ranges and relabels while `type`
 * records which row is open. OK copies picker state into the views, the n-arrays and zrMemberInfo,
 * and the weight and height units are kept in step. A new photo goes from a permission request
 * through the camera or gallery to TEMP_PATH, then EXIF rotation, then a crop into PHOTO_PATH;
 * Save uploads that file before the profile.
 */
package com.teldalia.zeround.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround.R;
import com.teldalia.zeround.Utility.FileChooser;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.ZeApplication;
import com.teldalia.zeround.activity.MainActivity;
import com.teldalia.zeround.client.ZrHttpClient;
import com.teldalia.zeround.client.json.ZrMemberInfo;
import com.teldalia.zeround.crop.CropImage;
import com.teldalia.zeround.crop.RotateBitmap;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {
    private final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Camera and gallery images land in this file; RotateFile and the crop activity read it, and
     * it is deleted once the crop result arrives.
     */
    protected String TEMP_PATH = Environment.getExternalStorageDirectory() + "/Download/temp.jpg";
    /**
     * The crop output goes here. It is shown rounded, uploaded by onClickSaveButton when
     * photoChanged is set, and read again by ProfileData when the application holds no cached
     * bitmap.
     */
    protected String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/Download/photo.jpg";
    /**
     * These codes are passed to startActivityForResult and matched in onActivityResult, so they
     * must stay distinct from each other.
     */
    public static final int REQUEST_CODE_CAMERA = 111;
    public static final int REQUEST_CODE_CROP_IMAGE = 112;
    public static final int REQUEST_NEW_PASSWORD = 113;
    public static final int REQUEST_CODE_PHOTO = 114;

    /**
     * One of these values sits in `type` while the picker panel is open, and 0 means closed;
     * onClickOkButton and the value-change listeners branch on it, so each row must set it before
     * showing the panel.
     */
    private final int  TYPE_BIRTHDAY = 1000;
    private final int  TYPE_GENDER = 1001;
    private final int  TYPE_WEIGHT = 1002;
    private final int  TYPE_HEIGHT = 1003;
    private final int  TYPE_COUNTRY = 1004;

    private int type = 0;

    private ZrMemberInfo zrMemberInfo;
    private ImageView img_head = null;
    private EditText edit_name = null;
    private EditText edit_email = null;
    private TextView text_password = null;
    private TextView text_gender = null;
    private TextView text_birthday = null;
    private TextView text_weight = null;
    private TextView text_height = null;
    private TextView text_country = null;
    private TextView text_profile = null;
    private RelativeLayout rl_picker = null;
    private MainActivity mainActivity;
    /**
     * Picker values index straight into these label arrays. For strWeightUnit and strHeightUnit,
     * index 0 is the imperial label and 1 the metric one, which is why a unit picker value of 0
     * means imperial for both.
     */
    private String[] strMonth = null;
    private String[] strWeight = null;
    private String[] strWeightUnit = null;
    private String[] strHeight = null;
    private String[] strHeightUnit = null;
    private String[] strCountry = null;
    /**
     * strCountryKey runs parallel to strCountry: the same index gives the label shown in
     * text_country and the key stored in zrMemberInfo.country.
     */
    private String[] strCountryKey = null;
    private String[] strGender = null;
    private ImageView mImgPick = null;
    private ImageView mImgPickCenter = null;
    private ImageView mImgTick = null;

    /**
     * The pickers sit left to right. mPickFirst and mPickEnd only ever hold one blank entry as
     * padding; mPickerLeft, mPicker and mPickerRight carry the values.
     */
    private NumberPicker mPickFirst = null;
    private NumberPicker mPickerLeft = null;
    private NumberPicker mPicker = null;
    private NumberPicker mPickerRight= null;
    private NumberPicker mPickEnd = null;

    /**
     * Held so onDestroyView can dismiss a dialog still showing when the view goes away.
     */
    private AlertDialog mAlertDialog;
    /**
     * Becomes true only when a crop result arrives, and makes Save upload PHOTO_PATH before the
     * profile.
     */
    private boolean photoChanged = false;
    /**
     * Picker indexes of the current gender and country, used to preselect the middle picker when
     * the row is opened.
     */
    private int gender = 0;
    private int country = 0;
    /**
     * nBirthday holds {day, month 0-11, year}; nWeight and nHeight hold {integer part, tenths,
     * unit index 0 or 1}. ProfileData seeds them and onClickOkButton rewrites them.
     */
    private int[] nBirthday = {0,0,0};
    private int[] nWeight = {0,0,0};
    private int[] nHeight = {0,0,0};
    /**
     * convertHeight is centimetres per inch and convertWeight is pounds per kilogram; the unit
     * conversions divide or multiply by them.
     */
    private double convertHeight = 2.54;
    private double convertWeight = 2.20462262;

    /**
     * Changes the text size of the wheel rows drawn around the selected value by setting the
     * private mSelectorWheelPaint through reflection, with the size in pixels as Paint takes it.
     * It returns true as soon as that succeeds and false when the picker has no EditText child or
     * the field can't be reached; failures are only logged.
     */
    @SuppressLint("LongLogTag")
    public static boolean setNumberPickerTextSize(NumberPicker numberPicker, int size) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setTextSize(size);
                    numberPicker.invalidate();
                    return true;
                }
                catch (NoSuchFieldException e) {
                    Log.i("setNumberPickerTextSize", e.getMessage());
                }
                catch (IllegalAccessException e) {
                    Log.w("setNumberPickerTextSize", e);
                }
                catch (IllegalArgumentException e) {
                    Log.w("setNumberPickerTextSize", e);
                }
            }
        }
        return false;
    }

    /**
     * Inflates without attaching because the fragment manager adds the view. From API 21 it also
     * sets a black status bar, and init wires every view before the layout is returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_profile, container, false);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        init(newLayout);
        return newLayout;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here stops an open photo-choice dialog from outliving the fragment's view.
        super.onDestroyView();

        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so onEventMainThread only receives events while the
        // fragment is started.
        EventBusManager.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the root view regains focus and its back-key listener, including
        // after returning from the camera, gallery or crop activities.
        getFocus();
    }

    /**
     * Handles the answer to the request made in onClickThumnailImageView. Code 200 must match the
     * code used there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
            {
                // an interrupted request gives empty arrays, which count as a refusal
                boolean cameraAccepted = grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // Grant results come back in the order of the requested array, which is camera
                // then storage, so index 0 and index 1 are checked against those.
                boolean storageAccepted = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;

                // Only when both are granted does the photo-choice dialog open; any refusal ends
                // the flow silently.
                if(cameraAccepted && storageAccepted)
                    ShowChoiceDialog();
            }
            break;
        }
    }

    /**
     * Drives the photo flow and the password result. A camera result is rotated and then cropped.
     * A gallery result is first re-encoded into TEMP_PATH and then takes the same path. A crop
     * result is shown and cached, and a password result updates the model and its row.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        File pickFile;
        // From API 24 the file is built the same way as in the camera branch of ShowChoiceDialog,
        // so that the file read here is the one the camera was told to write; the two must change
        // together.
        if (Build.VERSION.SDK_INT>=24) {
            pickFile = new File(Environment.getExternalStorageDirectory(), TEMP_PATH);//这一行只是获取文件的路径
        }else pickFile = FileChooser.createFileObjFromPath(TEMP_PATH); // set the pick file

        // This is the same path doCropImage hands to the crop activity as its output.
        File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH); // set the crop file

        // Any result other than RESULT_OK, such as a cancel, is ignored, and no file is deleted.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA){
                RotateFile(pickFile);
                doCropImage(pickFile, cropFile);
            }
            else if (requestCode == REQUEST_CODE_CROP_IMAGE){
                // Setting the flag here, and not at pick time, means a crop that is abandoned
                // never causes an upload on save.
                photoChanged = true;
                Drawable drawable = Drawable.createFromPath(cropFile.getAbsolutePath());
                Bitmap _bm = ((BitmapDrawable)drawable).getBitmap();

                // The view and ZeApplication.mBitmapPhoto each get their own rounded copy.
                // ProfileData prefers the cached one the next time this screen opens, so it
                // doesn't have to decode PHOTO_PATH.
                img_head.setImageBitmap(this.getRoundedShape(_bm));
                ((ZeApplication) getActivity().getApplication()).mBitmapPhoto = this.getRoundedShape(_bm);

                // Only the intermediate pick file is removed; PHOTO_PATH must remain because the
                // thumbnail upload reads it on save.
                if (pickFile.exists()) pickFile.delete();

                if (cropFile.exists()){
                }
            }
            else if (requestCode == REQUEST_NEW_PASSWORD){
                // The new password arrives in the "KEY_DATA" extra; it is both stored in the model
                // that uploadProfile sends and shown in its row.
                zrMemberInfo.password = data.getExtras().getString("KEY_DATA");
                text_password.setText(data.getExtras().getString("KEY_DATA"));
            }
            else if (requestCode == REQUEST_CODE_PHOTO) {
                // The gallery image is decoded from its content Uri and written as a JPEG at
                // quality 80 to TEMP_PATH, so that rotation and cropping work on a plain file
                // exactly as for a camera shot.
                FileOutputStream out = null;
                Uri selectedimg = data.getData();
                try
                {
                    Bitmap photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedimg);
                    out = new FileOutputStream(TEMP_PATH);
                    photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // If decoding or writing fails, the method returns before cropping; the
                    // finally block still closes the stream.
                    return;
                }
                finally
                {
                    if (out != null)
                    {
                        try {
                            out.close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The pick file is rebuilt from TEMP_PATH itself, since that is where the stream
                // above wrote, whatever the API level.
                pickFile = FileChooser.createFileObjFromPath(TEMP_PATH); // set the pick file
                RotateFile(pickFile);
                doCropImage(pickFile, cropFile);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Every id here gets this fragment as its click listener in init; ids not listed do
        // nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                // Leaving replaces the fragment without saving, so edits held only in zrMemberInfo
                // are lost; preferences change only after a successful upload.
                changeFragment(new SettingsFragment());
                break;
            case R.id.btn_save:
                onClickSaveButton();
                break;
            case R.id.img_head:
                onClickThumnailImageView();
                break;
            case R.id.text_password:
                changeFragment(new ResetPasswordFragment());
                break;
            case R.id.text_gender:
                onClickGenderText();
                break;
            case R.id.text_birthday:
                onClickBirthdayText();
                break;
            case R.id.text_weight:
                onClickWeightText();
                break;
            case R.id.text_height:
                onClickHeightText();
                break;
            case R.id.text_country:
                onClickCountryText();
                break;
            case R.id.btn_cancel:
                onClickCancelButton();
                break;
            case R.id.btn_ok:
                onClickOkButton();
                break;
        }
    }

    /**
     * Attached only to edit_email. Releasing the back key there hides the keyboard and consumes
     * the event; every other key passes through.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean bConsume = false;
        if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            bConsume = true;
            hideSoftInput();
        }
        return bConsume;
    }

    /**
     * Shows progress, then sends the data. With a changed photo, the thumbnail upload runs first
     * and uploadProfile is chained from its success callback, so the profile is sent only after
     * the photo is accepted. Without one, the profile is sent directly. Progress is dismissed in
     * the failure callbacks here and in uploadProfile.
     */
    private void onClickSaveButton() {

        mainActivity.showSaveProgress();

        if(photoChanged){
            try {
                // The address is read from the edit field here, while uploadProfile sends
                // zrMemberInfo.email, which this screen never changes.
                ZrHttpClient.getInstance().uploadUserThumbnail("4", edit_email.getText().toString(), PHOTO_PATH, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.w(TAG, "onFailure: Call " + call + " IOException " + e.getMessage());
                        mainActivity.dismissProgress();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-successful HTTP status is routed into onFailure, so both kinds of
                        // failure log and dismiss progress in one place.
                        if (response.isSuccessful())
                            uploadProfile(); // when done, will finally upload the profile
                        else
                            onFailure(call, new IOException(response.message()));
                    }
                });
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        } else
            uploadProfile();
    }

    /**
     * From API 23 camera and storage permissions are requested at runtime, and the dialog opens
     * from onRequestPermissionsResult. Below 23 the manifest grants them, so the dialog opens at
     * once.
     */
    private void onClickThumnailImageView() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int permsRequestCode = 200;
            requestPermissions(perms, permsRequestCode);
        }else ShowChoiceDialog();
    }

    /**
     * Every row opener follows the same pattern: lock the text fields, record `type`, show the
     * panel, then reconfigure the pickers. Displayed values are cleared first so a previous label
     * array of another length never meets the new range.
     */
    private void onClickGenderText() {
        PauseEdit(false);
        type = TYPE_GENDER;
        rl_picker.setVisibility(View.VISIBLE);

        mPickFirst.setDisplayedValues(null);
        mPickerLeft.setDisplayedValues(null);
        mPicker.setDisplayedValues(null);
        mPickerRight.setDisplayedValues(null);
        mPickEnd.setDisplayedValues(null);
        mImgPick.setImageBitmap(null);

        // The centre image starts as female; mPickerListener swaps it as the middle wheel moves.
        mImgPickCenter.setImageResource(R.drawable.female);
        mImgPickCenter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImgTick.setImageResource(R.drawable.tick);

        // The outer and side pickers collapse to a single blank entry, so only the middle picker
        // shows gender labels.
        mPickFirst.setMinValue(0);
        mPickFirst.setMaxValue(0);
        mPickFirst.setDisplayedValues(new String[] {" "});

        mPickerLeft.setMinValue(0);
        mPickerLeft.setMaxValue(0);
        mPickerLeft.setDisplayedValues(new String[] {" "});

        mPicker.setMinValue(0);
        // The range 0..1 matches strGender, and the value is the stored gender index.
        mPicker.setMaxValue(strGender.length-1);
        mPicker.setDisplayedValues(strGender);
        mPicker.setValue(gender);
        // Child 0 is taken to be the picker's input EditText; it is styled as white, cursorless
        // 14-size text, and every value change repeats this styling.
        EditText et = (EditText)mPicker.getChildAt(0);
        et.setTextColor(Color.WHITE);
        et.setHighlightColor(Color.parseColor("#00000000"));
        et.setCursorVisible(false);
        et.setVisibility(View.VISIBLE);
        et.setTextSize(14);

        mPickerRight.setMinValue(0);
        mPickerRight.setMaxValue(0);
        mPickerRight.setDisplayedValues(new String[] {" "});

        mPickEnd.setMinValue(0);
        mPickEnd.setMaxValue(0);
        mPickEnd.setDisplayedValues(new String[] {" "});
        // The wheel rows use 30 pixels; the country row uses a smaller size.
        setNumberPickerTextSize(mPicker,30);
    }

    /**
     * Day is on the left (1-31), the month on the middle wheel (index 0-11 shown with strMonth),
     * and the year on the right (1900 to the current year). The day maximum only starts to follow
     * the month once mPickerListener sees a month change.
     */
    private void onClickBirthdayText() {
        PauseEdit(false);
        type = TYPE_BIRTHDAY;
        rl_picker.setVisibility(View.VISIBLE);
        mImgPick.setImageResource(R.drawable.birthday_logo);
        mImgPick.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImgPickCenter.setImageBitmap(null);
        mImgTick.setImageBitmap(null);

        mPickFirst.setDisplayedValues(null);
        mPickerLeft.setDisplayedValues(null);
        mPicker.setDisplayedValues(null);
        mPickerRight.setDisplayedValues(null);
        mPickEnd.setDisplayedValues(null);

        mPickFirst.setMinValue(0);
        mPickFirst.setMaxValue(0);
        mPickFirst.setDisplayedValues(new String[] {" "});

        mPickerLeft.setMinValue(1);
        mPickerLeft.setMaxValue(31);
        mPickerLeft.setValue(nBirthday[0]);

        // The month value is set before its labels are attached; both 0..11 and the 12 labels
        // cover the same range.
        mPicker.setMinValue(0);
        mPicker.setMaxValue(11);
        mPicker.setValue(nBirthday[1]);
        mPicker.setDisplayedValues(strMonth);

        EditText et = (EditText)mPicker.getChildAt(0);
        et.setTextColor(Color.WHITE);
        et.setHighlightColor(Color.parseColor("#00000000"));
        et.setCursorVisible(false);
        et.setVisibility(View.VISIBLE);
        et.setTextSize(14);

        Calendar calendar = Calendar.getInstance();

        mPickerRight.setMinValue(1900);
        mPickerRight.setMaxValue(calendar.get(Calendar.YEAR));
        mPickerRight.setValue(nBirthday[2]);

        mPickEnd.setMinValue(0);
        mPickEnd.setMaxValue(0);
        mPickEnd.setDisplayedValues(new String[] {" "});
        setNumberPickerTextSize(mPicker,30);
    }

    /**
     * Left holds the integer part, middle the tenths 0-9, and right the unit (0 = lbs, 1 = kg).
     * The ranges and values set first are replaced below by ones parsed from text_weight, and only
     * the unit index comes from nWeight.
     */
    private void onClickWeightText() {
        PauseEdit(false);
        type = TYPE_WEIGHT;
        rl_picker.setVisibility(View.VISIBLE);

        mPickFirst.setDisplayedValues(null);
        mPickerLeft.setDisplayedValues(null);
        mPicker.setDisplayedValues(null);
        mPickerRight.setDisplayedValues(null);
        mPickEnd.setDisplayedValues(null);

        mImgPick.setImageResource(R.drawable.weight_logo);
        mImgPick.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImgPickCenter.setImageBitmap(null);
        mImgTick.setImageBitmap(null);

        mPickFirst.setMinValue(0);
        mPickFirst.setMaxValue(0);
        mPickFirst.setDisplayedValues(new String[]{" "});

        mPickerLeft.setMinValue(30);
        mPickerLeft.setMaxValue(400);
        mPickerLeft.setValue(nWeight[0]);

        mPicker.setMinValue(0);
        mPicker.setMaxValue(9);
        mPicker.setValue(nWeight[1]);
        EditText et = (EditText) mPicker.getChildAt(0);
        et.setTextColor(Color.WHITE);
        et.setHighlightColor(Color.parseColor("#00000000"));
        et.setCursorVisible(false);
        et.setVisibility(View.VISIBLE);
        et.setTextSize(14);

        mPickerRight.setMinValue(0);
        mPickerRight.setMaxValue(strWeightUnit.length-1);
        mPickerRight.setDisplayedValues(strWeightUnit);
        mPickerRight.setValue(nWeight[2]);

        mPickEnd.setMinValue(0);
        mPickEnd.setMaxValue(0);
        mPickEnd.setDisplayedValues(new String[]{" "});

        // Finding the lbs label in the text picks the imperial range 70-999; anything else is
        // parsed as kilograms with the range 30-400.
        if(text_weight.getText().toString().contains(strWeightUnit[0])){
            mPickerLeft.setMinValue(70);
            mPickerLeft.setMaxValue(999);
            mPicker.setMinValue(0);
            mPicker.setMaxValue(9);

            // The text is parseable by Double.valueOf because every writer of text_weight turns a
            // locale comma into a dot.
            double weight = Double.valueOf(text_weight.getText().toString()
                    .replace(strWeightUnit[0], "").trim());
            mPickerLeft.setValue((int) weight);
            // The tenths digit is the rounded fractional part: 159.8 gives (0.8 × 10) ≈ 8,
            // formatted as "8".
            int decLbs = Integer.valueOf(String.format("%.0f", (weight-(int) weight)*10));
            mPicker.setValue(decLbs);
        }else{

            mPickerLeft.setMinValue(30);
            mPickerLeft.setMaxValue(400);
            mPicker.setMinValue(0);
            mPicker.setMaxValue(9);

            double weight = Double.valueOf(text_weight.getText().toString()
                    .replace(strWeightUnit[1], "").trim());
            // For example "72.5 kg" yields weight 72.5 and decKg 5, so the wheels show 72 and 5.
            int decKg = Integer.valueOf(String.format("%.0f", (weight-(int) weight)*10));

            // Values outside the wheel are pinned to its ends: 25 kg shows as 30.0, and 450 kg as
            // 400.9.
            if(weight < 30) {
                mPickerLeft.setValue(30);
                mPicker.setValue(0);
            }
            if(weight >= 30. && weight <= 400.9) {
                mPickerLeft.setValue((int) weight);
                mPicker.setValue(decKg);
            }
            if(weight > 400.9) {
                mPickerLeft.setValue(400);
                mPicker.setValue(9);
            }
        }
        setNumberPickerTextSize(mPicker,30);
    }

    /**
     * In metric the left wheel is whole centimetres (90-240) and the middle is tenths. In imperial
     * the left is feet (3-7) and the middle is inches (0-11). As with weight, the values come from
     * parsing text_height, and only the unit index comes from nHeight.
     */
    private void onClickHeightText() {
        PauseEdit(false);
        type = TYPE_HEIGHT;
        rl_picker.setVisibility(View.VISIBLE);

        mPickFirst.setDisplayedValues(null);
        mPickerLeft.setDisplayedValues(null);
        mPicker.setDisplayedValues(null);
        mPickerRight.setDisplayedValues(null);
        mPickEnd.setDisplayedValues(null);

        mImgPick.setImageResource(R.drawable.height_logo);
        mImgPick.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImgPickCenter.setImageBitmap(null);
        mImgTick.setImageBitmap(null);

        mPickFirst.setMinValue(0);
        mPickFirst.setMaxValue(0);
        mPickFirst.setDisplayedValues(new String[]{" "});

        mPickerLeft.setMinValue(90);
        mPickerLeft.setMaxValue(240);
        mPickerLeft.setValue(nHeight[0]);

        mPicker.setMinValue(0);
        mPicker.setMaxValue(9);
        mPicker.setValue(nHeight[1]);
        EditText et = (EditText) mPicker.getChildAt(0);
        et.setTextColor(Color.WHITE);
        et.setHighlightColor(Color.parseColor("#00000000"));
        et.setCursorVisible(false);
        et.setVisibility(View.VISIBLE);
        et.setTextSize(14);

        mPickerRight.setMinValue(0);
        mPickerRight.setMaxValue(strHeightUnit.length-1);
        mPickerRight.setDisplayedValues(strHeightUnit);
        mPickerRight.setValue(nHeight[2]);

        mPickEnd.setMinValue(0);
        mPickEnd.setMaxValue(0);
        mPickEnd.setDisplayedValues(new String[]{" "});

        if(text_height.getText().toString().contains(strHeightUnit[0])){
            mPickerLeft.setMinValue(3);
            mPickerLeft.setMaxValue(7);
            mPicker.setMinValue(0);
            mPicker.setMaxValue(11);

            // Removing every apostrophe first leaves nothing for the double-apostrophe replace to
            // match. For example "5'8''" plus the unit label becomes "58": the first digit is feet
            // and the rest are inches. This relies on a single-digit foot count, which the 3-7
            // range gives.
            String height = text_height.getText().toString().replace("'", "")
                    .replace("''", "").replace(strHeightUnit[0], "").trim();

            mPickerLeft.setValue(Integer.valueOf(height.substring(0, 1)));
            mPicker.setValue(Integer.valueOf(height.substring(1)));
        }else{
            mPickerLeft.setMinValue(90);
            mPickerLeft.setMaxValue(240);
            mPicker.setMinValue(0);
            mPicker.setMaxValue(9);

            // For example "172.5 cm" gives 172.5; the left wheel is 172 and intCm is 5.
            double height = Double.valueOf(text_height.getText().toString()
                    .replace(strHeightUnit[1], "").trim().replace(",", "."));
            int intCm = Integer.valueOf(String.format("%.0f", (height-(int) height)*10));

            // Heights outside 90-240.9 cm are pinned to the ends of the wheel.
            if(height < 90) {
                mPickerLeft.setValue(90);
                mPicker.setValue(0);
            }
            if(height >= 90. && height <= 240.9) {
                mPickerLeft.setValue((int) height);
                mPicker.setValue(intCm);
            }
            if(height > 240.9) {
                mPickerLeft.setValue(240);
                mPicker.setValue(9);
            }
        }
        setNumberPickerTextSize(mPicker,30);
    }

    /**
     * Same pattern, with the whole country list on the middle wheel. The input text uses size 10
     * and the wheel 18, both smaller than the 14 and 30 the other rows use.
     */
    private void onClickCountryText() {
        PauseEdit(false);
        type = TYPE_COUNTRY;
        rl_picker.setVisibility(View.VISIBLE);

        mPickFirst.setDisplayedValues(null);
        mPickerLeft.setDisplayedValues(null);
        mPicker.setDisplayedValues(null);
        mPickerRight.setDisplayedValues(null);
        mPickEnd.setDisplayedValues(null);

        mImgTick.setImageBitmap(null);
        mImgPick.setImageBitmap(null);

        mImgPickCenter.setImageResource(R.drawable.country_logo);
        mImgPickCenter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        mPickFirst.setMinValue(0);
        mPickFirst.setMaxValue(0);
        mPickFirst.setDisplayedValues(new String[] {" "});

        mPickerLeft.setMinValue(0);
        mPickerLeft.setMaxValue(0);
        mPickerLeft.setDisplayedValues(new String[] {" "});

        mPicker.setMinValue(0);
        mPicker.setMaxValue(strCountry.length-1);
        mPicker.setDisplayedValues(strCountry);
        mPicker.setValue(country);

        EditText et = (EditText) mPicker.getChildAt(0);
        et.setTextColor(Color.WHITE);
        et.setHighlightColor(Color.parseColor("#00000000"));
        et.setCursorVisible(false);
        et.setVisibility(View.VISIBLE);
        et.setTextSize(10);

        mPickerRight.setMinValue(0);
        mPickerRight.setMaxValue(0);
        mPickerRight.setDisplayedValues(new String[] {" "});

        mPickEnd.setMinValue(0);
        mPickEnd.setMaxValue(0);
        mPickEnd.setDisplayedValues(new String[] {" "});
        setNumberPickerTextSize(mPicker,18);
    }

    /**
     * Applies the open row: it writes display text, index state and zrMemberInfo fields, then
     * closes the panel. Nothing reaches the server until Save calls uploadProfile.
     */
    private void onClickOkButton() {
        switch (type) {
            case TYPE_BIRTHDAY:
                // The month name is obtained by parsing the 1-based month number with "MM" and
                // formatting it with "MMM": picker value 2 becomes "3", which formats as the
                // locale's short name for March. If parsing fails, strMon stays empty.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMM");

                String strMon = "";
                try
                {
                    Date date = dateFormat.parse(String.valueOf(mPicker.getValue()+1));
                    c.setTime(date);
                    strMon = dateFormat2.format(c.getTime());
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

                String strBirthday;

                // getDateFormatType chooses between a year-month-day layout with 年 and 日 markers,
                // month-day-year, and day-month-year.
                switch (getDateFormatType()) {
                    case DATE_FORMAT_ASIA: // zh
                        strBirthday = mPickerRight.getValue() + "年 " +
                                strMon + " " + mPickerLeft.getValue() + "日";
                        break;
                    case DATE_FORMAT_ENGLISH: // us
                        strBirthday = strMon + " " + mPickerLeft.getValue() + " " +
                                mPickerRight.getValue();
                        break;
                    default: // eu
                        strBirthday = mPickerLeft.getValue() + " " + strMon + " " +
                                mPickerRight.getValue();
                        break;
                }
                nBirthday[0] = mPickerLeft.getValue();
                nBirthday[1] = mPicker.getValue();
                nBirthday[2] = mPickerRight.getValue();

                text_birthday.setText(strBirthday);
                // The model stores year-month-day with unpadded numbers, for example 1990-3-7;
                // ProfileData reads that back with the yyyy-MM-dd pattern.
                zrMemberInfo.birthday = mPickerRight.getValue()+"-"+
                        (mPicker.getValue()+1)+"-"+ mPickerLeft.getValue();

                break;
            case TYPE_GENDER:
                gender = mPicker.getValue();
                text_gender.setText(strGender[mPicker.getValue()]);
                zrMemberInfo.gender = mPicker.getValue();
                break;
            case TYPE_WEIGHT:
                // For example wheels 72, 5 and index 1 give "72.5" followed by the kg label.
                String stWeight = mPickerLeft.getValue() + "." + mPicker.getValue()
                        + " " + strWeightUnit[mPickerRight.getValue()];
                text_weight.setText(stWeight);

                // The weight unit drags the height unit with it. Choosing lbs (0) rewrites a
                // centimetre height as feet and inches, and choosing kg (1) rewrites feet and
                // inches as centimetres; a height already in the target unit is left as it is.
                String oldHeightUnit = null;
                String newHeightUnit = null;
                switch (mPickerRight.getValue()) {
                    case 0:
                        oldHeightUnit = strHeightUnit[1];
                        newHeightUnit = strHeightUnit[0];
                        break;
                    case 1:
                        oldHeightUnit = strHeightUnit[0];
                        newHeightUnit = strHeightUnit[1];
                        break;
                }

                if(text_height.getText().toString().contains(oldHeightUnit)) {
                    String oldHeight = text_height.getText().toString().replace(oldHeightUnit, "")
                            .replace("''", "").replace("'", "").trim();

                    if(mPickerRight.getValue()==0) {
                        // Worked example: 172.5 cm / 2.54 ≈ 67.91 in. The remainder mod 12 is ≈
                        // 7.91 in, and (67.91 − 7.91) / 12 = 5 ft, so the text becomes 5'8'' once
                        // "%.0f" rounds the inches.
                        double in = (Double.valueOf(oldHeight) / convertHeight) % 12;
                        double ft = ((Double.valueOf(oldHeight) / convertHeight) - in) / 12;
                        String heighText = String.format("%.0f", ft) + "'" + String.format("%.0f", in)
                                + "'' " + newHeightUnit;
                        text_height.setText(heighText.replace(",", "."));
                    }else{
                        // The reverse: text 5'8'' is stripped to "58", giving ft 5 and in 8. Then
                        // (5 × 12 + 8) × 2.54 = 172.72, shown as "172.7".
                        double ft = Double.valueOf(oldHeight.substring(0, 1));
                        double in = Double.valueOf(oldHeight.substring(1));
                        double cm = ((ft * 12) + in) * convertHeight;
                        String heightText = String.format("%.1f", cm) + " " + newHeightUnit;
                        text_height.setText(heightText.replace(",", "."));
                    }
                }
                nWeight[0] = mPickerLeft.getValue();
                nWeight[1] = mPicker.getValue();
                nWeight[2] = mPickerRight.getValue();

                nHeight[0] = mPickerLeft.getValue();
                nHeight[1] = mPicker.getValue();
                nHeight[2] = mPickerRight.getValue();

                // Imperial height is stored as decimal feet with four places: "5'8''" gives 5 +
                // 8/12, formatted "5.6667". Metric height is parsed straight from the centimetre
                // text. The unit strings must be "Imperial" or "Metric", because ProfileData
                // compares against "Metric".
                if(mPickerRight.getValue()==0) { // lbs
                    zrMemberInfo.weightunit = "Imperial";

                    String strWeight = mPickerLeft.getValue() + "." + mPicker.getValue();
                    float fWeight = Float.valueOf(strWeight);
                    zrMemberInfo.weight = fWeight;

                    zrMemberInfo.heightunit = "Imperial";
                    // The foot count is the first character of the text, which depends on the
                    // single-digit foot range.
                    int intFootHeight = Integer.valueOf(text_height.getText().toString().substring(0,1));
                    String strInchHeight = text_height.getText().toString()
                            .replace(newHeightUnit,"")
                            .replace("''", "")
                            .replace("'", "").trim().substring(1);
                    float floatInchHeight = Float.valueOf(strInchHeight)/12;
                    String strHeight = String.format("%.4f",intFootHeight+floatInchHeight);
                    float fHeight = Float.valueOf(strHeight.replace(",","."));
                    zrMemberInfo.height = fHeight;
                }else{
                    zrMemberInfo.weightunit = "Metric";

                    String strWeight = mPickerLeft.getValue() + "." + mPicker.getValue();
                    float fWeight = Float.valueOf(strWeight);
                    zrMemberInfo.weight = fWeight;

                    zrMemberInfo.heightunit = "Metric";
                    String strHeight = text_height.getText().toString().replace(newHeightUnit,"").trim();
                    float fHeight = Float.valueOf(strHeight.replace(",","."));
                    zrMemberInfo.height = fHeight;
                }
                break;
            // Height text is built as feet'inches'' plus the ft label, or as cm.tenths plus the cm
            // label. The weight text is then converted to the matching unit, with the same linkage
            // as in the weight case.
            case TYPE_HEIGHT:
                String stHeight;

                if(mPickerRight.getValue()==0) {
                    stHeight =  mPickerLeft.getValue() + "'" + mPicker.getValue()
                            + "'' " + strHeightUnit[mPickerRight.getValue()];
                }else{
                    stHeight = mPickerLeft.getValue() + "." + mPicker.getValue()
                            + " " + strHeightUnit[mPickerRight.getValue()];
                }

                text_height.setText(stHeight);

                String oldWeightUnit = null;
                String newWeightUnit = null;

                switch (mPickerRight.getValue()) {
                    case 0:
                        oldWeightUnit = strWeightUnit[1];
                        newWeightUnit = strWeightUnit[0];
                        break;
                    case 1:
                        oldWeightUnit = strWeightUnit[0];
                        newWeightUnit = strWeightUnit[1];
                        break;
                }

                if(text_weight.getText().toString().contains(oldWeightUnit)) {
                    double oldWeight = Double.valueOf(text_weight.getText().toString()
                            .replace(oldWeightUnit,"").trim());

                    if(mPickerRight.getValue()==0) { // lbs
                        // For example 72.5 kg × 2.20462262 ≈ 159.835, shown as "159.8"; the other
                        // way, 159.8 / 2.20462262 ≈ 72.48, shown as "72.5".
                        double lbs = oldWeight * convertWeight;
                        String weightText = String.format("%.1f",lbs)+" "+newWeightUnit;
                        text_weight.setText(weightText.replace(",", "."));
                    }else{
                        double kg = oldWeight / convertWeight;
                        String weightText = String.format("%.1f",kg)+" "+newWeightUnit;
                        text_weight.setText(weightText.replace(",", "."));
                    }
                }

                nHeight[0] = mPickerLeft.getValue();
                nHeight[1] = mPicker.getValue();
                nHeight[2] = mPickerRight.getValue();

                nWeight[0] = mPickerLeft.getValue();
                nWeight[1] = mPicker.getValue();
                nWeight[2] = mPickerRight.getValue();

                if(mPickerRight.getValue()==0) { // ft
                    // Decimal feet as in the weight case: 5 ft and 8 in give "5.6667", with any
                    // locale comma turned into a dot before parsing.
                    float inchHeight = mPicker.getValue()/12f;
                    String strHeight = String.format("%.4f",mPickerLeft.getValue()+inchHeight);
                    float fHeight = Float.valueOf(strHeight.replace(",","."));
                    zrMemberInfo.height = fHeight;

                    String strWeight = text_weight.getText().toString().replace(newWeightUnit,"").trim();
                    float fWeight = Float.valueOf(strWeight.replace(",","."));
                    zrMemberInfo.weight = fWeight;

                    zrMemberInfo.weightunit = getResources().getString(R.string.imperial);
                    zrMemberInfo.heightunit = getResources().getString(R.string.imperial);

                    // The literal values written last are the ones kept, and they match what
                    // ProfileData compares against.
                    zrMemberInfo.weightunit = "Imperial";
                    zrMemberInfo.heightunit = "Imperial";
                }else{
                    String strHeight = mPickerLeft.getValue()+"."+mPicker.getValue();
                    float fHeight = Float.valueOf(strHeight);
                    zrMemberInfo.height = fHeight;

                    String strWeight = text_weight.getText().toString().replace(newWeightUnit,"").trim();
                    float fWeight = Float.valueOf(strWeight);
                    zrMemberInfo.weight = fWeight;

                    zrMemberInfo.weightunit = getResources().getString(R.string.metric);
                    zrMemberInfo.heightunit = getResources().getString(R.string.metric);

                    zrMemberInfo.weightunit = "Metric";
                    zrMemberInfo.heightunit = "Metric";
                }
                break;
            case TYPE_COUNTRY:
                // The country index is kept for preselection, the label is shown, and the parallel
                // key goes into the model.
                country = mPicker.getValue();
                text_country.setText(strCountry[mPicker.getValue()]);
                zrMemberInfo.country = strCountryKey[mPicker.getValue()];
                break;
        }
        // Resetting `type` and unlocking the fields happens after every row, as it does in
        // onClickCancelButton.
        type = 0;
        rl_picker.setVisibility(View.GONE);
        PauseEdit(true);
    }

    /**
     * Closes the panel without touching any text, index array or model field, so the wheel
     * positions are simply dropped.
     */
    private void onClickCancelButton() {
        type = 0;
        rl_picker.setVisibility(View.GONE);
        PauseEdit(true);
    }

    /**
     * Called with events posted through EventBusManager while registered between onStart and
     * onStop; the switch has no cases, so no message id changes any state.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.getMessageId()) {
        }
    }

    /**
     * initializes UI elements and its listeners.
     */
    private void init(View newLayout) {
        // The cast requires this fragment to be hosted by MainActivity, whose progress dialog the
        // save flow shows and dismisses.
        mainActivity = (MainActivity)getActivity();

        //Get User
        String strProfileInJsonString = MySharedPreferences.GetProfile(getActivity());
        // With no stored profile a fresh ZrMemberInfo is used. ProfileData calls methods on its
        // birthday, weightunit, heightunit and country fields, so those must be non-null in either
        // case.
        if (!TextUtils.isEmpty(strProfileInJsonString)) {
            zrMemberInfo = ZrMemberInfo.parse(strProfileInJsonString);
        }
        else {
            zrMemberInfo = new ZrMemberInfo();
        }

        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        Button btn_save = (Button) newLayout.findViewById(R.id.btn_save);

        Button btn_cancel = (Button) newLayout.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) newLayout.findViewById(R.id.btn_ok);

        rl_picker = (RelativeLayout) newLayout.findViewById(R.id.rl_picker);
        // The panel height is 55 % of the stored device height, anchored to the bottom of the
        // parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) ((float) MySharedPreferences.GetDevHeight(getActivity()) * 0.55f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_picker.setLayoutParams(layoutParams);
        rl_picker.setVisibility(View.GONE);
        // Returning true consumes every touch on the panel, so taps never fall through to the rows
        // beneath it.
        rl_picker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        img_head = (ImageView) newLayout.findViewById(R.id.img_head);

        edit_name = (EditText) newLayout.findViewById(R.id.edit_name);
        edit_email = (EditText) newLayout.findViewById(R.id.edit_email);
        text_password = (TextView) newLayout.findViewById(R.id.text_password);
        text_gender = (TextView) newLayout.findViewById(R.id.text_gender);
        text_birthday = (TextView) newLayout.findViewById(R.id.text_birthday);
        text_weight = (TextView) newLayout.findViewById(R.id.text_weight);
        text_height = (TextView) newLayout.findViewById(R.id.text_height);
        text_country = (TextView) newLayout.findViewById(R.id.text_country);
        text_profile = (TextView) newLayout.findViewById(R.id.text_profile);

        // The order in these arrays is what the picker indexes and the model's gender value rely
        // on.
        strGender = new String[]{getResources().getString(R.string.female),
                getResources().getString(R.string.male)};
        strHeightUnit = new String[]{getResources().getString(R.string.ft),
                getResources().getString(R.string.cm)};
        strWeightUnit = new String[]{getResources().getString(R.string.lbs),
                getResources().getString(R.string.kg)};
        strMonth = new String[]{getResources().getString(R.string.january),
                getResources().getString(R.string.february),
                getResources().getString(R.string.march),
                getResources().getString(R.string.april),
                getResources().getString(R.string.may),
                getResources().getString(R.string.june),
                getResources().getString(R.string.july),
                getResources().getString(R.string.august),
                getResources().getString(R.string.september),
                getResources().getString(R.string.october),
                getResources().getString(R.string.november),
                getResources().getString(R.string.december)};
        // The two country arrays must have the same length and order, because one index reads
        // both.
        strCountry = getResources().getStringArray(R.array.countries_array);
        strCountryKey = getResources().getStringArray(R.array.countries_key_array);

        // ProfileData runs after the label arrays exist, since it reads strCountry and
        // strCountryKey, and it uses none of the pickers found below.
        ProfileData();

        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        btn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        img_head.setOnClickListener(this);

        text_password.setOnClickListener(this);
        text_gender.setOnClickListener(this);
        text_birthday.setOnClickListener(this);
        text_weight.setOnClickListener(this);
        text_height.setOnClickListener(this);
        text_country.setOnClickListener(this);

        edit_email.setOnKeyListener(this);

        mImgPick = (ImageView) newLayout.findViewById(R.id.img_pick);
        mImgPickCenter = (ImageView) newLayout.findViewById(R.id.img_pick_c);
        mImgTick = (ImageView) newLayout.findViewById(R.id.img_pick_tick);

        // Each picker blocks focus for its children so its input field can't be typed into. Its
        // selection divider is made white through reflection, and its input text is styled the
        // same way the listeners restyle it after each change.
        mPickFirst = (NumberPicker) newLayout.findViewById(R.id.picker_f);
        mPickFirst.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mPickFirst.setWrapSelectorWheel(false);
        setDividerColor(mPickFirst, Color.WHITE);
        EditText et_f = (EditText)mPickFirst.getChildAt(0);
        et_f.setTextColor(Color.WHITE);
        et_f.setHighlightColor(Color.parseColor("#00000000"));
        et_f.setCursorVisible(false);
        et_f.setVisibility(View.VISIBLE);

        mPickerLeft = (NumberPicker) newLayout.findViewById(R.id.picker_left);
        mPickerLeft.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mPickerLeft.setWrapSelectorWheel(false);
        mPickerLeft.setOnValueChangedListener(mPickerListenerLeft);
        setDividerColor(mPickerLeft, Color.WHITE);
        EditText et_left = (EditText)mPickerLeft.getChildAt(0);
        et_left.setTextColor(Color.WHITE);
        et_left.setHighlightColor(Color.parseColor("#00000000"));
        et_left.setCursorVisible(false);
        et_left.setVisibility(View.VISIBLE);

        mPicker = (NumberPicker) newLayout.findViewById(R.id.picker);
        // Making the middle picker non-clickable keeps it moved only by scrolling.
        mPicker.setClickable(false);
        mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mPicker.setWrapSelectorWheel(false);
        mPicker.setOnValueChangedListener(mPickerListener);
        setDividerColor(mPicker, Color.WHITE);
        EditText et = (EditText)mPicker.getChildAt(0);
        et.setTextColor(Color.WHITE);
        et.setHighlightColor(Color.parseColor("#00000000"));
        et.setCursorVisible(false);
        et.setVisibility(View.VISIBLE);

        mPickerRight = (NumberPicker) newLayout.findViewById(R.id.picker_right);
        mPickerRight.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mPickerRight.setWrapSelectorWheel(false);
        mPickerRight.setOnValueChangedListener(mPickerListenerRight);
        setDividerColor(mPickerRight, Color.WHITE);
        EditText et_right = (EditText)mPickerRight.getChildAt(0);
        et_right.setTextColor(Color.WHITE);
        et_right.setHighlightColor(Color.parseColor("#00000000"));
        et_right.setCursorVisible(false);
        et_right.setVisibility(View.VISIBLE);

        mPickEnd = (NumberPicker) newLayout.findViewById(R.id.picker_e);
        mPickEnd.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mPickEnd.setWrapSelectorWheel(false);
        setDividerColor(mPickEnd, Color.WHITE);
        EditText et_e = (EditText)mPickEnd.getChildAt(0);
        et_e.setTextColor(Color.WHITE);
        et_e.setHighlightColor(Color.parseColor("#00000000"));
        et_e.setCursorVisible(false);
        et_e.setVisibility(View.VISIBLE);
    }

    /**
     * Restyles the left picker's input text after each change, since a new value re-renders it.
     */
    private NumberPicker.OnValueChangeListener mPickerListenerLeft= new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            EditText et_left = (EditText) mPickerLeft.getChildAt(0);
            et_left.setTextColor(Color.WHITE);
            et_left.setHighlightColor(Color.parseColor("#00000000"));
            et_left.setCursorVisible(false);
            et_left.setVisibility(View.VISIBLE);
            mPickerLeft.invalidate();
        }
    };

    /**
     * Besides restyling, this listener swaps the gender image for values 0 and 1 and, for
     * birthdays, sets the day maximum from the month index: 28 for index 1, 30 for indexes 3, 5, 8
     * and 10, and 31 otherwise. When the maximum drops, NumberPicker pulls a larger current day
     * down to it.
     */
    private NumberPicker.OnValueChangeListener mPickerListener= new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            EditText et = (EditText) mPicker.getChildAt(0);
            et.setTextColor(Color.WHITE);
            et.setHighlightColor(Color.parseColor("#00000000"));
            et.setCursorVisible(false);
            et.setVisibility(View.VISIBLE);
            mPicker.invalidate();

            if(type == TYPE_GENDER) {
                switch (newVal) {
                    case 0 :
                        mImgPickCenter.setImageResource(R.drawable.female);
                        break;
                    case 1 :
                        mImgPickCenter.setImageResource(R.drawable.male);
                        break;
                }
            }
            // The country row keeps the size 10 it set when it opened.
            if(type != TYPE_COUNTRY)
                et.setTextSize(14);

            if(type == TYPE_BIRTHDAY){
                switch (newVal) {
                    case 0 :
                        mPickerLeft.setMinValue(1);
                        mPickerLeft.setMaxValue(31);
                        break;
                    case 1 :
                        mPickerLeft.setMinValue(1);
                        mPickerLeft.setMaxValue(28);
                        break;
                    case 2 :
                        mPickerLeft.setMinValue(1);
                        mPickerLeft.setMaxValue(31);
                        break;
                    case 3 :
                        mPickerLeft.setMinValue(1);
                        mPickerLeft.setMaxValue(30);
                        break;
                    case 4 :
                        mPickerLeft.setMinValue(1);
                        mPickerLeft.setMaxValue(31);
                        break;
                    case 5 :
                        mPickerLeft.setMinValue(1);
                        mPickerLeft.setMaxValue(30);
                        break;
                    case 6 :
                        mPickerLeft.setMinValue(1);
                        mPickerLeft.setMaxValue(31);
                        break;
                    case 7 :
                        mPickerLeft.setMinValue(1);
                        mPickerLeft.setMaxValue(31);
                        break;
                    case 8 :
                        mPickerLeft.setMinValue(1);
                        mPickerLeft.setMaxValue(30);
                        break;
                    case 9 :
                        mPickerLeft.setMinValue(1);
                        mPickerLeft.setMaxValue(31);
                        break;
                    case 10 :
                        mPickerLeft.setMinValue(1);
                        mPickerLeft.setMaxValue(30);
                        break;
                    case 11 :
                        mPickerLeft.setMinValue(1);
                        mPickerLeft.setMaxValue(31);
                        break;
                }
            }
        }
    };

    /**
     * Switching the unit converts the current left and middle values on the spot. The old values
     * are read before any range changes, because narrowing a range would clamp them first, and the
     * new ranges are set before the converted values so those land inside them.
     */
    private NumberPicker.OnValueChangeListener mPickerListenerRight= new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            EditText et_right = (EditText) mPickerRight.getChildAt(0);
            et_right.setTextColor(Color.WHITE);
            et_right.setHighlightColor(Color.parseColor("#00000000"));
            et_right.setCursorVisible(false);
            et_right.setVisibility(View.VISIBLE);
            mPickerRight.invalidate();

            if (type == TYPE_WEIGHT) {
                double kg;
                double lbs;

                switch (newVal) {
                    case 0: // kg -> lbs
                        // Worked example: 72.5 kg × 2.20462262 ≈ 159.835 lbs, so the wheels go to
                        // 159 and round(0.835 × 10) = 8.
                        kg = mPickerLeft.getValue() + (mPicker.getValue() / 10.0);
                        lbs = kg * convertWeight;

                        mPickFirst.setMinValue(0);
                        mPickFirst.setMaxValue(0);
                        mPickFirst.setDisplayedValues(new String[]{" "});

                        mPickerLeft.setMinValue(70);
                        mPickerLeft.setMaxValue(999);

                        if(lbs < 70) {
                            mPickerLeft.setValue(70);
                            mPicker.setValue(0);
                        }
                        // Results below 70 lbs or above 999.9 lbs are pinned to the ends of the
                        // new range.
                        if(lbs >= 70 && lbs <= 999.9) {
                            int intLbs = (int) lbs;
                            int decLbs = Integer.valueOf(String.format("%.0f", (lbs-intLbs)*10));
                            mPickerLeft.setValue(intLbs);
                            mPicker.setValue(decLbs);
                        }
                        if(lbs > 999.9) {
                            mPickerLeft.setValue(999);
                            mPicker.setValue(9);
                        }

                        mPicker.setMinValue(0);
                        mPicker.setMaxValue(9);

                        mPickerRight.setMinValue(0);
                        mPickerRight.setMaxValue(1);
                        mPickerRight.setValue(0);
                        mPickerRight.setDisplayedValues(strWeightUnit);

                        mPickEnd.setMinValue(0);
                        mPickEnd.setMaxValue(0);
                        mPickEnd.setDisplayedValues(new String[]{" "});
                        break;

                    case 1: // lbs -> kg
                        // Worked example: 159.8 lbs / 2.20462262 ≈ 72.485 kg, giving 72 and
                        // round(4.85) = 5.
                        lbs = mPickerLeft.getValue() + (mPicker.getValue() / 10.0);
                        kg = lbs / convertWeight;

                        mPickFirst.setMinValue(0);
                        mPickFirst.setMaxValue(0);
                        mPickFirst.setDisplayedValues(new String[]{" "});

                        mPickerLeft.setMinValue(30);
                        mPickerLeft.setMaxValue(400);

                        if(kg < 30) {
                            mPickerLeft.setValue(30);
                            mPicker.setValue(0);
                        }
                        if(kg >= 30 && kg <= 400.9) {
                            int intKg = (int) kg;
                            int decKg = Integer.valueOf(String.format("%.0f", (kg-intKg)*10));
                            mPickerLeft.setValue(intKg);
                            mPicker.setValue(decKg);
                        }
                        if(kg > 400.9) {
                            mPickerLeft.setValue(400);
                            mPicker.setValue(9);
                        }

                        mPicker.setMinValue(0);
                        mPicker.setMaxValue(9);

                        mPickerRight.setMinValue(0);
                        mPickerRight.setMaxValue(1);
                        mPickerRight.setValue(1);
                        mPickerRight.setDisplayedValues(strWeightUnit);

                        mPickEnd.setMinValue(0);
                        mPickEnd.setMaxValue(0);
                        mPickEnd.setDisplayedValues(new String[]{" "});
                        break;
                }
            }

            if (type == TYPE_HEIGHT) {
                double ft;
                double cm;

                switch (newVal) {
                    case 0: // cm -> ft/inch
                        // Worked example: 172.5 cm / 2.54 / 12 ≈ 5.659 ft. That gives 5 on the
                        // left and round(0.659 × 12) = 8 inches, and the middle wheel is re-ranged
                        // to 0-11 first so 8 fits.
                        cm = mPickerLeft.getValue() + (mPicker.getValue() / 10.0);
                        ft = (cm / convertHeight) / 12;

                        mPickFirst.setMinValue(0);
                        mPickFirst.setMaxValue(0);
                        mPickFirst.setDisplayedValues(new String[]{" "});

                        mPicker.setMinValue(0);
                        mPicker.setMaxValue(11);

                        mPickerLeft.setMinValue(3);
                        mPickerLeft.setMaxValue(7);

                        if(ft < 3) {
                            mPickerLeft.setValue(3);
                            mPicker.setValue(0);
                        }
                        if(ft >= 3 && ft <= 7.9) {
                            int intFt = (int) ft;
                            int intInch = Integer.valueOf(String.format("%.0f", (ft-intFt)*12));
                            mPickerLeft.setValue(intFt);
                            mPicker.setValue(intInch);
                        }
                        if(ft > 7.9) {
                            mPickerLeft.setValue(7);
                            mPicker.setValue(11);
                        }

                        mPickerRight.setMinValue(0);
                        mPickerRight.setMaxValue(1);
                        mPickerRight.setValue(0);
                        mPickerRight.setDisplayedValues(strHeightUnit);

                        mPickEnd.setMinValue(0);
                        mPickEnd.setMaxValue(0);
                        mPickEnd.setDisplayedValues(new String[]{" "});

                        break;
                    case 1: // ft/inch -> cm
                        // Here ft holds the total in inches: 5 ft 8 in gives 68, and 68 × 2.54 =
                        // 172.72 cm, so the wheels show 172 and 7.
                        ft = ((mPickerLeft.getValue()*12)+mPicker.getValue());
                        cm = ft*convertHeight;

                        mPickFirst.setMinValue(0);
                        mPickFirst.setMaxValue(0);
                        mPickFirst.setDisplayedValues(new String[]{" "});

                        mPickerLeft.setMinValue(90);
                        mPickerLeft.setMaxValue(240);
                        mPicker.setMinValue(0);
                        mPicker.setMaxValue(9);

                        if(cm < 90) {
                            mPickerLeft.setValue(90);
                            mPicker.setValue(0);
                        }
                        if(cm >= 90 && cm <= 240.9) {
                            int intCm = (int) cm;
                            int decCm = Integer.valueOf(String.format("%.0f", (cm-intCm)*10));
                            mPickerLeft.setValue(intCm);
                            mPicker.setValue(decCm);
                        }
                        if(cm > 240.9) {
                            mPickerLeft.setValue(240);
                            mPicker.setValue(9);
                        }

                        mPickerRight.setMinValue(0);
                        mPickerRight.setMaxValue(1);
                        mPickerRight.setValue(1);
                        mPickerRight.setDisplayedValues(strHeightUnit);

                        mPickEnd.setMinValue(0);
                        mPickEnd.setMaxValue(0);
                        mPickEnd.setDisplayedValues(new String[]{" "});
                        break;
                }
            }
        }
    };

    /**
     * Finds NumberPicker's private mSelectionDivider field by name and replaces it with a solid
     * ColorDrawable. The loop stops after the first match; if no field has that name, nothing
     * changes, and reflection errors are only printed.
     */
    private void setDividerColor(NumberPicker picker, int color) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields)
        {
            if (pf.getName().equals("mSelectionDivider"))
            {
                pf.setAccessible(true);
                try
                {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                }
                catch (java.lang.IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (Resources.NotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (java.lang.IllegalAccessException e)
                {
                    e.printStackTrace();
                } break;
            }
        }
    }

    /**
     * fills up the UI elements with profile data.
     */
    private void ProfileData()
    {
        // Besides filling the views, this seeds gender, country, nBirthday, nWeight and nHeight,
        // which the row openers use as starting picker positions.
        edit_name.setText(zrMemberInfo.displayname);
        edit_email.setText(zrMemberInfo.email);
        text_password.setText(zrMemberInfo.password);

        // Any gender value other than 0 is shown, and indexed, as male.
        if(zrMemberInfo.gender == 0) {
            text_gender.setText(getResources().getString(R.string.female));
            gender = 0;
        } else {
            text_gender.setText(getResources().getString(R.string.male));
            gender = 1;
        }

        String sBirthday = "";
        try{
            // A stored birthday with a dash after its first character is read as year-month-day
            // and reformatted for the display layout; any other value is shown as stored.
            if(zrMemberInfo.birthday.indexOf("-") > 0){
                Calendar c = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                Date date = null;
                try
                {
                    date = dateFormat.parse(zrMemberInfo.birthday);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                c.setTime(date);

                // The month is kept 0-based, matching the month picker's index range.
                nBirthday[0] = c.get(Calendar.DAY_OF_MONTH);
                nBirthday[1] = c.get(Calendar.MONTH);
                nBirthday[2] = c.get(Calendar.YEAR);

                SimpleDateFormat df;
                switch (getDateFormatType()) {
                    case DATE_FORMAT_ASIA: // zh
                        df = new SimpleDateFormat("yyyy年 MMM dd日");
                        break;
                    case DATE_FORMAT_ENGLISH: // us
                        df = new SimpleDateFormat("MMM dd yyyy");
                        break;
                    default: // eu
                        df = new SimpleDateFormat("dd MMM yyyy");
                        break;
                }
                sBirthday = df.format(c.getTime());
            }else sBirthday = zrMemberInfo.birthday;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        text_birthday.setText(sBirthday);

        // "%.1f" may produce a locale comma, so it is turned into a dot to keep the text parseable
        // by the row openers and onClickOkButton.
        if(zrMemberInfo.weightunit.equals("Metric")){
            String weightText = String.format("%.1f",zrMemberInfo.weight)+" "+getResources().getString(R.string.kg);
            text_weight.setText(weightText.replace(",", "."));
            nWeight[2] = 1;
        }else{ // imperial
            String weightText = String.format("%.1f",zrMemberInfo.weight)+" "+getResources().getString(R.string.lbs);
            text_weight.setText(weightText.replace(",", "."));
            nWeight[2] = 0;
        }

        // For example a weight of 72.5 gives nWeight 72 and round(0.5 × 10) = 5. onClickWeightText
        // re-derives both wheel values from the text anyway, so the unit index is what matters
        // most.
        nWeight[0] = (int) zrMemberInfo.weight;
        int nFloat = (Math.round((zrMemberInfo.weight - (int) zrMemberInfo.weight) * 10));
        nWeight[1] = nFloat;


        if(zrMemberInfo.heightunit.equals("Metric")) {
            String heightText = String.format("%.1f",zrMemberInfo.height)+" "+getResources().getString(R.string.cm);
            text_height.setText(heightText.replace(",", "."));
            nHeight[2] = 1;
        }else{ // imperial
            // Imperial height is stored as decimal feet: 5.6667 becomes 5 ft and (0.6667 × 12) ≈ 8
            // in, displayed as 5'8'' with the ft label.
            int intHeght = (int) zrMemberInfo.height;
            String heightText = intHeght+"'"+String.format("%.0f",(zrMemberInfo.height-intHeght)*12)+"'' "+getResources().getString(R.string.ft);
            text_height.setText(heightText.replace(",", "."));
            nHeight[2] = 0;
        }

        nHeight[0] = (int) zrMemberInfo.height;
        // The tenths are truncated here. onClickHeightText overwrites both wheel values from the
        // text, so only nHeight[2] survives into the picker.
        nHeight[1] = (int) ((zrMemberInfo.height - (int) zrMemberInfo.height) * 10);

        // With an empty key, the placeholder label is shown and the index stays as it was.
        // Otherwise the last matching key wins, and a key not in the list leaves the index
        // unchanged, 0 on first load.
        if(zrMemberInfo.country.equals("")) {
            text_country.setText(getResources().getString(R.string.country));
        } else {
            for (int i = 0; i < strCountryKey.length; i++) {
                if(zrMemberInfo.country.equals(strCountryKey[i])){
                    country = i;
                }
            }
            text_country.setText(strCountry[country]);
        }

        // The application-wide cached photo wins; otherwise PHOTO_PATH is decoded from disk, and
        // nothing is shown if the file is missing.
        if(((ZeApplication) getActivity().getApplication()).mBitmapPhoto != null) {
            Bitmap _bm = ((ZeApplication) getActivity().getApplication()).mBitmapPhoto;
            img_head.setImageBitmap(this.getRoundedShape(_bm));
        }else {
            File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH); // set the crop file

            if (cropFile.exists()) {
                Drawable drawable = Drawable.createFromPath(cropFile.getAbsolutePath());
                if(((BitmapDrawable)drawable).getBitmap() != null) {
                    Bitmap _bm = ((BitmapDrawable) drawable).getBitmap();
                    img_head.setImageBitmap(this.getRoundedShape(_bm));
                }
            }
        }
    }

    /**
     * shows choice dialog for picking the photo from the gallery or the camera.
     */
    private void ShowChoiceDialog()
    {
        // Item 0 starts the gallery picker, which comes back as REQUEST_CODE_PHOTO. Item 1 starts
        // the camera writing into the temp file, which comes back as REQUEST_CODE_CAMERA.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("");

        CharSequence items[] = new CharSequence[] {getResources().getString(R.string.gallery), getResources().getString(R.string.camera)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0://Pick from gallery
                        Intent intentPhoto = new Intent();
                        intentPhoto.setAction(Intent.ACTION_GET_CONTENT);
                        intentPhoto.setType("image/*");
                        intentPhoto.putExtra("return-data", true);
                        intentPhoto.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        startActivityForResult(Intent.createChooser(intentPhoto, getResources().getString(R.string.select_photo)), REQUEST_CODE_PHOTO);
                        break;
                    case 1:
                        if (Build.VERSION.SDK_INT>=24){//判断Android版本是否是7.0或以上
                            File file = new File(Environment.getExternalStorageDirectory(), TEMP_PATH);//这一行只是获取文件的路径
                            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                            Uri imageUri = FileProvider.getUriForFile(getActivity(), "com.jph.takephoto.fileprovider", file);//通过FileProvider创建一个content类型的Uri,注意authority要和xml中定义的一致，不然会出现找不到文件的Exception
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//指定相机拍照储存到的URI
                            intent.putExtra("android.intent.extra.sizeLimit", 1048576);
                            startActivityForResult(intent,REQUEST_CODE_CAMERA);
                        }else {
                            // Below API 24 the camera gets a file Uri to a file created
                            // beforehand; if creating it fails, the camera isn't started.
                            File tempFile = FileChooser.createFileObjFromPath(TEMP_PATH); // set the pick file
                            try {
                                tempFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                                break;
                            }
                            Intent intentCamera = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
                            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                            intentCamera.putExtra("android.intent.extra.sizeLimit", 1048576);
                            startActivityForResult(intentCamera, REQUEST_CODE_CAMERA);
                        } break;
                }
            }
        });

        // Kept in mAlertDialog so onDestroyView can dismiss it.
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Swaps the content frame with no animations and without adding to the back stack, which is
     * why the back key is handled by the listener in getFocus.
     */
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    /**
     * Returns a new bitmap of the same size in which only a centred circle of the source is drawn
     * and the rest stays transparent. For a 200 × 200 image the centre is (99.5, 99.5) and the
     * radius is 200 / 2 − 3 = 97.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetHeight = scaleBitmapImage.getHeight();
        int targetWidth = scaleBitmapImage.getWidth();
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth), ((float) targetHeight)) / 2) - 3,
                Path.Direction.CCW);
        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(),
                sourceBitmap.getHeight()), new Rect(0, 0, targetWidth,
                targetHeight), null);
        return targetBitmap;
    }

    /**
     * Passing false while the panel is open stops the name, email and password fields from taking
     * focus; true restores them.
     */
    private void PauseEdit(boolean b){
        edit_email.setFocusable(b);
        edit_email.setFocusableInTouchMode(b);

        text_password.setFocusable(b);
        text_password.setFocusableInTouchMode(b);

        edit_name.setFocusable(b);
        edit_name.setFocusableInTouchMode(b);
    }

    private void uploadProfile() {
        // An empty name field keeps the name already in the model instead of clearing it.
        if(!edit_name.getText().toString().equals(""))
            zrMemberInfo.displayname = edit_name.getText().toString();

        try {
            // The whole model is sent. The fields this screen doesn't edit go back with the values
            // loaded from preferences.
            ZrHttpClient.getInstance().updateOrCreateUserProfile(
                    "4",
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
                    zrMemberInfo.wechaturl,
                    new ZrHttpClient.IZrHttpClientListener() {
                        @Override
                        public void onResponse(String strResponse) {
                            Log.d(TAG, "onResponse : " + strResponse);

                            // Successful callback
                            if(getActivity() == null) {
                            }else
                                getActivity().runOnUiThread((new Runnable() {
                                    @Override
                                    public void run() {

                                        // The string stored here is the one init later passes to
                                        // ZrMemberInfo.parse, so the saved profile becomes the
                                        // next starting state.
                                        MySharedPreferences.SetProfile(getActivity(), zrMemberInfo.toString());
                                        Toast.makeText(getActivity(), getResources().getString(R.string.profile_save), Toast.LENGTH_SHORT).show();
                                        changeFragment(new SettingsFragment());
                                    }
                                }));

                            mainActivity.dismissProgress();
                        }

                        @Override
                        public void onError(String strError) {
                            Log.w(TAG, "onError : " + strError);
                            mainActivity.dismissProgress();
                        }
                    }
            );
        }  catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the EXIF orientation and decodes the image at half width and height. For example 4000
     * × 3000 becomes 2000 × 1500, in ARGB_4444. It then rotates it by 0, 90, 180 or 270 degrees
     * through RotateBitmap's matrix and overwrites the same file as a JPEG at quality 70. It
     * returns false when the EXIF can't be read or the write fails; callers go on to crop either
     * way.
     */
    public static boolean RotateFile(File file){
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        int nRotation = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                nRotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                nRotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                nRotation = 270;
                break;
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        opt.inSampleSize = 2;
        Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
        RotateBitmap rotateBitmap = new RotateBitmap(bm);
        rotateBitmap.setRotation(nRotation);
        Matrix m = rotateBitmap.getRotateMatrix();
        Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(), m, true);

        boolean bSave = false;
        try {
            FileOutputStream out = new FileOutputStream(file.getAbsolutePath());
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();
            bSave = true;
        } catch (Exception e) {
            Log.e("Image", e.getMessage(), e);
            bSave=false;
        }
        return bSave;
    }

    /**
     * Opens the CropImage activity on the pick file, asking for a 1:1 crop written as JPEG to
     * cropFile with face detection off. The result comes back as REQUEST_CODE_CROP_IMAGE.
     */
    private void doCropImage(File pickFile,File cropFile)
    {
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.setData(Uri.fromFile(pickFile));
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("circleCrop", false);
        intent.putExtra("outlineCircleColor", 0xFF3CC2AD);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Makes the root view focusable and focused so its key listener receives the back key.
     * Releasing the back key replaces this screen with SettingsFragment.
     */
    private void getFocus()
    {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean bConsume = false;
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    changeFragment(new SettingsFragment());
                    bConsume = true;
                }
                return bConsume;
            }
        });
    }

    /**
     * Clears focus from the focused view and hides the keyboard using that view's window token;
     * with nothing focused it does nothing.
     */
    @Override
    public void hideSoftInput() {
        View view = getActivity().getCurrentFocus();
        if (view != null)
        {
            view.clearFocus();
            final InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
