package mm.purchasesdk.core.copyright;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;
import mm.purchasesdk.fingerprint.CheckCert;
import mm.purchasesdk.fingerprint.CrypException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 版权声明协议，包括一些signature和appid等信息 <MM_Application_Copyright_Declaration>
 * <LegalInfo> <APPID>12345678909</APPID> <contentSignature> <time> <programID>
 * </programID> <digestAlg>SHA-1</digestAlg> <digest></digest>
 * <certificate></certificate> <signature></signature> </contentSignature>
 * 
 * <copyrightSignature> <copyrightID> <copyRightType></copyRightType>
 * <digestAlg>SHA-1</digestAlg> <digest></digest>
 * <timestamp></timestamp> </copyrightID> <signature></signature>
 * </copyrightSignature> </LegalInfo> </MM_Application_Copyright_Declaration>
 */
public class Copyright
{
	private static final String TAG = Copyright.class.getSimpleName();
	/**
	 * Every tag name is compared case-insensitively, so APPID and appid match alike.
	 */
	private static final String TAG_APPID = "APPID";
	private static final String TAG_CONTENTSIG = "contentSignature";
	private static final String TAG_COPYRIGHTSIG = "copyrightSignature";
	private static final String TAG_TIME = "time";
	private static final String TAG_PROGRAMID = "programID";
	private static final String TAG_DIGESTALG = "digestAlg";
	private static final String TAG_DIGEST = "digest";
	private static final String TAG_CERT = "certificate";
	private static final String TAG_SIG = "signature";
	private static final String TAG_COPYRIGHTID = "copyrightID";
	private static final String TAG_COPYRIGHTTYPE = "copyRightType";
	private static final String TAG_TIMESTAMP = "timestamp";

	/**
	 * These stay null until parse meets the matching tags; the signature sections are created only
	 * when their start tag appears.
	 */
	public String mAppid;
	public ContentSignature mContentSig = null;
	public CopyrightSignature mCopyrightSig = null;

