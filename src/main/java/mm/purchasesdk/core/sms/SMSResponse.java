/*
 * Parses the XML reply to an SMS-code request and turns its ReturnCode into display text or a
 * numeric result code. parseResponse copies ReturnCode and ErrorMsg into both this object and a
 * new SMSResponse, and puts the error text into MessengerInfo. getSmsCode then maps the stored
 * code.
 */
package mm.purchasesdk.core.sms;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SMSResponse extends Response {

	public static final String SMS_CREATE_REQUEST_FAILED = "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u83b7\u53d6\u5931\u8d25\uFF0C\u77ed\u4fe1\u8bf7\u6c42\u9519\u8bef";
	public static final String SMS_NETWORK_FAIL = "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u83b7\u53d6\u5931\u8d25\uFF0C\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38";
	public static final String SMS_PARSE_FAIL = "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u83b7\u53d6\u5931\u8d25\uFF0C\u54cd\u5e94\u89e3\u6790\u9519\u8bef";
	public static final String SMS_SDK_ERROR = "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u83b7\u53d6\u5931\u8d25\uFF0C\u7cfb\u7edf\u51fa\u73b0\u9519\u8bef";
	public static final String SMS_UNDEFINE = "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u672a\u77e5\u9519\u8bef\uFF0c\u8fd4\u56de\u7801\uFF1A";

	public static final String REQUEST_SMS_SUCCESS = "\u77ed\u4fe1\u6b63\u5728\u4e0b\u53d1,\u8bf7\u7a0d\u540e\u3002\u3002\u3002";
	public static final String REQUEST_SMS_FAILED = "\u8bf7\u786e\u8ba4\u8bbe\u5907\u662f\u5426\u4e3apad\uFF0c\u6216\u8005\u60a8\u662f\u5426\u5df2\u7ecf\u542f\u7528\u4e86\u5bc6\u7801";
	public static final String REQUEST_SMS_INVALID_SESSION = "\u672c\u6b21\u7533\u8bf7\u65e0\u6548\uFF0C\u8bf7\u91cd\u65b0\u7533\u8bf7";
	public static final String REQUEST_SMS_CSSP_BUSY = "\u540e\u53f0\u670d\u52a1\u7e41\u5fd9\u8bf7\u7a0d\u540e\u518d\u8bd5";
	public static final String REQUEST_SMS_OTHER_ERR = "\u672a\u77e5\u9519\u8bef\uFF0c\u8bf7\u7a0d\u540e\u91cd\u65b0\u7533\u8bf7";

	/**
	 * Walks every parser event up to END_DOCUMENT. A fresh parser starts at START_DOCUMENT, so the
	 * returned object exists before any tag is read. A repeated tag overwrites the earlier value.
	 */
	public SMSResponse parseResponse(byte[] data, String encoding,
			MessengerInfo info) throws XmlPullParserException, IOException {
		SMSResponse smsResponse = null;
		XmlPullParserFactory pullFactory;

		pullFactory = XmlPullParserFactory.newInstance();
		XmlPullParser pullParser = pullFactory.newPullParser();
		pullParser.setInput(new ByteArrayInputStream(data), encoding);

		int eventCode = pullParser.getEventType();
		// Cleared first so that a reply without ErrorMsg leaves the message null rather than
		// holding the text of an earlier reply.
		info.setMessage(null);
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_DOCUMENT:
				smsResponse = new SMSResponse();
				break;
			case XmlPullParser.START_TAG:
				String tag = pullParser.getName();
				if ("ReturnCode".equals(tag)) {
					String code = pullParser.nextText();
					this.setReturnCode(code);
					smsResponse.setReturnCode(code);
				} else if ("ErrorMsg".equals(tag)) {
					String msg = pullParser.nextText();
					this.setErrMsg(msg);
					smsResponse.setErrMsg(msg);
					info.setMessage(msg);
				}
				break;
			default:
				break;
			}

			eventCode = pullParser.next();
		}

		return smsResponse;
	}

	/**
	 * Maps the return code string to a fixed message: "0", "1", "11" and "12" each have their own.
	 * Any other value, including "13" or null, gets REQUEST_SMS_OTHER_ERR.
	 */
	private String getMessage() {
		String returnCode = getReturnCode();

		String msgStr = "";
		if ("0".equals(returnCode)) {
			msgStr = REQUEST_SMS_SUCCESS;
		} else if ("1".equals(returnCode)) {
			msgStr = REQUEST_SMS_FAILED;
		} else if ("11".equals(returnCode)) {
			msgStr = REQUEST_SMS_INVALID_SESSION;
		} else if ("12".equals(returnCode)) {
			msgStr = REQUEST_SMS_CSSP_BUSY;
		} else {
			msgStr = REQUEST_SMS_OTHER_ERR;
		}

		return msgStr;
	}

	/**
	 * Returns null whatever setErrMsg stored; the ErrorMsg text reaches callers through
	 * MessengerInfo instead.
	 */
	@Override
	public String getErrMsg() {
		return null;
	}

	/**
	 * Parses the return code as an int and maps 0, 1, 11, 12 and 13 to 600, 601, 603, 604 and 605.
	 * Any other number is returned unchanged, so "7" gives 7. A null or non-numeric code makes the
	 * Integer constructor throw NumberFormatException.
	 */
	public int getSmsCode() {

		int code = new Integer(getReturnCode()).intValue();

		switch (code) {
		case 0:
			code = 600;
			break;
		case 1:
			code = 601;
			break;
		case 11:
			code = 603;
			break;
		case 12:
			code = 604;
			break;
		case 13:
			code = 605;
			break;
		}

		return code;
	}

}
