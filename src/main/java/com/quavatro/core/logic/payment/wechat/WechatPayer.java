/*
 * Completes a WeChat payment in two steps: wxPay asks the server for a prepay id, and the prepay
 * listener signs and sends the WeChat pay request. getInstance returns one shared instance but
 * refreshes the static context and WeChat API object on every call, so it must come before wxPay.
 * wxPay stores the order id and, if the installed WeChat app is new enough, calls
 * PayApi.createOrder with prepayListener. On the JSON answer the listener builds a PayReq, signs
 * six fields with genAppSign, records the payment with TalkingData and sends the request; errors
 * become a toast.
 */
package com.quavatro.core.logic.payment.wechat;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.payment.PayApi;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.dialog.LoadingDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/***
 * 微信支付
 */
public final class WechatPayer {
    /**
     * Static and replaced by every getInstance call; the prepay loading dialog is built on it.
     */
    private static Context appContext = null;
    private static WechatPayer instance = null;
    /**
     * Recreated by each getInstance call and used both for the support check and to send the final
     * PayReq.
     */
    private static IWXAPI wxApi;
    /**
     * Set by wxPay and read by the prepay listener for analytics, so it holds the order of the
     * latest wxPay call.
     */
    private String orderId = "";
    private BaseCallback prepayListener = new BaseCallback() {
        private LoadingDialog loadingDialog;

        @Override
        public final void onStart() {
            loadingDialog = new LoadingDialog(appContext);
            loadingDialog.setSubtitle(RT.getString(R.string.charge_get_prepayid));
            loadingDialog.show();
        }

        @Override
        public final void onError(int code, String message, int arg2) {
            String logMessage = "prepayIdListener:onError:errcode:" + code + "errmsg:"
                    + message;
            DLOG.log();

            String showInfo = AppHelper.getErrorMessage(code);
            // Prefers the message AppHelper maps from the error code and falls back to
            // charge_failure_retry when that is empty or null.
            String text = TextUtils.isEmpty(showInfo) ? RT.getString(R.string.charge_failure_retry) : showInfo;
            CommonUtil.dismissDialog(this.loadingDialog);

            DelayedToast.showToastDelayed(text);
        }

        @Override
        public final void onJson(JSONObject jsonRet, int resultCode) {
            {
                String logMessage = "prepayIdListener:onJsonResponse:json:"	+ jsonRet;
                DLOG.log();
                CommonUtil.dismissDialog(this.loadingDialog);

                PayReq req = new PayReq();

                req.appId = "YOUR_WECHAT_APP_ID";
                req.partnerId = "YOUR_WECHAT_PARTNER_ID";
                // optString returns an empty string when prepayid is missing, so the request is
                // still built and sent.
                req.prepayId = jsonRet.optString("prepayid");
                req.packageValue = "prepay_id="	+ jsonRet.optString("prepayid");
                req.nonceStr = genNonceStr();
                req.timeStamp = String.valueOf(WechatPayer.genTimestamp());

                // The signed fields are listed in a fixed order by name. genAppSign concatenates
                // them as listed, so reordering changes the signature.
                List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                signParams.add(new BasicNameValuePair("appid",	req.appId));
                signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
                signParams.add(new BasicNameValuePair("package",req.packageValue));
                signParams.add(new BasicNameValuePair("partnerid",req.partnerId));
                signParams.add(new BasicNameValuePair("prepayid",req.prepayId));
                signParams.add(new BasicNameValuePair("timestamp",	req.timeStamp));
                req.sign = genAppSign(signParams);

                StringBuffer stringBuffer = new StringBuffer();

                stringBuffer.append("sign\n" + req.sign + "\n\n");
                String signLog = "genPayReq:req.sign:" + stringBuffer.toString();
                DLOG.log();
                String paramsLog = "genPayReq:signParams.toString():" + signParams.toString();
                DLOG.log();

                AccountManager account = AccountManager.getInstance();
                String userId = account.currentUserId();
                String orderId = WechatPayer.this.orderId;
                PayApi pay = PayApi.getInstance();
                String currencyType = pay.getCurrency();
                Context context = WechatPayer.appContext;
                // Records the payment attempt with TalkingData, amount 1, channel "wx", before the
                // request goes to WeChat.
                TalkingDataAppCpa.onPay(userId, orderId, 1, currencyType, "wx");

                // Registers the app id again right before sending, since getInstance may have
                // recreated wxApi after wxPay registered it.
                WechatPayer.wxApi.registerApp("YOUR_WECHAT_APP_ID");
                WechatPayer.wxApi.sendReq(req);
            }
        }
    };

    private WechatPayer() {
    }

    /**
     * Joins each pair as name=value&, then appends key= and the key, and digests the bytes with
     * DigestUtil. For example, pairs appid=A and noncestr=N give "appid=A&noncestr=N&key="
     * followed by the key. getBytes() uses the platform default charset.
     */
    private static String genAppSign(List<NameValuePair> paramList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paramList.size(); i++) {
            NameValuePair nvPair = paramList.get(i);
            sb.append(nvPair.getName());
            sb.append('=');
            sb.append(nvPair.getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WECHAT_API_KEY");

        String secrect = sb.toString();

        String appSign = DigestUtil.digest(secrect.getBytes());
        String logMessage = "genAppSign:appSign:" + appSign;
        DLOG.log();
        return appSign;
    }

    /**
     * Digests the decimal text of a random int in 0..9999; for example, 42 becomes the digest of
     * "42".
     */
    private static String genNonceStr() {
        Random random = new Random();
        return DigestUtil.digest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    /**
     * Seconds since the epoch: 1700000000123 ms becomes 1700000000.
     */
    private static long genTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Always overwrites appContext and wxApi, even when the instance already exists, so callers
     * pass the context the loading dialog should use.
     */
    public static WechatPayer getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new WechatPayer();
        }
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

        return instance;
    }

    public final void wxPay(int billId, String chargeId,
                            String itemName, String itemDesc, int price,
                            String merchantUrl) {
        this.orderId = chargeId;
        String logMessage = "wxPay:orderId:" + chargeId
                + "productName:" + itemName
                + "price:" + price
                + "callback:" + merchantUrl;
        DLOG.log();
        // Below the fixed minimum API level only a toast appears and no order is created.
        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
        if (!isPaySupported) {
            DelayedToast.showToastDelayed(RT.getString(R.string.charge_weixin_unsupported));
        } else {
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            PayApi payApi = PayApi.getInstance();
            // price is sent as text; the prepay listener takes over when the server answers.
            payApi.createOrder(billId, itemName, itemDesc, this.orderId, String.valueOf(price), merchantUrl, this.prepayListener);
        }
    }
}
