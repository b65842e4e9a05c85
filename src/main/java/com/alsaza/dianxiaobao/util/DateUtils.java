/*
 * Formats the current time, or the time six hours ago, with a given or default pattern.
 */
package com.alsaza.dianxiaobao.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
	private static Calendar calendar = Calendar.getInstance();
	
	public static String formatNow(String pattern){
		if (pattern == null){
			pattern = "yyyy-MM-dd HH:mm:ss";
		}
		Date date = new Date();
		// A new formatter is created on each call, so no formatter is shared between threads.
		return new SimpleDateFormat(pattern).format(date);
	}
	
	public static String formatSixHoursAgo(String pattern){
		if (pattern == null){
			pattern = "yyyy-MM-dd HH:mm:ss";
		}
		Date date = new Date();
		// 6 * 60 * 60 * 1000 is 21,600,000 ms, which is six hours.
		long time = date.getTime() - 6 * 60 * 60 *1000;
		date = new Date(time);
		return new SimpleDateFormat(pattern).format(date);
	}
}
