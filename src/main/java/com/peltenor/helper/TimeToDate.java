/*
 * Converts between epoch timestamps held as decimal strings and date text in several fixed
 * patterns, using static SimpleDateFormat instances shared by all callers. getDate reads its input
 * as milliseconds, while the other formatting methods read seconds and multiply by 1000. The two
 * parse methods go the other way and return seconds, giving null or 0 when parsing fails.
 */
package com.peltenor.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeToDate {
	/**
	 * Without an explicit zone or locale, every pattern formats and parses in the device defaults;
	 * sdf and sdf3 hold the same pattern.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
	private static SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy");
	private static SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy.MM.dd");
	private static SimpleDateFormat sdf4 = new SimpleDateFormat("MM月dd日 HH:mm");
	private static SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
	public static String getCurrentErrorTime(){
		long currentTime = System.currentTimeMillis();
		// 毫秒数转化为 data 类型
		Date dt = new Date(currentTime);
		return sdf5.format(dt);
	}

	/**
	 * Input is milliseconds here, so "1000" is one second after the epoch; a non-numeric string
	 * makes Long.valueOf throw NumberFormatException.
	 */
	public static String getDate(String time) {
		// 毫秒数转化为 data 类型

		Date dt = new Date(Long.valueOf(time).longValue());

		return sdf.format(dt);

	}

	public static String getStoryDetailsDate(String time) {

		// Seconds are scaled to milliseconds, so "86400" formats as the day after the epoch in
		// local time.
		Date dt = new Date(Long.valueOf(time).longValue() * 1000);

		return sdf.format(dt);

	}

	public static String getPersonalStory_Data(String time) {

		Date dt = new Date(Long.valueOf(time).longValue() * 1000);

		return sdf2.format(dt);

	}
	public static String notfication2date(String time){
		Date dt = new Date(Long.valueOf(time).longValue() * 1000);

		return sdf4.format(dt);
	}
	public static String getPersonalStoryDate2time(String date) {
		String data = null;
		try {
			// The parsed date falls at local midnight, and dividing by 1000 turns it into seconds;
			// unparseable text leaves data null.
			Date dt2 = sdf2.parse(date);

			data = String.valueOf((dt2.getTime() / 1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static long getsubmitstoryDate2time(String date) {
		// A failed parse returns 0, the same value the epoch instant itself would give.
		long data = 0;
		try {
			Date dt2 = sdf3.parse(date);
			data = dt2.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return data;
	}

}
