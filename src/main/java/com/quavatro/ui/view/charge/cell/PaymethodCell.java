/*
 * Shows one PaymethodInfo in a payment-method list using cell_pay_method. bind sets the name and
 * switches three things on selected: whether the check icon shows, the name color, and the
 * container background. A selected row gets white text on paymethod_bg, and an unselected one gets
 * text_paymethod_name text on white.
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

public class PaymethodCell extends CustomBaseViewRelative implements CellBindable {

    private View container;
    private ImageView chosenIcon;
    private TextView name;

    public PaymethodCell(Context context) {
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
        this.name.setText(info.name);
        // GONE rather than INVISIBLE, so unselected rows give up the icon's space.
        this.chosenIcon.setVisibility(info.selected ? View.VISIBLE : View.GONE);
        // Both branches set a color on every bind, so a reused cell never keeps the previous row's
        // highlight.
        this.name.setTextColor(mContext.getResources().getColor(
                info.selected ? R.color.white : R.color.text_paymethod_name));
        this.container.setBackgroundColor(mContext.getResources().getColor(
                info.selected ? R.color.paymethod_bg : R.color.white));
    }

}
