/*
 * Lenient integer parsing: the input is trimmed and parsed, and any failure yields 0 or the given
 * default instead of an exception.
 */
package com.quavatro.infrastructure.util;

public final class NumberUtils
{
	public static int parseInt(Object object)
	{
		int returnInt = 0;
		
		if (object != null && object.toString() != "")
		{
			try
			{
				String objectString = object.toString().trim();
				
				// For example, " 42 " gives 42, while "4.2" or "abc" leave the result at 0.
				returnInt = Integer.parseInt(objectString);
			}
			catch (Exception exception)
			{
				//解析错误
			}
		}
		
		return returnInt;
	}

	public static int parseIntOrDefault(String value, int default_value)
	{
		if (value != null && value != "")
		{
			try
			{
				String objectString = value.trim();
				
				default_value = Integer.parseInt(objectString);
			}
			catch (Exception exception)
			{
				//解析错误
			}
		}
		
		return default_value;
	}
}
