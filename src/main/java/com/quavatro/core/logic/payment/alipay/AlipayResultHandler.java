/*
 * Handles the Alipay result string delivered as message what 1. It cuts the resultStatus value out
 * of the string and asks AlipayResultVerifier for a signature flag. It then either warns that the
 * order was altered, completes a successful payment, or shows a failure dialog chosen by status
 * code. Success notifies the server through NetworkHelper2 with NotifyListener, logs analytics and
 * posts two dispatcher events. The static orderId and context are shared with whoever starts the
 * payment and must be set before the message arrives; context is cleared after each message.
 */
package com.quavatro.core.logic.payment.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.NetworkHelper2;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.payment.PayApi;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.json.JSONObject;

/**
 * 
 * @ClassName: AlipayResultHandler
 * @Description:支付宝结果回调
 */
public final class AlipayResultHandler extends Handler {
    /**
     * Order id of the payment in progress, read on status 9000 to notify the server and to record
     * the payment. It is static, so every handler instance shares it, and the caller must set it
     * before the result message arrives.
     */
    public static String orderId;
    /**
     * Context for the result dialogs. The finally block resets it to null after every handled
     * message, so it must be set again before each payment's result is delivered.
     */
    public static Context context = null;

    @Override
    public final void handleMessage(Message message) {
        String strRet = (String) message.obj;
        try {
            switch (message.what) {
                // Only what == 1 is handled; any other message goes straight to
                // super.handleMessage and still clears context.
                case 1:
                    try {
                        // Takes the text between "resultStatus={" and "};memo=". For
                        // "resultStatus={9000};memo={}" the start is 0 plus 14 and the end is the
                        // index of "};memo=", giving "9000". A missing "};memo=" gives an end of
                        // -1, so substring throws and the inner catch shows the raw string in a
                        // dialog.
                        String resultStatus = strRet.substring(
                                strRet.indexOf("resultStatus=") + "resultStatus={".length(),
                                strRet.indexOf("};memo="));
                        AlipayResultVerifier verifier = new AlipayResultVerifier(
                                strRet);
                        // The verifier returns 1 when the RSA check fails, 2 when the signed part
                        // passes or its sign_type is not RSA, and 0 when there is no sign_type or
                        // parsing fails.
                        int flag = verifier.verifyResult();

                        // Flag 1 shows the charge_order_changed_illegally dialog whatever the
                        // status, and status 9000 with flag 0 does too. So the success branch
                        // below runs only for 9000 with flag 2.
                        if (flag == 1 || (resultStatus.equals("9000") && flag != 2)) {
                            PayDialogs.showTipDialog(context,
                                    RT.getString(R.string.global_tip),
                                    RT.getString(R.string.charge_order_changed_illegally));
                        } else if (resultStatus.equals("9000")) {
                            // Reports the order to the server under the "alipay" manner;
                            // NotifyListener only builds log text, so the user sees nothing from
                            // this call.
                            NetworkHelper2.getInstance().requestPayment(orderId, "alipay", new NotifyListener());
                            AccountManager account = AccountManager.getInstance();
                            String userId = account.currentUserId();
                            String productItemId = AlipayResultHandler.orderId;
                            PayApi api = PayApi.getInstance();
                            String currency = api.getCurrency();
                            Context context = AlipayResultHandler.context;
                            String logMessage = "userid:" + userId
                                    + "orderId:" + productItemId
                                    + "currencyType:" + currency;
                            DLOG.log();
                            AccountManager account2 = AccountManager.getInstance();
                            String userId2 = account.currentUserId();
                            String productItemId2 = AlipayResultHandler.orderId;
                            PayApi api2 = PayApi.getInstance();
                            String currency2 = api.getCurrency();
                            // Records the paid order with TalkingData, amount 1, channel "ali".
                            TalkingDataAppCpa.onOrderPaySucc(userId2, productItemId2, 1, currency2, "ali");

                            // Posts events 3022 and 80071 with zero arguments and no payload for
                            // other parts of the app to react to.
                            MessageDispatcher.getInstance().post(3022, 0, 0, null);
                            MessageDispatcher.getInstance().post(80071, 0, 0, null);
                        } else {
                            // Starts from charge_system_err, so 4000 and any unlisted code keep
                            // it. The chosen text fills the charge_alipay_pay_failure format; for
                            // example, 6001 gives that format wrapped around
                            // charge_user_cancel_pay.
                            String toastMsg = RT.getString(R.string.charge_system_err);
                            if ("4000".equals(resultStatus)) {
                                toastMsg = RT.getString(R.string.charge_system_err);
                            } else if ("4001".equals(resultStatus)) {
                                toastMsg = RT.getString(R.string.charge_data_format_err);
                            } else if ("4003".equals(resultStatus)) {
                                toastMsg = RT.getString(R.string.charge_useraccount_freezed);
                            } else if ("4004".equals(resultStatus)) {
                                toastMsg = RT.getString(R.string.charge_user_unbinded);
                            } else if ("4005".equals(resultStatus)) {
                                toastMsg = RT.getString(R.string.charge_user_notbind_binderr);
                            } else if ("4006".equals(resultStatus)) {
                                toastMsg = RT.getString(R.string.charge_order_pay_failure);
                            } else if ("4010".equals(resultStatus)) {
                                toastMsg = RT.getString(R.string.charge_rebind_account);
                            } else if ("6000".equals(resultStatus)) {
                                toastMsg = RT.getString(R.string.charge_alipay_service_updating);
                            } else if ("6001".equals(resultStatus)) {
                                toastMsg = RT.getString(R.string.charge_user_cancel_pay);
                            } else if ("6002".equals(resultStatus)) {
                                toastMsg = RT.getString(R.string.charge_net_err);
                            }
                            PayDialogs.showTipDialog(context,
                                    RT.getString(R.string.global_tip),
                                    RT.getString(R.string.charge_alipay_pay_failure, toastMsg));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        PayDialogs.showTipDialog(context, RT.getString(R.string.global_tip), strRet);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so the static context never outlives one result
            // message.
            context = null;
        }
        super.handleMessage(message);
    }


    /**
     * Callback for the server notification; its handlers only build log strings, and onStart does
     * nothing.
     */
    final class NotifyListener extends BaseCallback {
        NotifyListener() {
        }

        @Override
		public final void onError(int code, String message, int arg2) {
            String logMessage = "notifyPay json=errmsg:" + message;
            DLOG.log();
        }

        @Override
		public final void onStart() {
        }

        @Override
		public final void onJson(JSONObject jsonRet, int resultCode) {
            String logMessage = "notifyPay json=" + (jsonRet==null?"null":jsonRet.toString());
            DLOG.log();
        }
    }


}
