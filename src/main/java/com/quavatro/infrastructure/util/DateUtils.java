/*
 * Static helpers for dates held as yyyy-MM-dd strings. They produce today's date and formatted
 * dates, compare two dates, and read year, month and day from fixed character positions. They also
 * map a birthday to a localized star-sign string and list the day numbers of a month. Parsing and
 * formatting share one static SimpleDateFormat.
 */
package com.quavatro.infrastructure.util;

import android.text.TextUtils;

import com.quavatro.R;
import com.quavatro.data.config.RT;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils
{
	private static final String[] weekdays = new String[] { "日", "一", "二", "三", "四", "五", "六" };
	
	private static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	
	private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Placeholder date in the same yyyy-MM-dd shape as the other strings here.
	 */
	public static String defaultDate = "0000-00-00";

	public static String today()
	{
		Calendar now = Calendar.getInstance();
		
		int year = now.get(Calendar.YEAR);
		
		int month = now.get(Calendar.MONTH);
		
		int day = now.get(Calendar.DAY_OF_MONTH);
		
		Calendar newDate = Calendar.getInstance();
		
		// set(year, month, day) replaces only the date fields; the current time of day is kept,
		// and the yyyy-MM-dd pattern leaves it out of the result.
		newDate.set(year, month, day);
		
		Date date = newDate.getTime();
		
		return isoDateFormat.format(date);
	}
	
	/**
	 * Returns 1 if date1 is later, -1 if earlier and 0 if both fall on the same day. Both
	 * arguments are expected as yyyy-MM-dd; when one does not parse, 0 is returned.
	 */
	public static int compareDates(String date1, String date2)
	{
    	int returnValue = 0;

		Date dt1 = null;

		Date dt2 = null;
		
    	try
		{
			// SimpleDateFormat.parse reads from the start of the string and ignores any trailing
			// text, so each result is midnight of the parsed day.
			dt1 = isoDateFormat.parse(date1);
			
    	    dt2 = isoDateFormat.parse(date2);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			return returnValue;
		}

    	if (dt1.getTime() > dt2.getTime())
    	{
            System.out.println("dt1 在dt2后");
    		
            returnValue = 1;
    	}
    	else if (dt1.getTime() < dt2.getTime())
    	{
            System.out.println("dt1在dt2前");
            
            returnValue = -1;
    	}
    	else
    	{
    		//do nothing
    	}
    	
    	return returnValue;
    }

	public static int getYear(String dateString)
	{
		int year = 0;

		if (!TextUtils.isEmpty(dateString))
		{
			// Reads fixed positions, so "2024-03-09" gives 2024 here, 3 from getMonth and 9 from
			// getDay; a non-empty string too short for the slice makes substring throw, and
			// non-digits make parseInt throw.
			year = Integer.parseInt(dateString.substring(0, 4));
		}
		
		return year;
	}

	public static int getMonth(String dateString)
	{
		int returnValue = 0;
		
		if (!TextUtils.isEmpty(dateString))
		{
			returnValue = Integer.parseInt(dateString.substring(5, 7));
		}
		
		return returnValue;
	}

	public static int getDay(String dateString)
	{
		int returnValue = 0;
		
		if (!TextUtils.isEmpty(dateString))
		{
			returnValue = Integer.parseInt(dateString.substring(8, 10));
		}
		
		return returnValue;
	}

	public static String getZodiac(String dataString)
	{
		int dateValue = 0;
		
		String zodiacValue;
		
		if (TextUtils.isEmpty(dataString))
		{
			zodiacValue = "";
		}
		else
		{
			int month = Integer.parseInt(dataString.substring(5, 7));
			
			int day = Integer.parseInt(dataString.substring(8, 10));
			
			// Packs month and day into one number: "1990-03-25" gives 3 * 100 + 25 = 325, which
			// falls in the 321 to 419 range.
			dateValue = month * 100 + day;
			
			// Ranges are inclusive and are checked in calendar order, starting from late January.
			if (dateValue >= 120 && dateValue <= 218)
			{
				zodiacValue = RT.getString(R.string.userhome_aquarius);
			}
			else if (dateValue >= 219 && dateValue <= 320)
			{
				zodiacValue = RT.getString(R.string.userhome_pisces);
			}
			else if (dateValue >= 321 && dateValue <= 419)
			{
				zodiacValue = RT.getString(R.string.userhome_aries);
			}        
			else if (dateValue >= 420 && dateValue <= 520)
			{
				zodiacValue = RT.getString(R.string.userhome_tautus);
			}
			else if (dateValue >= 521 && dateValue <= 621)
			{
				zodiacValue = RT.getString(R.string.userhome_gemini);
			}        
			else if (dateValue >= 622 && dateValue <= 722)
			{
				zodiacValue = RT.getString(R.string.userhome_cancer);
			}
			else if (dateValue >= 723 && dateValue <= 822)
			{
				zodiacValue = RT.getString(R.string.userhome_leo);
			}        
			else if (dateValue >= 823 && dateValue <= 922)
			{
				zodiacValue = RT.getString(R.string.userhome_virgo);
			}
			else if (dateValue >= 923 && dateValue <= 1023)
			{
				zodiacValue = RT.getString(R.string.userhome_libra);
			}        
			else if (dateValue >= 1024 && dateValue <= 1122)
			{
				zodiacValue = RT.getString(R.string.userhome_scorpio);
			}
			else if (dateValue >= 1123 && dateValue <= 1221)
			{
				zodiacValue = RT.getString(R.string.userhome_sagittarius);
			}        
			else if (dateValue >= 1222)
			{
				zodiacValue = RT.getString(R.string.userhome_capricorn);
			}
			else
			{
				// Values below 120, that is 1 to 19 January, land here; together with the branch
				// above, one string covers the span across the year boundary.
				zodiacValue = RT.getString(R.string.userhome_capricorn);
			}
		}

		return zodiacValue;
	}

	/**
	 * @param monthOfYear 月份从0开始，也就是一月是0
	 */
	public static String formatDate(int year,int monthOfYear,int day)
	{
		String dayOfMonthStr = "";
		
		// Pads to two digits: formatDate(2024, 0, 5) gives "2024-01-05", and formatDate(2024, 11,
		// 25) gives "2024-12-25".
		if (day <= 9) 
		{
			dayOfMonthStr = "0" + day;
		} 
		else
		{
			dayOfMonthStr = "" + day;
		}

		// monthOfYear is zero-based like Calendar.MONTH, so 1 is added before printing.
		int monthOfYearNumber = monthOfYear + 1;

		return year + "-"
				+ (monthOfYearNumber <= 9 ? ("0" + monthOfYearNumber) : ("" + monthOfYearNumber)) + "-"
				+ dayOfMonthStr;
	}
	
	/**
	 * Get Days in Month
	 * @return days
	 */
	public static ArrayList<String> getDaysInMonth(int year, int month) 
	{

		Calendar calendar = Calendar.getInstance();
		// Day 0 of Calendar month m rolls back to the last day of month m - 1, so month acts as
		// one-based here: getDaysInMonth(2024, 2) lands on 29 February 2024 and counts 29 days.
		calendar.set(year, month, 0);
		ArrayList<String> days = new ArrayList<String>();
		 
		int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Labels run from "1" to count as strings, e.g. "1" through "29" in the example above.
		for (int i = 0; i < count; i++) 
		{
			 days.add(String.valueOf(i+1));
		}

		return days;

	}
}
