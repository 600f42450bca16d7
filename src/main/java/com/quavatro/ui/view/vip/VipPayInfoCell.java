/*
 * Displays one VIP payment option. initViews looks up the child views, and bindPayment writes the
 * price, the discount label, the text colours and the background. The selectable background view
 * is handed to the parent through getSelectBg and the two setters, so the parent can handle
 * selection.
 */
package com.quavatro.ui.view.vip;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.vip.VipPaymentModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.widget.CustomBaseViewLinear;

/**
 * VIP支付信息单元
 */
public class VipPayInfoCell extends CustomBaseViewLinear {

    private TextView payMoneyText;
    private View infoContainer;
    private TextView monthTipText;
    private TextView preferentialText;
    private View selectBg;

    public VipPayInfoCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.vip_pay_info_cell;
    }

    @Override
    protected final void initViews() {
        selectBg = this.findViewById(R.id.selectBg);
        infoContainer = this.findViewById(R.id.info_container);
        payMoneyText = (TextView) this.findViewById(R.id.txt_pay_money);
        monthTipText = (TextView) this.findViewById(R.id.txt_month_tip);
        preferentialText = (TextView) this.findViewById(R.id.txt_preferential);
    }

    /**
     * payment must be non-null; bg_resid and color_resid are resource ids that the caller chooses
     * per position.
     */
    public final void bindPayment(VipPaymentModel payment, int bg_resid, int color_resid) {

        payMoneyText.setText(RT.getString(R.string.charge_currency_symbol) + AppHelper.formatMoney(payment.pay_money));
        String discountTip = "discount:" + payment.discount;
        DLOG.log();
        // A discount of 0 shows the original-cost label; otherwise, for a discount of 20, the text
        // is the preferential label, two spaces, then 20%.
        if (payment.discount == 0) {
            preferentialText.setText(RT.getString(R.string.global_original_cost));
        } else {
            preferentialText.setText(RT.getString(R.string.global_preferential) + "  " + payment.discount + "%");
        }

        payMoneyText.setTextColor(getResources().getColor(color_resid));
        monthTipText.setTextColor(getResources().getColor(color_resid));


        infoContainer.setBackgroundResource(bg_resid);
    }


    public final View getSelectBg() {
        return selectBg;
    }

    /**
     * The id goes on the selectable background rather than the cell, because that is the view
     * passed to the click listener, whose id picks the payment.
     */
    public final void setCellId(int cellid) {
        selectBg.setId(cellid);
    }

    public final void setCellClickListener(OnClickListener listener) {
        selectBg.setOnClickListener(listener);
    }
}
