package mm.purchasesdk.core.auth;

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
 * Asks the server whether the user holds a licence for the paycode, and if not, what the order
 * needs (Trusted3AuthReq).
 */
public class AuthRequest extends Request {
	private final String TAG = AuthRequest.class.getSimpleName();
	private String subsNumb = "1";
	private boolean nextCycle = false;

	public void setSubsNumb(String subsNumb) {
		this.subsNumb = subsNumb;
	}

	public void setNextCycle(boolean nextCycle) {
		this.nextCycle = nextCycle;
	}

	@Override
	public String makeRequest(Context context, MessengerInfo info) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Trusted3AuthReq");
			addTag(serializer, "MsgType", "Trusted3AuthReq");
			addTag(serializer, "Version", info.getVersion());
			addTag(serializer, "AppID", info.getAppID());
			addTag(serializer, "PayCode", info.getPaycode());
			addTag(serializer, "ProgramID", info.getProgramID());
			addTag(serializer, "SubsNumb", subsNumb);
			addTag(serializer, "NextCycle", nextCycle ? "1" : "0");
			addTag(serializer, "ChannelID", info.getChannelID());
			addTag(serializer, "TradeID", info.getTradeID());
			addTag(serializer, "NetInfo", Global.getNetWorkType(context));
			addTag(serializer, "imsi", Global.getImsi());
			addTag(serializer, "imei", Global.getImei());
			String timestamp = Long.valueOf(
					Calendar.getInstance().getTimeInMillis() / 1000).toString();
			addTag(serializer, "Timestamp", timestamp);
			addTag(serializer, "Signature", getDigest(timestamp, info));
			if (Global.isMobile() && !Global.getIsChangeToPad()) {
				addTag(serializer, "sidSignature", getSidSignature().getUserSignature());
			} else {
				addTag(serializer, "sidSignature",
						SecurityUtils.GetPadSidSignature(context, null, info.getAppKey()));
			}
			serializer.endTag("", "Trusted3AuthReq");
			serializer.endDocument();
		} catch (Exception e) {
			LogUtil.e(TAG, "create AuthRequest xml file failed!!", e);
			PurchaseCode.setStatusCode(117);
			return null;
		}
		return writer.toString();
	}

	/**
	 * Base64 of the upper-case hex MD5 of "appid&paycode&appkey&timestamp".
	 */
	static String getDigest(String timestamp, MessengerInfo info) {
		StringBuilder sb = new StringBuilder(String.valueOf(info.getAppID())).append("&")
				.append(info.getPaycode()).append("&").append(info.getAppKey())
				.append("&").append(timestamp);
		byte[] value = IdentifyApp.md5digest(sb.toString());
		if (value == null) {
			return "";
		}
		StringBuffer signsb = new StringBuffer("");
		for (int i = 0; i < value.length; i++) {
			int v = value[i];
			if (v < 0) {
				v += 256;
			}
			if (v < 16) {
				signsb.append("0");
			}
			signsb.append(Integer.toHexString(v));
		}
		return IdentifyApp.base64encode(signsb.toString().toUpperCase().getBytes());
	}

	static void addTag(XmlSerializer serializer, String name, String value) throws Exception {
		serializer.startTag("", name);
		serializer.text(value == null ? "" : value);
		serializer.endTag("", name);
	}
}
