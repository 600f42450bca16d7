/*
 * Shows one ShareChargeInfo as a row whose button starts a share or store action. bind shows
 * content followed by the localized gold-coin word, then the description, and uses name as the
 * button label. It then attaches a new ChargeClickListener keyed by info.id, so that id alone
 * decides what the button does.
 */
package com.quavatro.ui.view.charge.cell;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.view.charge.action.ChargeClickListener;
import com.quavatro.ui.view.charge.bean.ShareChargeInfo;
import com.quavatro.ui.widget.CustomBaseViewRelative;

public class ChargeEventCell extends CustomBaseViewRelative implements CellBindable {
    private TextView desc;
    private TextView goldCount;
    private TextView payButton;

    public ChargeEventCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.cell_charge_event;
    }

    @Override
    protected final void initViews() {
        this.goldCount = (TextView) findViewById(R.id.txt_goldcount);
        this.desc = (TextView) findViewById(R.id.txt_task_desc);
        this.payButton = (TextView) findViewById(R.id.bt_pay);
    }

    @Override
    public final void bind(Object obj, int position) {
        ShareChargeInfo info = (ShareChargeInfo) obj;
        // Plain concatenation: content "50" gives "50" directly followed by the gold-coin string.
        this.goldCount.setText(info.content + RT.getString(R.string.userhome_gold_coin));
        this.desc.setText(info.desc);
        this.payButton.setText(info.name);
        this.payButton.setTag(info);
        // A fresh listener is set on every bind, so a recycled cell takes the current row's action
        // rather than keeping the previous one.
        this.payButton.setOnClickListener(new ChargeClickListener(info.id));
    }
}
