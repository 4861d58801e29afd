/*
 * Static helpers that turn a Date into text at second, hour, day or hour-only precision, pin a
 * Date to a set time of its own day, shift it by a day, week or month, and list the dates of its
 * week or month. The formatting and day-pinning methods build a fresh SimpleDateFormat on each
 * call, using the default locale and time zone. The pinning methods work by formatting the day and
 * parsing it back with the chosen time. The week and month lists are built by stepping with
 * nextDay, so every entry keeps the input's time of day.
 */
package com.teldalia.zeround.provider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtil {
    //Date转换成String，显示到秒
    public static String DateToStringSecond(Date date) {
        // Built per call, so no formatter instance is shared between callers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    // Date转换成String，显示到小时
    public static String DateToStringDayAndHour(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
        String dateString = sdf.format(date);
        // The pattern drops minutes and seconds, and zeros are appended in their place, so
        // 14:37:05 becomes 14:00:00 on the same day.
        return dateString+":00:00";
    }
    //Date转换成String，显示到天
    public static String DateToStringDay(Date date){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String DateToStringHourOnly(Date date){
        // Gives only the two-digit 24-hour hour, for example 09 for a time of 09:15.
        SimpleDateFormat sdf=new SimpleDateFormat("HH");
        return sdf.format(date);
    }
    //Date转换成Date，显示到某一天几点的分钟
    public static Date DateToOneDayWithSpecifiedTime(Date date,int hour,int min,int sec) {
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        String day = ymd.format(date);
        // %02d pads each part, so hour 7, min 5, sec 0 gives " 07:05:00". Locale.ENGLISH keeps the
        // digits ASCII whatever the default locale is. The parser is lenient by default, so an
        // hour of 25 rolls over into the next day.
        String dateString = day+String.format(Locale.ENGLISH," %02d:%02d:%02d",hour,min,sec);
        SimpleDateFormat ymdhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateTarget = null;
        try{
            // On a parse failure the exception is only printed and the method returns null.
            dateTarget = ymdhms.parse(dateString);
        }catch(Exception e) {
            e.printStackTrace();
        }
        return dateTarget;
    }

    //Date转换成Date，显示到天的开始
    public static Date DateToOneDayBegin(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Keeps the calendar day as seen in the default time zone and resets the time to midnight.
        String dateString = sdf.format(date) + " 00:00:00";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateTarget = null;
        try {
            dateTarget = format.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateTarget;
    }

    //Date转换成Date，显示到那一天的结束
    public static Date DateToOneDayEnd(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Milliseconds end up as zero, so times within the last second of the day fall after this
        // value.
        String dateString = sdf.format(date) + " 23:59:59";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateTarget = null;
        try {
            dateTarget = format.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateTarget;
    }

    // 将一个 java.util.Date 对象转为前一天
    public static Date priviousDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add also adjusts the month and year, so stepping back from the first of a month
        // lands on the last day of the month before.
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

    // 将一个 java.util.Date 对象转为后一天
    public static Date nextDay(Date date) {// 返回date的下一天时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }

    public static Date priviousWeek(Date date) {// 返回date的一周前
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        return calendar.getTime();
    }

    public static Date nextWeek(Date date) {// 返回date的下一周
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, 7);
        return calendar.getTime();
    }

    public static Date priviousMonth(Date date) {// 返回date的上一月
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // If the target month is shorter, the day is clamped: the 31st stepped back into a 30-day
        // month gives the 30th.
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTime();
    }

    public static Date nextMonth(Date date) {// 返回date的下一月
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTime();
    }

    /**
     * Jumps to the first day of the week, then one day further. Where weeks start on Sunday this
     * gives Monday; where they start on Monday it gives Tuesday.
     */
    private static Date getMonday(Date date) {// 得到一周第一天的后一天，保留原时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The first day of the week comes from the default locale, and the time of day is kept.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return nextDay(calendar.getTime());
    }

    public static List<Date> getWeekDaysByDate(Date date) {
        // 返回 date 所在的一周中，七个天的日期信息，一周的第一天由 getFirstDayOfWeek 确定
        List<Date> vDates = new ArrayList<Date>();
        Date temp = getMonday(date);
        vDates.add(temp);
        // Six more steps after the start date give seven entries in total.
        for (int i = 1; i < 7; ++i) {
            Date d = nextDay(temp);
            vDates.add(d);
            temp = d;
        }
        return vDates;
    }
    public static List<Date> getMonthDaysByDate(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Read before moving to day 1, but both refer to the same month, so a 30-day month yields
        // 30 entries starting on the 1st.
        int maxDate = cal.getActualMaximum(Calendar.DATE);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date first = cal.getTime();
        List<Date> vDates = new ArrayList<Date>();
        vDates.add(first);
        for(int i=1;i<maxDate;++i){
            Date d = nextDay(first);
            vDates.add(d);
            first = d;
        }
        return vDates;
    }
}
