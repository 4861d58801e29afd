/*
 * Hosts four tab screens in one content frame, plus a bottom number-picker panel for step,
 * distance, calorie and sleep goals, and drives device setup over an event bus. After each resume,
 * a 5-second Handler loop waits for the wearable's LE device. It posts a connect event, and on its
 * next run starts a city lookup that refreshes the weather. Weather results then walk a chain in
 * onEventMainThread: city name, weather, date and time, event 1007, then history. Each reply,
 * success or failure, posts the next request. ShowPicker and setGoalPosition are public entry
 * points; the OK button posts the chosen goal back on the bus as a string.
 */
package com.teldalia.zeround.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround.R;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.Utility.WeatherInfo;
import com.teldalia.zeround.client.ZrHttpClient;
import com.teldalia.zeround.client.json.ZrMemberInfo;
import com.teldalia.zeround.client.json.ZrReminderListGroup;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.teldalia.zeround.fragment.ActivityFragment;
import com.teldalia.zeround.fragment.FirmwareFragment;
import com.teldalia.zeround.fragment.NotificationsFragment;
import com.teldalia.zeround.fragment.ReminderEditFragment;
import com.teldalia.zeround.fragment.RemindersFragment;
import com.teldalia.zeround.fragment.SettingsFragment;
import com.teldalia.zeround.service.DoPollingService;
import com.teldalia.zeround.weather.WeatherService;
import com.mediatek.wearable.WearableManager;

