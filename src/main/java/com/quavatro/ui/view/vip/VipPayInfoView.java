/*
 * Payment option row whose clicks only mark a choice. onClick highlights the tapped background,
 * clears the rest and reports the chosen payment to the optional listener.
 */
package com.quavatro.ui.view.vip;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.R;

/**
 * VIP支付信息视图
 */
public class VipPayInfoView extends VipPayBaseView {

    private PaymentSelectListener listener;

    public VipPayInfoView(Context context) {
        super(context);
    }

    public VipPayInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View view) {
        // Clicks before a package has been set are ignored.
        if (paymentModels == null)
            return;

        for (int i = 0; i < paymentModels.size(); i++) {
            if (selectBgViews.get(i) == view) {
                selectBgViews.get(i).setBackgroundResource(R.drawable.vip_choose);
            } else {
                selectBgViews.get(i).setBackgroundColor(Color.TRANSPARENT);
            }
        }

        if (listener != null) {
            // The clicked view's id equals its index, so it picks the matching payment.
            listener.onPaymentSelected(paymentModels.get(view.getId()));
        }

    }

    public final void setListener(PaymentSelectListener listener) {
        this.listener = listener;
    }
}
