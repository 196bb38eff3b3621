/*
 * Formats epoch-millisecond timestamps and durations as strings. Timestamps use fixed
 * SimpleDateFormat patterns in the device's default time zone, and chat times get a relative day
 * label. Several duration layouts split milliseconds into days, hours, minutes and seconds and pad
 * the parts through formatNum. Each formatter is created per call, so no formatter state is shared
 * between threads.
 */
package com.evtatix.ad.common;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 获取各种格式的时间
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	public static String getTime(long time) {
		return new SimpleDateFormat("yy-MM-dd HH:mm")
				.format(new Date(time));
	}

	public static String getTime2(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(time));
	}

	public static String getTime3(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.CHINA)
				.format(new Date(time));
	}

	public static String getHourAndMin(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	public static String getChatTime(long timesamp) {
		String result = "";
		// Whole calendar days in the default time zone are subtracted, so the 1st against the 30th
		// of the month before gives 2 ("前天").
		TimeZone zone = TimeZone.getDefault();
		long today = System.currentTimeMillis();
		int temp = (int) ((today + zone.getOffset(today)) / AdInConst.ONE_DAY_MS
				- (timesamp + zone.getOffset(timesamp)) / AdInConst.ONE_DAY_MS);

		// A future timestamp gives a negative difference and, like anything three or more days
		// back, falls through to the default yy-MM-dd HH:mm form.
		switch (temp) {
		case 0:
			result = "今天 " + getHourAndMin(timesamp);
			break;
		case 1:
			result = "昨天 " + getHourAndMin(timesamp);
			break;
		case 2:
			result = "前天 " + getHourAndMin(timesamp);
			break;

		default:
			result = getTime(timesamp);
			break;
		}

		return result;
	}

	public static String getVoiceRecorderTime(int seconds) {
		int min = seconds / 60;
		int sec = seconds % 60;
		// Seconds are not padded: 125 gives "2:5" and 45 gives "45".
		return min == 0 ? String.valueOf(sec) : min + ":" + sec;
	}

	public static String getSystemData() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(
				System.currentTimeMillis()));
	}

	public static String getSystemData2() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
				System.currentTimeMillis()));
	}

	public static String getSystemTime(){
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(
				System.currentTimeMillis()));
	}

	public static String getSystemTimeA(){
		return new SimpleDateFormat("yyyyMMddHHmm",Locale.CHINA).format(new Date(
				System.currentTimeMillis()));
	}

	public static String getSystemTimeB(){
		return new SimpleDateFormat("yyyyMMdd",Locale.CHINA).format(new Date(
				System.currentTimeMillis()));
	}

	/**yyyyMMdd*/
	public static String formatTimeA(long time) 
	{
		// Zero and negative times return an empty string instead of formatting the epoch; the two
		// formatters below use the same guard.
		if(time <= 0)
		{
			return "";
		}
		return new SimpleDateFormat("yyyyMMdd")
		.format(new Date(time));
	}

	/**yyyy-MM-dd*/
	public static String formatTimeYMD(long time) 
	{
		if(time <= 0)
		{
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd")
		.format(new Date(time));
	}

	/**yyyy-MM-dd HH:mm*/
	public static String formatTimeYMDHM(long time) 
	{
		if(time <= 0)
		{
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm")
		.format(new Date(time));
	}

	/**
	 * 格式：00:00:00
	 * @param mss 毫秒数
	 */
	public static  String formatTime(Long mss) 
	{
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		// mss must be non-null, because the Long is unboxed. Each unit is the remainder after the
		// larger units; for example, 90,061,000 ms splits into 1 day, 1 hour, 1 minute and 1
		// second.
		Long day = mss / dd;
		Long hour = (mss - day * dd) / hh;
		Long minute = (mss - day * dd - hour * hh) / mi;
		Long second = (mss - day * dd - hour * hh - minute * mi) / ss;

		StringBuffer sb = new StringBuffer();
		if (day > 0) 
		{
			// Days are folded into hours, so the hour part can exceed 23; the example above prints
			// "25:01:01".
			hour=hour+day*24;
		}
		if (hour > 0) 
		{
			sb.append(formatNum(hour)+":");
		}
		else
		{
			sb.append("00:");
		}
		if (minute > 0) 
		{
			sb.append(formatNum(minute)+":");
		}
		else
		{
			sb.append("00:");
		}
		if (second > 0) 
		{
			sb.append(formatNum(second));
		}
		else
		{
			sb.append("00");
		}
		return sb.toString();
	}


	/**
	 * 格式：00天00小时00分00秒
	 * @param mss 毫秒数
	 */
	public static  String formatTimeToVIP(Long mss) 
	{
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		Long day = mss / dd;
		Long hour = (mss - day * dd) / hh;
		Long minute = (mss - day * dd - hour * hh) / mi;
		Long second = (mss - day * dd - hour * hh - minute * mi) / ss;
		Long milliSecond = (mss - day * dd - hour * hh - minute * mi - second
				* ss);

		StringBuffer sb = new StringBuffer();
		// Shows only the two largest units starting from the first nonzero one: days with hours,
		// hours with minutes, minutes with seconds, or seconds alone. For 3,725,000 ms (1 h 2 min
		// 5 s) the result is "01小时02分". Days are not padded.
		if (day > 0) {
			sb.append(day+"天");
			if (hour > 0) 
			{
				sb.append(formatNum(hour)+"小时");
			}
			else
			{
				sb.append("00小时");
			}
		}
		else
		{

			if (hour > 0) 
			{
				sb.append(formatNum(hour)+"小时");
				if (minute > 0) 
				{
					sb.append(formatNum(minute)+"分");
				}
				else
				{
					sb.append("00分");
				}
			}
			else
			{
				if (minute > 0) 
				{
					sb.append(formatNum(minute)+"分");
					if (second > 0) 
					{
						sb.append(formatNum(second)+"秒");
					}
					else
					{
						sb.append("00秒");
					}
				}
				else {
					if (second > 0) 
					{
						sb.append(formatNum(second)+"秒");
					}
					else
					{
						// A duration under one second prints a single zero here, unlike the "00"
						// used for zero parts elsewhere.
						sb.append("0秒");
					}
				}
			}
		}

		return sb.toString();
	}

	private static String formatNum(long time)
	{
		// Only 1 to 9 get a leading zero; 0 stays "0", which is why callers write "00" themselves
		// for zero parts, and 10 or more print unchanged.
		if(time >=1 && time <=9)
		{ 
			return "0" + time; 
		}
		else
		{
			return String.valueOf(time);
		} 
	}

	/**
	 * 格式：00d00h00m；
	 * 传时间单位：day、hour、minute、second
	 */
	public static  String formatTimeDHMS(Long mss,String dayTitle,String hourTitle,String minuteTitle,String secondTitle) 
	{
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		Long day = mss / dd;
		Long hour = (mss - day * dd) / hh;
		Long minute = (mss - day * dd - hour * hh) / mi;
		Long second = (mss - day * dd - hour * hh - minute * mi) / ss;

		StringBuffer sb = new StringBuffer();
		// Prints two units separated by a space: days and hours, hours and minutes, or minutes and
		// seconds when under an hour. With titles d, h, m and s, 125,000 ms gives "02m 05s".
		if (day > 0) 
		{
			sb.append(formatNum(day)+dayTitle);
			if (hour > 0) 
			{
				sb.append(" "+formatNum(hour)+hourTitle);
			}
			else
			{
				sb.append(" 00"+hourTitle);
			}
		}
		else
		{
			if (hour > 0) 
			{
				sb.append(formatNum(hour)+hourTitle);

				if (minute > 0) 
				{
					sb.append(" "+formatNum(minute)+minuteTitle);
				}
				else
				{
					sb.append(" 00"+minuteTitle);
				}
			}
			else
			{
				if (minute > 0) 
				{
					sb.append(formatNum(minute)+minuteTitle);
				}
				else
				{
					sb.append("00"+minuteTitle);
				}

				if (second > 0) 
				{
					sb.append(" "+formatNum(second)+secondTitle);
				}
				else
				{
					sb.append(" 00"+secondTitle);
				}

			}
		}

		return sb.toString();
	}

	public static boolean isSameDate(long time, long time2)
	{
		boolean isSame = false;
		// Only negative times are rejected; zero is compared as the epoch instant.
		if(time < 0 || time2 < 0)
		{
			return false;
		}
		Calendar nowCal = Calendar.getInstance();
		Date nowDate = new Date(time);
		nowCal.setTime(nowDate);

		Calendar otherCal = Calendar.getInstance();
		Date otherDate = new Date(time2);
		otherCal.setTime(otherDate);

		// Calendar fields are read in the default time zone, so two instants can match in one zone
		// and not in another.
		isSame = nowCal.get(Calendar.YEAR) == otherCal.get(Calendar.YEAR);

		isSame = isSame && nowCal.get(Calendar.MONTH) == otherCal.get(Calendar.MONTH);

		isSame = isSame && nowCal.get(Calendar.DAY_OF_MONTH) == otherCal.get(Calendar.DAY_OF_MONTH);

		return isSame;
	}
}
