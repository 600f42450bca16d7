/*
 * Starts a payeco charge and hands the resulting order to UnionPayManager. payWithPayEco fixes
 * chargeId at 0 and asks PayApi.requestCharge for an order with the listener field. The listener
 * shows a loading dialog on start; on a JSON reply it parses the reply with PaymentCreateParser,
 * records the order with TalkingData and calls startPayment. On error it shows vip_pay_failure as
 * a delayed toast and closes the dialog. The activity passed to the constructor is used only for
 * the loading dialog.
 */
package com.quavatro.core.logic.payment.alipay;

import android.app.Activity;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.payment.PayApi;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.user.PaymentCreateParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.vip.PaymentCreateModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.view.charge.bean.PaymentInfo;
import com.tendcloud.appcpa.Order;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.json.JSONObject;

/**
 * 通过 payeco 渠道下单支付
 */
public final class PayecoPayer {
    /**
     * Item id for the analytics order and first argument of startPayment; payWithPayEco sets it to
     * 0 before each request.
     */
    private int chargeId = 0;

    private Activity activity;
    private BaseCallback payecoListener = new BaseCallback() {
        // Created in onStart and dismissed in onJson or onError; a new request replaces the
        // reference.
        private LoadingDialog loadingDialog = null;

        @Override
        public final void onStart() {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.show();
        }

        @Override
        public final void onJson(JSONObject jsonRet, int resultCode) {
            {
                String logMessage = "payCreateListener:json:" + jsonRet;
                DLOG.log();

                CommonUtil.dismissDialog(loadingDialog);

                PaymentCreateParser parser = new PaymentCreateParser();
                PaymentCreateModel model = parser.parsePaymentCreate(jsonRet);

                String orderId = model.order;
                int amount = model.price;
                PayApi api = PayApi.getInstance();
                String currency = api.getCurrency();
                Order tdcOrder = Order.createOrder(orderId, amount, currency);
                tdcOrder.addItem(String.valueOf(chargeId),
                        model.product.name, model.price, 1);
                // Analytics errors are caught so the payment still goes on to UnionPayManager.
                try {
                    TalkingDataAppCpa.onPlaceOrder(AccountManager.getInstance().currentUserId(), tdcOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UnionPayManager manager = UnionPayManager.getInstance();
                // Hands the server's order id to UnionPayManager with the fixed third argument
                // "1".
                manager.startPayment(chargeId, model.order, "1");
            }
        }

        @Override
        public final void onError(int code, String message, int arg2) {
            String logMessage = "payCreateListener:onError:errcode:" + code + ":errmsg:" + message;
            DLOG.log();
            DelayedToast.showToastDelayed(RT.getString(R.string.vip_pay_failure));
            CommonUtil.dismissDialog(this.loadingDialog);
        }
    };

    public PayecoPayer(Activity activity) {
        this.activity = activity;
    }

    public final void payWithPayEco(String roomId, PaymentInfo payment) {
        String logMessage = "payWithPayEco:area:" + roomId + "pid:" + 0 + "payment:"	+ payment;
        DLOG.log();

        int payType = 0;
        this.chargeId = payType;

        PayApi api = PayApi.getInstance();
        int payId = payment.id;
        // roomId is passed as requestCharge's first argument with manner "payeco"; the listener
        // above receives the response.
        api.requestCharge(roomId, payType, payId, "payeco", this.payecoListener);
    }

}
