/*
 * Builds the start-of-year timestamp string for a year offset from the current one.
 */
package com.ixrorix.qcjlb.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {
    /**
     * 获取相对当年偏移 preSize 年的年份开始日期
     * @return
     */
    public static String getStringToday(int preSize) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, preSize);
        Date date = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        // Only the year comes from the clock; preSize -1 gives last year's January 1 at midnight.
        String dateString = sdf.format(date) + "-01-01 00:00:00";
        return dateString;
    }
}
