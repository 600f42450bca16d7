/*
 * Singleton that drives a PayEco plugin payment: startPayment records the order id and asks PayApi
 * to sign the order, passing paymentListener to receive the reply. On a sign reply the listener
 * reports the payment to TalkingData, removes fields and starts PayecoPluginLoadingActivity with
 * the remaining JSON as the request. handlePayResult later parses the plugin's result JSON, logs
 * its fields, and for status "02" reports success and posts dispatcher messages 3022 and 80071.
 * orderId is state shared by startPayment and both callbacks, so a second startPayment before the
 * first completes changes the id they report.
 */
package com.quavatro.core.logic.payment.alipay;

import android.content.Intent;
import android.text.TextUtils;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.payment.PayApi;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.dialog.LoadingDialog;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.json.JSONException;
import org.json.JSONObject;

public final class UnionPayManager {
    /**
     * Created lazily by getInstance.
     */
    private static UnionPayManager instance;
    /**
     * Passed to informPayEcoSign; keeps its own loading dialog from onStart until onError or
     * onJson dismisses it.
     */
    private BaseCallback paymentListener = new BaseCallback() {
        private LoadingDialog loadingDialog;

        @Override
        public void onStart() {
            this.loadingDialog = new LoadingDialog(RT.application);
            this.loadingDialog.setSubtitle(RT.getString(R.string.charge_getting_order));
            this.loadingDialog.show();
        }

        @Override
        public void onError(int rspCode, String rspDesc, int errcode) {
            String desc = "orderRequestListener:onError:errcode:" + rspCode + "errmsg:" + rspDesc;
            DLOG.log();
            // Uses the text mapped from rspCode, or the generic retry message when no text is
            // mapped.
            String errdesc = AppHelper.getErrorMessage(rspCode);
            if (TextUtils.isEmpty(errdesc)) {
                errdesc = RT.getString(R.string.charge_failure_retry);
            }
            CommonUtil.dismissDialog(this.loadingDialog);
            DelayedToast.showToastDelayed(errdesc);
        }

        @Override
        public void onJson(JSONObject json, int statuscode) {
            String desc = "orderRequestListener:onJsonResponse:json:" + json;
            DLOG.log();

            if (json == null) {
                desc = RT.getString(R.string.charge_failure_retry);
                DelayedToast.showToastDelayed(desc);
            } else {
                CommonUtil.dismissDialog(this.loadingDialog);

                String userid = AccountManager.getInstance().currentUserId();
                String orderId = UnionPayManager.this.orderId;
                PayApi.getInstance();
                // This report is made before the reply's code is checked; the path that launches
                // the plugin reports again below.
                TalkingDataAppCpa.onPay(userid, orderId, 1, PayApi.getCurrency(), "unionpay");

                try {
                    if (!json.has("") || !"0000".equals(json.getString(""))) {
                        if (json.has("")) {
                            desc = json.getString("");
                            DelayedToast.showToastDelayed(desc);
                            desc += json.getString("");
                            DLOG.log();
                        } else {
                            desc = RT.getString(R.string.charge_failure_retry);
                            DelayedToast.showToastDelayed(desc);
                        }
                        return;
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                json.remove("");
                json.remove("");
                // The JSON left after the removals is the exact request handed to the plugin.
                String reqData = json.toString();
                desc = "" + reqData;
                DLOG.log();
                userid = AccountManager.getInstance().currentUserId();
                orderId = UnionPayManager.this.orderId;
                PayApi.getInstance();
                TalkingDataAppCpa.onPay(userid, orderId, 1, PayApi.getCurrency(), "unionpay");

                // The plugin receives the request under "upPay.Req", along with a broadcast action
                // name and an Environment value.
                Intent intent = new Intent(RT.application, PayecoPluginLoadingActivity.class);
                intent.putExtra("upPay.Req", reqData);
                intent.putExtra("Broadcast", "com.merchant.demo.broadcast");
                intent.putExtra("Environment", "00");
                RT.application.startActivity(intent);
            }
        }
    };
    /**
     * Order id from the latest startPayment; it starts empty until the first call.
     */
    private String orderId = "";

    private UnionPayManager() {
    }

    /**
     * The static synchronized method and the inner block both lock the class object, so the
     * instance is created at most once.
     */
    public static synchronized UnionPayManager getInstance() {
        UnionPayManager unionPayManager;
        synchronized (UnionPayManager.class) {
            if (instance == null) {
                instance = new UnionPayManager();
            }
            unionPayManager = instance;
        }
        return unionPayManager;
    }

    public void startPayment(int paytype, String payid, String serv) {
        // Stored before the sign request so both callbacks read this order's id.
        this.orderId = payid;
        PayApi.getInstance().informPayEcoSign(paytype, payid, serv, this.paymentListener);
    }

    /**
     * A respCode other than "0000" stops processing before any field is read, while a missing
     * respCode lets processing continue. Malformed JSON or an unreadable field is only logged.
     */
    public void handlePayResult(String payResult) {
        String str = "handlePayResult:payResult:" + payResult;
        DLOG.log();
        try {
            JSONObject json = new JSONObject(payResult);
            if (json.has("respCode")) {
                String respCode = json.getString("respCode");
                if ("".equals(respCode)) {
                    return;
                }
                if (!"0000".equals(respCode)) {
                    str = "handlePayResult:respCode:" + respCode + "respDesc:" + json.getString("respDesc");
                    DLOG.log();
                    return;
                }
            }
            if (json.has("OrderId")) {
                str = "handlePayResult:订单号:" + json.getString("OrderId");
                DLOG.log();
            }
            if (json.has("Amount")) {
                str = "handlePayResult:金额:" + json.getString("Amount") + "";
                DLOG.log();
            }
            if (json.has("PayTime")) {
                str = "handlePayResult:交易时间:" + json.getString("PayTime");
                DLOG.log();
            }
            // Status is compared against each code in turn; only "02" has side effects, and only
            // "08" to "11" set label text.
            if (json.has("Status")) {
                String strStatus = "";
                if ("01".equals(json.getString("Status"))) {
                    strStatus = "";
                }
                if ("02".equals(json.getString("Status"))) {
                    String strError = "userid:" + AccountManager.getInstance().currentUserId() + "orderId:" + this.orderId + "currencyType:" + PayApi.getInstance().getCurrency();
                    DLOG.log();
                    // Success is reported with the orderId stored by startPayment, not with the
                    // OrderId from the result.
                    TalkingDataAppCpa.onOrderPaySucc(AccountManager.getInstance().currentUserId(), this.orderId, 1, PayApi.getInstance().getCurrency(), "unionpay");
                    MessageDispatcher.getInstance().post(3022, 0, 0, null);
                    MessageDispatcher.getInstance().post(80071, 0, 0, null);
                    strStatus = "";
                }
                if ("".equals(json.getString("Status"))) {
                    strStatus = "";
                }
                if ("04".equals(json.getString("Status"))) {
                    strStatus = "";
                }
                if ("05".equals(json.getString("Status"))) {
                    strStatus = "";
                }
                if ("06".equals(json.getString("Status"))) {
                    strStatus = "";
                }
                if ("07".equals(json.getString("Status"))) {
                    strStatus = "";
                }
                if ("08".equals(json.getString("Status"))) {
                    strStatus = "已被商户撤销";
                }
                if ("09".equals(json.getString("Status"))) {
                    strStatus = "已被持卡人撤销";
                }
                if ("10".equals(json.getString("Status"))) {
                    strStatus = "调账-支付成功";
                }
                if ("11".equals(json.getString("Status"))) {
                    strStatus = "调账-退款成功";
                }
                if ("12".equals(json.getString("Status"))) {
                    strStatus = "";
                }
                String str2 = "handlePayResult:交易状态:" + strStatus;
                DLOG.log();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
