/*
 * Starts a WeChat charge either for a listed payment item (payWithWechat) or for a custom amount
 * (payByAmount). Each entry sets payMode and checks the installed WeChat app's API level. It then
 * either opens the gold pay screen through Navigator, or reports the charge and asks
 * PayApi.requestCharge for an order under the "weixin" manner. The shared paymentListener shows a
 * loading dialog. Given a complete PaymentCreateModel, it records the order with TalkingData and
 * passes it to WechatPayer.wxPay, which fetches a prepay id and sends the pay request to WeChat.
 */
package com.quavatro.core.logic.payment.wechat;

import android.app.Activity;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.payment.PayApi;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.user.PaymentCreateParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.vip.PaymentCreateModel;
import com.quavatro.infrastructure.log.ClogReporter;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.view.charge.bean.PaymentInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.appcpa.Order;
import com.tendcloud.appcpa.TalkingDataAppCpa;

/**微信支付
 */
public final class WechatChargeLauncher {
    /**
     * 0: Pay with a listed payment item
     * 1: Pay by self defined amount
     */
    private int payMode = 0;
    /**
     * Used for the loading dialog, the fallback navigation and WechatPayer; onStart and onSuccess
     * check it for null.
     */
    private Activity activity = null;
    /**
     * Created in the constructor only to read the installed WeChat app's supported API level.
     */
    private IWXAPI wxApi = null;
    private ParsedCallback<PaymentCreateModel> paymentListener = new ParsedCallback<PaymentCreateModel>(
            new PaymentCreateParser()) {
        private LoadingDialog loadingDialog = null;

        // Shows the loading dialog only when an activity is present; otherwise loadingDialog stays
        // null.
        public final void onStart() {
            if (activity != null) {
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.show();
            }
        }

        public final void onError(int code, String message, int arg2) {
            String logMessage = "payCreateListener:onError:errcode:" + code + ":errmsg:" + message;
            DLOG.log();
            DelayedToast.showToastDelayed(RT.getString(R.string.vip_pay_failure));
            CommonUtil.dismissDialog(loadingDialog);
        }

        @Override
        public final void onSuccess(PaymentCreateModel model, int arg1) {
            String logMessage = "payCreateListener:onGenericsResponse:model:" + model + "mContext:" + String.valueOf(activity);
            DLOG.log();
            // Payment proceeds only when the model, its product and manner, and the activity are
            // all present; if any is missing, vip_pay_failure is shown instead.
            if (!(model == null || model.product == null || model.manner == null || activity == null)) {
                CommonUtil.dismissDialog(loadingDialog);
                String orderId = model.order;
                int amount = model.price;
                PayApi api = PayApi.getInstance();
                String currency = api.getCurrency();
                Order tdcOrder = Order.createOrder(orderId, amount,
                        currency);
                // The item id is payMode as text: "0" for listed items and "1" for a custom
                // amount.
                tdcOrder.addItem(String.valueOf(payMode),
                        model.product.name, model.price, 1);
                try {
                    TalkingDataAppCpa.onPlaceOrder(AccountManager.getInstance().currentUserId(), tdcOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // payMode goes to WechatPayer as its bill id and manner.callback as the merchant
                // URL.
                WechatPayer.getInstance(activity).wxPay(payMode, model.order,
                        model.product.name, model.product.desc, model.price, model.manner.callback);
            } else {
                DelayedToast.showToastDelayed(RT.getString(R.string.vip_pay_failure));
            }

        }
    };

    public WechatChargeLauncher(Activity activity) {
        this.activity = activity;
        this.wxApi = WXAPIFactory.createWXAPI(this.activity, "YOUR_WECHAT_APP_ID");
    }

    public final void payWithWechat(String roomId, PaymentInfo paymentInfo) {
        payMode = 0;
        // Compares the supported API level with a fixed minimum; below it the flow falls back to
        // Navigator.openGoldPay with the same mode and room id.
        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345 ? true : false;
        if (!isPaySupported) {
            Navigator.openGoldPay(activity, payMode, roomId);
        } else {
            ClogReporter.getInstance().reportSdjCharge2("Wechat", paymentInfo.payMoney);
            int paymentId = paymentInfo.id;
            PayApi payApi = PayApi.getInstance();
            String chargePhone = roomId;
            int chargeId = payMode;
            String paymentManner = "weixin";
            // roomId is sent as the charge phone and payMode (0) as the charge id.
            payApi.requestCharge(chargePhone, chargeId, paymentId, paymentManner, paymentListener);
        }

    }
    public final void payByAmount(String phone, int money, int paymentId) {
        // Set before the request because the shared listener reads payMode when the response
        // arrives, so it reflects whichever entry method ran last.
        payMode = 1;

        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
        if (!isPaySupported) {
            Navigator.openGoldPay(activity, payMode, phone);
        } else {
            // Reports the requested money rather than a listed item's payMoney.
            ClogReporter.getInstance().reportSdjCharge2("Wechat", money);
            PayApi.getInstance().requestCharge(phone, payMode, paymentId, "weixin", paymentListener);
        }
    }
}
