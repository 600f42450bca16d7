package mm.purchasesdk.core.auth;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import mm.purchasesdk.core.ProductInfo.ProductInfoResponse;
import mm.purchasesdk.core.billing.ProductInfo;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.Response;
import mm.purchasesdk.core.utils.Global;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The auth reply: on code 0 a licence (read by AuthUtil from the raw reply); on 2 or 6 what the
 * purchase dialog needs; otherwise a refusal.
 */
public class AuthResponse extends Response {

	private String mTradeID;
	private String mLeftDay;
	private String mCheckId;
	private String mCheckCode;
	private String mSessionId;
	private String mPayPassStatus = "0";
	private boolean mNeedSMSCode = false;
	private String mDynamicQuest;
	private String mPromptMsg = "";
	private String mPromptUrl = "";
	private String mInstructionUrl;
	private ProductInfo mProductInfo;

	public String getTradeID() {
		return mTradeID;
	}

	public String getLeftDay() {
		return mLeftDay;
	}

	public String getCheckId() {
		return mCheckId;
	}

	/**
	 * The check-code picture, Base64.
	 */
	public String getCheckCode() {
		return mCheckCode;
	}

	public String getSessionId() {
		return mSessionId;
	}

	/**
	 * "1" when the order needs the pay password.
	 */
	public String getPayPassStatus() {
		return mPayPassStatus;
	}

	public boolean isNeedSMSCode() {
		return mNeedSMSCode;
	}

	public String getDynamicQuest() {
		return mDynamicQuest;
	}

	public String getPromptMsg() {
		return mPromptMsg;
	}

	public String getPromptUrl() {
		return mPromptUrl;
	}

	public String getInstructionUrl() {
		return mInstructionUrl;
	}

	public ProductInfo getProductInfo() {
		return mProductInfo;
	}

	/**
	 * Codes 2 and 6 mean the user may buy; 6 needs no check-code answer.
	 */
	public Boolean canPurchase() {
		return "2".equals(getReturnCode()) || "6".equals(getReturnCode());
	}

	public Boolean isNeedInput() {
		return "6".equals(getReturnCode()) ? false : true;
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
				} else if ("TradeID".equals(name)) {
					mTradeID = parser.nextText();
				} else if ("OnderValidDate".equals(name)) {
					mLeftDay = parser.nextText();
				} else if ("CheckID".equals(name)) {
					mCheckId = parser.nextText();
				} else if ("CheckCode".equals(name)) {
					mCheckCode = parser.nextText();
				} else if ("SessionID".equals(name)) {
					mSessionId = parser.nextText();
				} else if ("PayPassStatus".equals(name)) {
					mPayPassStatus = parser.nextText();
				} else if ("NeedSMSCode".equals(name)) {
					mNeedSMSCode = "1".equals(parser.nextText());
				} else if ("DynamicQuest".equals(name)) {
					mDynamicQuest = parser.nextText();
				} else if ("PromptMsg".equals(name)) {
					mPromptMsg = parser.nextText();
				} else if ("PromptUrl".equals(name)) {
					mPromptUrl = parser.nextText();
				} else if ("InstructionUrl".equals(name)) {
					mInstructionUrl = parser.nextText();
				} else if ("AllPayway".equals(name)) {
					Global.setAllpayway(parser.nextText());
				} else if ("ErrorMsg".equals(name)) {
					String errMsg = parser.nextText();
					setErrMsg(errMsg);
					info.setMessage(errMsg);
				}
			}
			event = parser.next();
		}
		// The product lines come in the same PaycodeInfo block as the product info reply.
		if (xml.indexOf("<PaycodeInfo>") >= 0) {
			ProductInfoResponse productInfo = new ProductInfoResponse();
			productInfo.parse(xml, info);
			mProductInfo = productInfo.getProductInfo();
		}
		return true;
	}
}
