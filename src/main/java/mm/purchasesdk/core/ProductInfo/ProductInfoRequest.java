/*
 * Builds the XML body of a "Trusted3AppQueryReq" product query from the messenger info. The body
 * holds the message type, version, subscription count, pay code and app ID. When a phone number is
 * stored locally it also carries an OutTradeId with its sidsignature. A Timestamp in seconds
 * follows, then a Signature that getDigest derives from the app ID, pay code, app key and that
 * same timestamp. ProductInfoManager.checkInfo calls setSubsNumber before handing the request to a
 * provider.
 */
package mm.purchasesdk.core.ProductInfo;

import android.content.Context;
import android.util.Xml;

import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import mm.purchasesdk.core.dataprovider.DBProvider;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.Request;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;
import mm.purchasesdk.core.utils.SecurityUtils;
import mm.purchasesdk.fingerprint.IdentifyApp;

import org.xmlpull.v1.XmlSerializer;

public class ProductInfoRequest extends Request {
    /**
     * Set to 117 when building the XML fails, in which case makeRequest returns null instead of a
     * document.
     */
    int statusCode;
    private final String TAG = ProductInfoRequest.class.getSimpleName();
    /**
     * Only values above 1 replace the default. For example, setSubsNumber(3) gives "3", while 0 or
     * -1 leave "1".
     */
    private String subsNumb = "1";
    private String isNextCycle = "0";

    public void setSubsNumber(int subsNumb) {
        if (subsNumb > 1) {
            this.subsNumb = subsNumb + "";
        }
    }

    @Override
    public String makeRequest(Context aContext, MessengerInfo revMsgInfo) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // Declares UTF-8 with standalone="yes" in the XML header.
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Trusted3AppQueryReq");

            serializer.startTag("", "MsgType");
            serializer.text("Trusted3AppQueryReq");
            serializer.endTag("", "MsgType");

            serializer.startTag("", "Version");
            serializer.text(revMsgInfo.getVersion());
            serializer.endTag("", "Version");

            serializer.startTag("", "SubsNumb");
            serializer.text(subsNumb);
            serializer.endTag("", "SubsNumb");

            serializer.startTag("", "PayCode");
            serializer.text(revMsgInfo.getPaycode());
            serializer.endTag("", "PayCode");

            serializer.startTag("", "AppID");
            serializer.text(revMsgInfo.getAppID());
            serializer.endTag("", "AppID");
            DBProvider dbProvider = new DBProvider(aContext);
            String phoneNum = dbProvider.GetPhoneNum();
            // The OutTradeId and sidsignature pair is only sent once a phone number has been
            // saved, so a first query goes without them.
            if (phoneNum != null) {
                // 添加 OutTradeId 与 sidsignature 字段
                String out_trade_no = Global.generateTransactionID(
                        revMsgInfo.getAppID(), revMsgInfo.getPaycode());
                serializer.startTag("", "OutTradeId");
                serializer.text(out_trade_no);
                serializer.endTag("", "OutTradeId");
                String sidSignature = SecurityUtils.GetPadSidSignature(aContext,
                        out_trade_no, revMsgInfo.getAppKey());
                // sidSignature
                serializer.startTag("", "sidsignature");
                serializer.text(sidSignature);
                serializer.endTag("", "sidsignature");
            }
            serializer.startTag("", "Timestamp");
            // Milliseconds are divided by 1000 and truncated, so 123456789 ms becomes "123456".
            String timestamp = Long.valueOf(
                    Calendar.getInstance().getTimeInMillis() / 1000).toString();
            serializer.text(timestamp);
            serializer.endTag("", "Timestamp");

            // 计算摘要
            serializer.startTag("", "Signature");
            // The digest uses the same timestamp string written just above, so both elements must
            // come from one value for the signature to match.
            serializer.text(getDigest(timestamp, revMsgInfo));
            serializer.endTag("", "Signature");

            serializer.endTag("", "Trusted3AppQueryReq");
            serializer.endDocument();

        } catch (Exception e) {
            LogUtil.e(this.TAG, "create AuthRequest xml file failed!!", e);
            statusCode = 117;
            return null;
        }
        return writer.toString();
    }

    /**
     * Joins appID, paycode, appKey and timestamp with "&" and hashes the result with
     * IdentifyApp.md5digest. It renders the bytes as uppercase hex and Base64-encodes that hex
     * text. It returns null when the digest call yields null.
     */
    private String getDigest(String timestamp, MessengerInfo revMsgInfo)
            throws NoSuchAlgorithmException {
        String base64Value = null;

        StringBuilder sb = new StringBuilder(revMsgInfo.getAppID());
        sb.append("&").append(revMsgInfo.getPaycode()).append("&")
                .append(revMsgInfo.getAppKey()).append("&").append(timestamp);
        // The log repeats the plain text but masks the app key as "***".
        LogUtil.d(this.TAG, "plain text: " + revMsgInfo.getAppID() + "&"
                + revMsgInfo.getPaycode() + "&***&" + timestamp);

        byte[] md5digest = IdentifyApp.md5digest(sb.toString());
        byte[] value = md5digest;
        if (value == null) {
            LogUtil.e(this.TAG, "create signature failed.");
            return base64Value;
        }

        final StringBuffer signsb = new StringBuffer("");
        for (int i = 0; i < value.length; i++) {
            // Java bytes are signed, so negatives are shifted into 0–255. For example, -16 becomes
            // 240, which gives "f0".
            int v = value[i];
            if (v < 0) {
                v += 256;
            }
            // Single-digit values get a leading zero, so 10 becomes "0a" and every byte takes two
            // characters.
            if (v < 16) {
                signsb.append("0");
            }
            signsb.append(Integer.toHexString(v));
        }

        // The text that is Base64-encoded is the uppercase hex string, not the raw digest bytes.
        String md5Value = signsb.toString().toUpperCase();
        byte[] md5Byte = md5Value.getBytes();
        base64Value = IdentifyApp.base64encode(md5Byte);
        return base64Value;
    }

}
