/*
 * Shifts epoch milliseconds between time zones by the gap between their offsets, and parses or
 * reformats timestamp strings. Parse failures are swallowed, yielding null or an empty string.
 */
package com.obvizo.mygoodbarber.common.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils
{
	public static final TimeZone utcTZ = TimeZone.getTimeZone("UTC");

	public static long toUTC(long date, TimeZone timeZone)
	{
		return convertTime(date, timeZone, utcTZ);
	}

	public static long convertTime(long time, TimeZone fromTZ, TimeZone toTZ)
	{
		return time + getTimeZoneOffset(time, fromTZ, toTZ);
	}

	/**
	 * Both branches reduce to toOffset minus fromOffset, each taken at the same instant: from
	 * UTC+2 (7200000) to UTC (0) gives -7200000, and from UTC-5 (-18000000) to UTC gives
	 * +18000000.
	 */
	private static long getTimeZoneOffset(long time, TimeZone fromTZ, TimeZone toTZ)
	{
		long result = 0;
		int fromTZDst = fromTZ.getOffset(time);
		int toTZDst = toTZ.getOffset(time);

		// Calculate utc if from GMT+
		if (fromTZDst >= 0)
		{
			int toTZTmp = toTZDst > 0 ? toTZDst * -1 : Math.abs(toTZDst);
			result = (fromTZDst + toTZTmp) * -1;
		}
		else
		{
			int toTZTmp = toTZDst <= 0 ? Math.abs(toTZDst) * -1 : toTZDst;
			result = toTZTmp + Math.abs(fromTZDst);
		}

		return result;
	}

	/**
	 * Parses minute-precision text in the default zone, then shifts it by that zone's offset, so
	 * with a +1 hour zone "10:00" comes back reading 09:00; returns null if the text does not
	 * parse.
	 */
	public static Calendar toUTC(String aTimestampToConvert)
	{
		// Reparse date
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
		formatter.setTimeZone(TimeZone.getDefault());

		// Parse date string
		Calendar calendar = null;
		try
		{
			Date eventDate = formatter.parse(aTimestampToConvert);
			long timestamp = DateUtils.toUTC(eventDate.getTime(), TimeZone.getDefault());
			calendar = Calendar.getInstance();
			calendar.setTime(new Date(timestamp));
		}
		catch (ParseException e)
		{
		}

		return calendar;
	}

	public static String toLocal(String aTimestamp)
	{
		// Every 'Z' is stripped so the zoneless pattern can parse the text, which is read as UTC
		// and formatted in the default zone.
		String date = aTimestamp.replace("Z", "");

		SimpleDateFormat fromFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		fromFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		SimpleDateFormat toFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

		String converted = "";
		try
		{
			converted = toFormatter.format(fromFormatter.parse(date));
		}
		catch (ParseException e)
		{
		}

		return converted;
	}

	public static String getFormatedDate(Calendar aCalendar, Context aContext)
	{
		return UiUtils.toLocalShortDate(aCalendar, aContext) + "   " + android.text.format.DateFormat.getTimeFormat(aContext).format(aCalendar.getTime());
	}
}
