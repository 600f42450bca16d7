/*
 * Shows one SmsChargeInfo in cell_sms_charge: gold count, price prefixed with the currency symbol,
 * and an optional description. selected picks the gold-count color and inverts the price label. A
 * selected row shows white price text on paymethod_bg, and an unselected one shows paymethod_bg
 * text on white.
 */
package com.quavatro.ui.view.charge.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.view.charge.bean.SmsChargeInfo;
import com.quavatro.ui.widget.CustomBaseViewRelative;

public class SmsChargeCell extends CustomBaseViewRelative implements CellBindable {
    private TextView desc;
    private TextView goldCount;
    private TextView money;

    public SmsChargeCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.cell_sms_charge;
    }

    @Override
    protected final void initViews() {
        this.goldCount = (TextView) findViewById(R.id.txt_goldcount);
        this.desc = (TextView) findViewById(R.id.txt_desc);
        this.money = (TextView) findViewById(R.id.txt_money);
    }

    @Override
    public final void bind(Object obj, int position) {
        // Any item that is not a SmsChargeInfo throws ClassCastException here.
        SmsChargeInfo info = (SmsChargeInfo) obj;
        this.goldCount.setText(String.valueOf(info.goldCount));
        this.money.setText(RT.getString(R.string.charge_currency_symbol)
                + AppHelper.formatMoney(info.money));
        // Hidden when desc is null or empty, so a row without a description takes no space; an
        // empty desc hides the view before its text is set.
        this.desc.setVisibility(TextUtils.isEmpty(info.desc) ? View.GONE : View.VISIBLE);
        this.desc.setText(info.desc);
        // Each color is set in both states on every bind, so recycled rows follow only the current
        // item's flag.
        this.goldCount.setTextColor(mContext.getResources().getColor(
                info.selected ? R.color.chargeinfor_middletext : R.color.text_paymethod_name));
        this.money.setBackgroundColor(mContext.getResources().getColor(
                info.selected ? R.color.paymethod_bg : R.color.white));
        this.money.setTextColor(mContext.getResources().getColor(
                info.selected ? R.color.white : R.color.paymethod_bg));
    }
}
