/*
 * Shows one VIP pay package: inflates the charge layout and passes the VipPayPackageModel in the
 * view parameter's data, set per page by VipMainView, to the payment info cell.
 */
package com.quavatro.ui.view.vip;

import android.content.Context;

import com.quavatro.R;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.model.vip.VipPayPackageModel;

public class VipChargeView extends NavPage {
	private VipPaymentInfoView paymentInfoView;

	public VipChargeView(Context context) {
		super(context);
	}

	@Override
	public final void onInit() {
		super.onInit();
		
		inflateLayout(R.layout.vip_charge);
		
		paymentInfoView = (VipPaymentInfoView) findViewById(R.id.payment_cell);
		
		paymentInfoView.setPackageModel((VipPayPackageModel)getViewParam().data);
		
	}
}
