/*
 * Shows one day's sleep summary as a six-row list: total, light and deep sleep time, bed time,
 * wake time and awake count. init builds the list, the adapter and the header date, then calls
 * GetDate. GetDate reads records for the shown day through DbUtility.getTwoDaySleep and groups
 * them into sessions bounded by STARTSLEEP and STOPSLEEP. It sums the last complete session and
 * writes the results into the shared `strings` array that the adapter displays. The calendar
 * button either refreshes this view for today or passes an earlier picked date to
 * SleepDataFragment. Back key, back button and the first row leave through changeFragment; the
 * share button captures ll_share as an image.
 */
package com.teldalia.zeround.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldalia.apk.wible.WiDATATYPE;
import com.teldalia.zeround.R;
import com.teldalia.zeround.provider.DbUtility;
import com.teldalia.zeround.provider.SleepInfo;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SleepFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Built over the same `strings` array, so writing into that array and calling
     * notifyDataSetChanged is how new values reach the rows.
     */
    private MyAdapter adapter;
    /**
     * Row values by index: 0 total, 1 light, 2 deep, 3 bed time, 4 wake time, 5 awake count. The
     * adapter keeps this array object as strValue, so GetDate must write its entries in place
     * rather than assign a new array.
     */
    private String[] strings;

    /**
     * GetDate sets this to true when the shown day is today.
     */
    private boolean bToday = true;

    /**
     * The day being shown. It starts at the current moment in init and is moved only when the
     * picker chooses today. GetDate compares it with the current date to choose a branch.
     */
    private Calendar calendar;
    /**
     * The region that ShareView renders into the shared image.
     */
    private LinearLayout ll_share;

    private TextView text_today;
    private TextView text_date;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View newLayout = inflater.inflate(R.layout.fragment_sleep, container, false);

        init(newLayout);


        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused, or the OnKeyListener below would never
        // receive the back key. Setting it in onResume applies it again each time the fragment
        // returns.
        this.getView().setFocusableInTouchMode(true);

        this.getView().requestFocus();

        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is handled, and returning true consumes it so
                // the activity does not also act on it. Every other key, and the press of back,
                // returns false and passes on.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    changeFragment(new ActivityFragment());

                } else {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three buttons registered in init.
        switch (v.getId()) {
            case R.id.btn_back:
                changeFragment(new ActivityFragment());
                break;
            case R.id.btn_share:
                ShareView(ll_share);
                break;
            case R.id.btn_calendar:
                // The picker opens on the shown day. Calendar.MONTH is zero based, which is what
                // DatePickerDialog expects.
                int nYear = calendar.get(Calendar.YEAR);
                int nMonth = calendar.get(Calendar.MONTH);
                int nDay = calendar.get(Calendar.DATE);

                DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Builds a day-month-year string that the next lines parse back into a
                        // Date. For example, dayOfMonth 5 and monthOfYear 2 give "05-03-" followed
                        // by the year; the +1 turns the picker's zero-based month into a calendar
                        // month.
                        String strDate = String.format("%02d", dayOfMonth) + "-" + String.format("%02d", monthOfYear+1) + "-" + String.format("%02d", year);

                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                        // If parsing fails, date stays null and the pick is ignored.
                        Date date = null;
                        try {
                            date = sdf.parse(strDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (date != null) {
                            SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy/MM/dd");

                            String time1 = todayFormat.format(new Date());
                            String time2 = todayFormat.format(date);

                            // Comparing yyyy/MM/dd strings ignores the time of day. For today,
                            // calendar is moved and the view refreshes in place. Any other day is
                            // passed as a Serializable under "KEY_DATA" to SleepDataFragment,
                            // which replaces this fragment. Because of the max date set below,
                            // that branch only receives earlier days.
                            if (todayFormat.format(new Date()).equals(todayFormat.format(date))) {
                                calendar.setTime(date);
                                GetDate();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("KEY_DATA", date);

                                SleepDataFragment sleepDataFragment = new SleepDataFragment();
                                sleepDataFragment.setArguments(bundle);

                                changeFragment(sleepDataFragment);
                            }
                        }

                    }
                }, nYear, nMonth, nDay);
                // No date after today can be picked
                datePicker.getDatePicker().setMaxDate(new Date().getTime());
                // The listener runs later, once the user confirms a date.
                datePicker.show();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the adapter, text_today and text_date must be set before the final GetDate
     * call, because GetDate writes to all three.
     */
    private void init(View newLayout) {
        // Initial row values. GetDate overwrites all six indexes before init returns.
        strings = new String[] {"8h 10 min", "10 min", "4h 10 min", "4h", "15 min", "2 times"};

        ListView list_sleep = (ListView) newLayout.findViewById(R.id.list_sleep);
        adapter = new MyAdapter(getActivity(), strings);
        list_sleep.setAdapter(adapter);
        // `listener` is a field initializer, so it already exists when init runs from
        // onCreateView.
        list_sleep.setOnItemClickListener(listener);

        text_today = (TextView) newLayout.findViewById(R.id.text_today);
        text_date = (TextView) newLayout.findViewById(R.id.text_date);

        calendar = Calendar.getInstance();
        // The day of the month chooses the ordinal suffix below.
        int mDay = calendar.get(Calendar.DATE);

        SimpleDateFormat df;
        // Three layouts: ASIA puts the year first with CJK year and day marks, ENGLISH puts the
        // month before the day, and any other value puts the day before the month.
        switch (getDateFormatType()) {
            case DATE_FORMAT_ASIA:
                df = new SimpleDateFormat("yyyy'年' MMMM d'日' EEEE");
                break;
            case DATE_FORMAT_ENGLISH:
                // Days 1, 2, 3, 21, 22, 23 and 31 get their own suffix. Every other day of the
                // month uses 'th'.
                switch (mDay > 3 && mDay < 21 ? 0 : mDay % 10) {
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
                // Same suffix rule as above. Day 22 is not in 4..20, so 22 % 10 = 2 gives 'nd'.
                // Day 12 falls in 4..20, so the key is 0 and it gets 'th'.
                switch (mDay > 3 && mDay < 21 ? 0 : mDay % 10) {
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
        // GetDate, called at the end of init, writes text_date again with a format that has no
        // ordinal suffix.
        String strTime  = df.format(calendar.getTime());

        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        ImageButton btn_share = (ImageButton) newLayout.findViewById(R.id.btn_share);
        ImageView btn_calendar = (ImageView) newLayout.findViewById(R.id.btn_calendar);

        btn_back.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_calendar.setOnClickListener(this);

        // Must be assigned before any share click, because ShareView draws this layout.
        ll_share = (LinearLayout) newLayout.findViewById(R.id.ll_share);

        TextView text_date = (TextView) newLayout.findViewById(R.id.text_date);
        text_date.setText(strTime);

        GetDate();
    }

    /**
     * Returns whole minutes from date1 to date2, truncated toward zero, and negative if date2 is
     * earlier. For example, 23:10:00 to 01:40:30 the next day is 9,030,000 ms, and dividing by
     * 60,000 gives 150.5, which becomes 150.
     */
    private int DateDiff(Date date1, Date date2) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date1);
        long time1 = calendar.getTimeInMillis();

        calendar.setTime(date2);
        long time2 = calendar.getTimeInMillis();

        // Dividing by 60,000 ms gives minutes, and the cast to int drops the fraction.
        int nMinDiff = (int) ((time2 - time1) / (60 * 1000));

        return nMinDiff;
    }

    /**
     * Fills the header texts and the six row values for `calendar`'s day. Both branches group
     * records into sessions, keep only the last complete one, sum its light and deep spans, and
     * write `strings` before notifying the adapter. The today branch queries by the current date,
     * also counts a STARTSLEEP directly followed by DEEPSLEEP as light time, and shows a zero
     * awake count as a number. The other branch queries by calendar's date and shows " - " for
     * zero.
     */
    private void GetDate() {
        Calendar c = Calendar.getInstance();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
        SimpleDateFormat formatcheck = new SimpleDateFormat("yyyy MMMM d");

        String checkToday = formatcheck.format(c.getTime());
        String checkWeek = formatcheck.format(calendar.getTime());
        String strdayWeek = simpleDateFormat.format(c.getTime());
        String strWeek = simpleDateFormat.format(calendar.getTime());

        // The days match when year, month name and day agree; the time of day is ignored.
        if (checkToday.equals(checkWeek)) {
            // For today, the top label shows the localized "today" string; the other branch shows
            // the weekday name instead.
            text_today.setText(getResources().getString(R.string.today));
            bToday = true;

            SimpleDateFormat df;
            switch (getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy年 MMMM d日 EEEE");
                    break;
                case DATE_FORMAT_ENGLISH:
                    df = new SimpleDateFormat("EEEE MMMM d yyyy");
                    break;
                default:
                    df = new SimpleDateFormat("EEEE d MMMM yyyy");
                    break;
            }

            String strDay  = df.format(calendar.getTime());
            text_date.setText(strDay);

            Date date = new Date();

            SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd");
            // The query key is the current date as yyyy-MM-dd. The loops below treat the returned
            // list order as time order, because each record's span ends at the next record's
            // createtime.
            String setDay = s1.format(date);

            List<SleepInfo> listSleep = DbUtility.getTwoDaySleep(getActivity(), setDay);

            // createtime values must match this pattern to be parsed. A failed parse is printed,
            // and the earlier value of the target variable is kept.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

            // These defaults are what the rows show when no complete session exists: "--:--" for
            // both times and 0 minutes.
            int nAwakeCount = 0;
            String strBedTime = "--:--";
            String strWakeTime = "--:--";
            Date bedTime = null, wakeTime = null;
            // Holds completed sessions only, while `info` is the session still being collected.
            List<List<SleepInfo>> sleepInfos = new ArrayList<List<SleepInfo>>();
            List<SleepInfo> info = new ArrayList<SleepInfo>();

            // Local flag meaning a session is open. It is separate from the field of the same
            // name.
            boolean bToday = false;

            // Grouping pass. A STARTSLEEP record starts a new session in a new info list and
            // resets the bed time. AWAKE, LIGHT and DEEP records are only collected while a session is open,
            // and STOPSLEEP closes it. Records outside a session are dropped.
            for (int i = 0 ; i < listSleep.size() ; i++) {
                if (listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STARTSLEEP)) {
                    info = new ArrayList<SleepInfo>();

                    bToday = true;
                    info.add(listSleep.get(i));

                    nAwakeCount = 0;
                    try {
                        bedTime = sdf.parse(listSleep.get(i).getCreatetime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Keeps the bed time of the latest STARTSLEEP; the second pass below sets it
                    // again from the chosen session.
                    strBedTime = dateFormat.format(bedTime);
                }

                if (listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_AWAKE) && bToday) {
                    info.add(listSleep.get(i));
                }

                if (listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_LIGHTSLEEP) && bToday) {
                    info.add(listSleep.get(i));
                }

                if (listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_DEEPSLEEP) && bToday) {
                    info.add(listSleep.get(i));
                }

                // Closing stores the list. A session with no STOPSLEEP is never stored, and a
                // second STARTSLEEP before a STOPSLEEP discards the earlier open list.
                if (listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STOPSLEEP) && bToday) {
                    info.add(listSleep.get(i));
                    sleepInfos.add(info);
                    bToday = false;
                }
            }

            int lightTime = 0;
            int deepTime = 0;

            // Only the most recent completed session is summed; earlier sessions returned by the
            // query are not shown.
            if (sleepInfos.size() > 0) {
                List<SleepInfo> dateSleep = sleepInfos.get(sleepInfos.size() - 1);

                // Each LIGHT or DEEP record lasts until the next record in the session, so a final
                // record adds nothing. Example: START 23:00, LIGHT 23:05, DEEP 23:50, AWAKE 01:00,
                // STOP 06:30 gives light 45, deep 70, total 115, bed 23:00, wake 06:30 and 1
                // awake. Time after AWAKE counts toward neither sum.
                for (int i = 0 ; i < dateSleep.size() ; i ++) {
                    if (dateSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STARTSLEEP)) {
                        nAwakeCount = 0;
                        try {
                            bedTime = sdf.parse(dateSleep.get(i).getCreatetime());

                            // In this branch only, the gap between STARTSLEEP and a directly
                            // following DEEPSLEEP counts as light sleep. For example, START 23:00
                            // followed by DEEP 23:20 adds 20 light minutes.
                            if (i != dateSleep.size() - 1) {
                                Date dateEnd = sdf.parse(dateSleep.get(i + 1).getCreatetime());

                                if (dateSleep.get(i + 1).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_DEEPSLEEP)) {
                                    lightTime = lightTime + DateDiff(bedTime, dateEnd);
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        strBedTime = dateFormat.format(bedTime);
                    }

                    Date dateStart;
                    Date dateEnd;

                    if (dateSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_LIGHTSLEEP)) {
                        try {
                            dateStart = sdf.parse(dateSleep.get(i).getCreatetime());

                            if (i != dateSleep.size() - 1) {
                                dateEnd = sdf.parse(dateSleep.get(i + 1).getCreatetime());
                                lightTime = lightTime + DateDiff(dateStart, dateEnd);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    if (dateSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_DEEPSLEEP)) {
                        try {
                            dateStart = sdf.parse(dateSleep.get(i).getCreatetime());

                            if (i != dateSleep.size() - 1) {
                                dateEnd = sdf.parse(dateSleep.get(i + 1).getCreatetime());
                                deepTime = deepTime + DateDiff(dateStart, dateEnd);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // Counts AWAKE records in the session; the count was reset at its STARTSLEEP.
                    if (dateSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_AWAKE)) {
                        nAwakeCount += 1;
                    }

                    if (dateSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STOPSLEEP)) {
                        try {
                            wakeTime = sdf.parse(dateSleep.get(i).getCreatetime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        strWakeTime = dateFormat.format(wakeTime);
                    }
                }
            }

            // Total is light plus deep, so awake spans are excluded.
            int nTotalSleep = lightTime + deepTime;

            strings[0] = minToTime(nTotalSleep);
            strings[1] = minToTime(lightTime);
            strings[2] = minToTime(deepTime);
            strings[3] = strBedTime;
            strings[4] = strWakeTime;
            // Here a count of 0 shows as "0" followed by the times text; the other branch shows "
            // - " instead.
            strings[5] = nAwakeCount + " " + getResources().getString(R.string.times);

            // Makes the list rebind every row from the updated `strings`.
            adapter.notifyDataSetChanged();
        } else {
            // Runs when `calendar` holds a different day than now. The header shows the date
            // without the weekday, text_today shows the weekday name, and records are queried for
            // calendar's day.
            SimpleDateFormat df;
            switch (getDateFormatType()) {
                case DATE_FORMAT_ASIA:
                    df = new SimpleDateFormat("yyyy年 MMMM d日");
                    break;
                case DATE_FORMAT_ENGLISH:
                    df = new SimpleDateFormat("MMMM d yyyy");
                    break;
                default:
                    df = new SimpleDateFormat("d MMMM yyyy");
                    break;
            }
            String strDay  = df.format(calendar.getTime());
            text_date.setText(strDay);

            text_today.setText(strWeek);

            SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd");
            // The query key here is the shown day rather than the current date.
            String setDay = s1.format(calendar.getTime());

            List<SleepInfo> listSleep = DbUtility.getTwoDaySleep(getActivity(), setDay);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

            int nAwakeCount = 0;
            String strBedTime = "--:--";
            String strWakeTime = "--:--";
            Date bedTime = null, wakeTime = null;
            List<List<SleepInfo>> sleepInfos = new ArrayList<List<SleepInfo>>();
            List<SleepInfo> info = new ArrayList<SleepInfo>();

            boolean bToday = false;

            // Same grouping as in the today branch: sessions run from STARTSLEEP to STOPSLEEP, and
            // an unclosed session is not kept.
            for (int i = 0 ; i < listSleep.size() ; i++) {
                if (listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STARTSLEEP)) {
                    info = new ArrayList<SleepInfo>();

                    bToday = true;
                    info.add(listSleep.get(i));

                    nAwakeCount = 0;
                    try {
                        bedTime = sdf.parse(listSleep.get(i).getCreatetime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    strBedTime = dateFormat.format(bedTime);
                }

                if (listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_AWAKE) && bToday) {
                    info.add(listSleep.get(i));
                }

                if (listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_LIGHTSLEEP) && bToday) {
                    info.add(listSleep.get(i));
                }

                if (listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_DEEPSLEEP) && bToday) {
                    info.add(listSleep.get(i));
                }

                if (listSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STOPSLEEP) && bToday) {
                    info.add(listSleep.get(i));
                    sleepInfos.add(info);
                    bToday = false;
                }
            }

            int lightTime = 0;
            int deepTime = 0;

            if (sleepInfos.size() > 0) {
                List<SleepInfo> dateSleep = sleepInfos.get(sleepInfos.size() - 1);

                for (int i = 0 ; i < dateSleep.size() ; i ++) {
                    // Unlike the today branch, the gap from STARTSLEEP to the next record is not
                    // added to any sum here.
                    if (dateSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STARTSLEEP)) {
                        nAwakeCount = 0;
                        try {
                            bedTime = sdf.parse(dateSleep.get(i).getCreatetime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        strBedTime = dateFormat.format(bedTime);
                    }

                    Date dateStart;
                    Date dateEnd;

                    if (dateSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_LIGHTSLEEP)) {
                        try {
                            dateStart = sdf.parse(dateSleep.get(i).getCreatetime());

                            if (i != dateSleep.size() - 1) {
                                dateEnd = sdf.parse(dateSleep.get(i + 1).getCreatetime());
                                lightTime = lightTime + DateDiff(dateStart, dateEnd);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    if (dateSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_DEEPSLEEP)) {
                        try {
                            dateStart = sdf.parse(dateSleep.get(i).getCreatetime());

                            if (i != dateSleep.size() - 1) {
                                dateEnd = sdf.parse(dateSleep.get(i + 1).getCreatetime());
                                deepTime = deepTime + DateDiff(dateStart, dateEnd);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    if (dateSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_AWAKE)) {
                        nAwakeCount += 1;
                    }

                    if (dateSleep.get(i).getMode() == WiDATATYPE.SleepTypeToInt(WiDATATYPE.SLEEPTYPE.SLEEPTYPE_STOPSLEEP)) {
                        try {
                            wakeTime = sdf.parse(dateSleep.get(i).getCreatetime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        strWakeTime = dateFormat.format(wakeTime);
                    }
                }
            }

            int nTotalSleep = lightTime + deepTime;

            strings[0] = minToTime(nTotalSleep);
            strings[1] = minToTime(lightTime);
            strings[2] = minToTime(deepTime);
            strings[3] = strBedTime;
            strings[4] = strWakeTime;
            // A zero awake count shows as " - " before the times text.
            if (nAwakeCount == 0) {
                strings[5] = " - " + getResources().getString(R.string.times);
            } else {
                strings[5] = nAwakeCount + " " + getResources().getString(R.string.times);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Swaps this fragment out of content_frame. The four zero resources mean no enter, exit or
     * back-stack animations.
     */
    protected void changeFragment(Fragment fragment){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    /**
     * Formats minutes for a row. For example, 0 gives " - " followed by the min text, 45 gives
     * "45" plus a space and the min text, and 125 gives 2 hours and 5 minutes as "2h5" directly
     * followed by the min text. A negative input such as -30 has hour 0, so it gives "-30" plus a
     * space and the min text.
     */
    private String minToTime(int nMinute) {
        String strData = "";

        int nHour = nMinute / 60;
        int nMin = nMinute % 60;

        if (nHour == 0) {
            if (nMin == 0) {
                strData = " - " + getResources().getString(R.string.min);
            } else {
                strData = nMin + " " + getResources().getString(R.string.min);
            }
        } else {
            strData = nHour + "h" + nMin + getResources().getString(R.string.min);
        }

        return strData;
    }

    /**
     * Draws the given view into a bitmap of its current size, stores the bitmap in the shared
     * image collection, and offers its URI to a chooser. The view must already be laid out:
     * Bitmap.createBitmap throws IllegalArgumentException for a zero width or height.
     */
    public boolean ShareView(View view){
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);//畫布的寬高和View的寬高一致

        Canvas canvas = new Canvas(bitmap);
        // Re-applies the view's current bounds so that draw paints it at its on-screen size.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 0, bytes);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        // insertImage stores the bitmap under the title "Title" and returns its content URI as a
        // string. That URI goes into EXTRA_STREAM for the receiving app to read.
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "Title", null);

        Uri imageUri =  Uri.parse(path);
        share.putExtra(Intent.EXTRA_STREAM, imageUri);

        // The chooser title comes from R.string.select, and the chooser lets the user pick the app
        // that receives the image.
        startActivity(Intent.createChooser(share, getResources().getString(R.string.select)));

        return true;
    }

    /**
     * Only the first row, total sleep, reacts to a click. It opens SleepDataFragment with no
     * arguments, unlike the picker path, which passes KEY_DATA. Clicks on other rows do nothing.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    changeFragment(new SleepDataFragment());
                    break;
            }
        }
    };

    /**
     * Row count and titles come from the adapter's own title array; values come from strValue at
     * the same index.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater myInflater;
        private Context context = null;
        /**
         * Row titles in the same order as the fragment's value array. They are read from fragment
         * resources when the adapter is constructed, so the fragment must be attached then, which
         * holds when init runs from onCreateView.
         */
        private String[] strings = {getResources().getString(R.string.totle_sleep),
                getResources().getString(R.string.light_sleep),
                getResources().getString(R.string.deep_sleep),
                getResources().getString(R.string.bed_time),
                getResources().getString(R.string.wake_time),
                getResources().getString(R.string.awake)};
        private String[] strValue;

        /**
         * strValue is kept as the caller's array object, not a copy, so later writes to it show
         * after notifyDataSetChanged.
         */
        public MyAdapter(Context context, String[] strValue) {
            this.context = context;
            myInflater = LayoutInflater.from(context);
            this.strValue = strValue;
        }

        @Override
        public int getCount() {
            // Six rows; strValue must have at least this many entries, or getView would index past
            // its end.
            return strings.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Caches a row's child views on the row, so recycled rows skip findViewById.
         */
        class ViewTag {
            ImageView icon, img_arrow;
            TextView title, text_time;

            public ViewTag(ImageView icon, ImageView img_arrow, TextView title, TextView text_time) {
                this.icon = icon;
                this.img_arrow = img_arrow;
                this.title = title;
                this.text_time = text_time;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewTag viewTag;

            // A new row is inflated only when the list has no recycled view to reuse.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.list_sleep, null);

                viewTag = new ViewTag((ImageView) convertView.findViewById(R.id.img_icon),
                        (ImageView) convertView.findViewById(R.id.img_arrow),
                        (TextView) convertView.findViewById(R.id.text_title),
                        (TextView) convertView.findViewById(R.id.text_time));
                convertView.setTag(viewTag);
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }

            // Chooses the icon by position. Only position 0 sets the arrow image, matching the
            // only row the click listener acts on.
            switch (position) {
                case 0:
                    viewTag.icon.setBackgroundResource(R.drawable.total_sleep);
                    viewTag.img_arrow.setImageResource(R.drawable.arrow_black_right);
                    break;
                case 1:
                    viewTag.icon.setBackgroundResource(R.drawable.light_sleep);
                    break;
                case 2:
                    viewTag.icon.setBackgroundResource(R.drawable.deep_sleep);
                    break;
                case 3:
                    viewTag.icon.setBackgroundResource(R.drawable.fell_asleep);
                    break;
                case 4:
                    viewTag.icon.setBackgroundResource(R.drawable.awake_for);
                    break;
                case 5:
                    viewTag.icon.setBackgroundResource(R.drawable.awake);
                    break;
                case 6:
                    viewTag.icon.setBackgroundResource(R.drawable.logout_setting);
                    break;
            }

            // The title and the value for a row are read at the same index, so both arrays must
            // stay in the same order.
            viewTag.title.setText(strings[position]);
            viewTag.text_time.setText(strValue[position]);

            return convertView;
        }
    }
}
