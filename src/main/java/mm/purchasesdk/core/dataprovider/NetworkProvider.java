/*
 * Sends the SDK's purchase requests to the billing server as HTTP POSTs and turns the server's
 * return codes into the SDK's own status codes. Each DataProvider operation builds or takes a
 * Request and posts it through one of the doRequest helpers to a URI from Global. The matching
 * Response then parses the body into its own fields and into the shared MessengerInfo. Most
 * operations then map the parsed return code to a code stored with PurchaseCode.setStatusCode.
 * That status is process-wide state that callers read after a call, since most methods return only
 * a string, a boolean or null. Each helper tries at most three POSTs, and query and checkAuth also
 * validate the body with CommUtil.checkResponse before trusting it.
 */
package mm.purchasesdk.core.dataprovider;

import android.content.Context;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;
import com.ccit.mmwlan.vo.SignView;

import java.io.UnsupportedEncodingException;

import mm.purchasesdk.core.PurchaseCode;
import mm.purchasesdk.core.auth.AuthUtil;
import mm.purchasesdk.core.protocol.CopyrightRequest;
import mm.purchasesdk.core.copyright.CopyrightResponse;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.PurchaseException;
import mm.purchasesdk.core.protocol.Request;
import mm.purchasesdk.core.protocol.Response;
import mm.purchasesdk.core.query.QueryRequest;
import mm.purchasesdk.core.query.QueryResponse;
import mm.purchasesdk.core.sms.SMSRequest;
import mm.purchasesdk.core.sms.SMSResponse;
import mm.purchasesdk.core.utils.CommUtil;
import mm.purchasesdk.core.utils.Config;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;
import mm.purchasesdk.core.utils.NetworkUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Get copyright string from network
 *
 */
public class NetworkProvider implements DataProvider {

    private static final String TAG = NetworkProvider.class.getSimpleName();
    protected MessengerInfo mInfo;
    /**
     * Context that the instance methods (query, checkAuth, billing, unSubscribe, getSMS,
     * getProductInfo) use to build the HTTP client and look up server URIs; getCopyright and the
     * static helpers take their own context instead.
     */
    private Context mContext;

    public NetworkProvider(Context context) {
        mContext = context;
    }

    /**
     * Posts an already built request string to url and parses a 200 reply into response and info.
     * It returns true only after a successful parse, with status code 0, and reports every other
     * outcome by throwing PurchaseException, so callers never see false. Status 115 is set for a
     * missing client or a network failure, and 300 for a body that could not be wrapped in an
     * entity.
     */
    public static boolean doRequest(Context context, String requestStr, String url,
                                    Response response, MessengerInfo info) throws PurchaseException {
        // Clears a message left in info by an earlier call so it is not reported together with
        // this one.
        info.setMessage(null);
        HttpClient hc = NetworkUtil.getHttpClient(context);
        if (hc == null) {
            PurchaseCode.setStatusCode(115);
            throw new PurchaseException(115);
        }
        HttpPost post = new HttpPost(url);
        StringEntity entity = null;
        try {
            // The one-argument StringEntity constructor encodes with the HTTP default charset
            // ISO-8859-1, while the reply below is decoded as UTF-8.
            entity = new StringEntity(requestStr);
        } catch (UnsupportedEncodingException el) {
            PurchaseCode.setStatusCode(300);
            el.printStackTrace();
            throw new PurchaseException(300);
        }
        post.setEntity(entity);

        LogUtil.d(TAG, requestStr);

        // Up to three attempts, but only a non-200 status leads to another try; any exception ends
        // the loop at once with status 115. If all three replies are non-200, control falls
        // through to the timeout exception after the loop.
        for (int count = 0; count < 3; count++) {
            try {
                long start = System.currentTimeMillis();
                HttpResponse resp = hc.execute(post);
                long end = System.currentTimeMillis();
                long delta = end - start;
                LogUtil.d(TAG, "Req/Resp Time: " + delta);
                if (resp.getStatusLine().getStatusCode() == 200) {
                    String result = EntityUtils.toString(resp.getEntity(), "utf-8");

                    LogUtil.d(TAG, result);

                    // parse stores the reply's fields in response and info; a false result counts
                    // as a failure and is not retried.
                    boolean parseResult = response.parse(result, info);
                    if (!parseResult) {
                        PurchaseCode.setStatusCode(232);
                        throw new PurchaseException(232);
                    }
                    PurchaseCode.setStatusCode(0);
                    return true;
                }
            } catch (Exception e) {
                PurchaseCode.setStatusCode(115);
                throw new PurchaseException(115);
            }
        }
        PurchaseCode.setStatusCode(115);
        LogUtil.e(TAG, "http response network timeout");
        throw new PurchaseException(115);
    }

