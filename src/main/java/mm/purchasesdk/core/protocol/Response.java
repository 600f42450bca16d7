package mm.purchasesdk.core.protocol;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A reply from the billing server. parse fills the fields from the reply XML and returns whether
 * the reply could be read.
 */
public abstract class Response {

	private String mReturnCode;
	private String mOrderId;
	private String mErrMsg;

	/**
	 * Replies read another way (the SMS reply has its own parser) are not read here: false.
	 */
	public boolean parse(String xml, MessengerInfo info)
			throws XmlPullParserException, IOException {
		return false;
	}

	public String getReturnCode() {
		return mReturnCode;
	}

	public void setReturnCode(String returnCode) {
		this.mReturnCode = returnCode;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public void setOrderId(String orderId) {
		this.mOrderId = orderId;
	}

	public String getErrMsg() {
		return mErrMsg;
	}

	public void setErrMsg(String errMsg) {
		this.mErrMsg = errMsg;
	}
}