import java.lang.reflect.Field;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * Which goal the picker is open for: 1 steps, 2 distance, 3 calories, 4 sleep. It stays -1
	 * until ShowPicker first runs, and while it is -1 the OK button posts nothing.
	 */
	private int type = -1;
	
	/**
	 * Labels for the step or calorie picker, rebuilt by ShowPicker; for those two goals OK sends
	 * the label at the picker's value instead of the raw value.
	 */
	private String[] goalLabels = null;
	
	/**
	 * Last chosen picker position per goal: index 0 steps, 1 distance, 2 calories, 3 sleep.
	 * ShowPicker restores it and OK stores it.
	 */
	private int[] nGoalPosition = new int[4];
	
	/**
	 * Created on the main thread, so the reconnect runnable posted to it runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	private int nReminderCount = 0;
	
	private int nCurrentPedo = 0;
	
	private List<Map<String,Object>> mPersonalAppList = new ArrayList<Map<String,Object>>();
	
	private String high = "";
	private String low = "";
	
	/**
	 * Set by the run that posts the connect event, so the next run, 5 seconds later, knows to
	 * start the city lookup instead.
	 */
	private boolean isGatt = false;
	private boolean isGetWeather = true;
	
	private AlertDialog mAlertDialog;
	/**
	 * Gates the firmware-update dialog: it is cleared once the firmware screen is opened and set
	 * again by MSG_ID_DIALOG_SHOW.
	 */
	private AtomicBoolean dialogShow = new AtomicBoolean(true);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// On API 21 and later the app draws the status bar background itself and paints it black.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.BLACK);
		}
		
		init();
		
		// The activity tab is the starting screen.
		SetFragment(0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 returning RESULT_FIRST_USER opens the firmware tab and stops the update
		// dialog from popping up again; any other request or result is ignored.
		switch(requestCode) {
		case 0 :
			switch(resultCode) {
			case RESULT_FIRST_USER :
				dialogShow.set(false);
				ResetColor(3);
				changeFragment(new FirmwareFragment());
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reconnect loop and the weather listener end with the activity, so neither keeps it
		// alive or acts for it once it is gone.
		mHandler.removeCallbacks(runConnectWGatt);
		WeatherService.getInstance().unregisterListener(weatherUpdateListener);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// The first reconnect check runs 100 ms after resume and then re-posts itself. A loop left
		// from before the pause starts over, so one loop runs at a time.
		mHandler.removeCallbacks(runConnectWGatt);
		isGatt = false;
		mHandler.postDelayed(runConnectWGatt, 100);
		
		// The polling service is started only when the wearable link is available at resume time.
		if(WearableManager.getInstance().isAvailable()){
			Intent intentPolling=new Intent(MainActivity.this,DoPollingService.class);
			startService(intentPolling);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so bus events reach this activity only
		// between those two calls.
		EventBusManager.register(this);
		
		// Copies the four goal targets from the stored profile JSON into preferences.
		// Integer.valueOf throws NumberFormatException on null or non-numeric text, so such a
		// field is stored as 0; with no stored profile all four become 0.
		String strProfileInJson = MySharedPreferences.GetProfile(getApplicationContext());
		if(!TextUtils.isEmpty(strProfileInJson)) {
			ZrMemberInfo zrMemberInfo = ZrMemberInfo.parse(strProfileInJson);
			try {
				MySharedPreferences.SetStep(this, Integer.valueOf(zrMemberInfo.steptarget));
			} catch (NumberFormatException e) {
				MySharedPreferences.SetStep(this, 0);
			}
			try {
				MySharedPreferences.SetDistance(this, Integer.valueOf(zrMemberInfo.distancetarget));
			} catch (NumberFormatException e) {
				MySharedPreferences.SetDistance(this, 0);
			}
			try {
				MySharedPreferences.SetCalories(this, Integer.valueOf(zrMemberInfo.calorietarget));
			} catch (NumberFormatException e) {
				MySharedPreferences.SetCalories(this, 0);
			}
			try {
				MySharedPreferences.SetSleep(this, Integer.valueOf(zrMemberInfo.sleeptarget));
			} catch (NumberFormatException e) {
				MySharedPreferences.SetSleep(this, 0);
			}
		} else {
			MySharedPreferences.SetStep(this, 0);
			MySharedPreferences.SetDistance(this, 0);
			MySharedPreferences.SetCalories(this, 0);
			MySharedPreferences.SetSleep(this, 0);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		EventBusManager.unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_activity :
			onClickActivityTab();
			break;
		
		case R.id.tab_reminders :
			onClickRemindersTab();
			break;
			
		case R.id.tab_notifications :
			onClickNotoficationTab();
			break;
			
		case R.id.tab_settings :
			onClickSettingTab();
			break;
			
		case R.id.btn_cancel :
			onClickCancelButton();
			break;
			
		case R.id.btn_ok :
			onClickOkButton();
			break;
		}
	}
	
	public void onEventMainThread(MessageEvent event) {
		// Each step of the device setup chain moves on whether it succeeded or failed, so one
		// failed step never stops the later ones.
		switch(event.getMessageId()) {
		case MessageEvent.MSG_ID_SET_CITY_NAME_SUCCESS:
			MessageEvent messageWeather = new MessageEvent(MessageEvent.MSG_ID_SET_WEATHER_INFO);
			// weatherInfo is the value the weather listener stored just before it posted the city.
			messageWeather.putSerializable("KEY_DATA", weatherInfo);
			EventBusManager.postMsgEvent(messageWeather);
			break;
			
		case MessageEvent.MSG_ID_SET_CITY_NAME_FAIL:
			MessageEvent messageWeatherFail = new MessageEvent(MessageEvent.MSG_ID_SET_WEATHER_INFO);
			messageWeatherFail.putSerializable("KEY_DATA", weatherInfo);
			EventBusManager.postMsgEvent(messageWeatherFail);
			break;
			
		case MessageEvent.MSG_ID_SET_WEATHER_SUCCESS:
			MessageEvent messageDate = new MessageEvent(MessageEvent.MSG_ID_SET_DATE_TIME);
			EventBusManager.postMsgEvent(messageDate);
			break;
			
		case MessageEvent.MSG_ID_SET_WEATHER_FAIL:
			MessageEvent messageDateFail = new MessageEvent(MessageEvent.MSG_ID_SET_DATE_TIME);
			EventBusManager.postMsgEvent(messageDateFail);
			break;
			
		case MessageEvent.MSG_ID_SET_DATE_TIME_SUCCESS:
			MessageEvent messageIMEI = new MessageEvent(1007);
			EventBusManager.postMsgEvent(messageIMEI);
			break;
			
		case MessageEvent.MSG_ID_SET_DATE_TIME_FAIL:
			MessageEvent messageIMEIFail = new MessageEvent(1007);
			EventBusManager.postMsgEvent(messageIMEIFail);
			break;
			
		case MessageEvent.MSG_ID_GET_IMEI_SUCCESS:
			MessageEvent messageEventOK = new MessageEvent(MessageEvent.MSG_ID_GET_HISTORY_CYCLE);
			EventBusManager.postMsgEvent(messageEventOK);
			break;
			
		case MessageEvent.MSG_ID_GET_IMEI_FAIL:
			MessageEvent messageEventFail = new MessageEvent(MessageEvent.MSG_ID_GET_HISTORY_CYCLE);
			EventBusManager.postMsgEvent(messageEventFail);
			break;
			
		case MessageEvent.MSG_ID_GOAL:
			ShowDialog(this, String.valueOf(MySharedPreferences.GetStep(this)));
			break;
			
		case MessageEvent.MSG_ID_GET_UPDATE_FIRMWARE:
			// The update dialog shows only if it is not already up and the firmware screen has not
			// been opened since dialogShow was last set.
			if(!mAlertDialog.isShowing() && dialogShow.get()) mAlertDialog.show();
			break;
			
		case MessageEvent.MSG_ID_DIALOG_SHOW :
			dialogShow.set(true);
			break;
		}
	}
	
	private void onClickActivityTab() {
		// Tab switches are ignored while the goal picker panel is visible.
		if(rl_picker.getVisibility() == View.GONE) {
			SetFragment(0);
		}
	}

	private void onClickRemindersTab() {
		if(rl_picker.getVisibility() == View.GONE) {
			SetFragment(1);
		}
	}

	private void onClickNotoficationTab() {
		if(rl_picker.getVisibility() == View.GONE) {
			SetFragment(2);
		}
	}

	private void onClickSettingTab() {
		if(rl_picker.getVisibility() == View.GONE) {
			SetFragment(3);
		}
	}

	private void onClickOkButton() {
		// Steps and calories send the displayed label, so step position 4 sends "5000". Distance
		// and sleep send the raw picker value. The panel is closed afterwards for every type,
		// including -1.
		switch (type) {
		case 1 :
			// goalLabels is null only if neither the step nor the calorie picker has been built
			// yet.
			if(goalLabels != null) {
				nGoalPosition[0] = mPicker.getValue();
				MessageEvent messageStep = new MessageEvent(MessageEvent.MSG_ID_STEP_TARGET);
				messageStep.putString("KEY_DATA", goalLabels[mPicker.getValue()]);
				EventBusManager.postMsgEvent(messageStep);
			}
			break;
			
		case 2 :
			nGoalPosition[1] = mPicker.getValue();
			MessageEvent messageDis = new MessageEvent(MessageEvent.MSG_ID_DISTANCE_TARGET);
			messageDis.putString("KEY_DATA", String.valueOf(mPicker.getValue()));
			EventBusManager.postMsgEvent(messageDis);
			break;
			
		case 3 :
			if(goalLabels != null) {
				nGoalPosition[2] = mPicker.getValue();
				MessageEvent messageCal = new MessageEvent(MessageEvent.MSG_ID_CALORIES_TARGET);
				messageCal.putString("KEY_DATA", goalLabels[mPicker.getValue()]);
				EventBusManager.postMsgEvent(messageCal);
			}
			break;
			
		case 4 :
			nGoalPosition[3] = mPicker.getValue();
			MessageEvent messageSle = new MessageEvent(MessageEvent.MSG_ID_SLEEP_TARGET);
			messageSle.putString("KEY_DATA", String.valueOf(mPicker.getValue()));
			EventBusManager.postMsgEvent(messageSle);
			break;
		}
		
		rl_picker.setVisibility(View.GONE);
	}
	
	/**
	 * Keeps the given array itself, so later OK presses write positions into the caller's array;
	 * ShowPicker and OK index it up to 3, so it needs at least four entries.
	 */
	public void setGoalPosition(int[] nGoal) {
		nGoalPosition = nGoal;
	}
	
	private void onClickCancelButton() {
		rl_picker.setVisibility(View.GONE);
	}

	private final NumberPicker.OnValueChangeListener mPickerListener = new NumberPicker.OnValueChangeListener(){
    	@Override
    	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    		// Reapplies, after every value change, the white text, clear highlight and hidden
    		// cursor that init gives the picker's inner text field at child 0.
    		EditText et = (EditText) mPicker.getChildAt(0);
    		et.setTextColor(Color.WHITE);
    		et.setHighlightColor(Color.parseColor("#00000000"));
    		et.setCursorVisible(false);
    		
    		et.setVisibility(View.VISIBLE);
    		
    		mPicker.invalidate();
    	}
    };
    
    private final WeatherService.WeatherUpdateListener weatherUpdateListener = new WeatherService.WeatherUpdateListener() {
		
		@Override
		public void onWeatherUpdate(String city, WeatherInfo info) {
			// Listener callbacks are moved to the UI thread. The city is posted first; its reply
			// (1034/1035) sends the weather kept here.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					weatherInfo = info;
					MessageEvent messageCity = new MessageEvent(MessageEvent.MSG_ID_SET_CITY_NAME);
					messageCity.putString("KEY_DATA", city);
					EventBusManager.postMsgEvent(messageCity);
				}
			});
		}
		
		@Override
		public void onRefreshWeatherFail() {
			// Without weather the chain goes on with the clock (1001), as the failure ids do.
			EventBusManager.postMsgEvent(MessageEvent.MSG_ID_SET_DATE_TIME);
		}
	};
    
    /**
     * With no LE device it checks again every 5 seconds. The first run that sees a device posts
     * MSG_ID_DEV_CONNECT with it and checks again after 5 seconds. The next run that still sees it
     * starts the city lookup if the link is available and posts no further run, so the loop stops
     * until the next resume.
     */
    private Runnable runConnectWGatt = new Runnable() {
    	@Override
    	public void run() {
    		Log.d(TAG, "Reconnect W "+WearableManager.getInstance().getLERemoteDevice());
			if(WearableManager.getInstance().getLERemoteDevice() != null) {
				if(isGatt) {
					if(WearableManager.getInstance().isAvailable()) {
						CheckChina();
					}
					isGatt = false;
				} else {
					isGatt = true;
					MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_DEV_CONNECT);
                    messageEvent.putParcelable("KEY_DATA", WearableManager.getInstance().getLERemoteDevice());
                    EventBusManager.postMsgEvent(messageEvent);
					mHandler.postDelayed(runConnectWGatt, 5000);
				}
			} else {
				isGatt = false;
				mHandler.postDelayed(runConnectWGatt, 5000);
			}
		}
	};
	
	private void CheckChina() {
		// A lookup of a fixed city sets the IsChina preference: a response stores false, an error
		// stores true, and either way the weather is then refreshed. If the client throws either
		// security exception, it is only logged and no refresh happens.
		try {
			ZrHttpClient.getInstance().getCityName("Taipei", "zh-TW", new ZrHttpClient.IZrHttpClientListener() {
				
				@Override
				public void onResponse(String response) {
					MySharedPreferences.SetIsChina(MainActivity.this, false);
					WeatherService.getInstance().refreshWeather();
				}
				
				@Override
				public void onError(String message) {
					
					MySharedPreferences.SetIsChina(MainActivity.this, true);
					WeatherService.getInstance().refreshWeather();
				}
			});
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}
	
	private void init() {
		LinearLayout tab_activity = (LinearLayout) findViewById(R.id.tab_activity);
		LinearLayout tab_reminders = (LinearLayout) findViewById(R.id.tab_reminders);
		LinearLayout tab_notifications = (LinearLayout) findViewById(R.id.tab_notifications);
		LinearLayout tab_settings = (LinearLayout) findViewById(R.id.tab_settings);
		
		tab_activity.setOnClickListener(this);
		tab_reminders.setOnClickListener(this);
		tab_notifications.setOnClickListener(this);
		tab_settings.setOnClickListener(this);
		
		text_type = (TextView) findViewById(R.id.text_type);
		text_unit = (TextView) findViewById(R.id.text_unit);
		
		rl_picker = (RelativeLayout) findViewById(R.id.rl_picker);
		
		// The picker panel takes 55% of the stored device height and sits at the bottom; a height
		// of 1920 px gives 1056 px. It starts hidden.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (MySharedPreferences.GetDevHeight(this) * 0.55f));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl_picker.setLayoutParams(layoutParams);
		rl_picker.setVisibility(View.GONE);
		
		mPicker = (NumberPicker) findViewById(R.id.picker);
		// The picker cannot be typed into and does not wrap past its ends.
		mPicker.setClickable(false);
		mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mPicker.setWrapSelectorWheel(false);
		mPicker.setOnValueChangedListener(mPickerListener);

		setDividerColor(mPicker, Color.WHITE);
		
		EditText et = (EditText) mPicker.getChildAt(0);
		et.setTextColor(Color.WHITE);
		et.setHighlightColor(Color.parseColor("#00000000"));
		et.setCursorVisible(false);
		et.setVisibility(View.VISIBLE);
		
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		
		// The firmware dialog is built once and reused for every MSG_ID_GET_UPDATE_FIRMWARE. Its
		// button opens the firmware tab only when the wearable is available; otherwise it shows a
		// toast and leaves dialogShow unchanged.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.notifications));
		builder.setMessage(getResources().getString(R.string.get_new_fw_version));
		builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(WearableManager.getInstance().isAvailable()) {
					dialogShow.set(false);
					ResetColor(3);
					changeFragment(new FirmwareFragment());
				} else {
					Toast.makeText(MainActivity.this, getResources().getString(R.string.dev_not_connect), Toast.LENGTH_LONG).show();
				}
			}
		});
		mAlertDialog = builder.create();
		
		// Paired with unregisterListener in onDestroy.
		WeatherService.getInstance().registerListener(weatherUpdateListener);
	}
	
	/**
	 * Replaces NumberPicker's private mSelectionDivider drawable with a plain color by reflection.
	 * If no field has that name, nothing changes; errors while setting it are only logged.
	 */
	private void setDividerColor(NumberPicker picker, int color) {
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();

		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);

				try {
					ColorDrawable colorDrawable = new ColorDrawable(color);

					pf.set(picker, colorDrawable);
				}
				catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	}
	
	public void ShowPicker(int nType) {
		type = nType;
		// Each case sets the title, unit, range and saved position, then shows the panel.
		// Displayed values are cleared first so the previous label array is never paired with the
		// new range.
		switch(nType) {
		case 1 :
			text_type.setText(getResources().getString(R.string.steps));
			text_unit.setText("");
			mPicker.setDisplayedValues(null);
			mPicker.setMaxValue(100);
			mPicker.setMinValue(0);
			goalLabels = null;
			// 101 labels for positions 0 to 100: 1000, 2000, up to 101000.
			goalLabels = new String[101];
			for(int i = 0;i < 101;i++)
				goalLabels[i] = String.valueOf((i + 1) * 1000);
			
			mPicker.setDisplayedValues(goalLabels);
			mPicker.setValue(nGoalPosition[0]);
			rl_picker.setVisibility(View.VISIBLE);
			break;
			
		case 2 :
			text_type.setText(getResources().getString(R.string.distance));
			text_unit.setText(getResources().getString(R.string.km));
			mPicker.setDisplayedValues(null);
			// Distance has no labels; the value itself, 1 to 1000, is the km figure sent on OK.
			mPicker.setMaxValue(1000);
			mPicker.setMinValue(1);
			mPicker.setValue(nGoalPosition[1]);
			rl_picker.setVisibility(View.VISIBLE);
			break;
			
		case 3 :
			text_type.setText(getResources().getString(R.string.calories));
			text_unit.setText(getResources().getString(R.string.kcal));
			mPicker.setDisplayedValues(null);
			mPicker.setMaxValue(100);
			mPicker.setMinValue(0);
			goalLabels = null;
			goalLabels = new String[101];
			// Positions 0 to 100 show 50 up to 5050 kcal; position 3 shows 200.
			for(int i = 0;i < 101;i++)
				goalLabels[i] = String.valueOf((i + 1) * 50);
			
			mPicker.setDisplayedValues(goalLabels);
			mPicker.setValue(nGoalPosition[2]);
			rl_picker.setVisibility(View.VISIBLE);
			break;
			
		case 4 :
			text_type.setText(getResources().getString(R.string.sleep));
			text_unit.setText(getResources().getString(R.string.hour));
			mPicker.setDisplayedValues(null);
			// Sleep values 1 to 24 are hours, sent as they are on OK.
			mPicker.setMaxValue(24);
			mPicker.setMinValue(1);
			mPicker.setValue(nGoalPosition[3]);
			rl_picker.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	public void ClosePicker() {
		// Does nothing if the panel view has not been looked up yet.
		if(rl_picker != null) rl_picker.setVisibility(View.GONE);
	}
	
	public void setPersonalAppList(List<Map<String, Object>> list) {
		mPersonalAppList = list;
	}
	
	public void setCurrentPedo(int nPedo) {
		nCurrentPedo = nPedo;
	}

	private void SetFragment(int index) {
		// Highlights the tab, then swaps in its fragment. An index outside 0 to 3 leaves every tab
		// plain and the fragment unchanged.
		ResetColor(index);
		
		switch (index) {
		case 0 :
			changeFragment(new ActivityFragment());
			break;
			
		case 1 :
			// The reminders tab opens the edit screen when the stored group has entries, else the
			// empty reminders screen. With nothing stored, nReminderCount keeps its last value,
			// which is 0 until a group has been parsed.
			if(!MySharedPreferences.GetReminderListGroup(this).equals("")) {
				ZrReminderListGroup zrReminderListGroup = ZrReminderListGroup.parse(MySharedPreferences.GetReminderListGroup(this));
				nReminderCount = zrReminderListGroup.data.size();
			}
			
			if(nReminderCount > 0) {
				changeFragment(new ReminderEditFragment());
			} else {
				changeFragment(new RemindersFragment());
			}
			break;
			
		case 2 :
			changeFragment(new NotificationsFragment());
			break;
			
		case 3 :
			changeFragment(new SettingsFragment());
			break;
		}
	}
	
	private void ResetColor(int index) {
		ImageView img_activity = (ImageView) findViewById(R.id.img_activity);
		TextView text_activity = (TextView) findViewById(R.id.text_activity);
		ImageView img_reminders = (ImageView) findViewById(R.id.img_reminders);
		TextView text_reminders = (TextView) findViewById(R.id.text_reminders);
		ImageView img_notifications = (ImageView) findViewById(R.id.img_notifications);
		TextView text_notifications = (TextView) findViewById(R.id.text_notifications);
		ImageView img_settings = (ImageView) findViewById(R.id.img_settings);
		TextView text_settings = (TextView) findViewById(R.id.text_settings);
		
		// All four tabs are reset to the plain icon and light grey before the chosen one gets its
		// _p icon and darker grey, so at most one tab is highlighted.
		img_activity.setImageResource(R.drawable.tab_activity);
		text_activity.setTextColor(Color.parseColor("#c9c9ca"));
		img_reminders.setImageResource(R.drawable.tab_reminders);
		text_reminders.setTextColor(Color.parseColor("#c9c9ca"));
		img_notifications.setImageResource(R.drawable.tab_notification);
		text_notifications.setTextColor(Color.parseColor("#c9c9ca"));
		img_settings.setImageResource(R.drawable.tab_settings);
		text_settings.setTextColor(Color.parseColor("#c9c9ca"));
		
		switch (index) {
		case 0 :
			img_activity.setImageResource(R.drawable.tab_activity_p);
			text_activity.setTextColor(Color.parseColor("#727171"));
			break;
		case 1 :
			img_reminders.setImageResource(R.drawable.tab_reminders_p);
			text_reminders.setTextColor(Color.parseColor("#727171"));
			break;
		case 2 :
			img_notifications.setImageResource(R.drawable.tab_notification_p);
			text_notifications.setTextColor(Color.parseColor("#727171"));
			break;
		case 3 :
			img_settings.setImageResource(R.drawable.tab_settings_p);
			text_settings.setTextColor(Color.parseColor("#727171"));
			break;
		}
	}
	
	protected void changeFragment(Fragment fragment) {
		// Replaces whatever is in content_frame with no animation; commit schedules the change
		// rather than running it at once.
		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
      	transaction.setCustomAnimations(0, 0, 0, 0);
      	transaction.replace(R.id.content_frame, fragment);
      	transaction.commit();
	}
	
	private RelativeLayout rl_picker;
	private NumberPicker mPicker;
	
	private TextView text_type;
	private TextView text_unit;

	private WeatherInfo weatherInfo;
}
