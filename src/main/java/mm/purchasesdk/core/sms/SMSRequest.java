package mm.purchasesdk.core.sms;

import android.content.Context;
import android.util.Xml;

import java.io.StringWriter;
import java.util.Calendar;

import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.Request;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;

import org.xmlpull.v1.XmlSerializer;

/**
 * Asks the server to send an SMS verification code for the purchase session (Trusted2SMSReq). The
 * request text is its toString.
 */
public class SMSRequest extends Request {
	private static final String TAG = SMSRequest.class.getSimpleName();
	private String sessionID;

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getSessionID() {
		return sessionID;
	}

	@Override
	public String makeRequest(Context context, MessengerInfo info) {
		return toString();
	}

	@Override
	public String toString() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Trusted2SMSReq");
			addTag(serializer, "MsgType", "Trusted2SMSReq");
			addTag(serializer, "SessionID", sessionID);
			addTag(serializer, "imsi", Global.getImsi());
			addTag(serializer, "imei", Global.getImei());
			addTag(serializer, "Timestamp", Long.valueOf(
					Calendar.getInstance().getTimeInMillis() / 1000).toString());
			serializer.endTag("", "Trusted2SMSReq");
			serializer.endDocument();
		} catch (Exception e) {
			LogUtil.e(TAG, "create SMSRequest xml file failed!!", e);
			return "";
		}
		return writer.toString();
	}

	private static void addTag(XmlSerializer serializer, String name, String value) throws Exception {
		serializer.startTag("", name);
		serializer.text(value == null ? "" : value);
		serializer.endTag("", name);
	}
}
