package mm.purchasesdk.core.query;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The query reply: return code, order id, days left and trade id. The licence of a found
 * subscription is read from the raw reply by AuthUtil.
 */
public class QueryResponse extends Response {
	private String mLeftDay;
	private String mTradeID;
	private String mRandNum;
	private String mRespMd5;

	public String getLeftDay() {
		return mLeftDay;
	}

	public String getTradeID() {
		return mTradeID;
	}

	public String getRespMd5() {
		return mRespMd5;
	}

	@Override
	public boolean parse(String xml, MessengerInfo info)
			throws XmlPullParserException, IOException {
		if (xml == null || xml.length() == 0) {
			return false;
		}
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), "utf-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("ReturnCode".equals(name)) {
					setReturnCode(parser.nextText());
				} else if ("OrderID".equals(name)) {
					setOrderId(parser.nextText());
				} else if ("OnderValidDate".equals(name)) {
					mLeftDay = parser.nextText();
				} else if ("TradeID".equals(name)) {
					mTradeID = parser.nextText();
				} else if ("randNum".equals(name)) {
					mRandNum = parser.nextText();
				} else if ("RespMd5".equals(name)) {
					mRespMd5 = parser.nextText();
				} else if ("ErrorMsg".equals(name)) {
					String errMsg = parser.nextText();
					setErrMsg(errMsg);
					info.setMessage(errMsg);
				}
			}
			event = parser.next();
		}
		return true;
	}
}
