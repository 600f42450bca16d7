/*
 * Runs the purchase authorization check through a local database provider and then a network
 * provider. It maps the reply onto the billing arguments, and it also turns an authorization XML
 * document into an Auth object. One AuthRequest and one AuthResponse are shared by both providers.
 * checkAuth returns a three-way Boolean: true when a provider grants authorization, false when the
 * reply allows a purchase and the arguments are filled for the user to finish paying, and null for
 * refusal or failure.
 */
package mm.purchasesdk.core.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import mm.purchasesdk.core.PurchaseCode;
import mm.purchasesdk.core.billing.ProductInfo;
import mm.purchasesdk.core.dataprovider.DBProvider;
import mm.purchasesdk.core.dataprovider.DataProvider;
import mm.purchasesdk.core.dataprovider.NetworkProvider;
import mm.purchasesdk.core.protocol.BillingArgs;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.PurchaseException;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;
import mm.purchasesdk.fingerprint.MarkManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 身份认证的管理器
 * 
 */
public class AuthManager {
    private static final String TAG = AuthManager.class
            .getSimpleName();

    /**
     * The database provider is asked first. A provider that neither authorizes nor sets a return
     * code hands over to the next one, and one that throws PurchaseException records 115 and also
     * hands over.
     */
    public static Boolean checkAuth(Context context, BillingArgs args,
            MessengerInfo info) {

        List<DataProvider> list = new ArrayList<DataProvider>();
        list.add(new DBProvider(context));
        list.add(new NetworkProvider(context));

        AuthRequest request = new AuthRequest();
        AuthResponse resp = new AuthResponse();

        // The int order count is sent as text, so 2 becomes "2".
        request.setSubsNumb(info.getOrderCount() + "");
        request.setNextCycle(info.ismNextCycle());

        Iterator<DataProvider> interator = list.iterator();

        while (interator.hasNext()) {
            DataProvider dataProvider = interator.next();

            try {

                // 认证通过返回true
                if (dataProvider.checkAuth(request, resp, info)) {

                    // On success the order ID, trade ID and days left from the reply are stored on
                    // the messenger info for later steps.
                    info.setOrderID(resp.getOrderId());
                    info.setTradeID(resp.getTradeID());
                    info.setLeftDay(resp.getLeftDay());
                    return true;
                }

                // A set return code ends the loop in every branch below, so the network provider
                // is not asked after a database verdict.
                if (resp.getReturnCode() != null) {
                    if (resp.canPurchase()) {

                        // 是否需要输入（true需要）
                        Boolean isDyNeedInput = resp.isNeedInput();

                        // The check code image comes as Base64 text and is decoded only when input
                        // is needed. A decoding failure returns null.
                        if (resp.getCheckCode() != null && isDyNeedInput) {
                            byte[] b = null;
                            try {
                                byte[] value = resp.getCheckCode().getBytes();
                                b = MarkManager.base64decode(new String(value));
                            } catch (Exception e) {
                                LogUtil.e(TAG,
                                        "base 64 decrypt license file failure"
                                                + e.toString());
                                return null;
                            }
                            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0,
                                    b.length);
                            args.setCheckCode(bitmap);
                        }

                        args.setCheckId(resp.getCheckId());
                        args.setSessionId(resp.getSessionId());
                        // A pay-pass status of "1" means a password is required.
                        args.setNeedPasswd(resp.getPayPassStatus()
                                .equals("1") ? true : false);
                        args.setNeedSmsCode(resp.isNeedSMSCode());
                        args.setPaycode(info.getPaycode());
                        args.setCert(info.getCopyrightCert());
                        args.setIsNeedInput(isDyNeedInput);
                        args.setMobile(Global.isMobile());
                        args.setDyQuestion(resp.getDynamicQuest());

                        ProductInfo mPi = resp.getProductInfo();
                        // A purchasable reply without product details is treated as failure with
                        // status 273.
                        if (mPi == null) {
                            PurchaseCode.setStatusCode(273);
                            return null;
                        } else {
                            args.setInfo(mPi);

                            args.setPromptMsg(resp.getPromptMsg());
                            args.setPromptUrl(resp.getPromptUrl());
                            // 使用说明信息URL
                            args.setInstructionUrl(resp.getInstructionUrl());

                            // False tells the caller that authorization is not yet granted, but
                            // the arguments now hold everything needed to ask the user to pay.
                            return false;

                        }
                    } else {
                        // A return code that does not allow purchase ends the check at once with
                        // null.
                        return null;

                    }

                }
            } catch (PurchaseException e) {
                PurchaseCode.setStatusCode(115);
                LogUtil.e(TAG, "checkAuth failure " + e.toString());
            }
        }

