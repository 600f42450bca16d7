/*
 * Reads a property-list style XML stream of key, array and string elements, where each string
 * holds colon-separated fields. The constructor groups the entries into CountryInfo lists per key.
 * findKeyByValue scans the strings for a match on the second field. Both walk the stream with an
 * XmlPullParser and stop on a read error, keeping whatever they gathered so far.
 */
package com.quavatro.infrastructure.util;

import com.quavatro.ui.dialog.model.CountryInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class PlistParser
{	
	/**
	 * Keys in document order; this and arraysByKey are created at START_DOCUMENT, so they stay
	 * null if parsing fails before that event.
	 */
	public ArrayList<String> keys=null;
	public ArrayList<CountryInfo> items=null;
	public HashMap<String,ArrayList<CountryInfo>> arraysByKey=null;
	
	public PlistParser(InputStream stream)
	{
		try
		{
			String key=null;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();

			xmlPullParser.setInput(stream, "UTF-8");
			int event = xmlPullParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT)
			{
				try
				{
					String name = xmlPullParser.getName();

					switch (event)
					{
					case XmlPullParser.START_DOCUMENT:
						keys=new ArrayList<String>();
						arraysByKey=new HashMap<String,ArrayList<CountryInfo>>();
						break;
					case XmlPullParser.START_TAG:
						if("key".equals(name))
						{
							// The latest key names every array that closes after it, until the
							// next key appears.
							key=xmlPullParser.nextText();
							keys.add(key);
						}
						else if("array".equals(name))
						{
							// Each array starts a fresh list, so strings go into the list of the
							// most recently opened array.
							items=new ArrayList<CountryInfo>();
						}
						else if("string".equals(name))
						{
							CountryInfo info = new CountryInfo();
							String str=xmlPullParser.nextText();
							// Expects four fields: "A:1:B:C" gives name A, codeName 1, pName B and
							// shortName C; fewer fields make the constructor throw.
							String[] s=str.split(":");
							info.name = s[0];
							info.codeName = s[1];
							info.pName = s[2];
							info.shortName = s[3];
							items.add(info);
						}
						break;
					case XmlPullParser.END_TAG:
						if ("array".equals(name))
						{
							// Stores the list under the current key; a second array under the same
							// key replaces the first.
							arraysByKey.put(key, items);
						}
						break;
					}

					event = xmlPullParser.next();
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();

					break;
				}
				catch (IOException e)
				{					
					e.printStackTrace();

					break;
				}		
			}
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
	}
	
	public static String findKeyByValue(InputStream stream,String value)
	{
		// Every "+" is removed, so "+12" is compared as "12".
		value=value.replace("+", ""); 
		
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();

			xmlPullParser.setInput(stream, "UTF-8");
			int event = xmlPullParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT)
			{
				try
				{
					String name = xmlPullParser.getName();

					switch (event)
					{

					case XmlPullParser.START_TAG:
						if("key".equals(name))
						{
						}
						else if("array".equals(name))
						{
						}
						else if("string".equals(name))
						{
							String str=xmlPullParser.nextText();
							String[] s=str.split(":");
							// Returns the first field of the first string whose second field
							// equals value; a string with no colon makes s[1] throw.
							if(s[1].equals(value))
								return s[0];
						}
						break;
					case XmlPullParser.END_TAG:
					{
						if ("array".equals(name))
						{
						}
					}
					break;
					}

					event = xmlPullParser.next();
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();

					break;
				}
				catch (IOException e)
				{					
					e.printStackTrace();

					break;
				}		
			}
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		
		// Reached when no string matches or reading stopped on an error.
		return "";
	}
}
