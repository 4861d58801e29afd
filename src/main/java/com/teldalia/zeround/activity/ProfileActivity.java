/*
 * Runs a profile form for both account sign-up and editing a saved profile, chosen by the KEY_MODE
 * extra that init reads. Tapping gender, birthday, weight, height or country opens one bottom
 * sheet of five NumberPickers, which each handler reconfigures; OK copies the choice into the
 * label and into the shared ZrMemberInfo, and marks the field in the set array. The photo path
 * runs from permissions to a gallery or camera chooser, then EXIF rotation, a square crop and a
 * circular bitmap. Submit fills defaults for fields never chosen, sends the profile, uploads the
 * photo when it changed, then stores the account in preferences and leaves the screen.
 */
package com.teldalia.zeround.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.teldalia.zeround.client.ZrHttpClient;
import com.teldalia.zeround.client.json.ZrBaseResponse;
import com.teldalia.zeround.client.json.ZrMemberInfo;
import com.teldalia.zeround.crop.CropImage;
import com.teldalia.zeround.crop.RotateBitmap;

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
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ProfileActivity extends BaseActivity implements View.OnClickListener
{
	private final String TAG = ProfileActivity.class.getSimpleName();
	/**
	 * Values of the KEY_MODE extra. Any other value makes the mode-dependent setup, navigation and
	 * focus handling do nothing.
	 */
	public static final int SIGN_UP = 1;
	public static final int EDIT = 2;
	/**
	 * Request codes that onActivityResult routes on; the camera and gallery requests both end in
	 * the crop request.
	 */
	public static final int REQUEST_CODE_CAMERA = 111;
	public static final int REQUEST_CODE_CROP_IMAGE = 112;
	public static final int REQUEST_NEW_PASSWORD = 113;
	public static final int REQUEST_CODE_PHOTO = 114;
	/**
	 * Scratch file for the camera or gallery image before cropping. RotateFile rewrites it in
	 * place, and it is deleted once a crop succeeds.
	 */
	protected String TEMP_PATH = Environment.getExternalStorageDirectory() + "/Download/temp.jpg";
	/**
	 * Crop output that persists across visits: EDIT mode reloads it in init when the application
	 * holds no bitmap, and the thumbnail upload sends this file.
	 */
	protected String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/Download/photo.jpg";
	/**
	 * Values of type, naming the field the picker sheet is editing; 0 means the sheet is closed.
	 */
	private final int TYPE_BIRTHDAY = 1000;
	private final int TYPE_GENDER = 1001;
	private final int TYPE_WEIGHT = 1002;
	private final int TYPE_HEIGHT = 1003;
	private final int TYPE_COUNTRY = 1004;
	/**
	 * Picker label arrays, indexed by picker value and filled in init and initPick: strMonth
	 * covers 0 to 11, strGender is female then male, strWeightUnit is lbs then kg, strHeightUnit
	 * is ft then cm, and strCountry and strCountryKey are parallel.
	 */
	private String[] strMonth = null;
	private String[] strWeight = null;
	private String[] strWeightUnit = null;
	private String[] strHeight = null;
	private String[] strHeightUnit = null;
	private String[] strCountry = null;
	private String[] strCountryKey = null;
	private String[] strGender = null;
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
	/**
	 * Bottom sheet that hosts the pickers; it is visible only while type is non-zero.
	 */
	private RelativeLayout rl_picker = null;
	private AlertDialog mAlertDialog;
	/**
	 * Profile being built or edited: created empty for SIGN_UP, parsed from the stored profile for
	 * EDIT, and left null for any other mode.
	 */
	private ZrMemberInfo zrMemberInfo;
	/**
	 * The five pickers sit left to right. A field that needs fewer columns fills each unused one
	 * with a single blank entry.
	 */
	private ImageView mImgPick = null;
	private ImageView mImgPickCenter = null;
	private ImageView mImgTick = null;
	private NumberPicker mPickFirst = null;
	private NumberPicker mPickerLeft = null;
	private NumberPicker mPicker = null;
	private NumberPicker mPickerRight = null;
	private NumberPicker mPickEnd = null;
	private int mode = 0;
	private int type = 0;
	/**
	 * Becomes true once a crop completes in this visit, and decides whether uploadProfile goes on
	 * to upload PHOTO_PATH.
	 */
	private boolean photoChanged = false;
	/**
	 * Last picked indices, used to preselect the gender and country pickers; both start at 0 even
	 * in EDIT mode.
	 */
	private int gender = 0;
	private int country = 0;
	/**
	 * Last confirmed birthday as {day, month index 0 to 11, year}, restored when the birthday
	 * picker reopens.
	 */
	private int[] nBirthday = new int[] { 0, 0, 0 };
	/**
	 * Slot 2 holds the unit (0 imperial, 1 metric), and slots 0 and 1 hold the left and centre
	 * picker values; init sets only slot 2.
	 */
	private int[] nWeight = new int[] { 0, 0, 0 };
	private int[] nHeight = new int[] { 0, 0, 0 };
	/**
	 * Centimetres per inch and pounds per kilogram: inches are cm / convertHeight and pounds are
	 * kg * convertWeight.
	 */
	private double convertHeight = 2.54;
	private double convertWeight = 2.20462262;
	/**
	 * Marks which fields have a value: 0 photo, 1 name, 2 gender, 3 birthday, 4 weight, 5 height,
	 * 6 country. Submit reads them to apply defaults and to keep or drop the stored photo. EDIT
	 * mode starts with all of them true.
	 */
	private boolean[] set = new boolean[7];
	private String m_strSocialUserId;
	private String m_strSocialUserName;
	private String m_strSocialUserGender;
	private String m_strSocialUserBirthday;

	/**
	 * Sets the pixel size of the Paint that draws the wheel's unselected entries, by reading
	 * NumberPicker's private mSelectorWheelPaint through reflection. It acts only after finding an
	 * EditText child, and returns true on the first success. It returns false when there is no
	 * EditText child or every attempt throws. getClass() gives the runtime class, so a
	 * NumberPicker subclass would not declare the field and would end in NoSuchFieldException.
	 */
	@SuppressLint("LongLogTag")
	public static boolean setNumberPickerTextSize(NumberPicker numberPicker, int size)
	{
		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child = numberPicker.getChildAt(i);
			if (child instanceof EditText)
			{
				try
				{
					Field selectorWheelPaintField = numberPicker.getClass()
							.getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint) selectorWheelPaintField.get(numberPicker)).setTextSize(
							size);
					// Redraws so the new paint size shows without waiting for a scroll.
					numberPicker.invalidate();
					return true;
				}
				catch (NoSuchFieldException e)
				{
					Log.i("setNumberPickerTextSize", e.getMessage());
				}
				catch (IllegalAccessException e)
				{
					Log.w("setNumberPickerTextSize", e);
				}
				catch (IllegalArgumentException e)
				{
					Log.w("setNumberPickerTextSize", e);
				}
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		// set android 5.0 status bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(android.R.color.black));
		}
		// init reads the intent extras and wires every view, so no other handler here works before
		// it runs.
		init();
	}

	/**
	 * Routes the image chain. A camera result is rotated and sent to crop; a gallery result is
	 * first re-encoded into TEMP_PATH and then takes the same path; a crop result is shown.
	 * Results other than RESULT_OK, including a cancelled camera or crop, are ignored and leave
	 * earlier state as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		File pickFile;
		// pickFile is built the same way ShowChoiceDialog built the camera's output file for this
		// SDK level, so both name one path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			pickFile = new File(Environment.getExternalStorageDirectory(), TEMP_PATH);
		}
		else
		{
			pickFile = FileChooser.createFileObjFromPath(TEMP_PATH);
		}
		File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH);
		if (resultCode == RESULT_OK)
		{
			if (requestCode == REQUEST_CODE_CAMERA)
			{
				ProfileActivity.RotateFile(pickFile);
				// crop
				doCropImage(pickFile, cropFile);
			}
			else if (requestCode == REQUEST_CODE_CROP_IMAGE)
			{
				// Marks the photo as chosen, so submit keeps PHOTO_PATH and the application bitmap
				// instead of clearing them.
				set[0] = true;
				photoChanged = true;
				// The crop screen writes to PHOTO_PATH instead of returning data, so the image is
				// read back from that file.
				Drawable drawable = Drawable.createFromPath(cropFile.getAbsolutePath());
				Bitmap cropImage = ((BitmapDrawable) drawable).getBitmap();
				img_head.setImageBitmap(getRoundedShape(cropImage));
				((ZeApplication) getApplication()).mBitmapPhoto = getRoundedShape(
						cropImage);
				// delete
				if (pickFile.exists())
				{
					pickFile.delete();
				}
			}
			else if (requestCode == REQUEST_NEW_PASSWORD)
			{
				// ResetPasswordActivity returns the new password under KEY_DATA, and it goes into
				// both the member info and the label.
				zrMemberInfo.password = data.getExtras().getString("KEY_DATA");
				text_password.setText(data.getExtras().getString("KEY_DATA"));
			}
			else if (requestCode == REQUEST_CODE_PHOTO)
			{
				Uri selectedimg = data.getData();
				Bitmap photo = null;
				FileOutputStream out = null;
				try
				{
					// A gallery image arrives as a content URI, so it is decoded and written as
					// JPEG at quality 80 into TEMP_PATH, which gives the rotation and crop steps a
					// file. Any failure here returns before cropping.
					photo = MediaStore.Images.Media.getBitmap(getContentResolver(),
							selectedimg);
					out = new FileOutputStream(TEMP_PATH);
					photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return;
				}
				finally
				{
					// Closed in finally, so the stream is released whether or not compress
					// succeeded.
					if (out != null)
					{
						try
						{
							out.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				// The gallery copy is rotated too: its rotation is 0 here, yet RotateFile still
				// halves its width and height when it rewrites the file.
				pickFile = FileChooser.createFileObjFromPath(TEMP_PATH);
				ProfileActivity.RotateFile(pickFile);
				// crop
				doCropImage(pickFile, cropFile);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions,
										   int[] grantResults)
	{
		switch (permsRequestCode)
		{
			case 200:
				// The result indices follow the order of the request in onClickThumbnailImageView:
				// camera first, then storage write. Both must be granted before the chooser opens.
				// An interrupted request gives empty arrays, which count as a refusal.
				boolean cameraAccepted = grantResults.length > 1 && grantResults[0]
						== PackageManager.PERMISSION_GRANTED;
				boolean writeAccepted = grantResults.length > 1 && grantResults[1]
						== PackageManager.PERMISSION_GRANTED;
				if (cameraAccepted && writeAccepted)
				{
					ShowChoiceDialog();
				}
				// Other request codes are ignored. After a refusal nothing opens, and the photo
				// must be tapped again to ask once more.
				break;
		}
	}

	/**
	 * Single listener for every view that init registers. text_password is registered only in EDIT
	 * mode, so its case never fires during sign-up.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back: {
				onClickBackButton();
				break;
			}
			case R.id.btn_cancel: {
				onClickCancelButton();
				break;
			}
			case R.id.btn_ok: {
				onClickOkButton();
				break;
			}
			case R.id.img_head: {
				onClickThumbnailImageView();
				break;
			}
			case R.id.text_password: {
				onClickPasswordText();
				break;
			}
			case R.id.text_gender: {
				// Fields edited through the picker sheet hide the soft keyboard first; PauseEdit
				// then stops focus on the text fields while the sheet is open.
				hideSoftKeyboard();
				onClickGenderText();
				break;
			}
			case R.id.text_birthday: {
				hideSoftKeyboard();
				onClickBirthdayText();
				break;
			}
			case R.id.text_weight: {
				hideSoftKeyboard();
				onClickWeightText();
				break;
			}
			case R.id.text_height: {
				hideSoftKeyboard();
				onClickHeightText();
				break;
			}
			case R.id.text_country: {
				hideSoftKeyboard();
				onClickContryText();
				break;
			}
			case R.id.btn_submit: {
				onClickSubmitButton();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * On API 23 and later the dialog opens only from onRequestPermissionsResult, after camera and
	 * storage write are both granted. Earlier levels grant permissions at install time, so the
	 * dialog opens at once.
	 */
	private void onClickThumbnailImageView()
	{
		if (Build.VERSION.SDK_INT >= 23)
		{
			String[] perms = { Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE };
			// This code must equal the case that onRequestPermissionsResult handles.
			int permsRequestCode = 200;
			requestPermissions(perms, permsRequestCode);
		}
		else
		{
			ShowChoiceDialog();
		}
	}

	/**
	 * Sign-up goes back to SignUpActivity and closes this screen, edit just closes it, and mode 0
	 * does nothing.
	 */
	private void onClickBackButton()
	{
		switch (mode)
		{
			case SIGN_UP: // sign up
				intentSignUp();
				break;
			case EDIT: // edit
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Validates the form, fills defaults and starts the upload chain. The progress shown first is
	 * dismissed here when the name is empty, or later by the upload callbacks.
	 */
	private void onClickSubmitButton()
	{
		showSaveProgress();
		// Only the display name is required; every other field gets a default below.
		if (edit_name.getText().length() > 0)
		{
			set[1] = true;
		}
		else
		{
			set[1] = false;
		}
		// When no photo was cropped in this visit, the stored crop file and the application bitmap
		// are cleared, so an earlier crop is not shown later. init sets every flag in EDIT mode,
		// so this runs only during sign-up.
		if (!set[0])
		{
			File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH);
			if (cropFile.exists())
			{
				cropFile.delete();
			}

			if (((ZeApplication) getApplication()).getBitmapPhoto() != null)
			{
				((ZeApplication) getApplication()).setBitmapPhoto(null);
			}
		}
		if (!set[1])
		{
			Toast.makeText(ProfileActivity.this,
					getResources().getString(R.string.please_fill), Toast.LENGTH_SHORT)
					.show();
			dismissProgress();
		}
		else
		{
			// Defaults for fields never confirmed through the picker. In EDIT mode every flag is
			// true, so the loaded values are kept.
			if (!set[2])
			{
				zrMemberInfo.gender = 0;
			}
			if (!set[3])
			{
				zrMemberInfo.birthday = "1979-1-1";
			}
			if (!set[4])
			{
				zrMemberInfo.weight = 0.0f;
				zrMemberInfo.weightunit = "Metric";
			}
			if (!set[5])
			{
				zrMemberInfo.height = 0.0f;
				zrMemberInfo.heightunit = "Metric";
			}
			if (!set[6])
			{
				zrMemberInfo.country = "";
			}
			// Sign-up copies the account fields from the form and fills the fields this screen
			// does not collect with fixed values.
			if (mode == SIGN_UP)
			{
				zrMemberInfo.password = text_password.getText().toString();
				zrMemberInfo.email = edit_email.getText().toString();
				zrMemberInfo.displayname = edit_name.getText().toString();
				zrMemberInfo.surname = "surname";
				zrMemberInfo.givenname = "givenname";
				zrMemberInfo.lang = "lang";
				zrMemberInfo.city = "city";
				zrMemberInfo.stridelen = "stridelen";
				zrMemberInfo.runninglen = "runninglen";
				zrMemberInfo.actcoefficient = "";
				zrMemberInfo.steptarget = "7000";
				zrMemberInfo.distancetarget = "5";
				zrMemberInfo.calorietarget = "350";
				zrMemberInfo.encrypted = false;
				zrMemberInfo.thumbnailfile = "thumbnailfile";
				zrMemberInfo.sleeptarget = "8";
				zrMemberInfo.wechaturl = "wechaturl";
				zrMemberInfo.thumbnailFile = "";
				zrMemberInfo.uid = "";
				zrMemberInfo.zip = "";
			}
			// Sends the profile; the thumbnail upload and completion follow from its callback.
			uploadProfile();
		}
	}

	/**
	 * Uploads PHOTO_PATH only when a new photo was cropped. Completion follows a successful
	 * response; a failure or a refusal dismisses the progress and shows its message.
	 */
	private void updateUserThumbnail()
	{
		// Reached only from uploadProfile when photoChanged is already true, so this check repeats
		// that condition.
		if (photoChanged)
		{
			try
			{
				// Uploads the crop file keyed by the email text. submitUserInfoComplete switches
				// to the UI thread itself, so it can be called from these callbacks.
				ZrHttpClient.getInstance().uploadUserThumbnail("4",
						edit_email.getText().toString(), PHOTO_PATH, new Callback()
						{
							@Override
							public void onResponse(Call call, Response response)
									throws IOException
							{
								if (response.isSuccessful())
								{
									submitUserInfoComplete();
								}
								else
								{
									// A non-success HTTP status is turned into an IOException so
									// it shares the failure path: log, toast the status message
									// and dismiss the progress.
									onFailure(call, new IOException(response.message()));
								}
							}

							@Override
							public void onFailure(Call call, IOException e)
							{
								Log.w(TAG,
										"onFailure: Call " + call + " IOException "
												+ e.getMessage());
								showToast(e.getMessage());
								dismissProgress();
							}
						});
			}
			catch (NoSuchAlgorithmException | KeyManagementException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Final step of a successful submit, posted to the UI thread because network callbacks call
	 * it. Sign-up stores the account, the whole member info as the profile string and the last
	 * account, then opens ConnectActivity and closes this screen. Edit stores only the two account
	 * keys and closes.
	 */
	private void submitUserInfoComplete()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				switch (mode)
				{
					case SIGN_UP: // sign up
						MySharedPreferences.SetAccount(ProfileActivity.this,
								edit_email.getText().toString());
						MySharedPreferences.SetProfile(ProfileActivity.this,
								zrMemberInfo.toString());
						MySharedPreferences.SetLastAccount(ProfileActivity.this,
								edit_email.getText().toString());
						intentStart();
						finish();
						dismissProgress();
						break;
					case EDIT: // edit
						MySharedPreferences.SetAccount(ProfileActivity.this,
								edit_email.getText().toString());
						MySharedPreferences.SetLastAccount(ProfileActivity.this,
								edit_email.getText().toString());
						finish();
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Configures the sheet for gender. Only the centre picker is live, with values 0 and 1
	 * labelled by strGender and preselected from gender.
	 */
	private void onClickGenderText()
	{
		PauseEdit(false);
		type = TYPE_GENDER;
		rl_picker.setVisibility(View.VISIBLE);
		// Displayed values are cleared before any range changes, so no picker indexes the previous
		// field's label array, which may be shorter than the new range.
		mPickFirst.setDisplayedValues(null);
		mPickerLeft.setDisplayedValues(null);
		mPicker.setDisplayedValues(null);
		mPickerRight.setDisplayedValues(null);
		mPickEnd.setDisplayedValues(null);
		mImgPick.setImageBitmap(null);
		// The centre image starts as the female picture. mPickerListener swaps it as the wheel
		// turns, and the setValue below does not call that listener.
		mImgPickCenter.setImageResource(R.drawable.female);
		mImgPickCenter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mImgTick.setImageResource(R.drawable.tick);
		mPickFirst.setMinValue(0);
		mPickFirst.setMaxValue(0);
		// A single blank label makes an unused column look empty while keeping its range valid.
		mPickFirst.setDisplayedValues(new String[] { " " });
		mPickerLeft.setMinValue(0);
		mPickerLeft.setMaxValue(0);
		mPickerLeft.setDisplayedValues(new String[] { " " });
		mPicker.setMinValue(0);
		mPicker.setMaxValue(1);
		mPicker.setDisplayedValues(strGender);
		mPicker.setValue(gender);
		mPickerRight.setMinValue(0);
		mPickerRight.setMaxValue(0);
		mPickerRight.setDisplayedValues(new String[] { " " });
		mPickEnd.setMinValue(0);
		mPickEnd.setMaxValue(0);
		mPickEnd.setDisplayedValues(new String[] { " " });
	}

	/**
	 * Configures day on the left (1 to 31), month in the centre (0 to 11, labelled by strMonth)
	 * and year on the right (1900 to the current year), each preselected from nBirthday. The day
	 * range is narrowed to the month only by mPickerListener, when the month wheel turns.
	 */
	private void onClickBirthdayText()
	{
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
		mPickFirst.setDisplayedValues(new String[] { " " });
		mPickerLeft.setMinValue(1);
		mPickerLeft.setMaxValue(31);
		mPickerLeft.setValue(nBirthday[0]);
		mPicker.setMinValue(0);
		mPicker.setMaxValue(11);
		mPicker.setValue(nBirthday[1]);

		// Labels are attached after the value is set; strMonth has 12 entries, matching the range
		// 0 to 11.
		mPicker.setDisplayedValues(strMonth);

		// Child 0 of the picker is cast to its input EditText and restyled to white text without a
		// cursor.
		EditText et = (EditText) mPicker.getChildAt(0);
		et.setTextColor(Color.parseColor("#FFFFFF"));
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
		mPickEnd.setDisplayedValues(new String[] { " " });
		// Sets the wheel paint to 30 pixels for the month column, while the input field above uses
		// 14 sp.
		setNumberPickerTextSize(mPicker, 30);
	}

	/**
	 * Opens in pounds by default: left 70 to 999, centre tenths 0 to 9, right unit 0. It then
	 * loads the current label. A lbs label keeps that range; a kg label switches the left range to
	 * 30 to 400 and the unit to 1. A label with neither unit keeps the default of 70.0 lbs.
	 */
	private void onClickWeightText()
	{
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
		mPickFirst.setDisplayedValues(new String[] { " " });
		mPickerLeft.setMinValue(70);
		mPickerLeft.setMaxValue(999);
		mPickerLeft.setValue(70);
		mPicker.setMinValue(0);
		mPicker.setMaxValue(9);
		mPicker.setValue(0);

		EditText et = (EditText) mPicker.getChildAt(0);
		et.setTextColor(Color.parseColor("#FFFFFF"));
		et.setHighlightColor(Color.parseColor("#00000000"));
		et.setCursorVisible(false);
		et.setVisibility(View.VISIBLE);
		et.setTextSize(14);

		mPickerRight.setMinValue(0);
		mPickerRight.setMaxValue(1);
		mPickerRight.setDisplayedValues(strWeightUnit);
		mPickerRight.setValue(0);

		mPickEnd.setMinValue(0);
		mPickEnd.setMaxValue(0);
		mPickEnd.setDisplayedValues(new String[] { " " });

		if (text_weight.getText().toString().contains(strWeightUnit[0]))
		{
			mPickerLeft.setMinValue(70);
			mPickerLeft.setMaxValue(999);
			mPicker.setMinValue(0);
			mPicker.setMaxValue(9);
			// Splits the value into whole and tenth. A label of 154.3 plus the lbs unit gives left
			// 154, and (0.3 * 10) rounded by %.0f gives 3. Formatting before Integer.valueOf
			// rounds away errors such as 2.9999.
			double weight = Double.valueOf(
					text_weight.getText().toString().replace(strWeightUnit[0], "").trim());
			mPickerLeft.setValue((int) (weight));
			int decLbs = Integer.valueOf(
					String.format("%.0f", (weight - (int) weight) * 10));
			mPicker.setValue(decLbs);
			mPickerRight.setValue(0);
		}
		else if (text_weight.getText().toString().contains(strWeightUnit[1]))
		{
			mPickerLeft.setMinValue(30);
			mPickerLeft.setMaxValue(400);
			mPicker.setMinValue(0);
			mPicker.setMaxValue(9);
			// An empty label parses as 0 and falls into the below-range branch.
			double weight = 0;
			if (!TextUtils.isEmpty(text_weight.getText().toString().trim()))
			{
				weight = Double.valueOf(
						text_weight.getText().toString().replace(strWeightUnit[1], "")
								.trim());
			}
			int decKg = Integer.valueOf(
					String.format("%.0f", (weight - (int) weight) * 10));
			// Readings are clamped to the picker range. A value of 72.5 shows 72 and 5, anything
			// under 30 shows 30.0, and anything over 400.9 shows 400.9.
			if (weight < 30)
			{
				mPickerLeft.setValue(30);
				mPicker.setValue(0);
			}
			if (weight >= 30 && weight <= 400.9)
			{
				mPickerLeft.setValue((int) weight);
				mPicker.setValue(decKg);
			}
			if (weight > 400.9)
			{
				mPickerLeft.setValue(400);
				mPicker.setValue(9);
			}
			mPickerRight.setValue(1);
		}
		setNumberPickerTextSize(mPicker, 30);
	}

	/**
	 * Same shape as weight. Unit 0 uses feet on the left (3 to 7) and inches in the centre (0 to
	 * 11); unit 1 uses centimetres (90 to 240) with tenths. The pickers load from the current
	 * label.
	 */
	private void onClickHeightText()
	{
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
		mPickFirst.setDisplayedValues(new String[] { " " });
		mPickerLeft.setMinValue(3);
		mPickerLeft.setMaxValue(7);
		mPickerLeft.setValue(3);
		mPicker.setMinValue(0);
		mPicker.setMaxValue(11);
		mPicker.setValue(0);

		EditText et = (EditText) mPicker.getChildAt(0);
		et.setTextColor(Color.parseColor("#FFFFFF"));
		et.setHighlightColor(Color.parseColor("#00000000"));
		et.setCursorVisible(false);
		et.setVisibility(View.VISIBLE);
		et.setTextSize(14);

		mPickerRight.setMinValue(0);
		mPickerRight.setMaxValue(1);
		mPickerRight.setDisplayedValues(strHeightUnit);
		mPickerRight.setValue(0);

		mPickEnd.setMinValue(0);
		mPickEnd.setMaxValue(0);
		mPickEnd.setDisplayedValues(new String[] { " " });

		if (text_height.getText().toString().contains(strHeightUnit[0]))
		{
			mPickerLeft.setMinValue(3);
			mPickerLeft.setMaxValue(7);
			mPicker.setMinValue(0);
			mPicker.setMaxValue(11);
			// The first replace removes every apostrophe, so 5'10'' followed by the feet label
			// becomes 510. Its first digit is the feet and the rest is the inches. This needs a
			// one-digit foot count, which the 3 to 7 range gives.
			String height = text_height.getText().toString().replace("'", "")
					.replace("''", "").replace(strHeightUnit[0], "").trim();
			mPickerLeft.setValue(Integer.valueOf(height.substring(0, 1)));
			mPicker.setValue(Integer.valueOf(height.substring(1)));
			mPickerRight.setValue(0);
		}
		else if (text_height.getText().toString().contains(strHeightUnit[1]))
		{
			mPickerLeft.setMinValue(90);
			mPickerLeft.setMaxValue(240);
			mPicker.setMinValue(0);
			mPicker.setMaxValue(9);
			double height = 0;
			if (!TextUtils.isEmpty(text_height.getText().toString().trim()))
			{
				height = Double.valueOf(
						text_height.getText().toString().replace(strHeightUnit[1], "")
								.trim());
			}
			int intCm = Integer.valueOf(
					String.format("%.0f", (height - (int) height) * 10));
			// Clamped as for weight: 175.5 shows 175 and 5, below 90 shows 90.0, and above 240.9
			// shows 240.9.
			if (height < 90)
			{
				mPickerLeft.setValue(90);
				mPicker.setValue(0);
			}
			if (height >= 90 && height <= 240.9)
			{
				mPickerLeft.setValue((int) height);
				mPicker.setValue(intCm);
			}
			if (height > 240.9)
			{
				mPickerLeft.setValue(240);
				mPicker.setValue(9);
			}
			mPickerRight.setValue(1);
		}
		setNumberPickerTextSize(mPicker, 30);
	}

	/**
	 * Only the centre picker is live; it spans strCountry and is preselected from country. Its
	 * input text starts at 10 sp and its wheel paint at 18 pixels, and mPickerListener sets the
	 * input to 14 sp after a scroll.
	 */
	private void onClickContryText()
	{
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
		mPickFirst.setDisplayedValues(new String[] { " " });
		mPickerLeft.setMinValue(0);
		mPickerLeft.setMaxValue(0);
		mPickerLeft.setDisplayedValues(new String[] { " " });
		mPicker.setMinValue(0);
		mPicker.setMaxValue(strCountry.length - 1);
		mPicker.setDisplayedValues(strCountry);
		mPicker.setValue(country);

		EditText et = (EditText) mPicker.getChildAt(0);
		et.setTextColor(Color.parseColor("#FFFFFF"));
		et.setHighlightColor(Color.parseColor("#00000000"));
		et.setCursorVisible(false);
		et.setVisibility(View.VISIBLE);
		et.setTextSize(10);

		mPickerRight.setMinValue(0);
		mPickerRight.setMaxValue(0);
		mPickerRight.setDisplayedValues(new String[] { " " });

		mPickEnd.setMinValue(0);
		mPickEnd.setMaxValue(0);
		mPickEnd.setDisplayedValues(new String[] { " " });
		setNumberPickerTextSize(mPicker, 18);
	}

	/**
	 * Commits the open picker to the label, the member info and that field's set flag, then closes
	 * the sheet. Height and weight each convert the other field's label when the unit system
	 * changes, so the two labels end in the same system as weightunit and heightunit.
	 */
	private void onClickOkButton()
	{
		switch (type)
		{
			case TYPE_BIRTHDAY: {
				set[3] = true;
				Calendar calendar = Calendar.getInstance();
				// Turns the month index into a short month name. Index 2 parses as 3 with MM, and
				// MMM formats it in the default locale, giving Mar in English. A parse failure
				// leaves the name empty.
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMM");
				Date date;
				String strMon = "";
				try
				{
					date = dateFormat.parse(
							String.valueOf(mPicker.getValue() + 1));
					calendar.setTime(date);
					strMon = dateFormat2.format(calendar.getTime());
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}

				String strBirthday;
				// The country of the device locale picks the order. CN and TW put the year first,
				// with fixed suffix characters after the year and the day. The listed countries
				// give month, day, year, such as Mar 14 1990. All others give day, month, year.
				if (getResources().getConfiguration().locale.getCountry().equals("CN")
						|| getResources().getConfiguration().locale.getCountry().equals("TW"))
				{
					strBirthday = mPickerRight.getValue() + "\u5e74 " + strMon + " " + mPickerLeft.getValue() + "\u65e5";
				}
				else if (getResources().getConfiguration().locale.getCountry().equals("US")
						|| getResources().getConfiguration().locale.getCountry().equals("GB")
						|| getResources().getConfiguration().locale.getCountry().equals("AU")
						|| getResources().getConfiguration().locale.getCountry().equals("CA")
						|| getResources().getConfiguration().locale.getCountry().equals("IE")
						|| getResources().getConfiguration().locale.getCountry().equals("IN")
						|| getResources().getConfiguration().locale.getCountry().equals("NZ")
						|| getResources().getConfiguration().locale.getCountry().equals("SG")
						|| getResources().getConfiguration().locale.getCountry().equals("ZA"))
				{
					strBirthday = strMon + " " + mPickerLeft.getValue() + " " + mPickerRight.getValue();
				}
				else
				{
					strBirthday = mPickerLeft.getValue() + " " + strMon + " " + mPickerRight.getValue();
				}
				// Saved so the picker reopens at this date.
				nBirthday[0] = mPickerLeft.getValue();
				nBirthday[1] = mPicker.getValue();
				nBirthday[2] = mPickerRight.getValue();

				text_birthday.setText(strBirthday);
				// Stored as year-month-day with a 1-based month and no zero padding, for example
				// 1990-3-14.
				zrMemberInfo.birthday = mPickerRight.getValue() + "-" + (mPicker.getValue() + 1) + "-"
						+ mPickerLeft.getValue();
			}
			break;
			case TYPE_GENDER: {
				set[2] = true;
				gender = mPicker.getValue();
				text_gender.setText(strGender[mPicker.getValue()]);
				zrMemberInfo.gender = mPicker.getValue();
			}
			break;
			case TYPE_HEIGHT: {
				set[5] = true;

				String stHeight;
				// The feet label takes the form 5'10'' plus the unit; the metric one takes the
				// form 175.5 plus the unit.
				if (mPickerRight.getValue() == 0)
				{
					stHeight = mPickerLeft.getValue() + "'" + mPicker.getValue() + "'' " + strHeightUnit[mPickerRight.getValue()];
				}
				else
				{
					stHeight = mPickerLeft.getValue() + "." + mPicker.getValue() + " " + strHeightUnit[mPickerRight.getValue()];
				}
				text_height.setText(stHeight);

				// Converts the weight label from the other system. With feet chosen, a kg label is
				// multiplied by convertWeight, so 70.0 becomes 154.3; with cm chosen, a lbs label
				// is divided by it. Locale.US keeps a dot as the decimal mark, so the label parses
				// again later.
				String oldWeightUnit = null;
				String newWeightUnit = null;
				switch (mPickerRight.getValue())
				{
					case 0:
						oldWeightUnit = strWeightUnit[1];
						newWeightUnit = strWeightUnit[0];
						break;
					case 1:
						oldWeightUnit = strWeightUnit[0];
						newWeightUnit = strWeightUnit[1];
						break;
					default:
						break;
				}
				if (text_weight.getText().toString().contains(oldWeightUnit))
				{
					double oldWeight = Double.valueOf(
							text_weight.getText().toString().replace(oldWeightUnit, "")
									.trim());
					if (mPickerRight.getValue() == 0)
					{
						double lbs = oldWeight * convertWeight;
						text_weight.setText(
								String.format(Locale.US, "%.1f", lbs) + " " + newWeightUnit);
					}
					else
					{
						double kg = oldWeight / convertWeight;
						text_weight.setText(String.format(Locale.US, "%.1f", kg) + " " + newWeightUnit);
					}
				}

				nHeight[0] = mPickerLeft.getValue();
				nHeight[1] = mPicker.getValue();
				nHeight[2] = mPickerRight.getValue();

				nWeight[0] = mPickerLeft.getValue();
				nWeight[1] = mPicker.getValue();
				nWeight[2] = mPickerRight.getValue();

				// Height goes to the member info in decimal feet for imperial: 5'10'' gives 5 +
				// 10/12 = 5.8333, formatted with Locale.US so Float.valueOf can read it. Metric
				// stores the cm reading. Weight is parsed again from its label after the
				// conversion above, and is 0 when the label is empty.
				switch (mPickerRight.getValue())
				{
					case 0:
						float inchHeight = (float) (mPicker.getValue()) / 12;
						String strHeight = String.format(Locale.US, "%.4f", (float) mPickerLeft.getValue() + inchHeight);
						float fHeight = Float.valueOf(strHeight);
						zrMemberInfo.height = fHeight;
						float fWeight = 0.0f;
						if (!TextUtils.isEmpty(text_weight.getText().toString().trim()))
						{
							String strWeight = text_weight.getText().toString().replace(newWeightUnit, "").trim();
							fWeight = Float.valueOf(strWeight);
						}
						zrMemberInfo.weight = fWeight;
						// The literal unit names are what stays stored, because the lines just
						// after replace these resource strings.
						zrMemberInfo.weightunit = getResources().getString(R.string.imperial);
						zrMemberInfo.heightunit = getResources().getString(R.string.imperial);
						zrMemberInfo.weightunit = "Imperial";
						zrMemberInfo.heightunit = "Imperial";
						break;
					default:
						String strHeight2 = mPickerLeft.getValue() + "." + mPicker.getValue(); // cm
						float fHeight2 = Float.valueOf(strHeight2);
						zrMemberInfo.height = fHeight2;
						float fWeight2 = 0.0f;
						if (!TextUtils.isEmpty(text_weight.getText().toString().trim()))
						{
							String strWeight = text_weight.getText().toString().replace(newWeightUnit, "").trim();
							fWeight2 = Float.valueOf(strWeight);
						}
						zrMemberInfo.weight = fWeight2;
						zrMemberInfo.weightunit = getResources().getString(R.string.metric);
						zrMemberInfo.heightunit = getResources().getString(R.string.metric);
						zrMemberInfo.weightunit = "Metric";
						zrMemberInfo.heightunit = "Metric";
						break;
				}
			}
			break;
			case TYPE_WEIGHT: {
				set[4] = true;

				// The label is the whole number and tenth plus the unit, such as 154.3 with the
				// lbs label.
				String stWeight = mPickerLeft.getValue() + "." + mPicker.getValue() + " " + strWeightUnit[mPickerRight.getValue()];
				text_weight.setText(stWeight);

				String oldHeightUnit = null;
				String newHeightUnit = null;
				switch (mPickerRight.getValue())
				{
					case 0:
						oldHeightUnit = strHeightUnit[1];
						newHeightUnit = strHeightUnit[0];
						break;
					case 1:
						oldHeightUnit = strHeightUnit[0];
						newHeightUnit = strHeightUnit[1];
						break;
					default:
						break;
				}
				// Converts the height label to the weight's system. To feet: 175.5 cm is 69.09
				// inches, the remainder mod 12 is 9.09, and the feet are (69.09 - 9.09) / 12 = 5,
				// giving 5'9''. To cm: 5'9'' strips to 59, and (5 * 12 + 9) * 2.54 = 175.26, shown
				// as 175.3.
				if (text_height.getText().toString().contains(oldHeightUnit))
				{
					String oldHeight = text_height.getText().toString().replace(oldHeightUnit, "").replace("''", "").replace("'", "").trim();
					if (mPickerRight.getValue() == 0)
					{
						double in = Double.valueOf(oldHeight) / convertHeight % 12;
						double ft = ((Double.valueOf(oldHeight) / convertHeight) - in) / 12;
						text_height.setText(
								String.format("%.0f", ft) + "'"
										+ String.format("%.0f", in) + "'' "
										+ newHeightUnit);
					}
					else
					{
						double ft = Double.valueOf(oldHeight.substring(0, 1));
						double in = Double.valueOf(oldHeight.substring(1));
						double cm = ((ft * 12) + in) * convertHeight;
						text_height.setText(String.format(Locale.US, "%.1f", cm) + " " + newHeightUnit);
					}
				}

				nWeight[0] = mPickerLeft.getValue();
				nWeight[1] = mPicker.getValue();
				nWeight[2] = mPickerRight.getValue();

				nHeight[0] = mPickerLeft.getValue();
				nHeight[1] = mPicker.getValue();
				nHeight[2] = mPickerRight.getValue();

				// Imperial stores the lbs reading. Height is rebuilt from the label as the first
				// digit in feet plus the remaining inches over 12, so 5'9'' gives 5.7500.
				if (mPickerRight.getValue() == 0)
				{
					String strWeight = mPickerLeft.getValue() + "."
							+ mPicker.getValue();
					float fWeight = Float.valueOf(strWeight);
					zrMemberInfo.weight = fWeight;
					zrMemberInfo.weightunit = "Imperial";
					zrMemberInfo.heightunit = "Imperial";
					float fHeight = 0.0f;
					if (!TextUtils.isEmpty(text_height.getText().toString().trim()))
					{
						int intFootHeight = Integer.valueOf(
								text_height.getText().toString().substring(0, 1));
						String strInchHeight = text_height.getText().toString()
								.replace(newHeightUnit, "").replace("''", "")
								.replace("'", "").trim().substring(1);
						float floatInchHeight = Float.valueOf(strInchHeight) / 12;
						String strHeight = String.format(Locale.US, "%.4f", (float) intFootHeight + floatInchHeight);
						fHeight = Float.valueOf(strHeight);
					}
					zrMemberInfo.height = fHeight;
				}
				else
				{
					String strWeight = mPickerLeft.getValue() + "."
							+ mPicker.getValue();
					float fWeight = Float.valueOf(strWeight);
					zrMemberInfo.weight = fWeight;
					zrMemberInfo.weightunit = "Metric";
					zrMemberInfo.heightunit = "Metric";
					float fHeight = 0.0f;
					if (!TextUtils.isEmpty(text_height.getText().toString().trim())
					)
					{
						String strHeight = text_height.getText().toString()
								.replace(newHeightUnit, "").trim();
						fHeight = Float.valueOf(strHeight);
					}
					zrMemberInfo.height = fHeight;
				}
			}
			break;
			case TYPE_COUNTRY: {
				set[6] = true;
				country = mPicker.getValue();
				text_country.setText(strCountry[mPicker.getValue()]);
				// The stored value comes from strCountryKey at the same index as the shown name,
				// so the two arrays must stay parallel.
				zrMemberInfo.country = strCountryKey[mPicker.getValue()];
			}
			break;
			default:
				break;
		}
		// Clearing type means none of the picker listeners' type checks match any more, and
		// editing of the text fields is restored.
		type = 0;
		rl_picker.setVisibility(View.GONE);
		PauseEdit(true);
	}

	/**
	 * Discards the picker values: labels, member info and set flags keep what they had.
	 */
	private void onClickCancelButton()
	{
		type = 0;
		rl_picker.setVisibility(View.GONE);
		PauseEdit(true);
	}

	/**
	 * The result comes back to onActivityResult under REQUEST_NEW_PASSWORD.
	 */
	private void onClickPasswordText()
	{
		Intent intentPassword = new Intent(ProfileActivity.this,
				ResetPasswordActivity.class);
		startActivityForResult(intentPassword, REQUEST_NEW_PASSWORD);
	}

	/**
	 * Fills the label arrays and sets up the picker sheet and the form; the arrays must exist
	 * before any picker opens. SIGN_UP starts an empty member info with the email and password
	 * passed in and locked. EDIT loads the saved profile, marks every field as set and shows the
	 * stored values.
	 */
	private void init()
	{
		strGender = new String[] {
				getResources().getString(R.string.female),
				getResources().getString(R.string.male)
		};
		strHeightUnit = new String[] {
				getResources().getString(R.string.ft),
				getResources().getString(R.string.cm)
		};
		strWeightUnit = new String[] {
				getResources().getString(R.string.lbs),
				getResources().getString(R.string.kg)
		};
		strMonth = new String[] {
				getResources().getString(R.string.january),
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
				getResources().getString(R.string.december)
		};

		// A missing KEY_MODE gives 0, which matches neither mode, so no member info is created.
		mode = getIntent().getIntExtra("KEY_MODE", 0);
		m_strSocialUserId = getIntent().getStringExtra("KEY_SOCAIL_USER_ID");
		m_strSocialUserName = getIntent().getStringExtra("KEY_SOCAIL_USER_USERNAME");
		m_strSocialUserGender = getIntent().getStringExtra("KEY_SOCAIL_USER_GENDER");
		m_strSocialUserBirthday = getIntent().getStringExtra("KEY_SOCAIL_USER_BIRTHDAY");
		rl_picker = (RelativeLayout) findViewById(R.id.rl_picker);
		// The sheet is 55% of the stored device height and is anchored to the bottom.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (MySharedPreferences.GetDevHeight(ProfileActivity.this) * 0.55f));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl_picker.setLayoutParams(layoutParams);
		rl_picker.setVisibility(View.GONE);
		// Consuming every touch keeps taps on the open sheet from reaching the form beneath it.
		rl_picker.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		initPick();

		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		Button btn_submit = (Button) findViewById(R.id.btn_submit);

		img_head = (ImageView) findViewById(R.id.img_head);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_email = (EditText) findViewById(R.id.edit_email);
		text_password = (TextView) findViewById(R.id.text_password);
		text_gender = (TextView) findViewById(R.id.text_gender);
		text_birthday = (TextView) findViewById(R.id.text_birthday);
		text_weight = (TextView) findViewById(R.id.text_weight);
		text_height = (TextView) findViewById(R.id.text_height);
		text_country = (TextView) findViewById(R.id.text_country);
		text_profile = (TextView) findViewById(R.id.text_profile);

		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

		img_head.setOnClickListener(this);

		text_gender.setOnClickListener(this);
		text_birthday.setOnClickListener(this);
		text_weight.setOnClickListener(this);
		text_height.setOnClickListener(this);
		text_country.setOnClickListener(this);

		switch (mode)
		{
			case SIGN_UP:
				zrMemberInfo = new ZrMemberInfo();
				edit_email.setText(getIntent().getStringExtra("KEY_EMAIL"));
				text_password.setText(getIntent().getStringExtra("KEY_PASSWORD"));
				edit_email.setFocusableInTouchMode(false);
				edit_email.setFocusable(false);
				text_password.setFocusableInTouchMode(false);
				text_password.setFocusable(false);
				break;
			case EDIT:
				text_password.setOnClickListener(this);
				text_profile.setText(getResources().getString(R.string.my_profile));
				btn_submit.setText(getResources().getString(R.string.save));
				zrMemberInfo = ZrMemberInfo.parse(MySharedPreferences.GetProfile(this));
				// Every field counts as set, so submit neither applies defaults nor clears the
				// stored photo.
				java.util.Arrays.fill(set, true);
				edit_name.setText(zrMemberInfo.displayname);
				edit_email.setText(zrMemberInfo.email);
				text_password.setText(zrMemberInfo.password);
				if (zrMemberInfo.gender == 0)
				{
					text_gender.setText(getResources().getString(R.string.female));
				}
				else
				{
					text_gender.setText(getResources().getString(R.string.male));
				}
				String birthday;
				// Dashes become slashes for display, so 1990-3-14 shows as 1990/3/14. A string
				// with no dash after its first character is shown unchanged.
				if (zrMemberInfo.birthday.indexOf("-") > 0)
				{
					birthday = zrMemberInfo.birthday.replace("-", "/");
				}
				else
				{
					birthday = zrMemberInfo.birthday;
				}
				text_birthday.setText(birthday);
				// Any unit other than Metric is shown as imperial, and nWeight[2] and nHeight[2]
				// record which unit is in use.
				if (zrMemberInfo.weightunit.equals("Metric"))
				{
					text_weight.setText(
							String.format(Locale.US, "%.1f", zrMemberInfo.weight) + " " +
									getResources().getString(R.string.kg));
					nWeight[2] = 1;
				}
				else
				{
					text_weight.setText(
							String.format(Locale.US, "%.1f", zrMemberInfo.weight) + " " +
									getResources().getString(R.string.lbs));
					nWeight[2] = 0;
				}
				if (zrMemberInfo.heightunit.equals("Metric"))
				{
					text_height.setText(
							String.format(Locale.US, "%.1f", zrMemberInfo.height) + " " +
									getResources().getString(R.string.cm));
					nHeight[2] = 1;
				}
				else
				{
					// Imperial height is stored in decimal feet: 5.8333 gives 5 feet and (0.8333 *
					// 12) rounded to 10 inches, shown as 5'10'' with the feet label.
					int intHeght = (int) zrMemberInfo.height;
					text_height.setText(intHeght + "'" + String.format("%.0f", (zrMemberInfo.height - intHeght) * 12) +
							"'' " + getResources().getString(R.string.ft));
					nHeight[2] = 0;
				}
				// The stored country value is shown as it is, while country stays 0, so the
				// country picker opens at its first entry.
				text_country.setText(zrMemberInfo.country);

				// The photo comes from the application bitmap when one is held; otherwise the
				// saved crop file is made circular again.
				if (((ZeApplication) getApplication()).mBitmapPhoto != null)
				{
					img_head.setImageBitmap(((ZeApplication) getApplication()).mBitmapPhoto);
				}
				else
				{
					File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH);
					if (cropFile.exists())
					{
						Drawable drawable = Drawable.createFromPath(cropFile.getAbsolutePath());
						Bitmap cropImage = ((BitmapDrawable) drawable).getBitmap();
						img_head.setImageBitmap(getRoundedShape(cropImage));
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Looks up the sheet's views and gives every picker the same setup. Children cannot take
	 * focus, so no keyboard opens on them; the wheel does not wrap; the divider is white; and the
	 * input text is white with no cursor. Only the left, centre and right pickers get change
	 * listeners, since the first and last columns are always blank.
	 */
	private void initPick()
	{
		strCountry = getResources().getStringArray(R.array.countries_array);
		strCountryKey = getResources().getStringArray(R.array.countries_key_array);

		mImgPick = (ImageView) findViewById(R.id.img_pick);
		mImgPickCenter = (ImageView) findViewById(R.id.img_pick_c);
		mImgTick = (ImageView) findViewById(R.id.img_pick_tick);
		mPickFirst = (NumberPicker) findViewById(R.id.picker_f);
		mPickFirst.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mPickFirst.setWrapSelectorWheel(false);
		setDividerColor(mPickFirst, Color.WHITE);
		EditText et_f = (EditText) mPickFirst.getChildAt(0);
		et_f.setTextColor(Color.parseColor("#FFFFFF"));
		et_f.setHighlightColor(Color.parseColor("#00000000"));
		et_f.setCursorVisible(false);
		et_f.setVisibility(View.VISIBLE);

		mPickerLeft = (NumberPicker) findViewById(R.id.picker_left);
		mPickerLeft.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mPickerLeft.setWrapSelectorWheel(false);
		mPickerLeft.setOnValueChangedListener(mPickerListenerLeft);
		setDividerColor(mPickerLeft, Color.WHITE);
		EditText et_left = (EditText) mPickerLeft.getChildAt(0);
		et_left.setTextColor(Color.parseColor("#FFFFFF"));
		et_left.setHighlightColor(Color.parseColor("#00000000"));
		et_left.setCursorVisible(false);
		et_left.setVisibility(View.VISIBLE);

		mPicker = (NumberPicker) findViewById(R.id.picker);
		mPicker.setClickable(false);
		mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mPicker.setWrapSelectorWheel(false);
		mPicker.setOnValueChangedListener(mPickerListener);
		setDividerColor(mPicker, Color.WHITE);
		EditText et = (EditText) mPicker.getChildAt(0);
		et.setTextColor(Color.parseColor("#FFFFFF"));
		et.setHighlightColor(Color.parseColor("#00000000"));
		et.setCursorVisible(false);
		et.setVisibility(View.VISIBLE);

		mPickerRight = (NumberPicker) findViewById(R.id.picker_right);
		mPickerRight.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mPickerRight.setWrapSelectorWheel(false);
		mPickerRight.setOnValueChangedListener(mPickerListenerRight);
		setDividerColor(mPickerRight, Color.WHITE);
		EditText et_right = (EditText) mPickerRight.getChildAt(0);
		et_right.setTextColor(Color.parseColor("#FFFFFF"));
		et_right.setHighlightColor(Color.parseColor("#00000000"));
		et_right.setCursorVisible(false);
		et_right.setVisibility(View.VISIBLE);

		mPickEnd = (NumberPicker) findViewById(R.id.picker_e);
		mPickEnd.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mPickEnd.setWrapSelectorWheel(false);
		setDividerColor(mPickEnd, Color.WHITE);
		EditText et_e = (EditText) mPickEnd.getChildAt(0);
		et_e.setTextColor(Color.parseColor("#FFFFFF"));
		et_e.setHighlightColor(Color.parseColor("#00000000"));
		et_e.setCursorVisible(false);
		et_e.setVisibility(View.VISIBLE);
	}

	/**
	 * The item order fixes the which values: 0 for gallery, 1 for camera. Both launch for a result
	 * that onActivityResult turns into a crop.
	 */
	private void ShowChoiceDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setItems(
				new CharSequence[] {
						getResources().getString(R.string.gallery),
						getResources().getString(R.string.camera)
				},
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case 0: // gallery
								Intent intentPhoto = new Intent();
								intentPhoto.setAction(Intent.ACTION_GET_CONTENT);
								intentPhoto.setType("image/*");
								// These extras are offered to the receiving app; onActivityResult
								// still reads the image from data.getData().
								intentPhoto.putExtra("return-data", true);
								intentPhoto.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
								startActivityForResult(Intent.createChooser(
										intentPhoto,
										getResources().getString(R.string.select_photo)),
										REQUEST_CODE_PHOTO);
								break;
							case 1: // camera
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
								{
									File file = new File(Environment.getExternalStorageDirectory(), TEMP_PATH);
									if (!file.getParentFile().exists())
									{
										file.getParentFile().mkdirs();
									}
									Uri imageUri = FileProvider.getUriForFile(
											ProfileActivity.this,
											"com.jph.takephoto.fileprovider", file);
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
									intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024);
									startActivityForResult(intent, REQUEST_CODE_CAMERA);
								}
								else
								{
									File tempFile = FileChooser.
											createFileObjFromPath(TEMP_PATH);
									try
									{
										tempFile.createNewFile();
									}
									catch (IOException e)
									{
										e.printStackTrace();
										// If the file cannot be created, the camera is not
										// started.
										break;
									}
									Intent intentCamera = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(tempFile));
									intentCamera.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024);
									startActivityForResult(intentCamera, REQUEST_CODE_CAMERA);
								}
								break;
							default:
								break;
						}
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * Sends every member info field to the server. A response with an empty code or description
	 * stops there. Otherwise the photo upload runs when photoChanged is set, and completion runs
	 * when it is not. onError shows the message and dismisses the progress.
	 */
	private void uploadProfile()
	{
		try
		{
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
					new ZrHttpClient.IZrHttpClientListener()
					{
						@Override
						public void onResponse(String response)
						{
							Log.d(TAG, "onResponse : " + response);
							ZrBaseResponse zrBaseResponse = ZrBaseResponse.parse(response);
							if (zrBaseResponse.code.equals("") || zrBaseResponse.desrciption.equals(""))
							{
								return;
							}
							// The profile goes first and the thumbnail after, so completion runs
							// only once every needed upload has succeeded.
							if (photoChanged)
							{
								updateUserThumbnail();
							}
							else
							{
								submitUserInfoComplete();
							}
						}

						@Override
						public void onError(String message)
						{
							Log.w(TAG, "onError : " + message);
							showToast(message);
							dismissProgress();
						}
					});
		}
		catch (NoSuchAlgorithmException | KeyManagementException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The caller closes this activity after starting ConnectActivity.
	 */
	private void intentStart()
	{
		Intent intent = new Intent(ProfileActivity.this, ConnectActivity.class);
		startActivity(intent);
	}

	private void intentSignUp()
	{
		Intent intent = new Intent(ProfileActivity.this, SignUpActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Replaces NumberPicker's private mSelectionDivider drawable with a solid colour through
	 * reflection. The loop stops at the first match and does nothing when no field has that name.
	 */
	private void setDividerColor(NumberPicker picker, int color)
	{
		java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (java.lang.reflect.Field pf : pickerFields)
		{
			if (pf.getName().equals("mSelectionDivider"))
			{
				pf.setAccessible(true);
				try
				{
					ColorDrawable colorDrawable = new ColorDrawable(color);
					pf.set(picker, colorDrawable);
				}
				catch (IllegalArgumentException | Resources.NotFoundException |
						IllegalAccessException e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Opens the crop screen on pickFile with a 1:1 aspect and scaling. It writes JPEG to cropFile
	 * instead of returning data, so onActivityResult reads the result from that file under
	 * REQUEST_CODE_CROP_IMAGE.
	 */
	private void doCropImage(File pickFile, File cropFile)
	{
		Intent intent = new Intent(this, CropImage.class);
		intent.setData(Uri.fromFile(pickFile));
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("circleCrop", false);
		intent.putExtra("outlineCircleColor", 0xff3cc2ad);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Returns an ARGB_4444 copy of the same size, clipped to a centred circle, with everything
	 * outside the circle transparent. The radius is half the shorter side minus 3 pixels, so a 300
	 * x 300 image gets centre (149.5, 149.5) and radius 147. The source and target rectangles are
	 * equal, so pixels are copied without scaling.
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage)
	{
		int targetHeight = scaleBitmapImage.getHeight();
		int targetWidth = scaleBitmapImage.getWidth();

		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
				Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		path.addCircle(((float) targetWidth - 1) / 2,
				((float) targetHeight - 1) / 2,
				(Math.min(((float) targetWidth),
						((float) targetHeight)) / 2) - 3,
				Path.Direction.CCW);

		canvas.clipPath(path);
		Bitmap sourceBitmap = scaleBitmapImage;
		canvas.drawBitmap(sourceBitmap,
				new Rect(0, 0, sourceBitmap.getWidth(),
						sourceBitmap.getHeight()),
				new Rect(0, 0, targetWidth, targetHeight), null);
		return targetBitmap;
	}

	/**
	 * Rewrites the file in place so its pixels follow the EXIF orientation. Only 90, 180 and 270
	 * are applied; other tags leave it unrotated. Re-encoding with Bitmap.compress writes no
	 * orientation tag, so the rotation is not applied twice. A file that cannot be opened is left
	 * as it is and false returned.
	 */
	public static boolean RotateFile(File file)
	{
		ExifInterface ei = null;
		try
		{
			ei = new ExifInterface(file.getAbsolutePath());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		int orientation = ei.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		int nRotation = 0;
		switch (orientation)
		{
			case ExifInterface.ORIENTATION_ROTATE_90:
				nRotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				nRotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				nRotation = 270;
				break;
			default:
				break;
		}

		// Decoded at half width and height (inSampleSize 2) in ARGB_4444 before rotating, so the
		// rewritten file is smaller than the original even when no turn is needed. The file is
		// replaced with JPEG at quality 70.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		opt.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
		RotateBitmap rotateBitmap = new RotateBitmap(bitmap);
		rotateBitmap.setRotation(nRotation);
		Matrix matrix = rotateBitmap.getRotateMatrix();
		// createBitmap applies the matrix from RotateBitmap with filtering to produce the turned
		// image.
		Bitmap rotatedBitmap = Bitmap.createBitmap(
				bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		boolean saved;
		try
		{
			FileOutputStream out = new FileOutputStream(file.getAbsolutePath());
			rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			out.close();
			saved = true;
		}
		catch (Exception e)
		{
			Log.e("Image", e.getMessage(), e);
			saved = false;
		}
		return saved;
	}

	/**
	 * attach is false while the sheet is open and true once it closes. Sign-up keeps email and
	 * password unfocusable in both cases, EDIT toggles them, and the name field toggles in every
	 * mode.
	 */
	private void PauseEdit(boolean attach)
	{
		switch (mode)
		{
			case SIGN_UP:
				edit_email.setFocusable(false);
				edit_email.setFocusableInTouchMode(false);
				text_password.setFocusable(false);
				text_password.setFocusableInTouchMode(false);
				break;
			case EDIT:
				edit_email.setFocusable(attach);
				edit_email.setFocusableInTouchMode(attach);
				text_password.setFocusable(attach);
				text_password.setFocusableInTouchMode(attach);
				break;
			default:
				break;
		}
		edit_name.setFocusable(attach);
		edit_name.setFocusableInTouchMode(attach);
	}

	/**
	 * Applies the white, cursor-free style to the left input again after each change.
	 * onValueChange fires for user scrolls, not for setValue calls.
	 */
	private NumberPicker.OnValueChangeListener mPickerListenerLeft = new NumberPicker.OnValueChangeListener()
	{
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal)
		{
			EditText et_left = (EditText) mPickerLeft.getChildAt(0);
			et_left.setTextColor(Color.parseColor("#FFFFFF"));
			et_left.setHighlightColor(Color.parseColor("#00000000"));
			et_left.setCursorVisible(false);
			et_left.setVisibility(View.VISIBLE);
			mPickerLeft.invalidate();
		}
	};
	/**
	 * Centre picker listener: it restyles the input, then acts by type. It swaps the gender
	 * picture, enlarges the country text to 14 sp, or narrows the day range to the chosen month.
	 */
	private NumberPicker.OnValueChangeListener mPickerListener = new NumberPicker.OnValueChangeListener()
	{
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal)
		{
			EditText et = (EditText) mPicker.getChildAt(0);
			et.setTextColor(Color.parseColor("#FFFFFF"));
			et.setHighlightColor(Color.parseColor("#00000000"));
			et.setCursorVisible(false);
			et.setVisibility(View.VISIBLE);
			mPicker.invalidate();

			if (type == TYPE_GENDER)
			{
				switch (newVal)
				{
					case 0:
						mImgPickCenter.setImageResource(R.drawable.female);
						break;
					case 1:
						mImgPickCenter.setImageResource(R.drawable.male);
						break;
					default:
						break;
				}
			}

			if (type == TYPE_COUNTRY)
			{
				et.setTextSize(14);
			}

			if (type == TYPE_BIRTHDAY)
			{
				switch (newVal)
				{
					// setMaxValue lowers the day when it exceeds the new maximum, so 31 falls to
					// 30 on moving to April.
					case 0: // Jan
						// 1~31
						mPickerLeft.setMinValue(1);
						mPickerLeft.setMaxValue(31);
						break;
					case 1: // Feb
						// 1~28
						mPickerLeft.setMinValue(1);
						mPickerLeft.setMaxValue(28);
						break;
					case 2: // Mar
						// 1~31
						mPickerLeft.setMinValue(1);
						mPickerLeft.setMaxValue(31);
						break;
					case 3: // Apr
						// 1~30
						mPickerLeft.setMinValue(1);
						mPickerLeft.setMaxValue(30);
						break;
					case 4: // May
						// 1~31
						mPickerLeft.setMinValue(1);
						mPickerLeft.setMaxValue(31);
						break;
					case 5: // Jun
						// 1~30
						mPickerLeft.setMinValue(1);
						mPickerLeft.setMaxValue(30);
						break;
					case 6: // Jul
						// 1~31
						mPickerLeft.setMinValue(1);
						mPickerLeft.setMaxValue(31);
						break;
					case 7: // Aug
						// 1~31
						mPickerLeft.setMinValue(1);
						mPickerLeft.setMaxValue(31);
						break;
					case 8: // Sep
						// 1~30
						mPickerLeft.setMinValue(1);
						mPickerLeft.setMaxValue(30);
						break;
					case 9: // Oct
						// 1~31
						mPickerLeft.setMinValue(1);
						mPickerLeft.setMaxValue(31);
						break;
					case 10: // Nov
						// 1~30
						mPickerLeft.setMinValue(1);
						mPickerLeft.setMaxValue(30);
						break;
					case 11: // Dec
						// 1~31
						mPickerLeft.setMinValue(1);
						mPickerLeft.setMaxValue(31);
						break;
					default:
						break;
				}
			}
		}
	};
	/**
	 * Right picker listener: on a unit switch it converts the current reading to the new unit and
	 * resets the ranges and labels. Each reading is taken before setMinValue and setMaxValue run,
	 * because changing a range moves the current value into it.
	 */
	private NumberPicker.OnValueChangeListener mPickerListenerRight = new NumberPicker.OnValueChangeListener()
	{
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal)
		{
			EditText et_right = (EditText) mPickerRight.getChildAt(0);
			et_right.setTextColor(Color.parseColor("#FFFFFF"));
			et_right.setHighlightColor(Color.parseColor("#00000000"));
			et_right.setCursorVisible(false);
			et_right.setVisibility(View.VISIBLE);
			mPickerRight.invalidate();

			if (type == TYPE_WEIGHT)
			{
				double kg;
				double lbs;
				switch (newVal)
				{
					case 0: // lbs
						// Switching to lbs, the left and centre values are still in kg. For
						// example, 70.0 times convertWeight is 154.32, shown as 154 and 3. Results
						// under 70 give 70.0, and results over 999.9 give 999.9.
						kg = mPickerLeft.getValue() + ((double) mPicker.getValue() / 10);
						lbs = kg * convertWeight;

						mPickFirst.setMinValue(0);
						mPickFirst.setMaxValue(0);
						mPickFirst.setDisplayedValues(new String[] { " " });
						mPickerLeft.setMinValue(70);
						mPickerLeft.setMaxValue(999);
						if (lbs < 70)
						{
							mPickerLeft.setValue(70);
							mPicker.setValue(0);
						}
						if (lbs >= 70 && lbs <= 999.9)
						{
							int intLbs = (int) lbs;
							int decLbs = Integer.valueOf(String.format("%.0f", (lbs - intLbs) * 10));
							mPickerLeft.setValue(intLbs);
							mPicker.setValue(decLbs);
						}
						if (lbs > 999.9)
						{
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
						mPickEnd.setDisplayedValues(new String[] { " " });
						break;
					case 1: // kg
						// Switching to kg: 220.0 lbs divided by convertWeight is 99.79, shown as
						// 99 and 8. Results are clamped to 30.0 and 400.9.
						lbs = mPickerLeft.getValue() + ((double) mPicker.getValue() / 10);
						kg = lbs / convertWeight;

						mPickFirst.setMinValue(0);
						mPickFirst.setMaxValue(0);
						mPickFirst.setDisplayedValues(new String[] { " " });

						mPickerLeft.setMinValue(30);
						mPickerLeft.setMaxValue(400);
						if (kg < 30)
						{
							mPickerLeft.setValue(30);
							mPicker.setValue(0);
						}
						if (kg >= 30 && kg <= 400.9)
						{
							int intKg = (int) kg;
							int decKg = Integer.valueOf(String.format("%.0f", (kg - intKg) * 10));
							mPickerLeft.setValue(intKg);
							mPicker.setValue(decKg);
						}
						if (kg > 400.9)
						{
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
						mPickEnd.setDisplayedValues(new String[] { " " });
						break;
					default:
						break;
				}
			}

			if (type == TYPE_HEIGHT)
			{
				double cm;
				double ft;
				switch (newVal)
				{
					case 0: // ft & inch
						// Switching to feet: 175.5 cm / 2.54 / 12 is 5.758 feet, shown as 5 feet
						// and (0.758 * 12) rounded to 9 inches. Below 3 feet gives 3'0'', and
						// above 7.9 gives 7'11''.
						cm = mPickerLeft.getValue() + ((double) mPicker.getValue() / 10);
						ft = (cm / convertHeight) / 12;

						mPickFirst.setMinValue(0);
						mPickFirst.setMaxValue(0);
						mPickFirst.setDisplayedValues(new String[] { " " });
						mPicker.setMinValue(0);
						mPicker.setMaxValue(11);

						mPickerLeft.setMinValue(3);
						mPickerLeft.setMaxValue(7);
						if (ft < 3)
						{
							mPickerLeft.setValue(3);
							mPicker.setValue(0);
						}
						if (ft >= 3 && ft <= 7.9)
						{
							int intFt = (int) ft;
							int intInch = Integer.valueOf(String.format("%.0f", (ft - intFt) * 12));
							mPickerLeft.setValue(intFt);
							mPicker.setValue(intInch);
						}
						if (ft > 7.9)
						{
							mPickerLeft.setValue(7);
							mPicker.setValue(11);
						}
						mPickerRight.setMinValue(0);
						mPickerRight.setMaxValue(1);
						mPickerRight.setValue(0);
						mPickerRight.setDisplayedValues(strHeightUnit);
						mPickEnd.setMinValue(0);
						mPickEnd.setMaxValue(0);
						mPickEnd.setDisplayedValues(new String[] { " " });
						break;
					case 1: // cm
						// Switching to cm: ft here holds total inches, so 5'9'' gives 69. Times
						// 2.54 that is 175.26, shown as 175 and 3. Results are clamped to 90.0 and
						// 240.9.
						ft = (double) (mPickerLeft.getValue() * 12) + (double) mPicker.getValue();
						cm = ft * convertHeight;

						mPickFirst.setMinValue(0);
						mPickFirst.setMaxValue(0);
						mPickFirst.setDisplayedValues(new String[] { " " });
						mPickerLeft.setMinValue(90);
						mPickerLeft.setMaxValue(240);
						mPicker.setMinValue(0);
						mPicker.setMaxValue(9);

						if (cm < 90)
						{
							mPickerLeft.setValue(90);
							mPicker.setValue(0);
						}
						if (cm >= 90 && cm <= 240.9)
						{
							int intCm = (int) cm;
							int decCm = Integer.valueOf(String.format("%.0f", (cm - intCm) * 10));
							mPickerLeft.setValue(intCm);
							mPicker.setValue(decCm);
						}
						if (cm > 240.9)
						{
							mPickerLeft.setValue(240);
							mPicker.setValue(9);
						}
						mPickerRight.setMinValue(0);
						mPickerRight.setMaxValue(1);
						mPickerRight.setValue(1);
						mPickerRight.setDisplayedValues(strHeightUnit);
						mPickEnd.setMinValue(0);
						mPickEnd.setMaxValue(0);
						mPickEnd.setDisplayedValues(new String[] { " " });
						break;
					default:
						break;
				}
			}
		}
	};
}
