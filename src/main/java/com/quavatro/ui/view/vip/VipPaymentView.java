/*
 * Pay-confirmation page for one VIP package taken from the view parameter. VipPayInfoView lists
 * the package's payment options and reports the chosen one through paymentListener, which stores
 * paymentModel and shows the amount. A grid offers Alipay and WeChat; selectPaymethod records the
 * choice in selectedPaymethod and marks the matching cell. Confirming needs both a method and a
 * payment model, then starts the matching payment with the pay area, amount and payment id.
 */
package com.quavatro.ui.view.vip;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.logic.payment.PayApi;
import com.quavatro.core.logic.payment.alipay.AlipayPayment;
import com.quavatro.core.logic.payment.wechat.WechatChargeLauncher;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.vip.VipPayPackageModel;
import com.quavatro.data.model.vip.VipPaymentModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.charge.bean.PaymethodInfo;
import com.quavatro.ui.view.charge.cell.VipPaymethodCell;
import com.quavatro.ui.view.login.cell.NextStepCell;
import com.quavatro.ui.widget.GridViewShowAll;

import java.util.ArrayList;
import java.util.List;

public class VipPaymentView extends SwipeNavPage implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** 返回按钮 */
	private ImageButton backButton;
	/** 标题栏 */
	private TextView titleView;
	/** 用户名 */
	private TextView usernameView;
	/** 应付金额 */
	private TextView amountView;
	/** 续费提示 */
	private TextView renewalView;
	/** 支付方式 */
	private GridViewShowAll paymethodGrid;
	/*** 确认交易*/
	private NextStepCell nextStepButton;
	/** 支付内容信息*/
	private VipPayInfoView payInfoView;
	/*** 支付方式适配器*/
	private ReflectCellAdapter<PaymethodInfo> paymethodAdapter = null;

	/**
	 * Null until VipPayInfoView reports a selection; confirming refuses to start a payment while
	 * it is null.
	 */
	private VipPaymentModel paymentModel;

	/**
	 * Set to "alipay" in onInit; only "alipay" and "weixin" start a payment on confirm.
	 */
	private String selectedPaymethod = "";

	private VipPayPackageModel packageModel = null;

	public VipPaymentView(Context context) {
		super(context);
	}

	@Override
	public final void onInit() {
		super.onInit();
		// Data must be a non-null VipPayPackageModel, because its renewal flag is read below.
		packageModel = (VipPayPackageModel) viewParam.data;
		inflateLayout(R.layout.vip_payment_view);

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(RT.getString(R.string.vip_pay));

		usernameView = (TextView) findViewById(R.id.txt_username);

		amountView = (TextView) findViewById(R.id.txt_amount_topay);

		renewalView = (TextView) findViewById(R.id.txt_renewal);

		renewalView.setVisibility(packageModel.renewal ? View.VISIBLE : View.GONE);

		paymethodGrid = (GridViewShowAll) findViewById(R.id.grid_paymethods);
		paymethodGrid.setOnItemClickListener(this);

		paymethodAdapter = new ReflectCellAdapter<PaymethodInfo>(VipPaymethodCell.class);
		paymethodGrid.setAdapter(paymethodAdapter);
		ArrayList<PaymethodInfo> paymethodInfos = new ArrayList<PaymethodInfo>();
		// 第一个为支付宝
		PaymethodInfo alipayInfo = new PaymethodInfo();
		alipayInfo.id = "alipay";
		alipayInfo.name = RT.getString(R.string.charge_paymethod_alipay);
		// Alipay is marked in the list; selectPaymethod("alipay") below also sets
		// selectedPaymethod to match.
		alipayInfo.selected = true;
		paymethodInfos.add(alipayInfo);
		// 第二个为微信支付
		PaymethodInfo weixinInfo = new PaymethodInfo();
		weixinInfo.id = "weixin";
		weixinInfo.name = RT.getString(R.string.charge_paymethod_weixin);
		paymethodInfos.add(weixinInfo);
		paymethodAdapter.setItems(paymethodInfos);

		nextStepButton = (NextStepCell) findViewById(R.id.oper);
		nextStepButton.setText(RT.getString(R.string.global_confirm_pay));
		nextStepButton.clearIcon();
		nextStepButton.setOnClickListener(this);

		payInfoView = (VipPayInfoView) findViewById(R.id.payInfo);
		
		payInfoView.setPackageModel(packageModel);
		
		// Set before performCellClick, so a selection that click makes can reach paymentListener
		// and fill the amount.
		payInfoView.setListener(paymentListener);
		
		payInfoView.performCellClick(viewParam.index);
		
		selectPaymethod("alipay");

		if(AccountManager.getInstance().getCachedUser() != null){
			String accountTo = AccountManager.getInstance().getCachedUser().nick_name;
			int user_id = AccountManager.getInstance().getCachedUser().user_id;
			String coloredString = RT.getString(R.string.vip_account_to_open) + AppHelper.getNickNameOrDefault(accountTo, user_id);
			// Only the span from the end of the prefix to the end of the string is colored: a
			// 5-character prefix and a 4-character name color characters 5 to 9.
			CommonUtil.setColoredText(getContext(), usernameView, coloredString, RT.getString(R.string.vip_account_to_open).length(), coloredString.length(), getResources().getColor(R.color.global_dmred), false, 16);
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void selectPaymethod(String id) {
		// The id is stored before the empty check, so the choice is kept even if the adapter has
		// no items yet.
		selectedPaymethod = id;
		List<PaymethodInfo> items = paymethodAdapter.getItems();
		if (CommonUtil.isListEmpty(items)) {
			return;
		}
		for(int i =0; i< items.size(); i++){
			PaymethodInfo item=items.get(i);
			// At most one item is marked for known ids; an unknown id clears every mark.
			item.selected = item.id.equals(id);
		}
		paymethodAdapter.notifyDataSetChanged();
	}

	private VipPayBaseView.PaymentSelectListener paymentListener = new VipPayBaseView.PaymentSelectListener(){
		public void onPaymentSelected(VipPaymentModel paymentInfo){
			String msg = "paymentInfo:"+ paymentInfo;
			DLOG.log();
			VipPaymentView.this.paymentModel = paymentInfo;
			String text = RT.getString(R.string.vip_amount_to_pay);
			// The amount is the label, currency symbol and formatted pay_money, replaced on each
			// new selection.
			text += RT.getString(R.string.charge_currency_symbol) + AppHelper.formatMoney(paymentInfo.pay_money);
			amountView.setText(text);
		};
	};
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.back: {
				((Activity) getContext()).onBackPressed();
			} 
			break;
			
			case R.id.oper: {
				// A missing method is checked before a missing product; each case only shows a
				// toast.
				if (StringUtil.isEmpty(selectedPaymethod)) {
					//需要条带一个支付方式
					DelayedToast.showToastDelayed(RT.getString(R.string.vip_choose_paymethod));
				} else {

					if (paymentModel == null) {
						// 选择订购产品
						DelayedToast.showToastDelayed(RT.getString(R.string.vip_choose_products));
						return;
					}

					// Both flows get the same pay area, amount and payment id; any other method id
					// starts nothing.
					if ("alipay".equals(selectedPaymethod)) {
						AlipayPayment charge = new AlipayPayment((Activity)getContext());
						charge.startPaymentWithChannel(PayApi.getInstance().getPayArea(), paymentModel.pay_money, paymentModel.id);
					} else if ("weixin".equals(selectedPaymethod)) {
						WechatChargeLauncher charge = new WechatChargeLauncher((Activity)getContext());
						charge.payByAmount(PayApi.getInstance().getPayArea(), paymentModel.pay_money, paymentModel.id);
					}
				}
			}
			break;
			
			default:
			break;
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Switching on the parent id limits handling to the pay-method grid.
		switch (parent.getId()) {
			case R.id.grid_paymethods: {
				PaymethodInfo paymethod = paymethodAdapter.getItem(position);
				String msg = "支付方式被点击:" + paymethod.name + ":" + paymethod.id;
				DLOG.log();
				selectPaymethod(paymethod.id);
			}
			break;
			default:
			break;
		}
	}
}
