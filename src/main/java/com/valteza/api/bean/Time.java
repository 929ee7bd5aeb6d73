/*
 * Holds a timestamp in epoch milliseconds plus split-out calendar fields, and formats the
 * millisecond value as a "yyyy.MM.dd HH:mm:ss" string in the default time zone. The split-out
 * fields play no part in formatting; only time is read.
 */
package com.valteza.api.bean;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Time implements Serializable {
    public static final long serialVersionUID = 1L;

    public long time;
    public int day;
    public int hours;
    public int minutes;
    public int seconds;
    public int timezoneOffset;
    public int year;
    public int month;
    public int date;
    
    @SuppressLint("SimpleDateFormat")
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    /**
     * Caches the Date built from time, so one instance formats the same moment on every call.
     */
    private volatile Date date2;

    public String getTimeStr() {
    	// The Date is built only on the first call; if time is changed afterwards, the cached Date
    	// still holds the old value and the output does not follow.
    	if (date2 == null) { // 第一次才创建对象
    		date2 = new Date(time);
    	}
        return sdf.format(date2);
    }
}
