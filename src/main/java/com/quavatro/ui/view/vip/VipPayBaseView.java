/*
 * Builds a row of equally weighted payment option cells from a VIP package and keeps parallel
 * lists for subclasses: paymentModels, and selectBgViews holding each cell's selectable
 * background. Each cell's click listener is this view, so the subclass onClick decides what a
 * selection does. The index i serves as both list position and view id, which lets onClick map a
 * clicked view back to its payment.
 */
package com.quavatro.ui.view.vip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.data.model.vip.VipPayPackageModel;
import com.quavatro.data.model.vip.VipPaymentModel;

import java.util.ArrayList;

/**
 * VIP支付视图基类
 */
public abstract class VipPayBaseView extends LinearLayout implements View.OnClickListener {

    /** 列表选择监听 */
    public interface PaymentSelectListener {
        /** 选择回调 */
        void onPaymentSelected(VipPaymentModel payment);
    }

    protected VipPayPackageModel packageModel = null;

    // >> 支付列表
    protected ArrayList<VipPaymentModel> paymentModels;
    private ArrayList<VipPayInfoCell> infoCells;
    protected ArrayList<View> selectBgViews;

    private int[] bgResIds = {R.drawable.vip_bg_1, R.drawable.vip_bg_6, R.drawable.vip_bg_12};
    private int[] colorResIds = {R.color.vip_payinfo_money_color1, R.color.vip_payinfo_money_color2,
            R.color.vip_payinfo_money_color3};

    public VipPayBaseView(Context context) {
        super(context);
    }

    public VipPayBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setPackageModel(VipPayPackageModel package_model) {

        // A null package or an empty list returns before any field is set. Before a first
        // successful call, paymentModels is null, which the subclass onClick methods check.
        if (package_model == null || CommonUtil.isListEmpty(package_model.lists))
            return;

        this.packageModel = package_model;
        this.paymentModels = package_model.lists;
        this.infoCells = new ArrayList<VipPayInfoCell>();
        this.selectBgViews = new ArrayList<View>();

        // Width 0 with weight 1 splits the row width evenly among the cells.
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout_params.weight = 1;

        for (int i = 0; i < paymentModels.size(); i++) {
            VipPayInfoCell cell = new VipPayInfoCell(getContext());
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setCellId(i);
            cell.setId(i);
            cell.setCellClickListener(this);

            selectBgViews.add(cell.getSelectBg());
            infoCells.add(cell);
            this.addView(cell, layout_params);
        }


        // bind data
        for (int i = 0; i < infoCells.size(); i++) {
            int bgResId;
            int colorId;
            // Cells past the third reuse the last style; with five payments, cells 3 and 4 both
            // get vip_bg_12 and the third colour.
            if (i > 2) {
                bgResId = bgResIds[2];
                colorId = colorResIds[2];
            } else {
                colorId = colorResIds[i];
                bgResId = bgResIds[i];
            }

            infoCells.get(i).bindPayment(paymentModels.get(i), bgResId, colorId);
        }
    }

    /**
     * Simulates a tap on the cell at that index, running the same onClick path. setPackageModel
     * must have succeeded first, and the index must be within the list.
     */
    public final void performCellClick(int infoCellId) {
        selectBgViews.get(infoCellId).performClick();
    }
}
