/*
 * Converts epoch timestamps into display strings and does calendar arithmetic on "year-month-day"
 * strings split on "-". The timestamp formatters take seconds or milliseconds and use the device's
 * default time zone. The string helpers each parse the three parts into a fresh Calendar, shift or
 * compare them, and build new strings, so no state is shared between calls. The duration helpers
 * turn millisecond or second counts into day/hour/minute text.
 */
package com.meldarel.supeibao.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatUtils {
    // 时间格式化
    public static final String SIMPLE_TIME_FORMAT = "yyyy年MM月dd日 HH:mm:ss";
    public static final String SIMPLE_TIME_FORMAT_COMMENT = "yyyy-MM-dd HH:mm";
    public static final String MONTH_FORMAT = "yyyy/MM/dd";

    /**
     * A new SimpleDateFormat is built on every call, so no formatter state is shared between
     * callers; it uses the default locale and time zone.
     */
    public static String timeFormat(long timeMillis, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(new Date(timeMillis));
    }

    /**
     * Takes seconds, not milliseconds; the value is multiplied by 1000 before formatting.
     */
    public static String simpleTimeFormat(long timeSeconds, String timeFormat) {
        return timeFormat(timeSeconds * 1000, timeFormat);
    }

    public static String simpleTimeFormat(long time) {
        return timeFormat(time * 1000, SIMPLE_TIME_FORMAT);
    }

    /**
     * Builds the date by hand without zero padding, so a seconds value falling on 3 March 2015
     * gives "2015.3.3". Calendar months are zero-based, hence the +1.
     */
    public static String simpleTimeFormat2(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        StringBuilder builder = new StringBuilder();
        builder.append(calendar.get(Calendar.YEAR)).append(".").append(calendar.get(Calendar.MONTH) + 1).append(".").append(calendar.get(Calendar.DAY_OF_MONTH));
        return builder.toString();
    }

    // 日志输出时间格式化
    public static String logTimeFormat(long timeMillis) {
        // Unlike the seconds-based helpers, this one expects milliseconds.
        return timeFormat(timeMillis, SIMPLE_TIME_FORMAT);
    }

    // yyyy/MM/dd
    public static String monthFormat(long timeSeconds) {
        return timeFormat(timeSeconds * 1000, MONTH_FORMAT);
    }

    /**
     * 给传入的日期字符串加上指定的天数,返回加后的日期字符串
     *
     * @param srcDay  格式 2015-03-03
     * @param addDays 天数
     * @return 格式 2015-03-03
     */

    public static String addDay(String srcDay, int addDays) {

        // A part that is not a number makes Integer.parseInt throw NumberFormatException; a string
        // without exactly three parts returns "".
        String[] tmp = srcDay.split("-");

        if (tmp == null) {
            return "";
        }

        int length = tmp.length;

        if (length != 3) {
            return "";
        }

        // The Calendar starts at the current moment, so its time of day carries over. Calendar is
        // lenient by default, so out-of-range parts roll over instead of failing.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, Integer.parseInt(tmp[0]));

        calendar.set(Calendar.MONTH, Integer.parseInt(tmp[1]) - 1);

        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tmp[2]));

        calendar.add(Calendar.DAY_OF_MONTH, addDays);

        // The result is not zero-padded: "2015-02-27" plus 3 days gives "2015-3-2", since February
        // 2015 has 28 days.
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * 给传入的日期字符串加上指定的月数
     *
     * @param srcDay 格式2015-03-03
     * @param month  月数
     * @return 格式 2015-03-03
     */

    public static String addMonth(String srcDay, int month) {

        String[] tmp = srcDay.split("-");

        if (tmp == null) {

            return "";

        }

        int length = tmp.length;

        if (length != 3) {

            return "";

        }

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, Integer.parseInt(tmp[0]));

        calendar.set(Calendar.MONTH, Integer.parseInt(tmp[1]) - 1);

        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tmp[2]));

        // Adding months clamps the day to the end of the target month, so "2015-01-31" plus 1
        // gives "2015-2-28".
        calendar.add(Calendar.MONTH, month);

        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * 截取 日期的月-日
     *
     * @param date 传入的2015-04-29
     * @return 04-29
     */

    public static String clipMonthAndDay(String date) {

        if (TextUtils.isEmpty(date)) {

            return "";
        }

        // Everything after the first "-" is kept, so "2015-04-29" gives "04-29". With no "-",
        // indexOf returns -1 and the whole string comes back.
        int indexOf = date.indexOf("-");

        return date.substring(indexOf + 1, date.length());
    }

    /**
     * 传入yyyy-mm-DD 的日期 返回以该日结束的7天的日期
     *
     * @param endDay 例如 2015-05-12
     * @return 7天的日期,最后一个为传入的日期
     */
    public static String[] getDaysOfWeekByDay(String endDay) {

        String[] tmp = endDay.split("-");

        if (tmp == null) {
            return new String[0];
        }
        int length = tmp.length;

        if (length != 3) {
            return new String[0];
        }

        Calendar calendar = Calendar.getInstance();

        int year = Integer.parseInt(tmp[0]);
        int month = Integer.parseInt(tmp[1]) - 1;
        int day = Integer.parseInt(tmp[2]);

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        // The loop starts six days back so the last slot is the given date: "2015-05-12" fills
        // "2015-5-6" through "2015-5-12", unpadded.
        calendar.add(Calendar.DAY_OF_MONTH, -6);

        String[] arrays = new String[7];

        for (int i = 0; i < 7; i++) {

            arrays[i] = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                    + calendar.get(Calendar.DAY_OF_MONTH);

            calendar.add(Calendar.DAY_OF_MONTH, 1);

        }

        return arrays;

    }

    /**
     * @param date 格式 2015-04-12
     * @return 以传入日期结束、每隔10天的4个日期,格式 yyyy-MM-dd
     */

    public static String[] getDaysOfMonthByDay(String date) {

        String[] tmp = date.split("-");

        if (tmp == null) {
            return new String[0];
        }

        int length = tmp.length;

        if (length != 3) {
            return new String[0];
        }

        Calendar calendar = Calendar.getInstance();

        int year = Integer.parseInt(tmp[0]);

        int month = Integer.parseInt(tmp[1]) - 1;

        int day = Integer.parseInt(tmp[2]);

        calendar.set(Calendar.YEAR, year);

        calendar.set(Calendar.MONTH, month);

        calendar.set(Calendar.DAY_OF_MONTH, day);

        String[] arrays = new String[4];

        // Fills the array from the end, stepping back 10 days each time. "2015-04-12" gives
        // "2015-03-13", "2015-03-23", "2015-04-02", "2015-04-12", zero-padded to two digits.
        for (int i = 3; i >= 0; i--) {

            StringBuilder builder = new StringBuilder();

            builder.append(calendar.get(Calendar.YEAR)).append("-");

            int month1 = calendar.get(Calendar.MONTH) + 1;

            if (month1 < 10) {
                builder.append("0");
            }

            builder.append(month1).append("-");

            int day1 = calendar.get(Calendar.DAY_OF_MONTH);

            if (day1 < 10) {
                builder.append("0");
            }

            builder.append(day1);

            arrays[i] = builder.toString();
            calendar.add(Calendar.DAY_OF_MONTH, -10);

        }

        return arrays;

    }

    /**
     * Like getDaysOfMonthByDay, but the four dates are 121 days apart, so together they span 363
     * days ending on the given date.
     */
    public static String[] getDaysOfYearByDay(String date) {

        String[] tmp = date.split("-");

        if (tmp == null) {
            return new String[0];
        }

        int length = tmp.length;

        if (length != 3) {
            return new String[0];
        }

        Calendar calendar = Calendar.getInstance();

        int year = Integer.parseInt(tmp[0]);

        int month = Integer.parseInt(tmp[1]) - 1;

        int day = Integer.parseInt(tmp[2]);

        calendar.set(Calendar.YEAR, year);

        calendar.set(Calendar.MONTH, month);

        calendar.set(Calendar.DAY_OF_MONTH, day);

        // 以传入日期结束、每隔121天的4个日期
        String[] arrays = new String[4];

        for (int i = arrays.length - 1; i >= 0; i--) {

            StringBuilder builder = new StringBuilder();

            builder.append(calendar.get(Calendar.YEAR)).append("-");

            int month1 = calendar.get(Calendar.MONTH) + 1;

            if (month1 < 10) {
                builder.append("0");
            }

            builder.append(month1).append("-");


            int day1 = calendar.get(Calendar.DAY_OF_MONTH);

            if (day1 < 10) {
                builder.append("0");
            }

            builder.append(day1);

            arrays[i] = builder.toString();

            // Going back 121 days from "2015-12-31" lands on "2015-09-01".
            calendar.add(Calendar.DAY_OF_YEAR, -121);

        }

        return arrays;

    }

    /**
     * @param date_A 必须是2015-02-08的格式
     * @return 若 a大于b 返回 1, 等于返回0 ,小于返回-1
     */

    public static int AGreaterThanB(String date_A, String date_B) {

        // Null or malformed input yields 0, the same as equal dates, so callers cannot tell the
        // two apart.
        if (date_A == null || date_B == null) {
            return 0;
        }

        String[] tmp_a = date_A.split("-");

        String[] tmp_b = date_B.split("-");

        if (tmp_a == null || tmp_b == null) {

            return 0;
        }

        if (tmp_a.length != 3 || tmp_b.length != 3) {
            return 0;
        }

        // Parts are compared as numbers, so "2015-2-8" and "2015-02-08" compare equal. A
        // non-numeric part throws NumberFormatException here.
        int tmp_a_year = Integer.parseInt(tmp_a[0]);
        int tmp_a_month = Integer.parseInt(tmp_a[1]);
        int tmp_a_day = Integer.parseInt(tmp_a[2]);

        int tmp_b_year = Integer.parseInt(tmp_b[0]);
        int tmp_b_month = Integer.parseInt(tmp_b[1]);
        int tmp_b_day = Integer.parseInt(tmp_b[2]);

        // Year decides first, then month, then day, so the first differing field sets the sign.
        if (tmp_a_year > tmp_b_year) {
            return 1;
        } else if (tmp_a_year < tmp_b_year) {
            return -1;
        } else {
        }

        if (tmp_a_month > tmp_b_month) {
            return 1;
        } else if (tmp_a_month < tmp_b_month) {
            return -1;
        } else {
        }

        if (tmp_a_day > tmp_b_day) {
            return 1;
        } else if (tmp_a_day < tmp_b_day) {
            return -1;
        } else {
        }

        return 0;

    }

    /**
     * @return a - b 相差的天数
     */

    public static int dateAMoreThanDateB(String dateA, String dateB) {

        // Null or malformed input returns 0, which is also the result for the same day.
        if (dateA == null || dateB == null) {
            return 0;
        }

        String[] tmpA = dateA.split("-");

        String[] tmpB = dateB.split("-");

        if (tmpA == null || tmpB == null) {
            return 0;
        }
        if (tmpA.length != 3 || tmpB.length != 3) {
            return 0;
        }
        // Both dates reuse one Calendar, so their time-of-day fields match and the difference is a
        // whole number of days, give or take a daylight-saving hour.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, Integer.parseInt(tmpA[0]));

        calendar.set(Calendar.MONTH, Integer.parseInt(tmpA[1]) - 1);

        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tmpA[2]));

        long aTime = calendar.getTimeInMillis();

        calendar.set(Calendar.YEAR, Integer.parseInt(tmpB[0]));

        calendar.set(Calendar.MONTH, Integer.parseInt(tmpB[1]) - 1);

        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tmpB[2]));

        long bTime = calendar.getTimeInMillis();

        // Rounded to whole days, so a daylight-saving hour between the dates costs no day;
        // "2015-03-03" minus "2015-03-01" gives 2, and the reverse gives -2.
        int daycount = (int) Math.round((aTime - bTime) / (1000.0 * 60 * 60 * 24));
        return daycount;
    }

    public static boolean dateIsEqual(String currentDay, String date) {

        if (TextUtils.isEmpty(currentDay)) {
            return false;
        }

        if (TextUtils.isEmpty(date)) {
            return false;
        }

        // Only three parts are needed at minimum, so "2015-02-08-x" is accepted and any extra
        // parts are ignored.
        String[] a_tmp = currentDay.split("-");

        String[] b_tmp = date.split("-");

        if (a_tmp == null || b_tmp == null) {

            return false;
        }

        if (a_tmp.length < 3 || b_tmp.length < 3) {
            return false;
        }

        // Here a non-numeric part is caught and yields false, unlike the other parsers, which let
        // the exception escape.
        try {

            int a_year = Integer.parseInt(a_tmp[0]);

            int a_month = Integer.parseInt(a_tmp[1]);

            int a_day = Integer.parseInt(a_tmp[2]);

            int b_year = Integer.parseInt(b_tmp[0]);

            int b_month = Integer.parseInt(b_tmp[1]);

            int b_day = Integer.parseInt(b_tmp[2]);

            if (a_year == b_year && a_month == b_month && a_day == b_day) {

                return true;
            } else {

                return false;

            }

        } catch (RuntimeException e) {

        }

        return false;

    }

    /**
     * 将长时间格式时间转换为字符串 xx分, xx小时xx分, xx天xx小时xx分
     */

    public static String converLongTimeToString(long time) {

        // Input is milliseconds. One day is 86,400,000 ms, which still fits in an int.
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        int dd = hh * 24;

        // Each unit takes what the larger units leave: 90,061,000 ms splits into 1 day, 1 hour, 1
        // minute and 1 second.
        long day = time / dd;
        long hour = (time - day * dd) / hh;
        long minute = (time - day * dd - hour * hh) / mi;
        // Seconds are computed and logged but left out of the returned string.
        long second = (time - day * dd - hour * hh - minute * mi) / ss;

        String strHour = hour < 10 ? "0" + hour : "" + hour;
        String strMinute = minute < 10 ? "0" + minute : "" + minute;
        String strSecond = second < 10 ? "0" + second : "" + second;

        LogUtils.d("devtag", time + "");
        LogUtils.d("devtag", day + "天" + hour + "时" + minute + "分" + second);

        String st = "";

        // With days present, the hour is always shown, as "00小时" when zero, so 90,061,000 ms gives
        // "1天01小时01分". Anything under a minute, including negative input, gives "0分".
        if (day > 0) {
            if (hour > 0) {
                st = day + "天" + strHour + "小时" + strMinute + "分";
            } else {
                st = day + "天" + "00小时" + strMinute + "分";
            }

        } else if (hour > 0) {

            st = strHour + "小时" + strMinute + "分";
        } else if (minute > 0) {
            st = strMinute + "分";
        } else {

            st = "0分";
        }
        return st;

    }


    /**
     * 将秒数转换为 xx天xx小时xx分
     */
    public static String convertDayHourMinute(long time) {
        StringBuilder builder = new StringBuilder();
        // Input here is seconds, not milliseconds. Zero units are omitted: 90,061 gives "1天1小时1分"
        // and 86,460 gives "1天1分". Anything under 60 seconds returns an empty string.
        long day = time / (24 * 3600);
        if (day > 0) {
            builder.append(day);
            builder.append("天");
        }
        long lastHour = time % (24 * 3600);
        long hour = lastHour / 3600;
        if (hour > 0) {
            builder.append(hour);
            builder.append("小时");
        }
        long minute = (lastHour % 3600) / 60;
        if (minute > 0) {
            builder.append(minute);
            builder.append("分");
        }
        return builder.toString();
    }


}
