package mm.purchasesdk.core.query;

import android.content.Context;
import android.util.Xml;

import java.io.StringWriter;
import java.util.Calendar;

import mm.purchasesdk.core.PurchaseCode;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.Request;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;
import mm.purchasesdk.core.utils.SecurityUtils;
import mm.purchasesdk.fingerprint.IdentifyApp;

import org.xmlpull.v1.XmlSerializer;

/**
 * Asks for the user's subscription to a paycode, or for one trade (Trusted2QueryReq).
 */
public class QueryRequest extends Request {
	private final String TAG = QueryRequest.class.getSimpleName();

	@Override
	public String makeRequest(Context context, MessengerInfo info) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Trusted2QueryReq");
			addTag(serializer, "MsgType", "Trusted2QueryReq");
			addTag(serializer, "Version", info.getVersion());
			addTag(serializer, "AppID", info.getAppID());
			addTag(serializer, "PayCode", info.getPaycode());
			addTag(serializer, "TradeID", info.getTradeID());
			String outTradeId = Global.generateTransactionID(info.getAppID(), info.getPaycode());
			addTag(serializer, "OutTradeId", outTradeId);
			String timestamp = Long.valueOf(
					Calendar.getInstance().getTimeInMillis() / 1000).toString();
			addTag(serializer, "Timestamp", timestamp);
			addTag(serializer, "ChannelID", info.getChannelID());
			addTag(serializer, "Signature", getDigest(timestamp, info));
			if (Global.isMobile() && !Global.getIsChangeToPad()) {
				addTag(serializer, "sidSignature", getSidSignature().getUserSignature());
			} else {
				addTag(serializer, "sidSignature",
						SecurityUtils.GetPadSidSignature(context, outTradeId, info.getAppKey()));
			}
			serializer.endTag("", "Trusted2QueryReq");
			serializer.endDocument();
		} catch (Exception e) {
			LogUtil.e(TAG, "create QueryRequest xml file failed!!", e);
			PurchaseCode.setStatusCode(117);
			return null;
		}
		return writer.toString();
	}

	/**
	 * Base64 of the upper-case hex MD5 of "appid&paycode&appkey&timestamp&channelid".
	 */
	private String getDigest(String timestamp, MessengerInfo info) {
		StringBuilder sb = new StringBuilder(String.valueOf(info.getAppID())).append("&")
				.append(info.getPaycode()).append("&").append(info.getAppKey())
				.append("&").append(timestamp).append("&").append(info.getChannelID());
		byte[] result = IdentifyApp.md5digest(sb.toString());
		if (result == null) {
			return "";
		}
		StringBuffer digest = new StringBuffer("");
		for (int i = 0; i < result.length; i++) {
			int number = result[i];
			if (number < 0) {
				number += 256;
			}
			if (number < 16) {
				digest.append("0");
			}
			digest.append(Integer.toHexString(number));
		}
		return IdentifyApp.base64encode(digest.toString().toUpperCase().getBytes());
	}

	private static void addTag(XmlSerializer serializer, String name, String value) throws Exception {
		serializer.startTag("", name);
		serializer.text(value == null ? "" : value);
		serializer.endTag("", name);
	}
}
