/*
 * Shows a one-day dashboard of steps, distance, calories and sleep for the day held in calendar,
 * each measured against goals read from MySharedPreferences. init wires the views and draws a
 * first state from the saved step count. GetDate then decides whether the selected day is today:
 * for past days it sums stored step rows, and for today it relies on live counts polled from the
 * wearable. GetSleep rebuilds sleep sessions from stored records and sums their minutes. onStart
 * schedules history loading and a 10-second poll through mHandler, the poll and refresh requests
 * go out over the event bus, and replies come back in onEventMainThread; onStop cancels these
 * again.
 */
package com.teldalia.zeround.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.teldalia.apk.wible.WiDATATYPE;
import com.teldalia.zeround.R;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.Utility.PtrClassicUIHeader;
import com.teldalia.zeround.ZeApplication;
import com.teldalia.zeround.activity.MainActivity;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.teldalia.zeround.provider.DbUtility;
import com.teldalia.zeround.provider.SleepInfo;
import com.mediatek.wearable.WearableManager;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = ActivityFragment.class.getSimpleName();
    private ImageButton btn_aft;
    private TextView text_step, text_distance, text_calories, text_sleep, text_goal, text_goal_distance, text_goal_calories, text_goal_sleep, text_today, text_date;
    /**
     * All three runnables are posted to this one handler, so onStop can cancel them by reference;
     * runGetCurrent re-posts itself here to form its polling loop.
     */
    private Handler mHandler = new Handler();
    private ProgressBar progress_step, progress_distance, progress_calories, progress_sleep;
    /**
     * Latest step count, taken first from preferences and then from device replies; it is also
     * handed to MainActivity and saved back as the last step.
     */
    private int nCurrentPedo = 0;
    /**
     * fDist and fCal are overwritten by GetDisCal from a step count; init reads them before any
     * GetDisCal call, so those bars start at 0.
     */
    private float fPedo = 0.0f, fDist = 0.0f, fCal = 0.0f;
    /**
     * The day being viewed. The arrow buttons and the date picker move it, GetDate compares it
     * with the current date, and the sleep detail screen receives its time.
     */
    private Calendar calendar;
    private LinearLayout ll_share;
    /**
     * Minutes shown on progress_sleep, written by GetSleep; DateDiff also writes it as a side
     * effect.
     */
    private int nSleepMin = 0;
    /**
     * Used by GetSleep as "inside a session": a start record sets it and a stop record clears it.
     * It is a field, so its value carries over from one GetSleep call into the next.
     */
    private boolean bToday = true;
    private ImageView img_photo;
    private PtrFrameLayout mRefreshLayout;
    /**
     * Set only by GetDate: true when calendar falls on the current calendar date. It chooses
     * between live and stored data and between the two sleep screens.
     */
    private boolean isToday = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; init caches every view and draws the first
        // state before the view is returned.
        View newLayout = inflater.inflate(R.layout.fragment_activity, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before the posts below lets the fragment receive the replies to the requests
        // that the runnables send.
        EventBusManager.register(this);
        // History loads after a 100 ms delay, while the live step poll starts at once and then
        // repeats every 10 s.
        mHandler.postDelayed(runGetPedoHistoryFirst, 100);
        mHandler.post(runGetCurrent);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
        // runGetCurrent re-posts itself, so removing it here is what ends the polling loop; the
        // event bus is unregistered before this, so no late replies reach a stopped fragment.
        mHandler.removeCallbacks(runGetPedoHistoryFirst);
        mHandler.removeCallbacks(runGetCurrent);
        mHandler.removeCallbacks(runGetSleepHistory);

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Clicks from ids not listed here, such as progress_today, fall to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.btn_share:
                onClickShareButton();
                break;

            case R.id.btn_pre:
                onClickPreviousButton();
                break;

            case R.id.btn_aft:
                onClickAfterButton();
                break;

            case R.id.text_today:
                onClickTodayText();
                break;

            case R.id.progress_step:
                onClickStepProgress();
                break;

            case R.id.progress_distance:
                onClickDistanceProgress();
                break;


            case R.id.progress_calories:
                onClickCaloriesProgress();
                break;

            case R.id.progress_sleep:
                onClickSleepProgress();
                break;

            default:
                break;
        }
    }

    /**
     * Advances one day. btn_aft is hidden by GetDate while today is shown, so the button cannot
     * move past today. GetDate redraws the date and steps, and GetSleep redraws sleep for the new
     * day.
     */
    private void onClickAfterButton() {
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        GetDate();
        GetSleep(calendar.getTime());
    }

    /**
     * Goes back one day with no lower bound; GetDate switches to stored step data as soon as the
     * day differs from today.
     */
    private void onClickPreviousButton() {
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        GetDate();
        GetSleep(calendar.getTime());
    }

    private void onClickShareButton() {
        ShareView(ll_share);
    }

    /**
     * Opens DataFragment under mode 1300. Only the type code differs per metric: 5000 here, 5001
     * for distance and 5002 for calories.
     */
    private void onClickStepProgress() {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_MODE", 1300);
        bundle.putInt("KEY_TYPE", 5000);
        Fragment fragment = new DataFragment();
        fragment.setArguments(bundle);
        changeFragment(fragment);
    }

    private void onClickDistanceProgress() {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_MODE", 1300);
        bundle.putInt("KEY_TYPE", 5001);
        Fragment fragment = new DataFragment();
        fragment.setArguments(bundle);
        changeFragment(fragment);
    }

    private void onClickCaloriesProgress() {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_MODE", 1300);
        bundle.putInt("KEY_TYPE", 5002);
        Fragment fragment = new DataFragment();
        fragment.setArguments(bundle);
        changeFragment(fragment);
    }

    /**
     * For today, SleepFragment opens with no arguments. For any other day, SleepDataFragment
     * receives the selected Date under KEY_DATA.
     */
    private void onClickSleepProgress() {
        if (isToday) {
            Fragment fragment = new SleepFragment();
            changeFragment(fragment);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_DATA", calendar.getTime());
            Fragment fragment = new SleepDataFragment();
            fragment.setArguments(bundle);
            changeFragment(fragment);
        }
    }

    /**
     * The picker opens on the day currently selected, not necessarily today.
     */
    private void onClickTodayText() {
        int nYear = calendar.get(Calendar.YEAR);
        int nMonth = calendar.get(Calendar.MONTH);
        int nDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // The picker month is zero-based, hence the +1. Day 5 with monthOfYear 0
                        // gives "05-01-" followed by the year. Parsing it back yields midnight of
                        // that day, so calendar loses its time of day.
                        String strDate = String.format("%02d", dayOfMonth) + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", year);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        Date date = null;
                        try {
                            date = sdf.parse(strDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // If parsing fails, calendar and the display stay as they were.
                        if (date != null) {
                            calendar.setTime(date);
                            GetDate();
                            GetSleep(calendar.getTime());
                        }
                    }
                }, nYear, nMonth, nDay);

        // Capping the picker at now keeps future days out of reach, matching the hidden forward
        // arrow on today.
        datePicker.getDatePicker().setMaxDate(new Date().getTime());
        datePicker.show();

    }

    /**
     * Caches the views and draws the first state. The step, distance and calorie bars use a 0–100
     * percent scale, while the sleep bar's scale is set later by GetSleep in goal minutes.
     */
    private void init(View newLayout) {
        calendar = Calendar.getInstance();
        img_photo = (ImageView) newLayout.findViewById(R.id.img_photo);
        // The application-level photo is optional; when it is present it is shown cropped to a
        // circle by getRoundedShape.
        if (((ZeApplication) getActivity().getApplication()).mBitmapPhoto != null) {
            img_photo.setImageBitmap(getRoundedShape(((ZeApplication) getActivity().getApplication()).mBitmapPhoto));
        }
        ll_share = (LinearLayout) newLayout.findViewById(R.id.ll_share);
        progress_step = (ProgressBar) newLayout.findViewById(R.id.progress_step);
        progress_step.setMax(100);
        progress_step.setProgress(nCurrentPedo);
        progress_distance = (ProgressBar) newLayout.findViewById(R.id.progress_distance);
        progress_distance.setMax(100);
        progress_distance.setProgress((int) fDist);
        progress_calories = (ProgressBar) newLayout.findViewById(R.id.progress_calories);
        progress_calories.setMax(100);
        progress_calories.setProgress((int) fCal);
        progress_sleep = (ProgressBar) newLayout.findViewById(R.id.progress_sleep);
        text_today = (TextView) newLayout.findViewById(R.id.text_today);
        text_date = (TextView) newLayout.findViewById(R.id.text_date);
        ProgressBar progress_today = (ProgressBar) newLayout.findViewById(R.id.progress_today);
        progress_today.setOnClickListener(this);
        progress_step.setOnClickListener(this);
        progress_distance.setOnClickListener(this);
        progress_calories.setOnClickListener(this);
        progress_sleep.setOnClickListener(this);
        ImageButton btn_share = (ImageButton) newLayout.findViewById(R.id.btn_share);
        btn_aft = (ImageButton) newLayout.findViewById(R.id.btn_aft);
        ImageButton btn_pre = (ImageButton) newLayout.findViewById(R.id.btn_pre);
        text_today.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_aft.setOnClickListener(this);
        btn_pre.setOnClickListener(this);
        text_step = (TextView) newLayout.findViewById(R.id.text_step);
        text_distance = (TextView) newLayout.findViewById(R.id.text_distance);
        text_calories = (TextView) newLayout.findViewById(R.id.text_calories);
        text_sleep = (TextView) newLayout.findViewById(R.id.text_sleep);
        text_goal = (TextView) newLayout.findViewById(R.id.text_goal);
        text_goal_distance = (TextView) newLayout.findViewById(R.id.text_goal_distance);
        text_goal_calories = (TextView) newLayout.findViewById(R.id.text_goal_calories);
        text_goal_sleep = (TextView) newLayout.findViewById(R.id.text_goal_sleep);

        mRefreshLayout = (PtrFrameLayout) newLayout.findViewById(R.id.swipe_container);
        final PtrClassicUIHeader header = new PtrClassicUIHeader(getActivity());
        mRefreshLayout.setHeaderView(header);
        mRefreshLayout.addPtrUIHandler(header);
        // On pull-to-refresh with the wearable available, the spinner is closed at once and a
        // sleep history count request is posted. The redraw happens later, when
        // MSG_ID_GET_SLEEP_HISTORY_SUCCESS arrives. Without the wearable, a toast asks for
        // Bluetooth.
        mRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (WearableManager.getInstance().isAvailable()) {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.refreshComplete();
                    }
                    mHandler.postDelayed(runGetSleepHistory, 1);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.open_bluetooth), Toast.LENGTH_SHORT).show();
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.refreshComplete();
                    }
                }
            }
        });

        // GetDate runs first: with calendar on today and no wearable, it may show the summed
        // database steps. The next three lines then overwrite those with the saved last step
        // count, so the saved value is what appears.
        nCurrentPedo = MySharedPreferences.GetLastStep(getActivity());
        GetDate();
        GetDisCal(nCurrentPedo);
        getStepPerString(MySharedPreferences.GetStep(getActivity()), nCurrentPedo);
        SetStepText(nCurrentPedo);
        String str_hour = getResources().getString(R.string.hours);
        String str_goal = getResources().getString(R.string.goal).toUpperCase();
        // The sleep goal label is written here unconditionally, because StepDef writes the goal
        // labels only when the wearable is unavailable.
        text_goal_sleep.setText(str_goal + " " + MySharedPreferences.GetSleep(getActivity()) + " " + str_hour);
        StepDef();
        GetSleep(new Date());
    }

    /**
     * If no last step was saved (0), today's steps are summed from the database; otherwise the
     * saved count is reused. Both paths load sleep for the current date rather than for calendar.
     */
    private Runnable runGetPedoHistoryFirst = new Runnable() {
        @Override
        public void run() {
            if(MySharedPreferences.GetLastStep(getActivity()) == 0){
                GetStep();
                GetSleep(new Date());
            }else{
                nCurrentPedo = MySharedPreferences.GetLastStep(getActivity());
                GetDisCal(nCurrentPedo);
                getStepPerString(MySharedPreferences.GetStep(getActivity()), nCurrentPedo);
                SetStepText(nCurrentPedo);
                GetSleep(new Date());
            }

        }
    };


    /**
     * Requests the current step count only when the wearable is available, but it reschedules
     * itself every 10 s either way, so polling resumes once the device appears.
     */
    private Runnable runGetCurrent = new Runnable() {
        @Override
        public void run() {
            if (WearableManager.getInstance().isAvailable()) {
                MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_CURRENT_PEDO_INFO);
                EventBusManager.postMsgEvent(messageEvent);
            }
            mHandler.postDelayed(runGetCurrent, 10000);
        }
    };
    /**
     * A single request with no rescheduling; it runs only from the pull-to-refresh handler.
     */
    private Runnable runGetSleepHistory = new Runnable() {
        @Override
        public void run() {
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_SLEEP_HISTORY_COUNT);
            EventBusManager.postMsgEvent(messageEvent);
        }
    };

    /**
     * Sums every step row stored for the current date, with a null list counting as 0 steps, then
     * redraws distance, calories, the step bar, the step labels and the sleep goal.
     */
    private void GetStep() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String setDay = simpleDateFormat.format(date);
        List<Integer> listSteo;
        int nStep = 0;
        listSteo = DbUtility.getPedoDay(getActivity(), setDay);
        if (listSteo != null) {
            for (int i = 0; i < listSteo.size(); i++) {
                nStep += listSteo.get(i);
            }
        }
        GetDisCal(nStep);
        getStepPerString(MySharedPreferences.GetStep(getActivity()), nStep);
        SetStepText(nStep);
        String str_hour = getResources().getString(R.string.hours);
        String str_goal = getResources().getString(R.string.goal).toUpperCase();
        text_goal_sleep.setText(str_goal + " " + MySharedPreferences.GetSleep(getActivity()) + " " + str_hour);
    }

    /**
     * Builds sleep sessions from the records returned for the day string and keeps only those
     * whose stop record falls on date. A start record opens a new list. Awake, light, deep and
     * stop records are appended only while bToday is set. A stop record closes the session and
     * clears bToday, so records after it are dropped until the next start.
     */
    private void GetSleep(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String setDay = simpleDateFormat.format(date);
        Calendar calendarDay = Calendar.getInstance();
        List<SleepInfo> listSleep = DbUtility.getTwoDaySleep(getActivity(), setDay);
        List<SleepInfo> listSleepTemp = null;
        List<List<SleepInfo>> listSleepByDate = new ArrayList<List<SleepInfo>>();
        for (int i = 0; i < listSleep.size(); i++) {
            // A fresh list per start record means an earlier unfinished session, one with a start
            // but no stop, is discarded rather than merged.
            if (listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STARTSLEEP)) {
                listSleepTemp = new ArrayList<SleepInfo>();
                listSleepTemp.clear();
                bToday = true;
                listSleepTemp.add(listSleep.get(i));

            }
            if (listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_AWAKE)) {
                if (bToday) {
                    // These null checks cover the case where bToday is still true from a previous
                    // call but no start record has appeared yet in this one.
                    if (listSleepTemp == null) {
                        listSleepTemp = new ArrayList<SleepInfo>();
                    }
                    listSleepTemp.add(listSleep.get(i));
                }
            }
            if (listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_LIGHTSLEEP)) {
                if (bToday) {
                    if (listSleepTemp == null) {
                        listSleepTemp = new ArrayList<SleepInfo>();
                    }
                    listSleepTemp.add(listSleep.get(i));
                }
            }
            if (listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_DEEPSLEEP)) {
                if (bToday) {
                    if (listSleepTemp == null) {
                        listSleepTemp = new ArrayList<SleepInfo>();
                    }
                    listSleepTemp.add(listSleep.get(i));
                }
            }
            if (listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STOPSLEEP)) {
                if (bToday) {
                    if (listSleepTemp == null) {
                        listSleepTemp = new ArrayList<SleepInfo>();
                    }
                    listSleepTemp.add(listSleep.get(i));

                    if (listSleepTemp.size() > 0) {
                        Date dateDay = null;
                        try {
                            dateDay = sdf.parse(listSleep.get(i).getCreatetime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        calendarDay.setTime(dateDay);
                        // Keep only sleep sessions that end on the requested day
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd");
                        String today = sdf2.format(date);
                        String noToday = sdf2.format(dateDay);
                        if (noToday.equals(today)) {

                            listSleepByDate.add(listSleepTemp);
                        }
                    }
                    bToday = false;
                }
            }
        }

        String strTotal = "";
        Date dateEnd;
        int nTodayTotalSleep = 0;
        int nTotalSleep = 0;
        // For each kept session, each record's minutes run from its own time to the next record's
        // time. Light and deep records add to their totals. A start record adds to light only when
        // a deep record directly follows it. Awake and stop records add nothing, and the last
        // record has no successor. For example, start 23:00, light 23:10, deep 00:40, stop 06:10
        // gives light 90 and deep 330: the start's 10 minutes are skipped because light follows
        // it, for 420 minutes in all.
        for (int iDate = 0; iDate < listSleepByDate.size(); iDate++) {
            int nLightSleep = 0, nDeepSleep = 0;

            List<SleepInfo> listSleepInDate = listSleepByDate.get(iDate);
            for (int j = 0; j < listSleepInDate.size(); j++) {
                if (listSleepInDate.get(j).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STARTSLEEP)) {
                    Date dStart = null;
                    try {
                        dStart = sdf.parse(listSleepInDate.get(j).getCreatetime());
                        if (j != listSleepInDate.size() - 1) {
                            dateEnd = sdf.parse(listSleepInDate.get(j + 1).getCreatetime());
                            if (listSleepInDate.get(j + 1).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_DEEPSLEEP)) {
                                nLightSleep += DateDiffInt(dStart, dateEnd);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (listSleepInDate.get(j).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_LIGHTSLEEP)) {
                    Date dateLight;
                    try {
                        dateLight = sdf.parse(listSleepInDate.get(j).getCreatetime());
                        if (j != listSleepInDate.size() - 1) {
                            dateEnd = sdf.parse(listSleepInDate.get(j + 1).getCreatetime());
                            nLightSleep += DateDiffInt(dateLight, dateEnd);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

                if (listSleepInDate.get(j).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_DEEPSLEEP)) {
                    Date dateDeep;
                    try {
                        dateDeep = sdf.parse(listSleepInDate.get(j).getCreatetime());
                        if (j != listSleepInDate.size() - 1) {
                            dateEnd = sdf.parse(listSleepInDate.get(j + 1).getCreatetime());
                            nDeepSleep += DateDiffInt(dateDeep, dateEnd);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

                if (listSleepInDate.get(j).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_AWAKE)) {
                }

                if (listSleepInDate.get(j).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STOPSLEEP)) {
                    try {
                        sdf.parse(listSleepInDate.get(j).getCreatetime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
            // This is overwritten on every pass, so after the loop it holds only the last
            // session's minutes; nTotalSleep accumulates all sessions.
            nTodayTotalSleep = (nLightSleep + nDeepSleep);
            nTotalSleep = nTotalSleep + (nLightSleep + nDeepSleep);
        }
        // For today the bar shows only the last session, while for other days it shows every
        // session. The text below always uses the full total.
        if (isToday) {
            nSleepMin = nTodayTotalSleep;
        } else {
            nSleepMin = nTotalSleep;
        }
        // A zero total, or no kept sessions, is shown as " - " instead of "0.0".
        if (nTotalSleep > 0) {
            strTotal = SleepToFloat(nTotalSleep);
        } else {
            strTotal = " - ";
        }
        text_sleep.setText(getResources().getString(R.string.sleep).toUpperCase() + " " + strTotal + " " + getResources().getString(R.string.hour));
        // The bar's maximum is the goal in hours times 60, so it is compared in minutes. A goal of
        // 8 gives 480, and 420 minutes fills it to 87.5%.
        progress_sleep.setMax(MySharedPreferences.GetSleep(getActivity()) * 60);
        progress_sleep.setProgress(nSleepMin);
    }

    /**
     * Returns the absolute gap between the dates as hours and tenths, and also stores the whole
     * minutes in nSleepMin. For 95 minutes: 95/60 = 1 and 35/60*10 = 5.83, truncated to 5, giving
     * "1.5".
     */
    private String DateDiff(Date date1, Date date2) {
        Calendar calendarBegin = Calendar.getInstance();
        calendarBegin.setTime(date1);
        long nBegin = calendarBegin.getTimeInMillis();
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(date2);
        long nEnd = calendarEnd.getTimeInMillis();
        long temp = (nEnd - nBegin) / (60 * 1000);
        nSleepMin = (int) Math.abs(temp);

        String strCurrent = (int) Math.abs(temp / 60) + "." + (int) Math.abs((float) (temp % 60) / 60f * 10f);
        return strCurrent;
    }

    /**
     * Signed whole minutes from date1 to date2, with partial minutes truncated toward zero; an end
     * earlier than the start gives a negative value.
     */
    private int DateDiffInt(Date date1, Date date2) {
        Calendar calendarBegin = Calendar.getInstance();
        calendarBegin.setTime(date1);
        long nBegin = calendarBegin.getTimeInMillis();
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(date2);
        long nEnd = calendarEnd.getTimeInMillis();
        int temp = (int) ((nEnd - nBegin) / (60 * 1000));

        return temp;
    }

    /**
     * Formats minutes as hours and one truncated tenth: 420 gives "7.0", and 95 gives "1.5" rather
     * than rounding to 1.6.
     */
    private String SleepToFloat(int nTotal) {
        String strCurrent = Math.abs(nTotal / 60) + "." + (int) Math.abs((float) (nTotal % 60) / 60f * 10f);
        return strCurrent;
    }

    /**
     * Posted to the UI thread and skipped when the fragment has no activity. The goal labels are
     * refreshed from preferences only while the wearable is unavailable.
     */
    private void StepDef() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!WearableManager.getInstance().isAvailable()) {
                        String str_goal = getResources().getString(R.string.goal).toUpperCase();
                        text_goal.setText(str_goal + " " + MySharedPreferences.GetStep(getActivity()));
                        String str_distance = getResources().getString(R.string.km);
                        text_goal_distance.setText(str_goal + " " + MySharedPreferences.GetDistance(getActivity()) + " " + str_distance);
                        String str_calories = getResources().getString(R.string.kcal);
                        text_goal_calories.setText(str_goal + " " + MySharedPreferences.GetCalories(getActivity()) + " " + str_calories);
                        String str_hour = getResources().getString(R.string.hours);
                        text_goal_sleep.setText(str_goal + " " + MySharedPreferences.GetSleep(getActivity()) + " " + str_hour);
                    }
                }
            });
        }
    }

    /**
     * Handles replies to the requests posted by the runnables and the refresh handler.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.getMessageId()) {
            case MessageEvent.MSG_ID_GET_CURRENT_PEDO_INFO_SUCCESS:
                MainActivity mainActivity = (MainActivity) getActivity();
                // A reply missing KEY_DATA yields 0 steps. The count is always handed to
                // MainActivity, but it is drawn and saved as the last step only while today is
                // shown, so a past day's display is not overwritten.
                nCurrentPedo = event.getInt("KEY_DATA", 0);
                mainActivity.setCurrentPedo(nCurrentPedo);
                if (isToday) {
                    GetDisCal(nCurrentPedo);
                    getStepPerString(MySharedPreferences.GetStep(getActivity()), nCurrentPedo);
                    SetStepText(nCurrentPedo);
                    // Saving the count lets the next onStart reuse it in runGetPedoHistoryFirst
                    // instead of summing database rows.
                    MySharedPreferences.SetLastStep(getActivity(), nCurrentPedo);
                }
                break;

            case MessageEvent.MSG_ID_GET_SLEEP_HISTORY_SUCCESS:
                StepDef();
                // After a history sync, sleep is redrawn for the current date, not for the day
                // held in calendar.
                GetSleep(new Date());
                break;
            default:
                break;
        }
    }

    /**
     * Converts steps to a truncated percentage of the goal, and a goal of 0 gives 0. For example,
     * 7500 of 10000 gives 75. Counts above the goal give more than 100, which the bar's maximum of
     * 100 caps.
     */
    private void getStepPerString(int nGoal, int nCurrent) {

        int current = (int) (100f * ((float) nGoal != 0 ? (float) nCurrent / (float) nGoal : 0f));
        progress_step.setProgress(current);

    }

    /**
     * With a goal of 0, both the bar and the label show 0 instead of the real distance; otherwise
     * the percentage is truncated the same way as for steps.
     */
    private void getDistancePerString(int nGoal, float nCurrent) {

        if (nGoal != 0) {
            float fPer = nCurrent / (float) nGoal;
            int current = (int) (100f * fPer);
            progress_distance.setProgress(current);
            SetDistanceText(nCurrent);
        } else {
            progress_distance.setProgress(0);
            SetDistanceText(0f);
        }
    }

    /**
     * Same rule as distance: a calorie goal of 0 zeroes both the bar and the label.
     */
    private void getCalPerString(int nGoal, float nCurrent) {

        if (nGoal != 0) {
            float fPer = nCurrent / (float) nGoal;
            int current = (int) (100f * fPer);
            progress_calories.setProgress(current);
            SetCaloriesText(nCurrent);
        } else {
            progress_calories.setProgress(0);
            SetCaloriesText(0f);
        }
    }

    // Distance in km from an estimated stride in cm; calories derived from that distance
    private void GetDisCal(int step) {
        // For 1000 steps: 175*1000*0.45*0.00001 = 0.7875 km, and 0.7875*70*1.036 ≈ 57.11 kcal. The
        // labels show "0.8" and "57.1".
        fDist = (float) ((175 * step) * 0.45f * 0.00001);
        fCal = (float) (fDist * 70.0f * 1.036);
        // Both goals come from preferences, so a change of goal takes effect on the next call
        // without any other refresh.
        getDistancePerString(MySharedPreferences.GetDistance(getActivity()), fDist);
        getCalPerString(MySharedPreferences.GetCalories(getActivity()), fCal);
    }

    /**
     * Returns a new bitmap the same size as the input. Only a centred circle of radius half the
     * shorter side minus 3 px is drawn; the area outside it stays transparent, because a new ARGB
     * bitmap starts with no pixels set.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetHeight = scaleBitmapImage.getHeight();
        int targetWidth = scaleBitmapImage.getWidth();

        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2, ((float) targetHeight - 1) / 2, (Math.min(((float) targetWidth), ((float) targetHeight)) / 2) - 3, Path.Direction.CCW);

        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), new Rect(0, 0, targetWidth, targetHeight), null);
        return targetBitmap;
    }

    /**
     * Also rewrites the step goal label, so every step update refreshes both the count and the
     * goal.
     */
    private void SetStepText(int nCurrentStep) {
        String str_step = getResources().getString(R.string.steps).toUpperCase();
        String str_goal = getResources().getString(R.string.goal).toUpperCase();
        text_step.setText(str_step + " " + nCurrentStep);

        text_goal.setText(str_goal + " " + MySharedPreferences.GetStep(getActivity()));
    }

    private void SetDistanceText(float nCurrentDistance) {
        String str_distance = getResources().getString(R.string.distance).toUpperCase();
        String str_goal = getResources().getString(R.string.goal).toUpperCase();
        String str_km = getResources().getString(R.string.km);
        // %.01f rounds to one decimal, so 0.7875 km is shown as 0.8.
        text_distance.setText(str_distance + " " + String.format("%.01f", nCurrentDistance) + " " + str_km);

        text_goal_distance.setText(str_goal + " " + MySharedPreferences.GetDistance(getActivity()) + " " + str_km);
    }

    private void SetCaloriesText(float nCurrentCalories) {
        String str_calories = getResources().getString(R.string.calories).toUpperCase();
        String str_goal = getResources().getString(R.string.goal).toUpperCase();
        String str_kcal = getResources().getString(R.string.kcal);
        text_calories.setText(str_calories + " " + String.format("%.01f", nCurrentCalories) + " " + str_kcal);

        text_goal_calories.setText(str_goal + " " + MySharedPreferences.GetCalories(getActivity()) + " " + str_kcal);
    }

    /**
     * Replaces whatever is in content_frame with no animations and without adding to the back
     * stack.
     */
    protected void changeFragment(android.app.Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(0, 0, 0, 0);
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    /**
     * Draws the view at its current size into a bitmap, so the view must already be laid out with
     * a non-zero size. The image is saved to the device's media store, and the returned path is
     * shared as an image through a chooser. It returns false only when the path cannot be parsed;
     * a null or empty path skips sharing but still returns true.
     */
    public boolean ShareView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 0, bytes);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                bitmap, "Title", null);

        if (path != null && !path.equals("")) {
            Uri imageUri;
            try {
                imageUri = Uri.parse(path);
            } catch (Exception e) {
                return false;
            }
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(share, getResources()
                    .getString(R.string.select)));

        }

        return true;

    }

    /**
     * Compares only the calendar date of now and of calendar using "yyyy MMMM d". For a past day,
     * it shows the forward arrow, the weekday in text_today and the date in a pattern chosen by
     * getDateFormatType, then sums that day's stored steps. For today, it shows the "today" label,
     * hides the arrow and puts the weekday inside the date.
     */
    private void GetDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
        SimpleDateFormat formatcheck = new SimpleDateFormat("yyyy MMMM d");
        String checkToday = formatcheck.format(c.getTime());
        String checkWeek = formatcheck.format(calendar.getTime());
        String strWeek = simpleDateFormat.format(calendar.getTime());
        if (!checkToday.equals(checkWeek)) {
            btn_aft.setVisibility(View.VISIBLE);
            SimpleDateFormat simpleDateFormatDay;
            switch (getDateFormatType()) {
                case DATE_FORMAT_ENGLISH:
                    simpleDateFormatDay = new SimpleDateFormat("MMMM d yyyy");
                    break;
                case DATE_FORMAT_ASIA:
                    simpleDateFormatDay = new SimpleDateFormat("yyyy年 MMMM d日");
                    break;

                default:
                    simpleDateFormatDay = new SimpleDateFormat("d MMMM yyyy");
                    break;
            }

            String strDay = simpleDateFormatDay.format(calendar.getTime());
            text_date.setText(strDay);
            text_today.setText(strWeek);
            // Past days are always drawn from the database, because live step replies are ignored
            // while isToday is false.
            isToday = false;


            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
            int nHisStep = 0;
            String strHisToday = sdf3.format(calendar.getTime());
            List<Integer> listStep = DbUtility.getPedoDay(getActivity(), strHisToday);
            for (int i = 0; i < listStep.size(); i++) {
                nHisStep += listStep.get(i);
            }
            GetDisCal(nHisStep);
            getStepPerString(MySharedPreferences.GetStep(getActivity()), nHisStep);
            SetStepText(nHisStep);

        } else {
            text_today.setText(getResources().getString(R.string.today));
            btn_aft.setVisibility(View.INVISIBLE);
            isToday = true;
            SimpleDateFormat simpleDateFormatDay;
            switch (getDateFormatType()) {
                case DATE_FORMAT_ENGLISH:
                    simpleDateFormatDay = new SimpleDateFormat("EEEE MMMM d yyyy");
                    break;
                case DATE_FORMAT_ASIA:
                    simpleDateFormatDay = new SimpleDateFormat("yyyy年 MMMM d日 EEEE");
                    break;

                default:
                    simpleDateFormatDay = new SimpleDateFormat("EEEE d MMMM yyyy");
                    break;
            }

            String strDay = simpleDateFormatDay.format(calendar.getTime());
            text_date.setText(strDay);

            // With the wearable connected, today's step numbers are left to the 10-second poll;
            // only without it are they rebuilt from stored rows.
            if (!WearableManager.getInstance().isAvailable()) {
                SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
                int nHisStep = 0;
                String strHisToday = sdf3.format(calendar.getTime());
                List<Integer> listStep = DbUtility.getPedoDay(getActivity(), strHisToday);
                for (int i = 0; i < listStep.size(); i++) {
                    nHisStep += listStep.get(i);
                }
                GetDisCal(nHisStep);
                getStepPerString(MySharedPreferences.GetStep(getActivity()), nHisStep);
                SetStepText(nHisStep);

            }
        }
    }
}