	/**
	 * @brief 根据copyright的XM数据创建copyright对象
	 * @param p_CopyrightString
	 *            -copyright的XML数据
	 * @return Copyright
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static Copyright parse(String p_CopyrightString)
			throws XmlPullParserException, IOException
	{
		// Unknown tags are skipped, and when a tag repeats, the last value read wins.
		Copyright l_Copyright = new Copyright();

		XmlPullParserFactory l_Factory = XmlPullParserFactory
				.newInstance();
		XmlPullParser l_XmlPullParser = l_Factory.newPullParser();
		InputStream l_InputStream = new ByteArrayInputStream(p_CopyrightString
				.getBytes());
		l_XmlPullParser.setInput(l_InputStream, "utf-8");

		String l_Tag;
		for (int l_Event = l_XmlPullParser.getEventType(); l_Event != XmlPullParser.END_DOCUMENT; l_Event = l_XmlPullParser
				.next())
		{
			switch (l_Event)
			{
			case XmlPullParser.START_TAG:
				l_Tag = l_XmlPullParser.getName();
				if (l_Tag.compareToIgnoreCase(TAG_APPID) == 0)
				{
					// nextText moves the parser to the APPID end tag, so the loop continues after
					// the element.
					l_Copyright.mAppid = l_XmlPullParser.nextText();
				}
				else if (l_Tag.compareToIgnoreCase(TAG_CONTENTSIG) == 0)
				{
					// The sub-parser consumes events up to the closing contentSignature tag, and
					// the outer next() then resumes right after it.
					parseContentSignature(l_Copyright, l_XmlPullParser);
				}
				else if (l_Tag.compareToIgnoreCase(TAG_COPYRIGHTSIG) == 0)
				{
					parseCopyrightSignature(l_Copyright, l_XmlPullParser);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
		}
		return l_Copyright;
	}

	private static void parseContentSignature(Copyright p_Copyright,
			XmlPullParser p_XmlPullParser) throws XmlPullParserException,
			IOException
	{
		String l_Tag;
		// The loop begins at the current event, the contentSignature start tag itself, so
		// mContentSig is created even when the section has no children.
		for (int l_Event = p_XmlPullParser.getEventType(); l_Event != XmlPullParser.END_DOCUMENT; l_Event = p_XmlPullParser
				.next())
		{
			switch (l_Event)
			{
			case XmlPullParser.START_TAG:
				l_Tag = p_XmlPullParser.getName();
				if (p_Copyright.mContentSig == null)
				{
					ContentSignature cs = p_Copyright.new ContentSignature();
					p_Copyright.mContentSig = cs;
				}
				// Child tags are matched by name at any depth inside the section.
				if (l_Tag.compareToIgnoreCase(TAG_TIME) == 0)
					p_Copyright.mContentSig.mTime = p_XmlPullParser.nextText();
				else if (l_Tag.compareToIgnoreCase(TAG_PROGRAMID) == 0)
					p_Copyright.mContentSig.mProgramID = p_XmlPullParser
							.nextText();
				else if (l_Tag.compareToIgnoreCase(TAG_DIGESTALG) == 0)
					p_Copyright.mContentSig.mDigestAlg = p_XmlPullParser
							.nextText();
				else if (l_Tag.compareToIgnoreCase(TAG_DIGEST) == 0)
					p_Copyright.mContentSig.mDigest = p_XmlPullParser
							.nextText();
				else if (l_Tag.compareToIgnoreCase(TAG_CERT) == 0)
					p_Copyright.mContentSig.mCert = p_XmlPullParser.nextText();
				else if (l_Tag.compareToIgnoreCase(TAG_SIG) == 0)
					p_Copyright.mContentSig.mSignature = p_XmlPullParser
							.nextText();
				break;
			case XmlPullParser.END_TAG:
				l_Tag = p_XmlPullParser.getName();
				// Returning on this end tag leaves the parser on it, which keeps the outer loop in
				// step.
				if (l_Tag.compareToIgnoreCase(TAG_CONTENTSIG) == 0)
					return;
				break;
			default:
				break;
			}
		}
	}

	private static void parseCopyrightSignature(Copyright p_Copyright,
			XmlPullParser p_XmlPullParser) throws XmlPullParserException,
			IOException
	{
		String l_Tag;
		for (int l_Event = p_XmlPullParser.getEventType(); l_Event != XmlPullParser.END_DOCUMENT; l_Event = p_XmlPullParser
				.next())
		{
			switch (l_Event)
			{
			case XmlPullParser.START_TAG:
				l_Tag = p_XmlPullParser.getName();
				if (p_Copyright.mCopyrightSig == null)
				{
					CopyrightSignature cs = p_Copyright.new CopyrightSignature();
					p_Copyright.mCopyrightSig = cs;
				}
				// digestAlg, digest and signature share names with the content section; only the
				// section currently being parsed receives them.
				if (l_Tag.compareToIgnoreCase(TAG_COPYRIGHTID) == 0)
					p_Copyright.mCopyrightSig.mCopyrightID = p_XmlPullParser
							.nextText();
				else if (l_Tag.compareToIgnoreCase(TAG_COPYRIGHTTYPE) == 0)
					p_Copyright.mCopyrightSig.mCopyrightType = p_XmlPullParser
							.nextText();
				else if (l_Tag.compareToIgnoreCase(TAG_DIGESTALG) == 0)
					p_Copyright.mCopyrightSig.mDigestAlg = p_XmlPullParser
							.nextText();
				else if (l_Tag.compareToIgnoreCase(TAG_DIGEST) == 0)
					p_Copyright.mCopyrightSig.mDigest = p_XmlPullParser
							.nextText();
				else if (l_Tag.compareToIgnoreCase(TAG_TIMESTAMP) == 0)
					p_Copyright.mCopyrightSig.mTimestamp = p_XmlPullParser
							.nextText();
				else if (l_Tag.compareToIgnoreCase(TAG_SIG) == 0)
					p_Copyright.mCopyrightSig.mSignature = p_XmlPullParser
							.nextText();
				break;
			case XmlPullParser.END_TAG:
				l_Tag = p_XmlPullParser.getName();
				if (l_Tag.compareToIgnoreCase(TAG_COPYRIGHTSIG) == 0)
					return;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @brief 对Copyright XML数据进行验证，验证其合法性
	 * @param p_Copyright
	 *            -copyright XML数据
	 * @param p_Copyright0
	 *            -解析后的Copyright对象
	 * @return true 验证成功<br>
	 *         false 验证失败
	 * 
	 */
	public static boolean verifyCopyright(String p_Copyright,
			Copyright p_Copyright0)
	{
		int l_Rtn = 0;

		String l_CopyrightContent = "";

		// 前闭后开区间
		int l_FromIndex = p_Copyright.indexOf("<APPID>");
		int l_ToIndex = p_Copyright.indexOf("</APPID>") + "</APPID>".length();

		LogUtil.d(TAG, "localCopyright-->" + p_Copyright);

		// Requires the opening tag and an APPID value of at least 6 characters. For example,
		// "<APPID>123456</APPID>" at index 0 gives a ToIndex of 21 against a threshold of
		// 0+7+8+6=21 and passes. A missing closing tag gives -1+8=7 and fails.
		if (l_FromIndex >= 0
				&& l_ToIndex >= l_FromIndex + "<APPID>".length()
						+ "</APPID>".length() + 6)
		{
			// The range includes both APPID tags and is trimmed before verification.
			l_CopyrightContent = p_Copyright.substring(l_FromIndex, l_ToIndex);
			LogUtil.d(TAG, "CIDC content is: " + l_CopyrightContent);

			try
			{
				// A null certificate or signature raises NullPointerException, which the generic
				// catch below turns into a failed check.
				l_Rtn = CheckCert.verifyWithCert(259,
						p_Copyright0.mContentSig.mCert.trim().getBytes(),
						l_CopyrightContent.trim().getBytes(),
						p_Copyright0.mContentSig.mSignature.trim().getBytes());
			}
			catch (CrypException e)
			{
				LogUtil.d(TAG, e.getMessage());
				// Every exception sets the result to 1, so verification reports false instead of
				// throwing.
				l_Rtn = 1;
			}
			catch (Exception ee)
			{
				LogUtil.w(TAG, "base 64 decrypt license file failure");
				l_Rtn = 1;
			}

			LogUtil.d(TAG, "CIDC verifyWithCert result is: " + l_Rtn);
			
			if (l_Rtn != 0)
			{
				return false;
			}

			l_FromIndex = p_Copyright.indexOf("<APPID>");
			l_ToIndex = p_Copyright.indexOf("</contentSignature>")
					+ "</contentSignature>".length();

			l_CopyrightContent = p_Copyright.substring(l_FromIndex, l_ToIndex);
			LogUtil.d(TAG, "TAAC content is: " + l_CopyrightContent);

			try
			{
				// This check uses the certificate held by Global instead of the one in the
				// document.
				l_Rtn = CheckCert.verifyWithCert(259, Global
						.getCert().getBytes(), l_CopyrightContent.trim()
						.getBytes(), p_Copyright0.mCopyrightSig.mSignature
						.trim().getBytes());
			}
			catch (CrypException e)
			{
				LogUtil.e(TAG, e.getMessage());
				l_Rtn = 1;
			}
			catch (Exception ee)
			{
				LogUtil.w(TAG, "base 64 decrypt license file failure");
				l_Rtn = 1;
			}

			LogUtil.d(TAG, "TAAC verifyWithCert result is: " + l_Rtn);

			if (l_Rtn != 0)
			{
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * Non-static inner class, created through p_Copyright.new in the parser; each field holds the
	 * raw text of its element.
	 */
	public class CopyrightSignature
	{
		public String mCopyrightID;
		public String mCopyrightType;
		public String mDigestAlg;
		public String mDigest;
		public String mTimestamp;
		public String mSignature;
	}

	/**
	 * Non-static inner class filled by parseContentSignature; mCert and mSignature are trimmed and
	 * used by the first verification check.
	 */
	public class ContentSignature
	{
		public String mTime;
		public String mProgramID;
		public String mDigestAlg;
		public String mDigest;
		public String mCert;
		public String mSignature;
	}
}
