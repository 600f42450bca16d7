package mm.purchasesdk.core.protocol;

import android.content.Context;
import android.util.Xml;

import java.io.StringWriter;

import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;

import org.xmlpull.v1.XmlSerializer;

/**
 * Asks the copyright server for the app's copyright declaration.
 */
public class CopyrightRequest extends Request {
	private static final String TAG = CopyrightRequest.class.getSimpleName();

	@Override
	public String makeRequest(Context context, MessengerInfo info) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "CopyrightReq");
			addTag(serializer, "MsgType", "CopyrightReq");
			addTag(serializer, "Version", info.getVersion());
			addTag(serializer, "AppID", info.getAppID());
			addTag(serializer, "ProgramID", info.getProgramID());
			addTag(serializer, "ChannelID", info.getChannelID());
			addTag(serializer, "imsi", Global.getImsi());
			addTag(serializer, "imei", Global.getImei());
			serializer.endTag("", "CopyrightReq");
			serializer.endDocument();
		} catch (Exception e) {
			LogUtil.e(TAG, "create CopyrightRequest xml file failed!!", e);
			return null;
		}
		return writer.toString();
	}

	static void addTag(XmlSerializer serializer, String name, String value) throws Exception {
		serializer.startTag("", name);
		serializer.text(value == null ? "" : value);
		serializer.endTag("", name);
	}
}
