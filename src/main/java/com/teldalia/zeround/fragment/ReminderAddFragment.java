/*
 * Lets the user create a reminder, or edit a stored one, and saves the whole reminder list back to
 * shared preferences as a string. The user picks one of six types, any set of weekdays, a time
 * and, when no weekday is ticked, a date. init binds the views, fills the time and date buttons
 * from the current moment, and parses the stored list. It also sums the weekdays used by the other
 * reminders; when arguments are present it switches to edit mode and loads the entry at "KEY_ID".
 * updateType and updateDay keep the bType and bDay flags in step with the icons, and onClickSave
 * reads those flags to build one entry with a weekday bit mask, then replaces or appends it. The
 * back and save paths leave the screen through changeFragment.
 */
package com.teldalia.zeround.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teldalia.apk.wible.WiDATATYPE;
import com.teldalia.zeround.R;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.client.json.ZrReminderInfoGroup;
import com.teldalia.zeround.client.json.ZrReminderListGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Acts as the click listener for every control and holds the selection state, keeping the widgets
 * as fields so updateType and updateDay can restyle them on each tap.
 */
public class ReminderAddFragment extends BaseFragment implements View.OnClickListener{
	private LinearLayout btn_sport = null;
	private LinearLayout btn_sleep = null;
	private LinearLayout btn_eat = null;
	private LinearLayout btn_medicine = null;
	private LinearLayout btn_wake_up = null;
	private LinearLayout btn_meeting = null;
	
	private FrameLayout btn_mon = null;
	private ImageView img_mon = null;
	private TextView text_mon = null;
	
	private FrameLayout btn_tue = null;
	private ImageView img_tue = null;
	private TextView text_tue = null;
	
	private FrameLayout btn_wed = null;
	private ImageView img_wed = null;
	private TextView text_wed = null;
	
	private FrameLayout btn_thu = null;
	private ImageView img_thu = null;
	private TextView text_thu = null;
	
	private FrameLayout btn_fri = null;
	private ImageView img_fri = null;
	private TextView text_fri = null;
	
	private FrameLayout btn_sat = null;
	private ImageView img_sat = null;
	private TextView text_sat = null;
	
	private FrameLayout btn_sun = null;
	private ImageView img_sun = null;
	private TextView text_sun = null;
	
	private Button btn_time = null;
	private Button btn_day = null;
	
	private Calendar calendar = null;
	
	/**
	 * The full stored list, parsed in init. onClickSave changes it in place and then writes all of
	 * it back. A null parse result is replaced with an empty list, so later code can always
	 * append.
	 */
	private ZrReminderListGroup zrReminderListGroup = null;
	/**
	 * Total weekdays ticked across all saved reminders but the one being edited, summed in init
	 * from each weekday mask. A reminder with no days adds 0.
	 */
	private int nReminderCount = 0;
	
	/**
	 * Ticked weekdays, with index 0 for Monday through 6 for Sunday, matching the day buttons.
	 * Index i becomes bit 2^i of the saved weekday mask.
	 */
	private boolean[] bDay = new boolean[7];
	/**
	 * Selected type, from index 0 (sport) to 5 (meeting), in the order of the onClick cases.
	 * updateType leaves at most one entry true.
	 */
	private boolean[] bType = new boolean[6];
	
	private TextView text_sport = null;
	private TextView text_sleep = null;
	private TextView text_eat = null;
	private TextView text_medicine = null;
	private TextView text_wake_up = null;
	private TextView text_meeting = null;
	
	private ImageView img_sport = null;
	private ImageView img_sleep = null;
	private ImageView img_eat = null;
	private ImageView img_medicine = null;
	private ImageView img_wake_up = null;
	private ImageView img_meeting = null;
	
