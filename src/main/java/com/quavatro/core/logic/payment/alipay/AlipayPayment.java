package com.quavatro.core.logic.payment.alipay;

import android.app.Activity;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;
import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.payment.PayApi;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.user.PaymentCreateParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.vip.PaymentCreateModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.view.charge.bean.PaymentInfo;
import com.tendcloud.appcpa.Order;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.net.URLEncoder;

/**
 * 支付宝支付
 */
public final class AlipayPayment {

	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";
	private static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE_KEY";

	/**
	 * 0: Pay with a listed payment item
	 * 1: Pay by self defined amount
	 */
	private int payMode = 0;
	private Activity activity = null;
	private AlipayResultHandler resultHandler = new AlipayResultHandler();

	private ParsedCallback<PaymentCreateModel> paymentListener = new ParsedCallback<PaymentCreateModel>(
			new PaymentCreateParser()) {
		private LoadingDialog loadingDialog = null;

		@Override
		public final void onStart() {
			if (activity != null) {
				loadingDialog = new LoadingDialog(activity);
				loadingDialog.show();
			}
		}

		@Override
		public final void onError(int code, String message, int arg2) {
			String logMessage = "payCreateListener:onError:errcode:" + code + ":errmsg:" + message;
			DLOG.log();
			DelayedToast.showToastDelayed(RT.getString(R.string.vip_pay_failure));
			CommonUtil.dismissDialog(loadingDialog);
		}

		@Override
		public final void onSuccess(PaymentCreateModel model, int arg1) {
			String logMessage = "payCreateListener:onSuccess:model:" + model;
			DLOG.log();
			CommonUtil.dismissDialog(loadingDialog);
			if (model == null || model.product == null || model.manner == null || activity == null) {
				DelayedToast.showToastDelayed(RT.getString(R.string.vip_pay_failure));
				return;
			}
			Order tdcOrder = Order.createOrder(model.order, model.price, PayApi.getCurrency());
			tdcOrder.addItem(String.valueOf(payMode), model.product.name, model.price, 1);
			try {
				TalkingDataAppCpa.onPlaceOrder(AccountManager.getInstance().currentUserId(), tdcOrder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pay(model);
		}
	};

	public AlipayPayment(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 按充值套餐支付
	 */
	public final void startPayment(String area, PaymentInfo payment) {
		String logMessage = "startPayment:area:" + area + "payment:" + payment;
		DLOG.log();
		payMode = 0;
		PayApi.getInstance().requestCharge(area, payMode, payment.id, "alipay", paymentListener);
	}

	/**
	 * 按金额支付
	 */
	public final void startPaymentWithChannel(String area, int money, int paymentId) {
		String logMessage = "startPaymentWithChannel:area:" + area + "money:" + money + "id:" + paymentId;
		DLOG.log();
		payMode = 1;
		PayApi.getInstance().requestCharge(area, payMode, paymentId, "alipay", paymentListener);
	}

	private void pay(PaymentCreateModel model) {
		AlipayInstallChecker checker = new AlipayInstallChecker(activity);
		if (!checker.ensureAlipayInstalled()) {
			return;
		}

		String orderInfo = buildOrderInfo(model);
		String sign = RsaUtil.sign(orderInfo, RSA_PRIVATE);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		String logMessage = "pay:payInfo:" + payInfo;
		DLOG.log();

		AlipayResultHandler.orderId = model.order;
		AlipayResultHandler.context = activity;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new AliPay(activity, resultHandler).pay(payInfo);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				resultHandler.sendMessage(msg);
			}
		}).start();
	}

	private static String buildOrderInfo(PaymentCreateModel model) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller=\"").append(SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(model.order).append("\"");
		sb.append("&subject=\"").append(model.product.name).append("\"");
		sb.append("&body=\"").append(model.product.desc).append("\"");
		sb.append("&total_fee=\"").append(AppHelper.formatMoney(model.price)).append("\"");
		sb.append("&notify_url=\"").append(model.manner.callback).append("\"");
		return sb.toString();
	}
}