        // Reached when no provider gave a verdict, including when every provider threw.
        return null;

    }

    /**
     * Walks pull-parser events and creates the Auth object at the "MM_User_Authorization" tag. It
     * fills fields from the text of child tags that appear after that tag. The two time tags are
     * parsed as yyyyMMddHHmmss in the default time zone into epoch milliseconds. A child tag met
     * before the root tag would dereference a null Auth.
     */
    public static Auth parserAuth(XmlPullParser parser) throws Exception {

        int eventType = parser.getEventType();
        Auth auth = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                String name = parser.getName();
                if ("MM_User_Authorization".equals(name)) {
                    auth = new Auth();
                } else if ("IMEI".equals(name)) {
                    auth.imei = parser.nextText();
                } else if ("IMSI".equals(name)) {
                    auth.imsi = parser.nextText();
                } else if ("mobile_phone".equals(name)) {
                    auth.mobilePhone = parser.nextText();
                } else if ("APPUID".equals(name)) {
                    auth.appuid = parser.nextText();
                } else if ("cotnentID".equals(name)) {
                    auth.cotnentID = parser.nextText();
                } else if ("PayCode".equals(name)) {
                    auth.paycode = parser.nextText();
                } else if ("order_time".equals(name)) {
                    auth.orderTime = parser.nextText();
                } else if ("notBeforetime".equals(name)) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                            "yyyyMMddHHmmss");
                    String data = parser.nextText();
                    Date parse = simpleDateFormat.parse(data);
                    auth.notBefore = parse.getTime();
                    LogUtil.d("AUTH_XML", "before: " + auth.notBefore);
                } else if ("notAftertime".equals(name)) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					String data = parser.nextText();
					Date parse = simpleDateFormat.parse(data);
					auth.notAfter = parse.getTime();
					LogUtil.d("AUTH_XML", "after: " + auth.notAfter);
                } else if ("digestAlg".equals(name)) {
                    auth.digestAlg = parser.nextText();
                } else if ("digest".equals(name)) {
                    auth.digest = parser.nextText();
                } else if ("timestamp".equals(name)) {
                    auth.timestamp = parser.nextText();
                } else if ("SignatureValue".equals(name)) {

                    auth.signatureValue = parser.nextText();

                }
                break;
            case XmlPullParser.END_TAG:

                break;
            }
            eventType = parser.next();
        }
        // A non-null result is returned only when the root tag was seen and APPUID was present.
        return auth != null && auth.appuid == null ? null : auth;
    }

    /**
     * Wraps raw bytes in a pull parser with the given charset and delegates to parserAuth.
     */
    public static Auth parseAuth(byte[] data, String charset) throws Exception {
        XmlPullParser pullParser = XmlPullParserFactory.newInstance()
                .newPullParser();
        pullParser.setInput(new ByteArrayInputStream(data), charset);
        Auth parserAuth = AuthManager.parserAuth(pullParser);
        return parserAuth;
    }

    /**
     * Sets the shared MarkManager.iS_NEED_DYQUESTION flag. A null or empty dynamic question clears
     * it; otherwise the flag is set and the question is fetched with the given ids and the reply's
     * session ID.
     */
    private static void dyQuest(AuthResponse resp, String tids) {
        String dynamicQuest = resp.getDynamicQuest();
        LogUtil.d(TAG, "dyQuestion-->" + dynamicQuest);
        if (dynamicQuest == null || dynamicQuest.equals("")) {
            MarkManager.iS_NEED_DYQUESTION = false;
        } else {
            MarkManager.iS_NEED_DYQUESTION = true;
            MarkManager.getDyQuestion(dynamicQuest, tids, resp.getSessionId());
        }
    }

}
