/*
 * Uses the same layout, view lookups and name and icon handling as PaymethodCell. Only the
 * container background differs: global_dmred when selected and dialog_bg otherwise. The name turns
 * white when selected and text_paymethod_name otherwise, and the check icon is shown only for the
 * selected item.
 */
package com.quavatro.ui.view.charge.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.view.charge.bean.PaymethodInfo;
import com.quavatro.ui.widget.CustomBaseViewRelative;

public class VipPaymethodCell extends CustomBaseViewRelative implements CellBindable {

    private View container;
    private ImageView chosenIcon;
    private TextView name;
    
    public VipPaymethodCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.cell_pay_method;
    }

    @Override
    protected final void initViews() {
        container = findViewById(R.id.paymethod_container);
        name = (TextView) findViewById(R.id.txt_paymethod_name);
        chosenIcon = (ImageView) findViewById(R.id.img_chosen);

    }

    @Override
    public final void bind(Object item, int position) {

        PaymethodInfo info = (PaymethodInfo) item;
        name.setText(info.name);
        // GONE rather than INVISIBLE, so unselected rows give up the icon's space.
        chosenIcon.setVisibility(info.selected ? View.VISIBLE : View.GONE);
        name.setTextColor((mContext.getResources()
                .getColor(info.selected ? R.color.white : R.color.text_paymethod_name)));
        // Both colors are set on every bind, so recycled rows show only the current item's
        // selection.
        container.setBackgroundColor(mContext.getResources().getColor(
                info.selected ? R.color.global_dmred : R.color.dialog_bg));

    }
}
