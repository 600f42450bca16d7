package mm.purchasesdk.core.copyright;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.Response;
import mm.purchasesdk.core.utils.LogUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CopyrightResponse extends Response
{
	private static final String TAG = CopyrightResponse.class.getSimpleName();
	private static final String TAG_RESULT = "result";
	private static final String TAG_ERRORMSG = "errormsg";
	private static final String TAG_COPYRIGHT = "<MM_Application_Copyright_Declaration>";
	private static final String TAG_COPYRIGHTEND = "</MM_Application_Copyright_Declaration>";

	public String mResult;
	public String mErrormsg;
	public String mCopyright;

	@Override
	public boolean parse(String p_Response, MessengerInfo p_Info)
			throws XmlPullParserException, IOException
	{
		// Get response's <result>,<errormsg>
		XmlPullParserFactory l_Factory = XmlPullParserFactory
				.newInstance();
		XmlPullParser l_XmlPullParser = l_Factory.newPullParser();

		InputStream l_InputStream = new ByteArrayInputStream(p_Response
				.getBytes());
		l_XmlPullParser.setInput(l_InputStream,"utf-8");

		String l_Tag;
		for (int l_Event = l_XmlPullParser.getEventType(); l_Event != XmlPullParser.END_DOCUMENT; l_Event = l_XmlPullParser
				.next())
		{
			switch (l_Event)
			{
			case XmlPullParser.START_TAG:
				l_Tag = l_XmlPullParser.getName();
				if (l_Tag.compareToIgnoreCase(TAG_RESULT) == 0)
				{
					mResult = l_XmlPullParser.nextText();
				}
				else if (l_Tag.compareToIgnoreCase(TAG_ERRORMSG) == 0)
				{
					mErrormsg = l_XmlPullParser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
		}

		// If <MM_Application_Copyright_Declaration> is not found, return false
		int beCopyright = p_Response.indexOf(TAG_COPYRIGHT);
		if (beCopyright != -1)
		{
			// lastIndexOf takes the last closing tag, so the block spans from the first opening
			// tag to the last closing one.
			int endCopyright = p_Response.lastIndexOf(TAG_COPYRIGHTEND);
			if (endCopyright != -1)
			{
				// 39 is the length of TAG_COPYRIGHTEND, so the closing tag is included; an opening
				// tag at 10 and a closing tag at 200 give the substring 10 to 239.
				endCopyright += 39;
				mCopyright = p_Response.substring(beCopyright, endCopyright);
			}
			else
			{
				LogUtil.w(TAG, "no copyright content found in the response");
				return false;
			}
		}
		else
		{
			LogUtil.w(TAG, "no copyright content found in the response");
			return false;
		}
		return true;
	}
}
