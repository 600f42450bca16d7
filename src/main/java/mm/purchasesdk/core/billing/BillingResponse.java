/*
 * Parses the server's billing reply XML into fields that BillingManager reads after the provider
 * call. parse walks the document with a pull parser; for each start tag it recognizes, it takes
 * the element's text and stores it through a setter, and it skips tags it does not recognize. Some
 * values also leave this object: a non-blank prompt message and the redirect URL go to Global, and
 * an error message is copied onto the MessengerInfo. The return code and order id are stored
 * through setters inherited from Response.
 */
package mm.purchasesdk.core.billing;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import mm.purchasesdk.core.auth.Auth;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.Response;
import mm.purchasesdk.core.utils.Global;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BillingResponse extends Response
{

	private final String TAG 			= BillingResponse.class.getSimpleName();
	private Auth mAuth 						= null;
	private String errorMsg					= null;
	private String mCheckId 				= null;
	private String mCheckCode 				= null;
	private String mRamNum 					= null;
	private String mRespMd5					= null;
	private String mTradeId 				= null;
	private String mSessionId 				= null;
	/**
	 * promptMsg and PromptUrl start as empty strings, unlike the other fields, so their getters
	 * return "" before parsing.
	 */
	private String promptMsg				= "";
	private String PromptUrl				= "";
	private String mOrderType 				= null;
	private String mLeftDay 				= null;

	
	public String getPromptMsg() {
		return promptMsg;
	}
	public void setPromptMsg(String promptMsg) {
		this.promptMsg = promptMsg;
		// Only non-blank text is pushed to Global, so an empty PromptMsg element does not clear a
		// message stored there earlier.
		if(promptMsg!=null&&promptMsg.trim().length()>0)
		{
				Global.setPrompMsg(promptMsg);
		}
	}
	public String getPromptUrl() {
		return PromptUrl;
	}
	public void setPromptUrl(String promptUrl) {
		PromptUrl = promptUrl;
	}
	public String getOrderType() {
		return mOrderType;
	}
	public void setOrderType(String mOrderType) {
		this.mOrderType = mOrderType;
	}
	public String getLeftDay() {
		return mLeftDay;
	}
	public void setLeftDay(String mLeftDay) {
		this.mLeftDay = mLeftDay;
	}
	public String getRespMd5() {
		return mRespMd5;
	}
	public void setRespMd5(String mRespMd5) {
		this.mRespMd5 = mRespMd5;
	}
	public String getTradeId() {
		return mTradeId;
	}
	public void setTradeId(String mTradeId) {

		this.mTradeId = mTradeId;
	}
	public String getRamNum() {
		return mRamNum;
	}
	public void setRamNum(String mRamNum) {
		this.mRamNum = mRamNum;
	}
	public String getSessionId() {
		return mSessionId;
	}
	public void setSessionId(String mSessionId) {

		this.mSessionId = mSessionId;
	}
	public Auth getAuth() {
		return mAuth;
	}
	public void setAuth(Auth auth) {
		this.mAuth = auth;
	}
	public String getCheckId() {
		return mCheckId;
	}
	public void setCheckId(String mCheckId) {
		this.mCheckId = mCheckId;
	}
	public String getCheckCode() {
		return mCheckCode;
	}
	public void setCheckCode(String mCheckCode) {
		this.mCheckCode = mCheckCode;
	}


	public String getErrorMsg() {
		return errorMsg;
	}

	
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	@Override
	public boolean parse(String result,MessengerInfo messengerinfo) throws XmlPullParserException, IOException
	{
		// Returns true for any non-empty input, even when no known tag is found; only null or
		// empty input gives false, and malformed XML throws instead.
		boolean ret = true;
		if (result != null && result.length() > 0)
		{
			XmlPullParser pullparser 	= XmlPullParserFactory.newInstance().newPullParser();
			pullparser.setInput(new ByteArrayInputStream(result.getBytes()),"utf-8");

			int event = pullparser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT)
			{
				switch (event)
				{
				case XmlPullParser.START_TAG:
					String tagName = pullparser.getName();
					if ("ReturnCode".equals(tagName))
					{
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next() below moves past it; if a tag repeats, the later value
						// overwrites the earlier one.
						setReturnCode(pullparser.nextText());
					} 
					else if ("CheckID".equals(tagName))
					{
						setCheckId(pullparser.nextText());
					}
					else if ("CheckCode".equals(tagName))
					{
						setCheckCode(pullparser.nextText());
					}
					else if ("OrderID".equals(tagName))
					{
						setOrderId(pullparser.nextText());
					}
					
					else if ("randNum".equals(tagName))
					{
						setRamNum(pullparser.nextText());
					}
					else if ("PromptMsg".equals(tagName))
					{
						setPromptMsg(pullparser.nextText());
					}
					else if ("PromptUrl".equals(tagName))
					{
						setPromptUrl(pullparser.nextText());
					}
					else if ("TradeID".equals(tagName))
					{
						setTradeId(pullparser.nextText());
					}
					else if ("RespMd5".equals(tagName))
					{
						setRespMd5(pullparser.nextText());
					}
					else if ("OnderValidDate".equals(tagName))
					{
						// The OnderValidDate element fills leftDay, which BillingManager copies
						// into the bundle as LeftDay.
						setLeftDay(pullparser.nextText());
					}
				else if ("redirect_url".equals(tagName))
					{
						// redirect_url is not kept on this object; it goes straight to Global.
						Global.setRedriect_url(pullparser.nextText());
					}
					else if ("OrderType".equals(tagName))
					{
						setOrderType(pullparser.nextText());
					}
					else if ("ErrorMsg".equals(tagName))
					{
						String errMsg = pullparser.nextText();
						// The message goes through setErrMsg inherited from Response, not through
						// this class's setErrorMsg, and it also becomes the MessengerInfo message.
						setErrMsg(errMsg);
						messengerinfo.setMessage(errMsg);
					}
					break;
				default:
					break;
				}
				event = pullparser.next();
			}
		}
		else
		{
			ret = false;
		}
		return ret;
	}
}