    /**
     * On a mobile device this signs the request, then builds and posts it and lets responsebean
     * parse a 200 reply. It returns the raw reply body on success. It returns null on a failed
     * signature (status 118), a failed request build, a failed entity, or a reply that does not
     * parse (status 119). Only when all three attempts end in a non-200 status or an exception
     * does it throw PurchaseException(115), and that path sets no status code itself. query,
     * checkAuth, billing, unSubscribe and getProductInfo all pass their own request, response and
     * URI through this method.
     */
    public static String doRequest(Context ctx, Request requestbean, String URL, Response responsebean, MessengerInfo info) throws PurchaseException {
        info.setMessage(null);
        HttpClient httpClient = NetworkUtil.getHttpClient(ctx);
        if (httpClient == null) {
            // A missing client sets 110 here, where the string-based helper uses 115.
            PurchaseCode.setStatusCode(110);
            throw new PurchaseException(110);
        }
        HttpPost httpPost = new HttpPost(URL);
        LogUtil.d(TAG, "url=" + URL);
        String xmlText = null;
        // Each attempt redoes the signing and the request building, so a retry posts a freshly
        // built body rather than the previous one.
        for (int count = 0; count < 3; count++) {
            String xmlStr = null;
            // Only on a mobile device is the request given a SIDSign signature before it is built;
            // on other devices this block is skipped.
            if (Global.isMobile()) {
                SignView sign = null;
                try {
                    sign = MMClientSDK_ForPhone.SIDSign("APP_ID_PLACEHOLDER",
                            null);
                    // A non-zero result aborts without retrying: DestorySecCert(null) is called,
                    // status 118 is set and the caller gets null.
                    if (sign.getResult() != 0) {
                        MMClientSDK_ForPhone
                                .DestorySecCert(null);
                        LogUtil.e(TAG,
                                "mobile failed to make sidSignature.code="
                                        + sign.getResult());
                        PurchaseCode.setStatusCode(118);
                        return null;
                    }
                    requestbean.setSidSignature(sign);
                } catch (Exception e2) {
                    LogUtil.e(TAG,
                            "mobile failed to make sidSignature.code=118");
                    PurchaseCode.setStatusCode(118);
                    return null;
                }
            }
            try {
                // If makeRequest returns null or throws, the call ends with null and the status
                // code is left as it was.
                xmlStr = requestbean.makeRequest(ctx, info);
                if (xmlStr == null) {
                    LogUtil.e(TAG, "failed to make query request.code="
                    );
                    return null;
                }
                LogUtil.d(TAG, "request : code = " + xmlStr);
            } catch (Exception e) {
                LogUtil.e(TAG, "failed to make query request.exception.code=", e);
                return null;
            }
            StringEntity entetity = null;
            try {
                entetity = new StringEntity(xmlStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
            LogUtil.d(TAG, "request : code = " + xmlStr);
            // The same HttpPost is reused across attempts; setting the entity again replaces the
            // previous attempt's body.
            httpPost.setEntity(entetity);
            try {
                long start = System.currentTimeMillis();
                HttpResponse httpResp = httpClient.execute(httpPost);
                long end = System.currentTimeMillis();
                long delta = end - start;
                LogUtil.d(TAG, "Req/Resp Time: " + delta);
                // A 200 reply ends the call whatever the parse result: a failed parse returns null
                // with status 119 instead of retrying. A successful parse sets no status here, and
                // the caller maps the parsed return code.
                if (httpResp.getStatusLine().getStatusCode() == 200) {
                    String temp = EntityUtils.toString(httpResp.getEntity(), "utf-8");
                    LogUtil.d(TAG, temp);
                    boolean rtnResult = responsebean.parse(temp, info);
                    if (rtnResult != true) {
                        xmlText = null;
                        PurchaseCode.setStatusCode(119);
                    } else {
                        xmlText = temp;
                    }
                    return xmlText;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "network failed", e);
            }
        }

        LogUtil.e(TAG, "http response network timeout");
        throw new PurchaseException(115);
    }

    @Override
    public String getCopyright(Context context, MessengerInfo info)
            throws PurchaseException {
        info.setMessage(null);
        String str = null;
        CopyrightRequest copyrightRequest = new CopyrightRequest();
        CopyrightResponse copyrightResponse = new CopyrightResponse();
        String xml = copyrightRequest.makeRequest(context, info);
        String uri = Global.getCopyrightURI();
        // result is true whenever this line completes, since the string helper reports every
        // failure by throwing.
        boolean result = doRequest(context, xml, uri, copyrightResponse, info);
        if (result) {
            // Example: mResult "1" returns mCopyright, and "0" logs mErrormsg and returns null. A
            // non-numeric value makes Integer.valueOf throw NumberFormatException out of this
            // method.
            if (copyrightResponse.mResult != null
                    && Integer.valueOf(copyrightResponse.mResult).intValue() == 1) {
                str = copyrightResponse.mCopyright;
            } else {
                LogUtil.e(TAG, "get copyright failed: "
                        + copyrightResponse.mErrormsg);
            }
        }

        return str;
    }

    /**
     * 向服务器发送请求
     *
     * @param ctx            上下文
     * @param smsRequestbean 查询请求
     * @param smsResponsebean        查询请求返回结果
     * @return 响应内容，失败返回null
     */
    public String doRequest(Context ctx, Request smsRequestbean, Response smsResponsebean,
                            MessengerInfo messengerInfo) {

        // This helper reports failures only by returning null and writing a failure message into
        // the response's return code; it sets no PurchaseCode status and does not parse the reply,
        // which is left to getSMS. It always posts to Global.getURI, since there is no URI
        // parameter.
        messengerInfo.setMessage(null);

        HttpClient httpClient = NetworkUtil.getHttpClient(ctx);
        if (httpClient == null) {
            smsResponsebean.setReturnCode("短信验证码获取失败，请检查网络连接是否正常");
            return null;
        }

        String URI = Global.getURI(ctx);
        HttpPost httpPost = new HttpPost(URI);
        String strReq = null;
        try {
            // The cast requires an SMSRequest; any other Request type throws ClassCastException,
            // which the catch below reports as a request error.
            strReq = ((SMSRequest) smsRequestbean).toString();
            Config.printLog(0, TAG, "Query request : code = " + strReq);
        } catch (Exception e) {
            Config.printLog(2, TAG,
                    "failed to make query request", e);
            smsResponsebean.setReturnCode("短信验证码获取失败，短信请求错误");
            return null;
        }

        StringEntity reqEntity = null;
        try {
            reqEntity = new StringEntity(strReq);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            smsResponsebean.setReturnCode("短信验证码获取失败，系统出现错误");
            return null;
        }

        Config.printLog(0, TAG, strReq);

        httpPost.setEntity(reqEntity);
        String temp = null;
        boolean response = false;
        // Up to three POSTs, and the first 200 reply stops the loop. An exception writes the
        // network failure message and lets the next attempt run.
        for (int count = 0; count < 3; count++) {
            try {
                long start = System.currentTimeMillis();

                HttpResponse resp = httpClient.execute(httpPost);

                long end = System.currentTimeMillis();
                long delta = end - start;
                Config.printLog(0, TAG, "SMSRequest Req/Resp Time: " + delta);

                if (resp.getStatusLine().getStatusCode() == 200) {
                    temp = EntityUtils.toString(resp.getEntity(), "utf-8");

                    Config.printLog(0, TAG, "response:" + temp);

                    response = true;
                    break;
                }
            } catch (Exception ex) {
                smsResponsebean.setReturnCode("短信验证码获取失败，请检查网络连接是否正常");
                Config.printLog(2, TAG, "sms network failed.code="
                        + smsResponsebean.getReturnCode(), ex);
            }
        }

        // response stays false when no attempt got a 200, whether through exceptions or non-200
        // statuses.
        if (!response) {
            smsResponsebean.setReturnCode("短信验证码获取失败，请检查网络连接是否正常");
            Config.printLog(1, TAG,
                    "SMS http response status code is "
                            + smsResponsebean.getReturnCode());
            return null;
        }

        // Guards a 200 reply whose body was read back as null.
        if (temp == null) {
            Config.printLog(1, TAG,
                    "cannot read authorization response");
            smsResponsebean.setReturnCode("短信验证码获取失败，请检查网络连接是否正常");
            return null;
        }
        return temp;
    }

    /**
     * 订购关系查询,对返回结果进行有效性验证，并转换为orderid 供认证调用
     *
     * @param response
     * @param info
     * @return
     */
    @Override
    public String query(Response response, MessengerInfo info)
            throws PurchaseException {
        // Queries the order relationship through doRequest and returns the order ID from the
        // reply, or null when the request fails. A 0 or 100 reply that fails
        // CommUtil.checkResponse against the app key returns null with status 121. Any other
        // parsed reply sets the status to the code mapped below. It also copies order ID, left
        // days and trade ID into info, even for error codes, so a non-null return is not a success
        // by itself.
        String orderId = null;
        // 101 is kept when a 0 reply has an auth string but the query is a trade-ID query, since
        // that branch breaks without changing retCode.
        int retCode = 101;
        info.setMessage(null);
        QueryRequest request = new QueryRequest();
        // The cast requires a QueryResponse; any other Response throws ClassCastException out of
        // this method.
        QueryResponse queryresponse = (QueryResponse) response;
        // A null result means doRequest already ended the exchange (status 118, 119 or unchanged),
        // and the query returns null; exhausted retries arrive instead as PurchaseException.
        String xmlResult = doRequest(mContext, request, Global.getURI(mContext), queryresponse, info);
        if (xmlResult != null) {
            LogUtil.d(TAG, "queryOrderId retcode=" + queryresponse.getReturnCode());
            // A missing return code counts as 0, and a non-numeric one throws
            // NumberFormatException.
            int temp = queryresponse.getReturnCode() == null ? 0 : Integer.valueOf(queryresponse.getReturnCode());
            // Only codes 0 and 100 are checked against the app key; other codes go straight to the
            // mapping.
            if ((temp == 0 || temp == 100) && (!CommUtil.checkResponse(xmlResult, info.getAppKey()))) {
                retCode = 121;
                PurchaseCode.setStatusCode(retCode);
                return null;
            }
            // Maps server codes to SDK codes: 1 to 500, 2 to 501, 5 to 502, 11 through 17 to 503
            // through 509, 18 to 511 and 19 to 512. Unlisted codes, 100 among them, pass through
            // unchanged.
            switch (temp) {
                // query success, need to authorize
                case 0: {
                    String rawAuthstr = AuthUtil.getEncryptAuth(xmlResult);
                    // An empty auth string leaves retCode 241, which the common setStatusCode
                    // after the switch sets again.
                    if (rawAuthstr == null || rawAuthstr.length() == 0) {
                        retCode = 241;
                        PurchaseCode.setStatusCode(retCode);
                        LogUtil.e(TAG, "auth file is null,code=" + retCode);
                        break;
                    }
                    if (Global.getIsTradeIDQuery()) {
                        break;
                    }
                    // The status first gets checkAuth's raw result and is then overwritten after
                    // the switch with retCode, so a raw 104 ends as status 101.
                    int result = AuthUtil.checkAuth(mContext, rawAuthstr, info.getCopyrightCert(), queryresponse.getOrderId(), info);
                    PurchaseCode.setStatusCode(result);
                    if (result == 104) {
                        // successful auth is reported as 101
                        result = 101;
                    }
                    retCode = result;
                    break;
                }
                case 1:
                    retCode = 500;
                    break;
                case 2:
                    retCode = 501;
                    break;
                case 5:
                    retCode = 502;
                    break;
                case 11:
                    retCode = 503;
                    break;
                case 12:
                    retCode = 504;
                    break;
                case 13:
                    retCode = 505;
                    break;
                case 14:
                    // Code 14 calls DestorySecCert(null) on the phone or pad client, by device
                    // type, before reporting 506; an exception from that call is only printed.
                    try {
                        if (Global.isMobile()) {
                            MMClientSDK_ForPhone.DestorySecCert(null);
                        } else {
                            MMClientSDK_ForPad.DestorySecCert(null);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    retCode = 506;
                    break;

                case 15:
                    retCode = 507;
                    break;
                case 16:
                    retCode = 508;
                    break;
                case 17:
                    retCode = 509;
                    break;
                case 18:
                    retCode = 511;
                    break;
                case 19:
                    retCode = 512;
                    break;
                default:
                    retCode = temp;
                    break;

            }
            PurchaseCode.setStatusCode(retCode);

            info.setOrderID(queryresponse.getOrderId());
            info.setLeftDay(queryresponse.getLeftDay());
            info.setTradeID(queryresponse.getTradeID());

            orderId = queryresponse.getOrderId();
        } else {
            LogUtil.e(TAG, "get getOrderId failed: " + queryresponse.getReturnCode());
        }

        return orderId;
    }

    /**
     * 鉴权
     *
     * @param request  认证请求
     * @param response 认证响应
     * @param info     交互信息
     * @return 是否认证成功
     */
    @Override
    public boolean checkAuth(Request request, Response response,
                             MessengerInfo info) throws PurchaseException {
        // Posts the auth request to the V3 URI and returns true only when the server code is 0, an
        // auth string is present and AuthUtil.checkAuth yields 104. Every other outcome returns
        // false. These are a null or empty reply (status left as doRequest set it), a 0, 2, 6 or
        // 100 reply that fails CommUtil.checkResponse (status 121), or a server code mapped in the
        // switch. Each case sets its own status, and a 104 stays 104.
        int retCode = 0;
        String xmlResult = null;
        boolean result = false;
        info.setMessage(null);
        xmlResult = doRequest(mContext, request, Global.getURIV3(mContext),
                response, info);
        if (xmlResult == null || xmlResult.length() <= 0) {
            return false;
        }
        // A missing return code reads as 0. Example: a reply with code 3 skips the app-key check
        // and ends with status 245 and false.
        int temp = (response.getReturnCode() == null) ? 0 : Integer.valueOf(response.getReturnCode());

        if ((temp == 0 || temp == 2 || temp == 6 || temp == 100) && (!CommUtil.checkResponse(xmlResult, info.getAppKey()))) {
            retCode = 121;
            PurchaseCode.setStatusCode(retCode);
            return false;
        }
        LogUtil.d(TAG, "checkAuth return code =" + temp);
        switch (temp) {
            case 0:
                String rawAuthstr = AuthUtil.getEncryptAuth(xmlResult);
                // The auth string is stored in info before it is validated, so info holds null or
                // an empty string when the 241 path is taken.
                info.setAuthstr(rawAuthstr);
                if (rawAuthstr == null || rawAuthstr.length() == 0) {
                    retCode = 241;
                    PurchaseCode.setStatusCode(retCode);
                    LogUtil.e(TAG, "auth file is null,code=" + retCode);
                } else {
                    retCode = AuthUtil.checkAuth(mContext, rawAuthstr, info.getCopyrightCert(), response.getOrderId(), info);
                    PurchaseCode.setStatusCode(retCode);
                    // 104 is the only checkAuth result taken as success; any other value stays as
                    // the status and the method returns false.
                    if (retCode == 104) {
                        result = true;
                    }
                }
                break;

            case 2:
                result = false;
                retCode = 244;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 1:
                result = false;
                retCode = 246;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 3:
                result = false;
                retCode = 245;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 4:
                result = false;
                retCode = 269;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 5:
                result = false;
                retCode = 247;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 6:
                result = false;
                retCode = 265;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 37:
                result = false;
                retCode = 266;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 101:
                result = false;
                retCode = 264;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 11:
                result = false;
                retCode = 248;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 12:
                result = false;
                retCode = 249;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 13:
                result = false;
                retCode = 250;
                PurchaseCode.setStatusCode(retCode);
                break;
            // Same DestorySecCert(null) step as the code 14 case in query, reported here as 254.
            case 14:
                try {
                    if (Global.isMobile()) {
                        MMClientSDK_ForPhone.DestorySecCert(null);
                    } else {
                        MMClientSDK_ForPad.DestorySecCert(null);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                result = false;
                retCode = 254;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 15:
                result = false;
                retCode = 255;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 16:
                result = false;
                retCode = 256;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 17:
                result = false;
                retCode = 257;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 18:
                result = false;
                retCode = 259;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 19:
                result = false;
                retCode = 260;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 100:
                result = false;
                retCode = 261;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 99:
                result = false;
                retCode = 268;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 39:
                result = false;
                retCode = 251;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 40:
                result = false;
                retCode = 252;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 41:
                result = false;
                retCode = 253;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 42:
                result = false;
                retCode = 281;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 43:
                result = false;
                retCode = 282;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 44:
                result = false;
                retCode = 283;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 201:
                result = false;
                retCode = 270;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 202:
                result = false;
                retCode = 274;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 204:
                result = false;
                retCode = 284;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 205:
                result = false;
                retCode = 285;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 401:
                result = false;
                retCode = 272;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 9019:
                result = false;
                retCode = 276;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 182:
                result = false;
                retCode = 275;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 2008:
                result = false;
                retCode = 271;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 2009:
                result = false;
                retCode = 277;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 20:
                result = false;
                retCode = 278;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 22:
                result = false;
                retCode = 279;
                PurchaseCode.setStatusCode(retCode);
                break;
            case 25:
                result = false;
                retCode = 280;
                PurchaseCode.setStatusCode(retCode);
                break;
            // Unmapped server codes become the status as they are; for example, server code 7 sets
            // status 7.
            default:
                result = false;
                LogUtil.e(TAG, "unknown error.code=" + temp);
                PurchaseCode.setStatusCode(temp);
                break;
        }
        return result;
    }

    /**
     * 计费函数
     */
    @Override
    public String billing(Request request, Response response,
                          MessengerInfo info) throws PurchaseException {
        // Posts to the V3 URI and returns the raw reply or null from doRequest without reading its
        // return code, so the caller must inspect response and PurchaseCode itself.
        return doRequest(mContext, request, Global.getURIV3(mContext), response, info);
    }

    @Override
    public String unSubscribe(Request request, Response response,
                              MessengerInfo info) throws PurchaseException {
        // Uses the non-V3 URI, like query, and likewise returns the raw reply or null without
        // mapping any code.
        return doRequest(mContext, request, Global.getURI(mContext), response, info);
    }

    /**
     * 获取短信验证码
     *
     * @param smsRequestbean
     * @param smsResponsebean
     * @return 返回码，失败返回null
     */
    @Override
    public String getSMS(Request smsRequestbean, Response smsResponsebean, MessengerInfo messengerInfo) throws PurchaseException {
        // Fetches the SMS code through the SMS helper and parses its body with
        // SMSResponse.parseResponse. It returns the parsed response's return code, or null when
        // the helper failed or parsing threw; in those cases the failure message is in the return
        // code of the response object passed in.
        messengerInfo.setMessage(null);

        String xmlResult = doRequest(mContext, smsRequestbean, smsResponsebean, messengerInfo);
        if (xmlResult != null) {
            try {
                // The local variable is rebound to the object parseResponse returns, so the code
                // returned below comes from that object. getBytes uses the platform default
                // charset, which is UTF-8 on Android and matches the charset named here.
                smsResponsebean = ((SMSResponse) smsResponsebean).parseResponse(xmlResult.getBytes(), "utf-8", messengerInfo);

                Config.printLog(0, TAG,
                        "SMS response: code = " + xmlResult);
            } catch (Exception e) {
                Config.printLog(2, TAG, "parse failed", e);
                smsResponsebean.setReturnCode("短信验证码获取失败，响应解析错误");
                return null;
            }
        } else {
            return null;
        }

        return smsResponsebean.getReturnCode();
    }

    /**
     * 查询产品信息
     *
     * @param request
     * @param response
     * @param info
     * @return
     */
    @Override
    public int getProductInfo(Request request, Response response, MessengerInfo info) throws PurchaseException {
        // Queries product info on the V3 URI and returns an SDK code rather than a string. Server
        // code 0 gives 105, 1 and 2 pass through, the listed codes map to 701 through 708, and
        // anything else or a null reply gives 709. The status is set only for the mapped and
        // failure cases, so codes 0, 1 and 2 leave it as doRequest left it.
        int retCode = 709;
        String xmlResult = doRequest(mContext, request, Global.getURIV3(mContext), response, info);
        if (xmlResult != null) {
            // A missing return code becomes 20, which no case lists, so it ends as 709; server
            // code 9019, for example, gives 708.
            int temp = (response.getReturnCode() == null) ? 20 : Integer.valueOf(response.getReturnCode());
            if (temp == 0) {
                retCode = 105;
            } else if (temp == 1) {
                retCode = 1;
            } else if (temp == 2) {
                retCode = 2;
            } else {
                switch (temp) {
                    case 5:
                        retCode = 701;
                        break;
                    case 11:
                        retCode = 702;
                        break;
                    case 12:
                        retCode = 703;
                        break;
                    case 13:
                        retCode = 704;
                        break;

                    case 17:
                        retCode = 705;
                        break;
                    case 18:
                        retCode = 706;
                        break;
                    case 19:
                        retCode = 707;
                        break;
                    case 9019:
                        retCode = 708;
                        break;
                    default:
                        retCode = 709;
                        break;
                }
                PurchaseCode.setStatusCode(retCode);
            }

        } else {
            retCode = 709;
            PurchaseCode.setStatusCode(retCode);
        }
        return retCode;
    }
}
