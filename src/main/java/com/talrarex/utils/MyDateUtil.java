/*
 * Formats a Date as hours and minutes, as year-month-day, or as the full weekday name, all in the
 * default locale. The context is kept only to read the device's 12/24-hour setting.
 */
package com.talrarex.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyDateUtil {
    private Context mContext;

    public MyDateUtil(Context context) {
        mContext = context;
    }

    //时:分，按系统设置的12或24小时制
    public String getChangeTimeFormat(Date date) {
        // The 12-hour pattern has no AM/PM marker, so 15:05 becomes 03:05. A new SimpleDateFormat
        // is built on every call, so no formatter instance is shared between callers.
        String pattern = DateFormat.is24HourFormat(mContext) ? "HH:mm" : "hh:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public String getChangeDateFormat(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    //星期全称，系统语言
    public String getChangeWeekFormat(Date date) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }
}
