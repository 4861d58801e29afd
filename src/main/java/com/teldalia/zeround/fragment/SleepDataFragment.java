/*
 * Shows one day's sleep: it loads sleep records for the shown day through
 * DbUtility.getTwoDaySleep, turns the records timestamped on that day into chart segments (mode
 * plus an angle on a 24-hour dial) for the SleepView, and sums the light and deep minutes of
 * complete start-to-stop sessions into a total shown as time and as a percent of the goal stored
 * in MySharedPreferences. The Calendar field c holds the shown day; the previous/next buttons and
 * the date picker change it in place, and each then calls GetDaySleep, which rebuilds the segment
 * list and refreshes every label. GetDaySleep sets isToday before GetSleep and minToTime read it
 * to pick placeholder text. Back, by button or key, replaces this fragment with ActivityFragment,
 * and share renders a layout to an image and sends it through a chooser.
 */
package com.teldalia.zeround.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldalia.apk.wible.WiDATATYPE;
import com.teldalia.zeround.R;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.Utility.SleepToChart;
import com.teldalia.zeround.Utility.SleepView;
import com.teldalia.zeround.provider.DbUtility;
import com.teldalia.zeround.provider.SleepInfo;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SleepDataFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Used only when GetSleep logs an error.
     */
    private final static String TAG = SleepDataFragment.class.getSimpleName();
    /**
     * Hidden in both branches of GetDaySleep and never shown by the code here.
     */
    private RelativeLayout rl_wake_bed;
    private TextView text_bed;
    private TextView text_wake;
    private TextView text_time;
    private LinearLayout ll_share;
    private SleepView sleep_pie;
    /**
     * Chart segments for the shown day. GetDaySleep clears and refills this same instance on every
     * call and hands it to sleep_pie each time.
     */
    private List<SleepToChart> list = new ArrayList<>();
    private TextView text_date_title;
    private TextView text_date;
    private TextView text_goal;

    /**
     * The shown day. init sets it to now or to the KEY_DATA argument, and onClick shifts or
     * replaces it before each GetDaySleep call.
     */
    private Calendar c;
    /**
     * Open-session flag for GetSleep's grouping loop. Because it is a field, each GetSleep call
     * starts with the value the previous call left, and the first call starts with true.
     */
    private boolean bToday = true;
    /**
     * Set by GetDaySleep, then read by GetSleep and minToTime: with a zero total, today shows dash
     * placeholders while a past day shows zeros.
     */
    private boolean isToday = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_sleep_data, container, false);
        // Runs before the view is returned, so the first GetDaySleep call and all its label writes
        // happen inside onCreateView.
        init(newLayout);

        return newLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and hold focus, or it never receives key events and the
        // back-key listener below would not fire.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the release of the back key is handled, so the press and the release do not
                // both trigger a fragment change.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // handle back button's click listener
                    changeFragment(new ActivityFragment());
                    // Consuming the event stops the default back handling from also running; any
                    // other key returns false and passes on.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                changeFragment(new ActivityFragment());
                break;
            case R.id.btn_share:
                ShareView(ll_share);
                break;
            case R.id.btn_pre:
                // Calendar.add carries across month and year ends, so one day back from the first
                // of a month gives the last day of the previous month.
                c.add(Calendar.DAY_OF_YEAR, -1);
                GetDaySleep(c);
                break;
            case R.id.btn_aft:
                c.add(Calendar.DAY_OF_YEAR, 1);
                GetDaySleep(c);
                break;
            case R.id.btn_calendar:
                // The picker opens on the shown day; Calendar.MONTH is zero-based, which is what
                // DatePickerDialog expects.
                int nYear = c.get(Calendar.YEAR);
                int nMonth = c.get(Calendar.MONTH);
                int nDay = c.get(Calendar.DAY_OF_MONTH);
                final DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // The picker's month is zero-based, hence the +1: day 5 with
                                // monthOfYear 2 gives "05-03-" followed by the year, which the
                                // matching "dd-MM-yyyy" parser reads back.
                                String strDate = String.format("%02d", dayOfMonth) + "-"
                                        + String.format("%02d", (monthOfYear+1)) + "-"
                                        + String.format("%02d", year);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                Date date = null;
                                try {
                                    date = sdf.parse(strDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // If parsing fails, date stays null and the shown day is left
                                // unchanged.
                                if(date != null){
                                    c.setTime(date);
                                    GetDaySleep(c);
                                }
                            }
                        }
                        , nYear,  nMonth, nDay);
                // The current time is the upper bound, so days after today cannot be chosen here.
                datePicker.getDatePicker().setMaxDate(new Date().getTime());
                datePicker.show();
                break;
        }
    }

    private void init(View newLayout){
        rl_wake_bed = (RelativeLayout)newLayout.findViewById(R.id.rl_wake_bed);
        text_bed = (TextView)newLayout.findViewById(R.id.text_bed);
        text_wake = (TextView)newLayout.findViewById(R.id.text_wake);
        text_time = (TextView)newLayout.findViewById(R.id.text_time);
        ll_share = (LinearLayout)newLayout.findViewById(R.id.ll_share);
        sleep_pie = (SleepView)newLayout.findViewById(R.id.sleep_pie);
        ImageView btn_calendar = (ImageView)newLayout.findViewById(R.id.btn_calendar);
        btn_calendar.setOnClickListener(this);
        c = Calendar.getInstance();
        // Arguments, when present, are expected to carry a Date under KEY_DATA; without arguments
        // the shown day is today.
        if(getArguments() != null){
            Date date = (Date)getArguments().get("KEY_DATA");
            c.setTime(date);
        }

        text_date_title = (TextView)newLayout.findViewById(R.id.text_date_title);
        text_date = (TextView)newLayout.findViewById(R.id.text_date);
        text_goal = (TextView)newLayout.findViewById(R.id.text_goal);
        ImageButton btn_share, btn_back, btn_aft, btn_pre;
        btn_share = (ImageButton)newLayout.findViewById(R.id.btn_share);
        btn_back = (ImageButton)newLayout.findViewById(R.id.btn_back);
        btn_aft = (ImageButton)newLayout.findViewById(R.id.btn_aft);
        btn_pre = (ImageButton)newLayout.findViewById(R.id.btn_pre);

        btn_share.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_aft.setOnClickListener(this);
        btn_pre.setOnClickListener(this);

        // Called last because it writes to every label and to sleep_pie, which must all be looked
        // up first.
        GetDaySleep(c);

    }

    /**
     * Compares the shown day with today by formatting both as year, month name and day. Today's
     * branch shows the "today" string as the title and a date with the weekday; any other day
     * shows its weekday name as the title and a date without it. Both branches then rebuild the
     * segment list the same way. GetSleep runs as the argument of the final text_time write, so
     * that write replaces any placeholder GetSleep put in text_time, while the text_goal that
     * GetSleep set stays.
     */
    private void GetDaySleep(Calendar calendar){
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // This local shadows the field c and holds the current time, not the shown day.
        Calendar c = Calendar.getInstance();

        String strToday, strOtherDay;
        SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy MMMM d");
        strToday = sdfDay.format(c.getTime());
        strOtherDay = sdfDay.format(calendar.getTime());

        if(strToday.equals(strOtherDay)){
            rl_wake_bed.setVisibility(View.INVISIBLE);
            isToday = true;
            text_date_title.setText(getResources().getString(R.string.today));
            text_date_title.setAllCaps(true);
            SimpleDateFormat df;
            // Read from the current time, which is safe only because the match above proves it is
            // the same calendar day as the shown one.
            int nDay = c.get(Calendar.DAY_OF_MONTH);
            switch (getDateFormatType()){
                case DATE_FORMAT_ASIA:
                    // EEEE prints the full weekday name; 年 and 日 are quoted literals around year
                    // and day.
                    df = new SimpleDateFormat("yyyy'年' MMMM d'日' EEEE");
                    break;
                case DATE_FORMAT_ENGLISH:
                    // Days 1, 2, 3, 21, 22, 23 and 31 get st/nd/rd. Every other day, including 11,
                    // 12 and 13, gets 'th'.
                    switch (nDay > 3 && nDay < 21 ? 0 : nDay % 10){
                        case 1:
                            df = new SimpleDateFormat("EEEE MMMM d'st' yyyy");
                            break;
                        case 2:
                            df = new SimpleDateFormat("EEEE MMMM d'nd' yyyy");
                            break;
                        case 3:
                            df = new SimpleDateFormat("EEEE MMMM d'rd' yyyy");
                            break;
                        default:
                            df = new SimpleDateFormat("EEEE MMMM d'th' yyyy");
                            break;
                    }
                    break;
                default:
                    // Same suffix rule as the English case, with the day before the month: day 22
                    // gives 22 % 10 = 2, so "22nd", while day 12 falls inside 4..20, maps to 0 and
                    // gets 'th'.
                    switch (nDay > 3 && nDay < 21 ? 0 : nDay % 10){
                        case 1:
                            df = new SimpleDateFormat("EEEE d'st' MMMM yyyy");
                            break;
                        case 2:
                            df = new SimpleDateFormat("EEEE d'nd' MMMM yyyy");
                            break;
                        case 3:
                            df = new SimpleDateFormat("EEEE d'rd' MMMM yyyy");
                            break;
                        default:
                            df = new SimpleDateFormat("EEEE d'th' MMMM yyyy");
                            break;
                    }
                    break;
            }
            String strTime = df.format(calendar.getTime());
            text_date.setText(strTime);


            // Cleared first because sleep_pie holds this same list instance.
            list.clear();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String day = simpleDateFormat.format(calendar.getTime());

            // The loop below keeps only records whose timestamp falls on the shown day, so records
            // for any other day in the result are skipped.
            List<SleepInfo> listSleep = DbUtility.getTwoDaySleep(getActivity(), day);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for(int i = 0; i < listSleep.size(); i++){
                if(isSleepToday(listSleep.get(i).getCreatetime(), calendar)){
                    // For the first kept record, when it is not a start-sleep and an earlier
                    // record exists, a segment at angle 0 (midnight) with the earlier record's
                    // mode is added first, so the dial shows the state that ran across midnight.
                    // Example: light sleep at 23:40 the previous day, then deep sleep at 01:00,
                    // gives light at 0° then deep at 15°.
                    if(i != 0 && list.size() == 0 && listSleep.get(i).getMode() != WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STARTSLEEP)) {
                        SleepToChart sleepToChart = new SleepToChart();
                        sleepToChart.setType(listSleep.get(i - 1).getMode());
                        sleepToChart.setAngle(0);
                        list.add(sleepToChart);
                    }
                    SleepToChart sleepToChart = new SleepToChart();
                    sleepToChart.setType(listSleep.get(i).getMode());
                    // The angle is the record's time of day on a 360° dial; see convertAngle.
                    sleepToChart.setAngle(convertAngle(listSleep.get(i).getCreatetime()));
                    list.add(sleepToChart);
                }
            }
        }else{
            rl_wake_bed.setVisibility(View.INVISIBLE);
            isToday = false;
            // The title is the localized weekday name of the shown day, taken from weekday
            // computed above.
            text_date_title.setText(GetWeek(weekday));
            text_date_title.setAllCaps(true);
            SimpleDateFormat df;
            // Taken from the shown calendar itself, since this branch is not today.
            int nDay = calendar.get(Calendar.DAY_OF_MONTH);
            switch (getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'年' MMMM d'日'");
                    break;
                case DATE_FORMAT_ENGLISH:
                    switch (nDay > 3 && nDay < 21 ? 0 : nDay % 10) {
                        case 1:
                            df = new SimpleDateFormat("MMMM d'st' yyyy");
                            break;
                        case 2:
                            df = new SimpleDateFormat("MMMM d'nd' yyyy");
                            break;
                        case 3:
                            df = new SimpleDateFormat("MMMM d'rd' yyyy");
                            break;
                        default:
                            df = new SimpleDateFormat("MMMM d'th' yyyy");
                            break;
                    }
                    break;
                default:
                    switch (nDay > 3 && nDay < 21 ? 0 : nDay % 10) {
                        case 1:
                            df = new SimpleDateFormat("d'st' MMMM yyyy");
                            break;
                        case 2:
                            df = new SimpleDateFormat("d'nd' MMMM yyyy");
                            break;
                        case 3:
                            df = new SimpleDateFormat("d'rd' MMMM yyyy");
                            break;
                        default:
                            df = new SimpleDateFormat("d'th' MMMM yyyy");
                            break;
                    }
                    break;
            }
            String strTime = df.format(calendar.getTime());
            text_date.setText(strTime);

            list.clear();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String day = simpleDateFormat.format(calendar.getTime());

            // Same chart build as in the today branch, reading the shown day's records.
            List<SleepInfo> listSleep = DbUtility.getTwoDaySleep(getActivity(), day);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for(int i = 0; i < listSleep.size(); i++){
                if(isSleepToday(listSleep.get(i).getCreatetime(), calendar)){
                    if(i != 0 && list.size() == 0 && listSleep.get(i).getMode() != WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STARTSLEEP)) {
                        SleepToChart sleepToChart = new SleepToChart();
                        sleepToChart.setType(listSleep.get(i - 1).getMode());
                        sleepToChart.setAngle(0);
                        list.add(sleepToChart);
                    }
                    SleepToChart sleepToChart = new SleepToChart();
                    sleepToChart.setType(listSleep.get(i).getMode());
                    sleepToChart.setAngle(convertAngle(listSleep.get(i).getCreatetime()));
                    list.add(sleepToChart);
                }
            }
        }

        // GetSleep also sets text_goal, and for a zero total it puts its own placeholders in
        // text_time, which this write then replaces with minToTime's result.
        text_time.setText(minToTime(GetSleep(calendar.getTime())));


        sleep_pie.setList(list);

    }

    /**
     * Parses the record time with "yyyy-MM-dd k:m:s", where k is hour 1–24 and single-letter m and
     * s also accept two digits. Both dates are then formatted as "yyyy-MM-dd", and the result is
     * true when the strings match. strTime is expected to parse in this pattern. The parameter c
     * shadows the field.
     */
    private boolean isSleepToday(String strTime, Calendar c){
        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd k:m:s");
        Date d1 = null;
        try {
            d1 = form.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date date = c.getTime();
        SimpleDateFormat to = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = to.format(d1);
        String strToday = to.format(date);

        if(strDate.equals(strToday))
            return true;

        return false;
    }

    /**
     * Maps a Calendar.DAY_OF_WEEK value to its localized name; any other value gives an empty
     * string.
     */
    private String GetWeek(int nWeek){
        String strWeek = "";
        switch (nWeek){
            case Calendar.SUNDAY:
                strWeek = getResources().getString(R.string.sunday);
                break;
            case Calendar.MONDAY:
                strWeek = getResources().getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                strWeek = getResources().getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                strWeek = getResources().getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                strWeek = getResources().getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                strWeek = getResources().getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                strWeek = getResources().getString(R.string.saturday);
                break;
            default:
                break;
        }

        return strWeek;
    }

    /**
     * Groups records into sessions that open at a start-sleep record and close at a stop-sleep
     * record, keeps the sessions whose start is less than 24 hours before or after date, and sums
     * their light and deep minutes. It writes the goal percentage and, for a zero total,
     * placeholders. A session that has no stop record yet is never counted.
     */
    private int GetSleep(Date date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String setDay = simpleDateFormat.format(date);
        Calendar calendarDay = Calendar.getInstance();

        List<SleepInfo> listSleep = DbUtility.getTwoDaySleep(getActivity(), setDay);
        List<List<SleepInfo>> sleepInfos = new ArrayList<>();
        List<SleepInfo> info = null;
        for(int i = 0; i < listSleep.size(); i++){
                    // A start-sleep record begins a fresh session and opens it, so a second start
                    // before any stop discards the records gathered so far.
                    if(listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STARTSLEEP)){
                        info = new ArrayList<>();
                        info.clear();
                        bToday = true;
                        info.add(listSleep.get(i));
                    }

                    // Awake, light and deep records join the current session only while it is
                    // open. If no start has been seen yet, the list is created here, and such a
                    // session is later dropped at its stop because its first record is not
                    // start-sleep.
                    if(listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_AWAKE) && bToday){

                        if(info == null){
                            info = new ArrayList<>();
                        }
                        info.add(listSleep.get(i));
                    }
                    if(listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_LIGHTSLEEP) && bToday){

                        if(info == null){
                            info = new ArrayList<>();
                        }
                        info.add(listSleep.get(i));
                    }
                    if(listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_DEEPSLEEP) && bToday){

                        if(info == null){
                            info = new ArrayList<>();
                        }
                        info.add(listSleep.get(i));
                    }
                    if(listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STOPSLEEP) && bToday){

                        if(info == null){
                            info = new ArrayList<>();
                        }
                        info.add(listSleep.get(i));
                        if(info.size() > 0) {
                            // The keep test uses integer division, which truncates toward zero, so
                            // any start within 24 hours either side of date gives 0. With date at
                            // 14:00 on the shown day, a start at 23:00 the previous day is -15
                            // hours and is kept, and so is a start at 22:00 the same day.
                            if (info.get(0).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STARTSLEEP)) {
                                Date dateDay = null;
                                try {
                                    dateDay = sdf.parse(info.get(0).getCreatetime());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                calendarDay.setTime(dateDay);
                                long day = calendarDay.getTimeInMillis();
                                calendarDay.setTime(date);
                                long dateToday = calendarDay.getTimeInMillis();
                                if ((day - dateToday) / (24 * 60 * 60 * 1000) == 0){
                                    sleepInfos.add(info);
                                }
                            }
                        }
                        // Closes the session, so records after a stop are ignored until the next
                        // start-sleep.
                        bToday = false;
                    }
        }

        int nTotalSleep = 0;
        for(int j = 0; j < sleepInfos.size(); j++) {
            List<SleepInfo> dateSleep = sleepInfos.get(j);
            int lightTime = 0;
            int deepTime = 0;


            for (int i = 0; i < dateSleep.size(); i++) {
                // The gap from a start-sleep to the next record counts as light sleep only when
                // that next record is deep sleep.
                if (dateSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STARTSLEEP)) {
                    try {
                        Date bedTime = sdf.parse(dateSleep.get(i).getCreatetime());
                        if (i != dateSleep.size() - 1) {
                            Date dateEnd = sdf.parse(dateSleep.get(i + 1).getCreatetime());
                            if (dateSleep.get(i + 1).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_DEEPSLEEP)) {
                                lightTime = lightTime + DateDiffInt(bedTime, dateEnd);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }


                // Each light or deep record counts the minutes until the next record, so the last
                // record of a session adds nothing. Awake and stop records add nothing either.
                if (dateSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_LIGHTSLEEP)) {
                    try {
                        Date dateStart = sdf.parse(dateSleep.get(i).getCreatetime());
                        if (i != dateSleep.size() - 1) {
                            Date dateEnd = sdf.parse(dateSleep.get(i + 1).getCreatetime());
                            lightTime = lightTime + DateDiffInt(dateStart, dateEnd);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (dateSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_DEEPSLEEP)) {
                    try {
                        Date dateStart = sdf.parse(dateSleep.get(i).getCreatetime());
                        if (i != dateSleep.size() - 1) {
                            Date dateEnd = sdf.parse(dateSleep.get(i + 1).getCreatetime());
                            deepTime = deepTime + DateDiffInt(dateStart, dateEnd);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (dateSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_AWAKE)) {

                }

                if (dateSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STOPSLEEP)) {
                    try {
                        Date dateTime = sdf.parse(dateSleep.get(i).getCreatetime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Example: start 23:00, light 23:10, deep 00:30, awake 02:00, stop 06:00 gives light
            // 80 and deep 90, a total of 170; the 10-minute start-to-light gap is not counted.
            nTotalSleep = nTotalSleep + lightTime + deepTime;
            Log.d("sleepInfo", "lightTime " + minToTime(lightTime));
            Log.d("sleepInfo", "deepTime " + minToTime(deepTime));
            Log.d("sleepInfo", "nTotalSleep " + minToTime(nTotalSleep));
        }

        // The stored goal is in hours and is converted to minutes. A zero goal skips the percent
        // so there is no division by zero, and text_goal keeps its previous text.
        int nSleepTargetMin = MySharedPreferences.GetSleep(getActivity()) * 60;
        if(nSleepTargetMin != 0){
            try{
                // Integer percent, capped at 100: a total of 300 against a goal of 480 gives 30000
                // / 480 = 62.
                if((nTotalSleep * 100 / nSleepTargetMin) >= 100){
                    text_goal.setText("100%");
                }else{
                    text_goal.setText(String.valueOf((nTotalSleep * 100 / nSleepTargetMin)) + "%");
                }
            }catch (Exception e){
                Log.e(TAG, e.getMessage());
            }
        }

        // With nothing counted, text_goal shows "-%" for today and "0%" for a past day; text_time
        // is overwritten afterwards by GetDaySleep.
        if(nTotalSleep == 0){
            if(isToday) {
                text_time.setText("-h-" + getResources().getString(R.string.min));
                text_goal.setText("-%");
            }else {
                text_time.setText("0h0" + getResources().getString(R.string.min));
                text_goal.setText("0%");
            }
        }
        return nTotalSleep;
    }

    /**
     * Gives the minute difference as "XhYmin", taking the absolute value of hours and minutes
     * separately, so 125 and -125 minutes both give "2h5min".
     */
    private String DateDiff(Date date1, Date date2){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        long time1 = calendar.getTimeInMillis();
        calendar.setTime(date2);
        long time2 = calendar.getTimeInMillis();

        int nMinDiff = (int)((time2 - time1) / (1000 * 60));
        String strDiff = Math.abs(nMinDiff / 60) + "h" + Math.abs(nMinDiff % 60) + "min";
        return strDiff;
    }

    /**
     * Whole minutes from date1 to date2, truncated toward zero and negative when date2 is earlier;
     * 90 seconds gives 1.
     */
    private int DateDiffInt(Date date1, Date date2){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        long time1 = calendar.getTimeInMillis();
        calendar.setTime(date2);
        long time2 = calendar.getTimeInMillis();

        int nMinDiff = (int)((time2 - time1) / (1000 * 60));
        return nMinDiff;
    }

    private float convertAngle(String strTime){
        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd k:m:s");
        Date d1 = null;
        try {
            d1 = form.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        float fAngle;
        Calendar tdy1 = Calendar.getInstance();
        tdy1.setTime(d1);
        // Seconds since midnight over the 86400 seconds of a day, times 360: 06:00 is 21600
        // seconds, giving 90°, and 18:00 gives 270°.
        fAngle = ((float)(tdy1.get(Calendar.SECOND) + tdy1.get(Calendar.MINUTE) * 60 + tdy1.get(Calendar.HOUR_OF_DAY) * 60 * 60) / (float)(24 * 60 * 60)) * 360;

            return fAngle;
    }

    /**
     * Swaps the fragment in content_frame with no animations. The transaction is not added to the
     * back stack.
     */
    protected void changeFragment(Fragment fragment){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();

    }

    /**
     * Draws the view into an ARGB_4444 bitmap of its current size, so the view must already have
     * nonzero width and height, as Bitmap.createBitmap requires. The bitmap is stored through
     * MediaStore and its URI is sent with ACTION_SEND via a chooser. Returns false without sharing
     * when the insert gives no path, and true once the chooser is started.
     */
    public boolean ShareView(View view){
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.layout(view.getLeft(), view.getTop(),view.getRight(), view.getBottom());
        view.draw(canvas);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 0, bytes);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        // insertImage returns the new image's content URI as a string, or null when the insert
        // fails.
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "Title", null);
        if (path == null || path.isEmpty()) {
            return false;
        } else {
            Uri imageUri = Uri.parse(path);
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(android.content.Intent.createChooser(share, getResources().getString(R.string.select)));
            return true;
        }
    }

    /**
     * Splits minutes into hours and remainder: 125 gives "2h5" followed by the min string, and 45
     * gives "45" followed by it. Zero gives a dash placeholder for today and blank spaces for a
     * past day.
     */
    private String minToTime(int nMinute){
        int nHour = (nMinute / 60);
        int nMin = nMinute % 60;
        if(nHour == 0){
            if(nMinute == 0){
                return (isToday ? " - " + getResources().getString(R.string.min) : "  " + getResources().getString(R.string.min));
            }else {
                return  nMinute + getResources().getString(R.string.min);
            }
        }
        else{
            return nHour + "h" + nMin + getResources().getString(R.string.min);
        }
    }
}
