/*
 * Serializes the unsubscribe request as UTF-8 XML under a Trusted2UnSubsReq root, in a fixed
 * element order from MsgType to UnSubType. It makes a new OutTradeId and stores it in Global,
 * stamps the time in seconds, and signs the app, paycode, key, time and channel with an MD5 digest
 * that is hex-encoded and then Base64-encoded. The sidSignature comes from the inherited user
 * signature on a phone that has not been switched to pad mode, and otherwise from a pad signature
 * tied to the same OutTradeId. If building fails, status 117 is set and the text written so far is
 * returned.
 */
package mm.purchasesdk.core.unsubscribe;

import android.content.Context;
import android.util.Xml;

import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;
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
 * 解约请求类
 *
 */
public class UnSubscribeRequest extends Request {
    private final String TAG = UnSubscribeRequest.class.getSimpleName();
    @Override
    public String makeRequest(Context mContext ,MessengerInfo messengerinfo) {

        XmlSerializer msgXml = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            msgXml.setOutput(writer);
            msgXml.startDocument("UTF-8", true);
            msgXml.startTag("", "Trusted2UnSubsReq");
            msgXml.startTag("", "MsgType");
            msgXml.text("Trusted2UnSubsReq");
            msgXml.endTag("", "MsgType");
            msgXml.startTag("", "Version");
            msgXml.text(messengerinfo.getVersion());
            msgXml.endTag("", "Version");
            
            msgXml.startTag("", "PayCode");
            msgXml.text(messengerinfo.getPaycode());
            msgXml.endTag("", "PayCode");
            msgXml.startTag("", "AppID");
            msgXml.text(messengerinfo.getAppID());
            msgXml.endTag("", "AppID");
            msgXml.startTag("", "OutTradeId");
            // The generated id is saved in Global before it is written, so later code sees the
            // same OutTradeId that was sent, and the pad signature below uses it too.
            String outTradeId = Global.generateTransactionID(messengerinfo.getAppID(),messengerinfo.getPaycode());
            Global.setOutTradeId(outTradeId);
            msgXml.text(outTradeId);
            msgXml.endTag("", "OutTradeId");
            msgXml.startTag("", "Timestamp");
            // Milliseconds divided by 1000 and truncated, for example 12345678 ms gives "12345".
            // The same string is fed into the signature, so both always agree.
            String timestamp = Long.valueOf(Calendar.getInstance().getTimeInMillis() / 1000).toString();
            msgXml.text(timestamp);
            msgXml.endTag("", "Timestamp");
            msgXml.startTag("", "ChannelID");
            msgXml.text(messengerinfo.getChannelID());
            msgXml.endTag("", "ChannelID");
            msgXml.startTag("", "Signature");
            msgXml.text(getDigest(timestamp, messengerinfo));
            msgXml.endTag("", "Signature");

            // A device that has been switched to pad mode takes the pad branch even when
            // Global.isMobile() is true.
            if(Global.isMobile() && ! Global.getIsChangeToPad()) {
                msgXml.startTag("", "sidSignature");
                msgXml.text(getSidSignature().getUserSignature());
                msgXml.endTag("", "sidSignature");
            } else {
                msgXml.startTag("","sidSignature");
                msgXml.text(SecurityUtils.GetPadSidSignature(mContext, outTradeId, messengerinfo.getAppKey()));
                msgXml.endTag("","sidSignature");
            }

            msgXml.startTag("", "UnSubType");
            msgXml.text("1");
            msgXml.endTag("","UnSubType");

            msgXml.endTag("", "Trusted2UnSubsReq");
            msgXml.endDocument();

        } catch (Exception e) {
            LogUtil.e(TAG,"create QueryRequest xml file failed!!",e);
            PurchaseCode.setStatusCode(117);
        }
        return writer.toString();

    }

    /**
     * Signs "appID&paycode&appKey&timestamp&channelID". If the MD5 step returns null, the method
     * returns null.
     */
    private String getDigest(String mTimeStamp,
                             MessengerInfo messengerinfo) throws NoSuchAlgorithmException {
        // Assembling the signature information
        StringBuilder sb = new StringBuilder(messengerinfo.getAppID()).append("&").append(messengerinfo.getPaycode()).append("&").append(messengerinfo.getAppKey())
                .append("&").append(mTimeStamp).append("&").append(messengerinfo.getChannelID());
        byte[] result = IdentifyApp.md5digest(sb.toString());
        if (result == null) {
            return null;
        }
        // Convert digest to string
        StringBuffer Digest = new StringBuffer("");
        for (int i = 0; i < result.length; i++) {
            // Java bytes are signed, so a negative byte gets 256 added, for example -1 becomes 255
            // and is written "ff". Values below 16 get a leading zero, so 10 becomes "0a", and
            // each byte is always two hex digits.
            int number = result[i];
            if (number < 0) {
                number += 256;
            }

            if (number < 16) {
                Digest.append("0");
            }
            Digest.append(Integer.toHexString(number));
        }
        // Base64 encode
        return IdentifyApp.base64encode(Digest.toString().toUpperCase().getBytes());
    }

}