	/**
	 * Set in init when the fragment has arguments. nEditPosition is the list index from KEY_ID;
	 * loadReminder reads that entry and onClickSave overwrites it instead of appending.
	 */
	private boolean isEdit = false;
	private int nEditPosition = 0;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View newLayout = inflater.inflate(R.layout.fragment_reminder_add, container, false);
		// init must run before the view is returned, because every listener and every starting
		// value is set there.
		init(newLayout);
		return newLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The root view needs focus to receive key events, so that the back key reaches the
		// listener below.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Only the key release is acted on, so one press navigates once. Returning true
				// consumes the event, and every other key falls through.
				if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
				{
					// Uses the same routing as onClickBack, counting the entries in the list as
					// stored in preferences rather than in the field.
					int nReminderCount = 0;
					
					// An empty stored string means no list exists, so it is not parsed and the
					// count stays 0, which leads to RemindersFragment.
					if(!MySharedPreferences.GetReminderListGroup(getActivity()).equals("")){
						ZrReminderListGroup zrReminderListGroup = ZrReminderListGroup.parse(MySharedPreferences.GetReminderListGroup(getActivity()));
						nReminderCount = zrReminderListGroup.data.size();
					}
					
					if(nReminderCount > 0){
						changeFragment(new ReminderEditFragment());
					}
					else {
						changeFragment(new RemindersFragment());
					}
					
					return true;
				}
				return false;
			}
		} );
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the view id. Type buttons map to updateType indices 0 to 5 and day buttons
		// map to updateDay indices 0 (Monday) to 6 (Sunday).
		switch (v.getId()){
			case R.id.btn_back:
				onClickBack();
				break;
			case R.id.text_save:
				onClickSave();
				break;
			case R.id.btn_sport:
				updateType(0);
				break;
			case R.id.btn_sleep:
				updateType(1);
				break;
			case R.id.btn_eat:
				updateType(2);
				break;
			case R.id.btn_medicine:
				updateType(3);
				break;
			case R.id.btn_wake_up:
				updateType(4);
				break;
			case R.id.btn_meeting:
				updateType(5);
				break;
			case R.id.btn_mon:
				updateDay(0);
				break;
			case R.id.btn_tue:
				updateDay(1);
				break;
			case R.id.btn_wed:
				updateDay(2);
				break;
			case R.id.btn_thu:
				updateDay(3);
				break;
			case R.id.btn_fri:
				updateDay(4);
				break;
			case R.id.btn_sat:
				updateDay(5);
				break;
			case R.id.btn_sun:
				updateDay(6);
				break;
			case R.id.btn_day:
				// The dialog opens on the date held in calendar, which init set to the creation
				// moment. Picking a date changes only the button text, so reopening the dialog
				// starts from the creation date again.
				int nYear = calendar.get(Calendar.YEAR);
				int nMonth = calendar.get(Calendar.MONTH);
				int nDay = calendar.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The text follows the same layout as init and the pattern in
						// StringToDate, so onClickSave can parse it back. monthOfYear is
						// zero-based, hence the +1, and %02d pads to two digits, so day 5 shows as
						// 05.
						switch (getDateFormatType()){
							case DATE_FORMAT_ASIA:
								btn_day.setText(String.format("%02d", year) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + String.format("%02d", dayOfMonth));
								break;
							case DATE_FORMAT_ENGLISH:
								btn_day.setText(String.format("%02d", (monthOfYear + 1)) + "/" + String.format("%02d", dayOfMonth) + "/" + String.format("%02d", year));
								break;
							default:
								btn_day.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + String.format("%02d", year));
								break;
						}
					}
				}, nYear, nMonth, nDay);
				datePicker.show();
				break;
			case R.id.btn_time:
				// Opens a 24-hour picker (last argument true) on calendar's hour and minute. The
				// result is written only to the button, as HH:mm, which is the time part that
				// StringToDate expects.
				int nHour = calendar.get(Calendar.HOUR_OF_DAY);
				int nMin = calendar.get(Calendar.MINUTE);
				TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener(){
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						btn_time.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
					}
				}, nHour, nMin, true);
				timePickerDialog.show();
				break;
		}
	}
	
	/**
	 * Goes to ReminderEditFragment when the stored list has at least one entry and to
	 * RemindersFragment otherwise. The back key in onResume uses the same logic.
	 */
	private void onClickBack() {
		int nReminderCount = 0;
		
		if(!MySharedPreferences.GetReminderListGroup(getActivity()).equals("")){
			ZrReminderListGroup zrReminderListGroup = ZrReminderListGroup.parse(MySharedPreferences.GetReminderListGroup(getActivity()));
			nReminderCount = zrReminderListGroup.data.size();
		}
		
		if(nReminderCount > 0){
			changeFragment(new ReminderEditFragment());
		}
		else {
			changeFragment(new RemindersFragment());
		}
	}
	
	/**
	 * Requires a selected type. It then builds one entry from bType, bDay and the date and time
	 * buttons, stores it and moves to ReminderEditFragment. With no type selected it shows only a
	 * toast and changes nothing.
	 */
	private void onClickSave() {
		//Save My Data here
		
		//check valid reminder
		boolean bSet = false;
		for(int i=0; i<bType.length; i++){
			if(bType[i]){
				bSet = true;
			}
		}
		
		if(bSet){
			boolean bNever = true;
			// Builds the weekday mask by setting bit i for each ticked bDay[i]. Monday, Wednesday
			// and Sunday give 1 + 4 + 64 = 69; no ticked days give 0.
			int nWeek = 0;
			for(int i=0; i<bDay.length; i++){
				if(bDay[i]){
					bNever = false;
					nWeek += (int) Math.pow(2, i);
				}
			}
			// No ticked weekday means a one-time reminder. Its date comes from the day button, and
			// weekday stays 0, which is the value loadReminder checks when restoring that date.
			if(bNever){
				ZrReminderInfoGroup zrReminderInfoGroup = new ZrReminderInfoGroup();
				zrReminderInfoGroup.flag = true;
				zrReminderInfoGroup.weekday = nWeek;
				zrReminderInfoGroup.repeatType = WiDATATYPE.RepeatTypeToInt(WiDATATYPE.REPEATTYPE.REPEAT_NEVER);
				
				// Maps the one selected bType index to its reminder type value. The indices follow
				// the onClick order: 0 is sport and 5 is meeting.
				for(int j=0; j<bType.length; j++){
					if(bType[j]){
						switch (j){
							case 0:
								zrReminderInfoGroup.reminderType = WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_SPORT);
								break;
							case 1:
								zrReminderInfoGroup.reminderType = WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_SLEEP);
								break;
							case 2:
								zrReminderInfoGroup.reminderType = WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_EAT);
								break;
							case 3:
								zrReminderInfoGroup.reminderType = WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_MEDICINE);
								break;
							case 4:
								zrReminderInfoGroup.reminderType = WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_WAKEUP);
								break;
							case 5:
								zrReminderInfoGroup.reminderType = WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_MEETING);
								break;
						}
					}
				}
				
				SimpleDateFormat sdf;
				switch (getDateFormatType()){
					case DATE_FORMAT_ASIA:
						sdf = new SimpleDateFormat("yyyy/MM/dd");
						break;
					case DATE_FORMAT_ENGLISH:
						sdf = new SimpleDateFormat("MM/dd/yyyy");
						break;
					default:
						sdf = new SimpleDateFormat("dd/MM/yyyy");
						break;
				}
				
				// The day and time texts joined by a space match the StringToDate pattern for the
				// same format type. If parsing fails, the stored date is null.
				String strDate = btn_day.getText().toString() + " " + btn_time.getText().toString();
				zrReminderInfoGroup.date = StringToDate(strDate);
				
				// Editing replaces the entry at its index so the list order is kept; a new
				// reminder is appended. Either way, the whole list is serialized with toString and
				// written back.
				if(isEdit){
					zrReminderListGroup.data.set(nEditPosition, zrReminderInfoGroup);
					MySharedPreferences.SetReminderListGroup(getActivity(), zrReminderListGroup.toString());
				}
				else{
					zrReminderListGroup.data.add(zrReminderInfoGroup);
					MySharedPreferences.SetReminderListGroup(getActivity(), zrReminderListGroup.toString());
				}
			}
			else{
				// Weekly reminder. The mask carries the days and the repeat type is every week, so
				// the day button is not read.
				ZrReminderInfoGroup zrReminderInfoGroup = new ZrReminderInfoGroup();
				zrReminderInfoGroup.flag = true;
				zrReminderInfoGroup.weekday = nWeek;
				zrReminderInfoGroup.repeatType = WiDATATYPE.RepeatTypeToInt(WiDATATYPE.REPEATTYPE.REPEAT_EVERYWEEK);
				
				for(int j=0; j<bType.length; j++){
					if(bType[j]){
						switch (j){
							case 0:
								zrReminderInfoGroup.reminderType = WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_SPORT);
								break;
							case 1:
								zrReminderInfoGroup.reminderType = WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_SLEEP);
								break;
							case 2:
								zrReminderInfoGroup.reminderType = WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_EAT);
								break;
							case 3:
								zrReminderInfoGroup.reminderType = WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_MEDICINE);
								break;
							case 4:
								zrReminderInfoGroup.reminderType = WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_WAKEUP);
								break;
							case 5:
								zrReminderInfoGroup.reminderType = WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_MEETING);
								break;
						}
					}
				}
				
				SimpleDateFormat sdf;
				switch (getDateFormatType()){
					case DATE_FORMAT_ASIA:
						sdf = new SimpleDateFormat("yyyy/MM/dd");
						break;
					case DATE_FORMAT_ENGLISH:
						sdf = new SimpleDateFormat("MM/dd/yyyy");
						break;
					default:
						sdf = new SimpleDateFormat("dd/MM/yyyy");
						break;
				}
				
				// The date part is today's date in the current pattern, only so the string parses.
				// Only the time from btn_time is taken from the user.
				String strDate = sdf.format(new Date())  + " " + btn_time.getText().toString();
				zrReminderInfoGroup.date = StringToDate(strDate);
				
				if(isEdit){
					zrReminderListGroup.data.set(nEditPosition, zrReminderInfoGroup);
					MySharedPreferences.SetReminderListGroup(getActivity(), zrReminderListGroup.toString());
				}
				else{
					zrReminderListGroup.data.add(zrReminderInfoGroup);
					MySharedPreferences.SetReminderListGroup(getActivity(), zrReminderListGroup.toString());
				}
			}
			// Saving always ends on ReminderEditFragment, because the list now holds at least one
			// entry.
			changeFragment(new ReminderEditFragment());
		}
		else{
			Toast.makeText(getActivity(), getResources().getString(R.string.select_reminder_type), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Binds every widget, seeds the time and date from now and clears the type selection. It then
	 * registers this fragment for all clicks and loads the stored list, plus the chosen reminder
	 * when editing.
	 */
	private void init(View newLayout) {
		TextView text_save = (TextView) newLayout.findViewById(R.id.text_save);
		
		btn_time = (Button) newLayout.findViewById(R.id.btn_time);
		btn_day = (Button) newLayout.findViewById(R.id.btn_day);
		
		// calendar keeps the creation moment; both picker dialogs later open on it.
		calendar = Calendar.getInstance();
		int nHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nMin = calendar.get(Calendar.MINUTE);
		int nYear = calendar.get(Calendar.YEAR);
		int nMonth = calendar.get(Calendar.MONTH);
		int nDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		// HOUR_OF_DAY gives 0 to 23, so the text is always 24-hour HH:mm, as StringToDate parses
		// it.
		btn_time.setText(String.format("%02d", nHour) + ":" + String.format("%02d", nMin));
		// date format type: 1 = year first, 2 = month first, otherwise day first
		switch (getDateFormatType()){
			case DATE_FORMAT_ASIA:
				btn_day.setText(String.format("%02d", nYear) + "/" + String.format("%02d", (nMonth + 1)) + "/" + String.format("%02d", nDay));
				break;
			case DATE_FORMAT_ENGLISH:
				btn_day.setText(String.format("%02d", (nMonth + 1)) + "/" + String.format("%02d", nDay) + "/" + String.format("%02d", nYear));
				break;
			default:
				btn_day.setText(String.format("%02d", nDay) + "/" + String.format("%02d", (nMonth + 1)) + "/" + String.format("%02d", nYear));
				break;
		}
		
		btn_sport = (LinearLayout) newLayout.findViewById(R.id.btn_sport);
		btn_sleep = (LinearLayout) newLayout.findViewById(R.id.btn_sleep);
		btn_eat = (LinearLayout) newLayout.findViewById(R.id.btn_eat);
		btn_medicine = (LinearLayout) newLayout.findViewById(R.id.btn_medicine);
		btn_wake_up = (LinearLayout) newLayout.findViewById(R.id.btn_wake_up);
		btn_meeting = (LinearLayout) newLayout.findViewById(R.id.btn_meeting);
		
		btn_mon = (FrameLayout) newLayout.findViewById(R.id.btn_mon);
		img_mon = (ImageView) newLayout.findViewById(R.id.img_mon);
		text_mon = (TextView) newLayout.findViewById(R.id.text_mon);
		
		btn_tue = (FrameLayout) newLayout.findViewById(R.id.btn_tue);
		img_tue = (ImageView) newLayout.findViewById(R.id.img_tue);
		text_tue = (TextView) newLayout.findViewById(R.id.text_tue);
		
		btn_wed = (FrameLayout) newLayout.findViewById(R.id.btn_wed);
		img_wed = (ImageView) newLayout.findViewById(R.id.img_wed);
		text_wed = (TextView) newLayout.findViewById(R.id.text_wed);
		
		btn_thu = (FrameLayout) newLayout.findViewById(R.id.btn_thu);
		img_thu = (ImageView) newLayout.findViewById(R.id.img_thu);
		text_thu = (TextView) newLayout.findViewById(R.id.text_thu);
		
		btn_fri = (FrameLayout) newLayout.findViewById(R.id.btn_fri);
		img_fri = (ImageView) newLayout.findViewById(R.id.img_fri);
		text_fri = (TextView) newLayout.findViewById(R.id.text_fri);
		
		btn_sat = (FrameLayout) newLayout.findViewById(R.id.btn_sat);
		img_sat = (ImageView) newLayout.findViewById(R.id.img_sat);
		text_sat = (TextView) newLayout.findViewById(R.id.text_sat);
		
		btn_sun = (FrameLayout) newLayout.findViewById(R.id.btn_sun);
		img_sun = (ImageView) newLayout.findViewById(R.id.img_sun);
		text_sun = (TextView) newLayout.findViewById(R.id.text_sun);
		
		text_sport = (TextView) newLayout.findViewById(R.id.text_sport);
		text_sleep = (TextView) newLayout.findViewById(R.id.text_sleep);
		text_eat = (TextView) newLayout.findViewById(R.id.text_eat);
		text_medicine = (TextView) newLayout.findViewById(R.id.text_medicine);
		text_wake_up = (TextView) newLayout.findViewById(R.id.text_wake_up);
		text_meeting = (TextView) newLayout.findViewById(R.id.text_meeting);
		
		img_sport = (ImageView) newLayout.findViewById(R.id.img_sport);
		img_sleep = (ImageView) newLayout.findViewById(R.id.img_sleep);
		img_eat = (ImageView) newLayout.findViewById(R.id.img_eat);
		img_medicine = (ImageView) newLayout.findViewById(R.id.img_medicine);
		img_wake_up = (ImageView) newLayout.findViewById(R.id.img_wake_up);
		img_meeting = (ImageView) newLayout.findViewById(R.id.img_meeting);
		
		ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
		
		// Passing -1 clears every type flag and shows all six icons as unselected, so no type is
		// chosen until the user taps one or loadReminder sets one.
		updateType(-1);
		
		btn_back.setOnClickListener(this);
		text_save.setOnClickListener(this);
		btn_time.setOnClickListener(this);
		btn_day.setOnClickListener(this);
		
		btn_sport.setOnClickListener(this);
		btn_sleep.setOnClickListener(this);
		btn_eat.setOnClickListener(this);
		btn_medicine.setOnClickListener(this);
		btn_wake_up.setOnClickListener(this);
		btn_meeting.setOnClickListener(this);
		
		btn_mon.setOnClickListener(this);
		btn_tue.setOnClickListener(this);
		btn_wed.setOnClickListener(this);
		btn_thu.setOnClickListener(this);
		btn_fri.setOnClickListener(this);
		btn_sat.setOnClickListener(this);
		btn_sun.setOnClickListener(this);
		
		// The list is parsed after the views are bound, because loadReminder restyles them through
		// updateType and updateDay.
		zrReminderListGroup = ZrReminderListGroup.parse(MySharedPreferences.GetReminderListGroup(getActivity()));
		if(zrReminderListGroup == null){
			zrReminderListGroup = new ZrReminderListGroup();
			zrReminderListGroup.data = new ArrayList<ZrReminderInfoGroup>();
		}
		else{
			// Adds the weekday count of every stored reminder. The share of the edited entry is
			// taken off below.
			for(int i=0; i<zrReminderListGroup.data.size(); i++){
				nReminderCount += GetReminderWeek(zrReminderListGroup.data.get(i).weekday);
			}
		}
		
		// Any arguments bundle means edit mode, and KEY_ID must be a valid index into the stored
		// list.
		if(getArguments() != null){
			isEdit = true;
			nEditPosition = getArguments().getInt("KEY_ID");
			// Its own days come back through loadReminder, so they are not counted twice.
			nReminderCount -= GetReminderWeek(zrReminderListGroup.data.get(nEditPosition).weekday);
			loadReminder(nEditPosition);
		}
	}
	
	/**
	 * Restores type, weekdays and time of the stored reminder, and the date of a one-time
	 * reminder. A weekly one leaves the day button on the date set in init.
	 */
	private void loadReminder(int position){
		ZrReminderInfoGroup reminderInfoGroup = zrReminderListGroup.data.get(position);
		
		// The stored type is compared with each of the six values in turn. A value that matches
		// none leaves no type selected.
		if(reminderInfoGroup.reminderType == WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_SPORT)){
			updateType(0);
		}
		else if(reminderInfoGroup.reminderType == WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_SLEEP)){
			updateType(1);
		}
		else if(reminderInfoGroup.reminderType == WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_EAT)){
			updateType(2);
		}
		else if(reminderInfoGroup.reminderType == WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_MEDICINE)){
			updateType(3);
		}
		else if(reminderInfoGroup.reminderType == WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_WAKEUP)){
			updateType(4);
		}
		else if(reminderInfoGroup.reminderType == WiDATATYPE.ReminderTypeToInt(WiDATATYPE.REMINDERTYPE.REMIND_MEETING)){
			updateType(5);
		}
		
		// Ticks the saved weekdays through updateDay, which also applies the weekday cap and hides
		// the day button once any day is ticked.
		GetReminderDay(reminderInfoGroup.weekday);
		
		// This local Calendar shadows the field, so the start values for the picker dialogs set in
		// init are left unchanged.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(reminderInfoGroup.date);
		btn_time.setText(String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", calendar.get(Calendar.MINUTE)));
		// A weekday of 0 marks a one-time reminder, as written by onClickSave. Only then is the
		// stored date shown on the day button.
		if(reminderInfoGroup.weekday == 0){
			switch (getDateFormatType()){
				case DATE_FORMAT_ASIA:
					btn_day.setText(new SimpleDateFormat("yyyy/MM/dd").format(reminderInfoGroup.date));
					break;
				case DATE_FORMAT_ENGLISH:
					btn_day.setText(new SimpleDateFormat("MM/dd/yyyy").format(reminderInfoGroup.date));
					break;
				default:
					btn_day.setText(new SimpleDateFormat("dd/MM/yyyy").format(reminderInfoGroup.date));
					break;
			}
		}
	}
	
	/**
	 * Decodes the mask from the top bit (64, Sunday) down to 1 (Monday), subtracting each bit it
	 * finds and ticking that day. For 69, bit 64 ticks Sunday and leaves 5, bit 4 ticks Wednesday
	 * and leaves 1, and bit 1 ticks Monday. Because updateDay toggles, this relies on all days
	 * being unticked beforehand, as they are when init calls it.
	 */
	private void GetReminderDay(int nWeek){
		int nWeekDay = nWeek;
		if(nWeekDay >= 64){
			nWeekDay = nWeekDay - 64;
			updateDay(6);
		}
		if(nWeekDay >= 32){
			nWeekDay = nWeekDay - 32;
			updateDay(5);
		}
		if(nWeekDay >= 16){
			nWeekDay = nWeekDay - 16;
			updateDay(4);
		}
		if(nWeekDay >= 8){
			nWeekDay = nWeekDay - 8;
			updateDay(3);
		}
		if(nWeekDay >= 4){
			nWeekDay = nWeekDay - 4;
			updateDay(2);
		}
		if(nWeekDay >= 2){
			nWeekDay = nWeekDay - 2;
			updateDay(1);
		}
		if(nWeekDay >= 1){
			nWeekDay = nWeekDay - 1;
			updateDay(0);
		}
	}
	
	/**
	 * Counts the set bits of a mask from 0 to 127 with the same top-down subtraction. For example,
	 * 69 gives 3 and 0 gives 0.
	 */
	private int GetReminderWeek(int nWeek){
		int nWeekDay = nWeek;
		int nCount = 0;
		if(nWeekDay >= 64){
			nWeekDay = nWeekDay - 64;
			nCount++;
		}
		if(nWeekDay >= 32){
			nWeekDay = nWeekDay - 32;
			nCount++;
		}
		if(nWeekDay >= 16){
			nWeekDay = nWeekDay - 16;
			nCount++;
		}
		if(nWeekDay >= 8){
			nWeekDay = nWeekDay - 8;
			nCount++;
		}
		if(nWeekDay >= 4){
			nWeekDay = nWeekDay - 4;
			nCount++;
		}
		if(nWeekDay >= 2){
			nWeekDay = nWeekDay - 2;
			nCount++;
		}
		if(nWeekDay >= 1){
			nWeekDay = nWeekDay - 1;
			nCount++;
		}
		return nCount;
	}
	
	/**
	 * Parses text built from the day and time buttons, using the date pattern for the current
	 * format type followed by HH:mm. On a ParseException it prints the stack trace and returns
	 * null.
	 */
	private Date StringToDate(String strDate){
		SimpleDateFormat sdf;
		switch (getDateFormatType()){
			case DATE_FORMAT_ASIA:
				sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				break;
			case DATE_FORMAT_ENGLISH:
				sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
				break;
			default:
				sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				break;
		}
		// Parses in the device's default zone, the same zone Calendar.getInstance uses for the
		// values shown on the buttons.
		sdf.setTimeZone(TimeZone.getDefault());
		Date date = null;
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * Single-choice selection. It resets all six flags, icons and label colors to the unselected
	 * look, then marks the one at position 0 to 5 as selected. A negative position only clears,
	 * and 6 or more would go past the end of bType.
	 */
	private void updateType(int position) {
		for(int i=0; i<bType.length; i++){
			bType[i] = false;
		}
		
		// Every label gets the unselected color first, so the earlier choice is always cleared
		// before the new one is styled.
		text_sport.setTextColor(Color.parseColor("#a0a1a0"));
		text_sleep.setTextColor(Color.parseColor("#a0a1a0"));
		text_eat.setTextColor(Color.parseColor("#a0a1a0"));
		text_medicine.setTextColor(Color.parseColor("#a0a1a0"));
		text_wake_up.setTextColor(Color.parseColor("#a0a1a0"));
		text_meeting.setTextColor(Color.parseColor("#a0a1a0"));
		
		img_sport.setImageResource(R.drawable.reminder_sport_none);
		img_sleep.setImageResource(R.drawable.reminder_sleep_none);
		img_eat.setImageResource(R.drawable.reminder_eat_none);
		img_medicine.setImageResource(R.drawable.reminder_medicine_none);
		img_wake_up.setImageResource(R.drawable.reminder_wake_none);
		img_meeting.setImageResource(R.drawable.reminder_meeting_none);
		
		if(position >= 0){
			bType[position] = true;
			switch (position){
				case 0:
					img_sport.setImageResource(R.drawable.reminder_sport);
					text_sport.setTextColor(Color.parseColor("#636463"));
					break;
				case 1:
					img_sleep.setImageResource(R.drawable.reminder_sleep);
					text_sleep.setTextColor(Color.parseColor("#636463"));
					break;
				case 2:
					img_eat.setImageResource(R.drawable.reminder_eat);
					text_eat.setTextColor(Color.parseColor("#636463"));
					break;
				case 3:
					img_medicine.setImageResource(R.drawable.reminder_medicine);
					text_medicine.setTextColor(Color.parseColor("#636463"));
					break;
				case 4:
					img_wake_up.setImageResource(R.drawable.reminder_wake);
					text_wake_up.setTextColor(Color.parseColor("#636463"));
					break;
				case 5:
					img_meeting.setImageResource(R.drawable.reminder_meeting);
					text_meeting.setTextColor(Color.parseColor("#636463"));
					break;
			}
		}
	}
	
	/**
	 * Toggles one weekday from 0 (Monday) to 6 (Sunday). A ticked day is unticked at once. An
	 * unticked day is ticked only if the weekday cap allows it; otherwise a toast is shown and
	 * nothing changes.
	 */
	private void updateDay(int position) {
		if(bDay[position]){
			bDay[position] = false;
			switch (position){
				case 0:
					img_mon.setImageResource(R.drawable.circle_white);
					text_mon.setTextColor(Color.parseColor("#636463"));
					break;
				case 1:
					img_tue.setImageResource(R.drawable.circle_white);
					text_tue.setTextColor(Color.parseColor("#636463"));
					break;
				case 2:
					img_wed.setImageResource(R.drawable.circle_white);
					text_wed.setTextColor(Color.parseColor("#636463"));
					break;
				case 3:
					img_thu.setImageResource(R.drawable.circle_white);
					text_thu.setTextColor(Color.parseColor("#636463"));
					break;
				case 4:
					img_fri.setImageResource(R.drawable.circle_white);
					text_fri.setTextColor(Color.parseColor("#636463"));
					break;
				case 5:
					img_sat.setImageResource(R.drawable.circle_white);
					text_sat.setTextColor(Color.parseColor("#636463"));
					break;
				case 6:
					img_sun.setImageResource(R.drawable.circle_white);
					text_sun.setTextColor(Color.parseColor("#636463"));
					break;
			}
		}
		else {
			// Counts the days already ticked on this screen, before the new one is added.
			int nDCount = 0;
			for(int i=0; i<bDay.length; i++){
				if(bDay[i]){
					nDCount++;
				}
			}
			// The cap counts weekdays, not reminders: the other reminders' saved days plus the
			// days ticked here. With 18 saved days and 2 ticked, a third tick is refused.
			// Deselecting never reaches this check.
			if(nReminderCount + nDCount == 20) {
				Toast.makeText(getActivity(), getResources().getString(R.string.reminder_under), Toast.LENGTH_LONG).show();
				return;
			}
			bDay[position] = true;
			switch (position){
				case 0:
					img_mon.setImageResource(R.drawable.circle_black);
					text_mon.setTextColor(Color.WHITE);
					break;
				case 1:
					img_tue.setImageResource(R.drawable.circle_black);
					text_tue.setTextColor(Color.WHITE);
					break;
				case 2:
					img_wed.setImageResource(R.drawable.circle_black);
					text_wed.setTextColor(Color.WHITE);
					break;
				case 3:
					img_thu.setImageResource(R.drawable.circle_black);
					text_thu.setTextColor(Color.WHITE);
					break;
				case 4:
					img_fri.setImageResource(R.drawable.circle_black);
					text_fri.setTextColor(Color.WHITE);
					break;
				case 5:
					img_sat.setImageResource(R.drawable.circle_black);
					text_sat.setTextColor(Color.WHITE);
					break;
				case 6:
					img_sun.setImageResource(R.drawable.circle_black);
					text_sun.setTextColor(Color.WHITE);
					break;
			}
		}
		
		// Hides the day button while any weekday is ticked, because a weekly reminder takes its
		// date from today in onClickSave. The button shows again once all days are cleared.
		boolean isDay = false;
		for(int i=0; i<bDay.length; i++){
			if(bDay[i]){
				isDay = true;
			}
		}
		if(isDay){
			btn_day.setVisibility(View.GONE);
		}
		else{
			btn_day.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Replaces the contents of content_frame with the given fragment, with all four animations
	 * off. The transaction is not added to the back stack.
	 */
	protected void changeFragment(Fragment fragment) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(0, 0, 0, 0);
		transaction.replace(R.id.content_frame, fragment);
		transaction.commit();
	}
}
