/*
 * Shows pedometer history as a chart for a chosen day, week or month, in steps, distance or
 * calories, with a goal panel in day mode. One Calendar field is the cursor. The Today/Week/Month
 * tabs, the previous and next buttons and the date picker move it, rewrite the header text and
 * then call GetDayData, GetWeekData or GetMonthData. Each loader queries DbUtility with a
 * yyyy-MM-dd key, converts the step counts for the current type and hands the list to DataView.
 * mode and type start from the fragment arguments, and the tabs change mode; isToday decides
 * whether the goal panel uses the stored latest step count and whether live step events update it.
 * The back key and the back button both replace this fragment with ActivityFragment, and sharing
 * turns the share layout into an image in the media store.
 */
package com.teldalia.zeround.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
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

import com.teldalia.zeround.R;
import com.teldalia.zeround.Utility.DataView;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.teldalia.zeround.provider.DbUtility;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DataFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cursor date shared by every navigation method and every loader, which formats it as the
     * query key. After a week load it sits on the Monday of the shown week, and after a month load
     * on the first of the month.
     */
    private Calendar calendar = null;
    private ImageView mImgDay = null;
    private TextView mTextDateTitle = null;
    private TextView mTextDate = null;
    private DataView data_view = null;
    /**
     * Buffer reused for every chart update: each loader clears it, refills it with converted
     * values and passes this same instance to DataView.SetType.
     */
    private List<Integer> list = new ArrayList<>();
    private LinearLayout ll_share;
    private RelativeLayout rl_data_goal;
    private TextView text_target;
    private TextView text_unit;
    private TextView text_goal_unit;
    private TextView text_goal;
    private TextView text_per;
    private ImageView img_step;
    /**
     * Next-period button, kept as a field because the navigation methods hide it while the shown
     * period is the current one, so the cursor is not stepped past today from there.
     */
    private ImageButton btn_aft;
    // mode: 1300 = day, 1301 = week, 1302 = month
    private int mode = -1;
    // type: 5000 = steps, 5001 = distance, 5002 = calories
    private int type = -1;
    /**
     * Totals recomputed by GetDayData from the day's rows. Distance is held in the integer
     * thousandths returned by StepToDistance, so a total of 7875 is displayed as 7.88.
     */
    private int totalStep = 0;
    private int totalDistance = 0;
    private int totalCalories = 0;
    /**
     * True while the shown day is the current date. GetDayData then uses the stored latest step
     * count instead of the row sum, and step events update the percentage only in this state. The
     * week and month tabs leave it unchanged.
     */
    private boolean isToday = true;
    private Handler mHandler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init needs both the inflated views and the arguments, so it runs before the layout is
        // returned.
        View newLayout = inflater.inflate(R.layout.fragment_data, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits step events to the time the fragment
        // is started; the two calls must stay paired.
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
        // The root view must be focusable and hold focus, or key events, including back, never
        // reach the listener set below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is handled, and returning true consumes it; every other
                // key event returns false and goes on to other handlers.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    changeFragment(new ActivityFragment());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every listener set in init routes here by view id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                changeFragment(new ActivityFragment());
                break;
            case R.id.btn_share:
                // Only the ll_share layout is captured, not the whole screen; the boolean result
                // is not checked here.
                ShareView(ll_share);
                break;
            case R.id.btn_pre:
                onClickPreviouButton();
                break;
            case R.id.btn_aft:
                onClickAtferButton();
                break;
            case R.id.text_today:
                onClickTodayText();
                break;
            case R.id.text_week:
                onClickWeekText();
                break;
            case R.id.text_month:
                onClickMonthText();
                break;
            case R.id.btn_calendar:
                onClickCalendarButton();
                break;
        }
    }

    private void onClickCalendarButton() {
        // The dialog opens on the cursor date, so it starts from the day, week or month now shown.
        int nYear = calendar.get(Calendar.YEAR);
        int nMonth = calendar.get(Calendar.MONTH);
        int nDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePicker =
                new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // The chosen date is rebuilt as dd-MM-yyyy text and parsed back;
                                // monthOfYear is zero-based, hence the + 1, so day 5 with
                                // monthOfYear 2 becomes 05-03 followed by the year. The parsed
                                // Date is midnight of that day, so the cursor drops its time of
                                // day.
                                String strDate = String.format("%02d", dayOfMonth) + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", year);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                Date date = null;
                                try {
                                    date = sdf.parse(strDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // On a parse failure date stays null and nothing changes.
                                // Otherwise the cursor moves and the redraw for the current mode
                                // runs; a mode outside 1300-1302 moves the cursor without any
                                // redraw.
                                if (date != null) {
                                    calendar.setTime(date);

                                    switch (mode) {
                                        case 1300: {
                                            getDay();
                                        }
                                        break;
                                        case 1301: {
                                            getWeek();
                                        }
                                        break;
                                        case 1302: {
                                            getMonth();
                                        }
                                        break;
                                    }
                                }
                            }
                        }, nYear, nMonth, nDay);
        // Days after now cannot be chosen, which lets getDay show the next button for any picked
        // day that is not today.
        datePicker.getDatePicker().setMaxDate(new Date().getTime());
        datePicker.show();
    }

    /**
     * Dispatches to the one-step-back method for the current mode; any other mode value does
     * nothing.
     */
    private void onClickPreviouButton() {
        switch (mode) {
            case 1300:
                preDay();
                break;
            case 1301:
                preWeek();
                break;
            case 1302:
                preMonth();
                break;
        }
    }

    /**
     * Forward counterpart of the previous-button dispatch, keyed on the same mode values.
     */
    private void onClickAtferButton() {
        switch (mode) {
            case 1300:
                aftDay();
                break;
            case 1301:
                aftWeek();
                break;
            case 1302:
                aftMonth();
                break;
        }
    }

    private void onClickTodayText() {
        // Selecting the day tab marks today and resets the cursor to now, so GetDayData shows the
        // stored latest step count; type is kept as it was.
        isToday = true;
        rl_data_goal.setVisibility(View.VISIBLE);
        calendar = Calendar.getInstance();
        mImgDay.setImageResource(R.drawable.today);
        mode = 1300;
        calendar.get(Calendar.DAY_OF_WEEK);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MMMM d");
        String strToday = simpleDateFormat.format(c.getTime());
        String strOtherDay = simpleDateFormat.format(calendar.getTime());
        // The cursor was set to now just above, so both strings describe the same day and the
        // Today header with the long date is written.
        if(strToday.equals(strOtherDay)){
            btn_aft.setVisibility(View.INVISIBLE);
            mTextDateTitle.setText(getResources().getString(R.string.today));
            mTextDateTitle.setAllCaps(true);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            SimpleDateFormat df;
            // getDateFormatType picks the layout: the Asian pattern puts the year first with 年 and
            // 日, the English one gives weekday, month, day and year, and the default gives
            // weekday, day, month and year.
            switch(getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'年' MMMM d'日' EEEE");
                    break;
                case DATE_FORMAT_ENGLISH:
                    // Days ending in 1, 2 and 3 get st, nd and rd, except 11 to 13; every other
                    // day gets th.
                    switch (day > 3 && day < 21 ? 0 : day % 10) {
                        // Example: for day 22, 22 % 10 is 2 and the suffix is nd; for day 12 the
                        // selector is 0 and falls to th.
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
                    switch (day > 3 && day < 21 ? 0 : day % 10) {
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
            // The quoted suffix is a literal inside the pattern, so on the first of a month the
            // English form reads the weekday, the month, then 1st and the year.
            String strDay = df.format(calendar.getTime());
            mTextDate.setText(strDay);
        }
        // Runs whether or not the header was rewritten, loading the cursor day into the chart and
        // the goal panel.
        GetDayData();
    }

    private void onClickWeekText() {
        // The goal panel belongs to day mode only; week and month show just the chart.
        rl_data_goal.setVisibility(View.GONE);
        calendar = Calendar.getInstance();
        btn_aft.setVisibility(View.INVISIBLE);
        mImgDay.setImageResource(R.drawable.week);
        mode = 1301;
        mTextDateTitle.setText(getResources().getString(R.string.week));
        mTextDateTitle.setAllCaps(true);
        SimpleDateFormat df_w_m = new SimpleDateFormat("MMMM");
        // With Monday as first day of the week, setting DAY_OF_WEEK to it moves the cursor back to
        // the Monday of its week: a Wednesday the 10th becomes Monday the 8th.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        // The formatter is given the cursor calendar itself; formatting sets that calendar to the
        // instant it already holds, so the cursor does not move.
        df_w_m.setCalendar(calendar);
        String strWeek_M = df_w_m.format(calendar.getTime());
        SimpleDateFormat df_w_y = new SimpleDateFormat("yyyy");
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        df_w_m.setCalendar(calendar);
        String strWeek_Y = df_w_y.format(calendar.getTime());
        // Month and year come from the Monday, so a week from Monday the 29th to Sunday the 4th
        // reads 29-4 under the Monday's month.
        int firstDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Sunday closes a Monday-first week, so this moves six days past the Monday, still in the
        // same week.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int endDay = calendar.get(Calendar.DAY_OF_MONTH);
        String strWeek = "";
        // The locale's country code picks the order: CN and TW put the year first with 年 and 日,
        // the listed English-speaking countries put the month first, and all others put the day
        // range first.
        if (getResources().getConfiguration().locale.getCountry().equals("CN") ||
                getResources().getConfiguration().locale.getCountry().equals("TW")) {
            strWeek = strWeek_Y + "年 " + strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + "日";
        } else{
            if (getResources().getConfiguration().locale.getCountry().equals("US") ||
                    getResources().getConfiguration().locale.getCountry().equals("GB") ||
                    getResources().getConfiguration().locale.getCountry().equals("AU") ||
                    getResources().getConfiguration().locale.getCountry().equals("CA") ||
                    getResources().getConfiguration().locale.getCountry().equals("IE") ||
                    getResources().getConfiguration().locale.getCountry().equals("IN") ||
                    getResources().getConfiguration().locale.getCountry().equals("NZ") ||
                    getResources().getConfiguration().locale.getCountry().equals("SG") ||
                    getResources().getConfiguration().locale.getCountry().equals("ZA")) {
                strWeek = strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_Y;
            }else{
                strWeek = String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_M + " " + strWeek_Y;
            }
        }
        mTextDate.setText(strWeek);
        // The cursor goes back to Monday before loading, because GetWeekData keys its query on the
        // cursor date and the week steps start from it.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        GetWeekData();
        // The current week has no following week to show, so next stays hidden.
        btn_aft.setVisibility(View.INVISIBLE);
    }

    private void onClickMonthText() {
        btn_aft.setVisibility(View.INVISIBLE);
        rl_data_goal.setVisibility(View.GONE);
        // The cursor restarts at now; GetMonthData later moves it to the first of this month.
        calendar = Calendar.getInstance();
        mImgDay.setImageResource(R.drawable.month);
        mode = 1302;
        mTextDateTitle.setText(getResources().getString(R.string.month));
        mTextDateTitle.setAllCaps(true);
        SimpleDateFormat df_m;
        if (getResources().getConfiguration().locale.getCountry().equals("CN") ||
                getResources().getConfiguration().locale.getCountry().equals("TW")) {
            df_m = new SimpleDateFormat("yyyy'年' MMMM");
        } else {
            df_m = new SimpleDateFormat("MMMM yyyy");
        }

        String strMonth = df_m.format(calendar.getTime());
        mTextDate.setText(strMonth);
        Calendar calToday = Calendar.getInstance();
        // The cursor was reset to now above, so the months match and next is hidden.
        if (calToday.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            btn_aft.setVisibility(View.INVISIBLE);
        } else {
            btn_aft.setVisibility(View.VISIBLE);
        }
        GetMonthData();
    }

    public void onEventMainThread(MessageEvent event) {
        // Only the pedometer-info success message is handled; other message ids fall through.
        switch (event.getMessageId()) {
            case MessageEvent.MSG_ID_GET_CURRENT_PEDO_INFO_SUCCESS:
                // Message 1040 carries the current step count under KEY_DATA and updates the
                // percentage against the step goal while today's steps are shown. It touches views,
                // so it must run on the main thread.
                if (isToday && type == 5000) getPerString(MySharedPreferences.GetStep(getActivity()), event.getInt("KEY_DATA", 0));
                break;
        }
    }

    /**
     * Turns current against goal into a truncated whole percentage, writes it to text_per capped
     * at 100%, and returns the uncapped text. Goal 8000 with current 10000 gives 1.25, then 125:
     * the label reads 100% while the return value is 125%. 7999 of 8000 truncates to 99%.
     */
    private String getPerString(int nGoal, int nCurrent) {
        int current;
        // A goal of 0 makes the float quotient infinite, which the int cast turns into
        // Integer.MAX_VALUE, so the label reads 100%. 0 of 0 is NaN and casts to 0.
        float fPer = (float) nCurrent / (float) nGoal;
        current = (int) (fPer * 100);
        String strPer = String.valueOf(current) + "%";
        if (current > 100) {
            text_per.setText("100%");
        } else {
            text_per.setText(strPer);
        }

        return strPer;
    }


    private void init(View newLayout) {
        // The cursor starts at now and mode and type default to -1. The arguments must be set
        // before the view is created, since getArguments() is dereferenced directly.
        calendar = Calendar.getInstance();
        mode = getArguments().getInt("KEY_MODE", -1);
        type = getArguments().getInt("KEY_TYPE", -1);
        ll_share = (LinearLayout) newLayout.findViewById(R.id.ll_share);
        rl_data_goal = (RelativeLayout) newLayout.findViewById(R.id.rl_data_goal);
        data_view = (DataView) newLayout.findViewById(R.id.data_view);
        text_target = (TextView) newLayout.findViewById(R.id.text_target);
        text_unit = (TextView) newLayout.findViewById(R.id.text_unit);
        text_goal_unit = (TextView) newLayout.findViewById(R.id.text_goal_unit);
        img_step = (ImageView) newLayout.findViewById(R.id.img_step);
        text_goal = (TextView) newLayout.findViewById(R.id.text_goal);
        text_per = (TextView) newLayout.findViewById(R.id.text_per);
        mImgDay = (ImageView) newLayout.findViewById(R.id.img_day);
        mTextDateTitle = (TextView) newLayout.findViewById(R.id.text_date_title);
        mTextDate = (TextView) newLayout.findViewById(R.id.text_date);
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        ImageButton btn_share = (ImageButton) newLayout.findViewById(R.id.btn_share);
        ImageButton btn_pre = (ImageButton) newLayout.findViewById(R.id.btn_pre);
        btn_aft = (ImageButton) newLayout.findViewById(R.id.btn_aft);
        ImageView btn_calendar = (ImageView) newLayout.findViewById(R.id.btn_calendar);

        TextView text_today = (TextView) newLayout.findViewById(R.id.text_today);
        TextView text_week = (TextView) newLayout.findViewById(R.id.text_week);
        TextView text_month = (TextView) newLayout.findViewById(R.id.text_month);
        // Every clickable control uses this fragment as its listener, so the id switch in onClick
        // is the single dispatch point.
        btn_calendar.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_pre.setOnClickListener(this);
        btn_aft.setOnClickListener(this);
        text_today.setOnClickListener(this);
        text_week.setOnClickListener(this);
        text_month.setOnClickListener(this);
        // The day data is loaded for the initial date before the header is set up for the mode;
        // week and month modes then load their own data below.
        GetDayData();
        // A mode of -1 or any other unknown value matches no case, leaving the header as inflated
        // and the chart as GetDayData loaded it.
        switch (mode) {
            case 1300:
                rl_data_goal.setVisibility(View.VISIBLE);
                calendar.get(Calendar.DAY_OF_WEEK);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MMMM d");
                String strToday = simpleDateFormat.format(c.getTime());
                String strOtherDay = simpleDateFormat.format(calendar.getTime());
                // The cursor was set to now at the top of init, so the strings match here and the
                // Today header is written.
                if (strToday.equals(strOtherDay)) {
                    mTextDateTitle.setText(getResources().getString(R.string.today));
                    mTextDateTitle.setAllCaps(true);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    SimpleDateFormat df;
                    switch(getDateFormatType()) {
                        case DATE_FORMAT_ASIA:
                            df = new SimpleDateFormat("yyyy'年' MMMM d'日' EEEE");
                            break;
                        case DATE_FORMAT_ENGLISH:
                            // Day 31 gives 31 % 10 = 1 and st; day 13 lies in 4-20, selects 0 and
                            // takes th.
                            switch (day > 3 && day < 21 ? 0 : day % 10) {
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
                            switch (day > 3 && day < 21 ? 0 : day % 10) {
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
                    String strDay = df.format(calendar.getTime());
                    mTextDate.setText(strDay);
                    btn_aft.setVisibility(View.INVISIBLE);
                }
                break;
            case 1301:
                rl_data_goal.setVisibility(View.GONE);
                mTextDateTitle.setText(getResources().getString(R.string.week));
                mTextDateTitle.setAllCaps(true);
                // The first week label uses day range first with an abbreviated month, then the
                // year, whatever the locale, unlike the locale-dependent order the week tab uses.
                SimpleDateFormat df_w = new SimpleDateFormat("MMM yyyy");
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                df_w.setCalendar(calendar);
                String strWeek = df_w.format(calendar.getTime());
                int firstDay = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                int endDay = calendar.get(Calendar.DAY_OF_MONTH);

                strWeek = String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek;
                mTextDate.setText(strWeek);
                // Back to Monday, which keys the week query and the previous/next steps.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                GetWeekData();
                break;
            case 1302:
                rl_data_goal.setVisibility(View.GONE);
                mTextDateTitle.setText(getResources().getString(R.string.month));
                mTextDateTitle.setAllCaps(true);
                SimpleDateFormat df_m = new SimpleDateFormat("MMMM yyyy");
                String strMonth = df_m.format(calendar.getTime());
                mTextDate.setText(strMonth);
                // GetMonthData moves the cursor to day 1 before it builds the query key.
                GetMonthData();
                break;
        }
    }

    private void GetDayData() {
        // The day key is the cursor date as yyyy-MM-dd; the returned rows are step counts, drawn
        // one by one in the chart and summed for the day total.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String strDay = df.format(calendar.getTime());
        List<Integer> stepInfos = DbUtility.getPedoDay(getActivity(), strDay);
        // The shared buffer is cleared first so the previous chart's values are dropped before
        // refilling.
        list.clear();
        switch (type) {
            // The target text comes from the stored step goal, and the chart gets the raw counts.
            case 5000:
                text_goal_unit.setText(getResources().getString(R.string.steps));
                text_target.setTextColor(Color.parseColor("#f0b227"));
                text_target.setText(String.valueOf(MySharedPreferences.GetStep(getActivity())));
                text_unit.setText(getResources().getString(R.string.steps));
                img_step.setImageResource(R.drawable.step_goal);
                for (int i = 0; i < stepInfos.size(); i++) {
                    list.add(stepInfos.get(i));
                }
                data_view.SetType(type, list);
                data_view.SetMode(mode);
                totalStep = 0;
                for (int i = 0; i < stepInfos.size(); i++) {
                    totalStep += stepInfos.get(i);
                }
                // For today the stored latest step count replaces the row sum, matching the value
                // step events pass to getPerString; other days show the sum of their rows.
                if (isToday) {
                    text_goal.setText(String.valueOf(MySharedPreferences.GetLastStep(getActivity())));
                    getPerString(MySharedPreferences.GetStep(getActivity()), MySharedPreferences.GetLastStep(getActivity()));
                } else {
                    text_goal.setText(String.valueOf(totalStep));
                    getPerString(MySharedPreferences.GetStep(getActivity()), totalStep);
                }
                text_goal.setTextColor(Color.parseColor("#f3b429"));
                break;
            // Each row is converted and truncated on its own, so a row of 1 step adds 0 and the
            // total can be lower than converting the summed steps; a single row of 10000 steps
            // gives 7875.
            case 5001: {
                text_goal_unit.setText(getResources().getString(R.string.km));
                text_target.setTextColor(Color.parseColor("#529858"));
                text_target.setText(String.valueOf(MySharedPreferences.GetDistance(getActivity())));
                text_unit.setText(getResources().getString(R.string.km));
                img_step.setImageResource(R.drawable.distance_goal);
                for (int i = 0; i < stepInfos.size(); i++) {
                    list.add(StepToDistance(stepInfos.get(i)));
                }
                data_view.SetType(type, list);
                data_view.SetMode(mode);
                totalDistance = 0;
                for (int i = 0; i < stepInfos.size(); i++) {
                    totalDistance += StepToDistance(stepInfos.get(i));
                }
                text_goal.setTextColor(Color.parseColor("#529858"));
                int nPerDistance;
                if (isToday) {
                    // Today's figure comes from the stored latest steps in the goal unit with two
                    // decimals: 8000 steps give 6.30. The percentage divides by the stored
                    // distance goal and truncates, so with a goal of 5 it is 126, shown as 100%.
                    text_goal.setText(String.format("%.02f", GoalStepToDistance(MySharedPreferences.GetLastStep(getActivity()))));
                    nPerDistance = (int) (GoalStepToDistance(MySharedPreferences.GetLastStep(getActivity())) / MySharedPreferences.GetDistance(getActivity()) * 100);
                } else {
                    // Other days divide the thousandths total by 1000 to match the goal unit, so
                    // 7875 prints as 7.88.
                    text_goal.setText(String.format("%.02f", (float) totalDistance / 1000));
                    nPerDistance = (int) ((float) totalDistance / 1000 / MySharedPreferences.GetDistance(getActivity()) * 100);
                }

                // Capped the same way as getPerString, but computed inline because the distance is
                // fractional.
                if (nPerDistance > 100) {
                    text_per.setText("100%");
                } else {
                    text_per.setText(nPerDistance + "%");
                }
            }
            break;
            // Rows are converted by StepToCalories, so a single row of 10000 steps charts as 571.
            case 5002: {
                text_goal_unit.setText(getResources().getString(R.string.calories));
                text_target.setTextColor(Color.parseColor("#d9232b"));
                text_target.setText(String.valueOf(MySharedPreferences.GetCalories(getActivity())));
                text_unit.setText(getResources().getString(R.string.calories));
                img_step.setImageResource(R.drawable.calories_goal);
                for (int i = 0; i < stepInfos.size(); i++) {
                    list.add(StepToCalories(stepInfos.get(i)));
                }
                data_view.SetType(type, list);
                data_view.SetMode(mode);
                totalCalories = 0;
                for (int i = 0; i < stepInfos.size(); i++) {
                    totalCalories += StepToCalories(stepInfos.get(i));
                }
                text_goal.setTextColor(Color.parseColor("#d9232b"));
                int nPerCalorieTarget;
                if (isToday) {
                    // Today's calories chain the stored latest steps through distance and then
                    // calories with one decimal: 10000 steps give 7.875, then 571.095, printed as
                    // 571.1.
                    text_goal.setText(String.format("%.01f", GoalStepToCalories(GoalStepToDistance(MySharedPreferences.GetLastStep(getActivity())))));
                    nPerCalorieTarget = (int) (GoalStepToCalories(GoalStepToDistance(MySharedPreferences.GetLastStep(getActivity()))) / MySharedPreferences.GetCalories(getActivity()) * 100);
                } else {
                    // Other days show the integer sum of the per-row calories, each already
                    // truncated.
                    text_goal.setText(String.valueOf(totalCalories));
                    nPerCalorieTarget = (int) ((float) totalCalories / MySharedPreferences.GetCalories(getActivity()) * 100);
                }

                if (nPerCalorieTarget > 100) {
                    text_per.setText("100%");
                } else {
                    text_per.setText(nPerCalorieTarget + "%");
                }
            }
            break;
        }
    }

    /**
     * Applies 0.0007875 per step, the same factor as GoalStepToDistance, then scales by 1000 and
     * truncates, so chart values are integer thousandths: 10000 steps give 7875, 2 steps give 1
     * and 1 step gives 0.
     */
    private int StepToDistance(int nStep) {
        float fDist = (float) (175.0F * nStep * 0.45F * 0.00001);
        int nDist = (int) (1000 * fDist);
        return nDist;
    }

    /**
     * Multiplies the same per-step distance by 70 and 1.036 and truncates: 10000 steps give 7.875
     * × 72.52 = 571.095, so 571. Counts of 17 steps or fewer give 0, and 18 give 1.
     */
    private int StepToCalories(int nStep) {
        float fDist = (float) (175.0F * nStep * 0.45F * 0.00001);
        int nCal = (int) (70 * fDist * 1.036);
        return nCal;
    }

    /**
     * Every caller first puts the cursor on the Monday of the shown week, so that Monday is the
     * query key.
     */
    private void GetWeekData() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String day = simpleDateFormat.format(calendar.getTime());
        List<Integer> listWeek = DbUtility.getPedoWeek(getActivity(), day);
        list.clear();
        // An unknown type leaves the buffer empty, and the empty list still goes to DataView.
        switch (type) {
            case 5000:
                for (int i = 0; i < listWeek.size(); i++) {
                    list.add(listWeek.get(i));
                }
                break;
            case 5001:
                for (int i = 0; i < listWeek.size(); i++) {
                    list.add(StepToDistance(listWeek.get(i)));
                }
                break;
            case 5002:
                for (int i = 0; i < listWeek.size(); i++) {
                    list.add(StepToCalories(listWeek.get(i)));
                }
                break;
        }
        data_view.SetType(type, list);
        data_view.SetMode(mode);
    }

    /**
     * Draws the view into a bitmap and offers it as a JPEG through the system share chooser.
     * Returns false when the media store gives back no path, and true once the chooser is started.
     */
    public boolean ShareView(View view) {
        // The view needs a nonzero width and height, since createBitmap rejects zero dimensions; a
        // view that has not been laid out yet would fail here.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // Re-applying the current bounds keeps position and size, then draw renders the view and
        // its children into the bitmap.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 0, bytes);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        // insertImage stores the bitmap in the shared image collection with the title Title and
        // returns a content URI string, which becomes the shared stream.
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "Title", null);
        // insertImage returns null when the image could not be stored
        if (path == null) {
            return false;
        }
        Uri imageUri = Uri.parse(path);
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(share, getResources().getString(R.string.select)));
        return true;
    }

    /**
     * Moving the cursor to day 1 makes the key the first of the month and keeps later month steps
     * from clamping: a month added to the 31st would land on the last day of a shorter month,
     * while day 1 stays day 1.
     */
    private void GetMonthData() {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat df_m = new SimpleDateFormat("yyyy-MM-dd");
        String sMonth = df_m.format(calendar.getTime());
        calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<Integer> listMonth = DbUtility.getPedoMonth(getActivity(), sMonth);
        list.clear();
        // Same per-type conversion as the week loader, one value per returned row.
        switch (type) {
            case 5000:
                for (int i = 0; i < listMonth.size(); i++) {
                    list.add(listMonth.get(i));
                }
                break;
            case 5001:
                for (int i = 0; i < listMonth.size(); i++) {
                    list.add(StepToDistance(listMonth.get(i)));
                }
                break;
            case 5002:
                for (int i = 0; i < listMonth.size(); i++) {
                    list.add(StepToCalories(listMonth.get(i)));
                }
                break;
        }
        data_view.SetType(type, list);
        data_view.SetMode(mode);
    }

    /**
     * Replaces whatever is in content_frame with the given fragment, with all four animations set
     * to 0 so the switch is immediate; nothing is added to the back stack.
     */
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction transaction =
                getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    /**
     * Redraws day mode after the date picker moved the cursor. Comparing the yyyy MMMM d text of
     * the cursor with now ignores the time of day, so any moment on the current date counts as
     * today.
     */
    private void getDay() {
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MMMM d");
        String strToday = simpleDateFormat.format(c.getTime());
        String strOtherDay = simpleDateFormat.format(calendar.getTime());
        // isToday has to follow the cursor here, because GetDayData and the step event handler
        // both branch on it.
        if (strToday.equals(strOtherDay)) {
            isToday = true;
            btn_aft.setVisibility(View.INVISIBLE);
            mTextDateTitle.setText(getResources().getString(R.string.today));
            mTextDateTitle.setAllCaps(true);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            SimpleDateFormat df;
            switch(getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'年' MMMM d'日' EEEE");
                    break;
                case DATE_FORMAT_ENGLISH:
                    switch (day > 3 && day < 21 ? 0 : day % 10) {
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
                    switch (day > 3 && day < 21 ? 0 : day % 10) {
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
            String strDay = df.format(calendar.getTime());
            mTextDate.setText(strDay);
        } else {
            isToday = false;
            // A day other than today can be stepped forward from, so next is shown.
            btn_aft.setVisibility(View.VISIBLE);
            // A past day is titled with its weekday name from GetWeek, and the date line then
            // leaves the weekday out.
            mTextDateTitle.setText(GetWeek(weekday));
            mTextDateTitle.setAllCaps(true);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            SimpleDateFormat df;
            switch(getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'年' MMMM d'日'");
                    break;
                case DATE_FORMAT_ENGLISH:
                    switch (day > 3 && day < 21 ? 0 : day % 10) {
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
                    switch (day > 3 && day < 21 ? 0 : day % 10) {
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
            String strDay = df.format(calendar.getTime());
            mTextDate.setText(strDay);
        }
        GetDayData();
    }

    /**
     * Steps the cursor back one day and rebuilds the header the same way getDay does. Coming from
     * today this leads to a past day, which takes the weekday title and shows next.
     */
    private void preDay() {
        calendar.add(Calendar.DATE, -1);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MMMM d");
        String strToday = simpleDateFormat.format(c.getTime());
        String strOtherDay = simpleDateFormat.format(calendar.getTime());
        if (strToday.equals(strOtherDay)) {
            isToday = true;
            btn_aft.setVisibility(View.INVISIBLE);
            mTextDateTitle.setText(getResources().getString(R.string.today));
            mTextDateTitle.setAllCaps(true);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            SimpleDateFormat df;
            switch(getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'年' MMMM d'日' EEEE");
                    break;
                case DATE_FORMAT_ENGLISH:
                    switch (day > 3 && day < 21 ? 0 : day % 10) {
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
                    switch (day > 3 && day < 21 ? 0 : day % 10) {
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
            String strDay = df.format(calendar.getTime());
            mTextDate.setText(strDay);
        } else {
            isToday = false;
            btn_aft.setVisibility(View.VISIBLE);
            mTextDateTitle.setText(GetWeek(weekday));
            mTextDateTitle.setAllCaps(true);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            SimpleDateFormat df;
            switch(getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'年' MMMM d'日'");
                    break;
                case DATE_FORMAT_ENGLISH:
                    switch (day > 3 && day < 21 ? 0 : day % 10) {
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
                    switch (day > 3 && day < 21 ? 0 : day % 10) {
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
            String strDay = df.format(calendar.getTime());
            mTextDate.setText(strDay);
        }
        GetDayData();
    }

    /**
     * Steps forward one day. Reaching the current date switches to the Today header and hides
     * next, so forward stepping stops at today.
     */
    private void aftDay() {
        calendar.add(Calendar.DATE, 1);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MMMM d");
        String strToday = simpleDateFormat.format(c.getTime());
        String strOtherDay = simpleDateFormat.format(calendar.getTime());
        // Same today test as getDay, now applied to the cursor after the step.
        if (strToday.equals(strOtherDay)) {
            isToday = true;
            btn_aft.setVisibility(View.INVISIBLE);
            mTextDateTitle.setText(getResources().getString(R.string.today));
            mTextDateTitle.setAllCaps(true);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            SimpleDateFormat df;
            switch(getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'年' MMMM d'日' EEEE");
                    break;
                case DATE_FORMAT_ENGLISH:
                    switch (day > 3 && day < 21 ? 0 : day % 10) {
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
                    switch (day > 3 && day < 21 ? 0 : day % 10) {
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
            String strDay = df.format(calendar.getTime());
            mTextDate.setText(strDay);
        } else {
            isToday = false;
            btn_aft.setVisibility(View.VISIBLE);
            mTextDateTitle.setText(GetWeek(weekday));
            mTextDateTitle.setAllCaps(true);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            SimpleDateFormat df;
            switch(getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy'年' MMMM d'日'");
                    break;
                case DATE_FORMAT_ENGLISH:
                    switch (day > 3 && day < 21 ? 0 : day % 10) {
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
                    switch (day > 3 && day < 21 ? 0 : day % 10) {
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
            String strDay = df.format(calendar.getTime());
            mTextDate.setText(strDay);
        }
        GetDayData();
    }

    /**
     * Same factor as StepToDistance without the scaling or truncation, giving the goal unit as a
     * float: 8000 steps give 6.3.
     */
    private float GoalStepToDistance(int nStep) {
        float fDist = (float) (175.0F * nStep * 0.45F * 0.00001);
        return fDist;
    }

    /**
     * Takes a distance, not steps, and applies 70 × 1.036 = 72.52 per unit: 6.3 gives about 456.9.
     */
    private float GoalStepToCalories(float nDis) {
        float fCal = (float) (70 * nDis * 1.036);
        return fCal;
    }

    /**
     * Redraws week mode after the picker moved the cursor. It snaps to the Monday of the picked
     * week, labels the range Monday to Sunday, returns to Monday and reloads the chart.
     */
    private void getWeek() {
        SimpleDateFormat df_w_m = new SimpleDateFormat("MMMM");
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        df_w_m.setCalendar(calendar);
        String strWeek_M = df_w_m.format(calendar.getTime());
        SimpleDateFormat df_w_y = new SimpleDateFormat("yyyy");
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        df_w_m.setCalendar(calendar);
        String strWeek_Y = df_w_y.format(calendar.getTime());
        int firstDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int endDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The label order here follows getDateFormatType, not the country list that the week tab
        // uses.
        switch(getDateFormatType()) {
            case DATE_FORMAT_ASIA:
                strWeek_Y = strWeek_Y + "年 " + strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + "日";
                break;
            case DATE_FORMAT_ENGLISH:
                strWeek_Y = strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_Y;
                break;
            default:
                strWeek_Y = String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_M + " " + strWeek_Y;
                break;
        }
        mTextDate.setText(strWeek_Y);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        // next is hidden only when the shown week has the same WEEK_OF_YEAR number as today.
        Calendar calToday = Calendar.getInstance();
        if (calToday.get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)) {
            btn_aft.setVisibility(View.INVISIBLE);
        } else {
            btn_aft.setVisibility(View.VISIBLE);
        }

        GetWeekData();
    }

    /**
     * The cursor moves back a week before the comparison and the Monday snap; the snap then finds
     * the Monday of that earlier week.
     */
    private void preWeek() {
        Calendar calToday = Calendar.getInstance();
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        if (calToday.get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)) {
            btn_aft.setVisibility(View.INVISIBLE);
        } else {
            btn_aft.setVisibility(View.VISIBLE);
        }

        SimpleDateFormat df_w_m = new SimpleDateFormat("MMMM");
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        df_w_m.setCalendar(calendar);
        String strWeek_M = df_w_m.format(calendar.getTime());
        SimpleDateFormat df_w_y = new SimpleDateFormat("yyyy");
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        df_w_m.setCalendar(calendar);
        String strWeek_Y = df_w_y.format(calendar.getTime());
        int firstDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int endDay = calendar.get(Calendar.DAY_OF_MONTH);
        switch(getDateFormatType()) {
            case DATE_FORMAT_ASIA:
                strWeek_Y = strWeek_Y + "年 " + strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + "日";
                break;
            case DATE_FORMAT_ENGLISH:
                strWeek_Y = strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_Y;
                break;
            default:
                strWeek_Y = String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_M + " " + strWeek_Y;
                break;
        }
        mTextDate.setText(strWeek_Y);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        GetWeekData();
    }

    /**
     * Moving forward into the current week makes the WEEK_OF_YEAR numbers equal and hides next
     * again.
     */
    private void aftWeek() {
        Calendar calToday = Calendar.getInstance();
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        if (calToday.get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)) {
            btn_aft.setVisibility(View.INVISIBLE);
        } else {
            btn_aft.setVisibility(View.VISIBLE);
        }

        SimpleDateFormat df_w_m = new SimpleDateFormat("MMMM");
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        df_w_m.setCalendar(calendar);
        String strWeek_M = df_w_m.format(calendar.getTime());
        SimpleDateFormat df_w_y = new SimpleDateFormat("yyyy");
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        df_w_m.setCalendar(calendar);
        String strWeek_Y = df_w_y.format(calendar.getTime());
        int firstDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int endDay = calendar.get(Calendar.DAY_OF_MONTH);
        switch(getDateFormatType()) {
            case DATE_FORMAT_ASIA:
                strWeek_Y = strWeek_Y + "年 " + strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + "日";
                break;
            case DATE_FORMAT_ENGLISH:
                strWeek_Y = strWeek_M + " " + String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_Y;
                break;
            default:
                strWeek_Y = String.valueOf(firstDay) + "-" + String.valueOf(endDay) + " " + strWeek_M + " " + strWeek_Y;
                break;
        }
        mTextDate.setText(strWeek_Y);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        GetWeekData();
    }

    /**
     * Redraws month mode after the picker: the label uses the CN/TW check, next is hidden only
     * when year and month both match today, and GetMonthData then moves the cursor to day 1.
     */
    private void getMonth() {
        SimpleDateFormat df_m;
        if (getResources().getConfiguration().locale.getCountry().equals("CN") ||
                getResources().getConfiguration().locale.getCountry().equals("TW")) {
            df_m = new SimpleDateFormat("yyyy'年' MMMM");
        } else {
            df_m = new SimpleDateFormat("MMMM yyyy");
        }
        String strMonth = df_m.format(calendar.getTime());
        mTextDate.setText(strMonth);
        Calendar calToday = Calendar.getInstance();
        if (calToday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && calToday.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            btn_aft.setVisibility(View.INVISIBLE);
        } else {
            btn_aft.setVisibility(View.VISIBLE);
        }

        GetMonthData();
    }

    /**
     * After any month load the cursor is on day 1, so subtracting a month lands on day 1 of the
     * month before.
     */
    private void preMonth() {
        calendar.add(Calendar.MONTH, -1);
        Calendar calToday = Calendar.getInstance();
        if (calToday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && calToday.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            btn_aft.setVisibility(View.INVISIBLE);
        } else {
            btn_aft.setVisibility(View.VISIBLE);
        }

        SimpleDateFormat df_m;
        if (getResources().getConfiguration().locale.getCountry().equals("CN") ||
                getResources().getConfiguration().locale.getCountry().equals("TW")) {
            df_m = new SimpleDateFormat("yyyy'年' MMMM");
        } else {
            df_m = new SimpleDateFormat("MMMM yyyy");
        }
        String strMonth = df_m.format(calendar.getTime());
        mTextDate.setText(strMonth);
        GetMonthData();
    }

    /**
     * Moving forward into the current month hides next; the label and chart follow the same steps
     * as preMonth.
     */
    private void aftMonth() {
        calendar.add(Calendar.MONTH, 1);
        Calendar calToday = Calendar.getInstance();
        if (calToday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && calToday.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            btn_aft.setVisibility(View.INVISIBLE);
        } else {
            btn_aft.setVisibility(View.VISIBLE);
        }

        SimpleDateFormat df_m;
        if (getResources().getConfiguration().locale.getCountry().equals("CN") ||
                getResources().getConfiguration().locale.getCountry().equals("TW")) {
            df_m = new SimpleDateFormat("yyyy'年' MMMM");
        } else {
            df_m = new SimpleDateFormat("MMMM yyyy");
        }
        String strMonth = df_m.format(calendar.getTime());
        mTextDate.setText(strMonth);
        GetMonthData();
    }

    /**
     * Maps a Calendar DAY_OF_WEEK constant to its localized name from resources; any other value
     * returns an empty string.
     */
    private String GetWeek(int nWeek) {
        String strWeek = "";
        switch (nWeek) {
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
        }
        return strWeek;
    }
}
