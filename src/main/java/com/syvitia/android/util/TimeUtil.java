/*
 * Static time helpers built on the system clock and on SimpleDateFormat with Locale.US in the
 * default time zone. Some methods take Unix seconds, others epoch milliseconds. The rest turn
 * second counts into clock-style strings such as m:ss or h:mm:ss.
 */
package com.syvitia.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
	
	/**
	 * 计算当前时间与传参的差距
	 * @param unixTime
	 * @return 返回分钟数 
	 */
	public static int getItervalMinute(long unixTime){
		// unixTime is in seconds; the division truncates before abs, so a 150-second gap in either
		// direction gives 2.
		return (int) Math.abs((getCurrUnixTime() - unixTime) / 60);
	}
	
	public static long getCurrUnixTime() {
    	return System.currentTimeMillis() / 1000;
    }
	
	public static long getCurrTimeStemp() {
    	return System.currentTimeMillis();
    }
	/**
	 * 返回当前的时间字符串
	 */
	public static String getCurrTimeStampStr() {
    	Date date = new Date(System.currentTimeMillis());
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return dateFormat.format(date);
    }


	/**
	 * 返回具体时间字符串的时间戳
	 */
	public static long getTimestamp(String timestamp) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date stringDate = null;
		try {
			// Parsed in the default time zone; on failure stringDate stays null and 0 is returned.
			stringDate = dateFormat.parse(timestamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (stringDate != null)
			return stringDate.getTime();
		else
			return 0;
	}

	/**
	 * 返回当前的时间字符串
	 */
	public static String getCurrTimeStr() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		return dateFormat.format(date);
	}
	
	/**
	 * 计算两个时间的分钟差值
	 * @param newTime
	 * @param oldTime
	 * @return
	 */
	public static long countMinuteDiffer(long newTime,long oldTime){
		// Both arguments are milliseconds; the result truncates toward zero and is negative when
		// newTime is earlier.
		return (newTime-oldTime) / 60000;
	}
	
	
	
	public static String getDate(){
		Date date = new Date(System.currentTimeMillis());
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return dateFormat.format(date);
	}
	
	
	/**
	 * 参数 秒
	 * 
	 * @param second
	 * @return eg. 0:12
	 */
	public static String getShowTime(int second) {
		String strSecond = "";
		// 75 gives "1:15 " and 5 gives "0:05 "; a negative input gives a lone space, since every
		// result gets a trailing space.
		if (second >= 60) {
			strSecond = String.valueOf(second / 60).concat(":")
					.concat(second % 60 >= 10 ? "" + second % 60 : "0" + second % 60);
		} else if (second >= 0){
			strSecond = "0:".concat(
					second >= 10 ?  second + "" : "0" + second);
		} 
		
		return strSecond + " ";
	}
	
	/**
	 * 获取当前时区的GMT表示方法
	 * @return
	 */
	public static String getGMTTimeZone() {
		String gmtTimeZone = "";
        TimeZone timeZone = TimeZone.getDefault();
        // The raw offset leaves out daylight saving, and the division keeps only whole hours, so
        // +5:30 becomes "GMT+5" and -3:30 becomes "GMT-3".
        int mins = timeZone.getRawOffset();
        mins = mins / 60 / 1000;
        int hour = mins / 60;
        if (hour >= 0) {
        	gmtTimeZone = "GMT+" + hour;
        } else {
        	gmtTimeZone = "GMT" + hour;
        }
        return gmtTimeZone;
	}
	
	public static long countHourDiffer(long newTime,long oldTime){
		return (newTime-oldTime)/(3600*1000);
	}

    public static int secondToHour(int second) {
        // Wraps at 24, so 90000 seconds (25 hours) gives 1.
        return (second / 3600) % 24;
    }

    public static int secondToMinute(int second) {
        int hour = secondToHour(second);
        int minute = 0;

        if (hour > 0) {
            // Within one day this is the minute of the hour: 3723 seconds gives hour 1 and (3723 -
            // 3600) / 60 = 2.
            minute = (second - hour * 3600) / 60;
        } else {
            minute = second / 60;
        }

        return minute;
    }

    public static String addZero(int second) {
        if (second < 10)
            return "0" + second;
        else
            return String.valueOf(second);
    }

	public static int HourAndMinuteToSecond(int hour, int minute) {
		return hour * 3600 + minute * 60;
	}

	public static String countToTime(int seconds) {
		return countToTime(seconds, false);
	}

	public static String countToTime(int seconds, boolean needHour) {
		if (seconds < 0) {
			return null;
		}

		int m, s;
		String minute;
		String second;

		// With 3725, m = 2 and s = 5 give "1:02:05"; 125 gives "02:05", or "0:02:05" with
		// needHour. Hours are neither padded nor wrapped.
		m = (seconds % 3600) / 60;
		if (m >= 0 && m <= 9) {
			minute = "0" + m;
		} else {
			minute = "" + m;
		}

		s = seconds % 60;
		if (s >= 0 && s <= 9) {
			second = "0" + s;
		} else {
			second = "" + s;
		}

		if (seconds < 3600 && !needHour) {
			return minute + ":" + second;
		}

		int hour = seconds / 3600;
		return hour + ":" + minute + ":" + second;
	}
}
