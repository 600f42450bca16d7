/*
 * Shows one PaymentInfo as a list row: gold count, price prefixed with the currency symbol and
 * formatted by AppHelper.formatMoney, description, and an icon loaded from imageUrl. getLayoutId
 * names cell_charge and initViews looks up the four views that bind then fills. bind is called
 * once per row and works only with PaymentInfo items.
 */
package com.quavatro.ui.view.charge.cell;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.view.charge.bean.PaymentInfo;
import com.quavatro.ui.widget.CustomBaseViewLinear;

public class ChargeCell extends CustomBaseViewLinear implements CellBindable {
    private TextView desc;
    private TextView goldCount;
    private ImageView icon;
    private TextView money;

    public ChargeCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.cell_charge;
    }

    @Override
    protected final void initViews() {
        this.icon = (ImageView) findViewById(R.id.img_icon);
        this.goldCount = (TextView) findViewById(R.id.txt_goldicon_count);
        this.desc = (TextView) findViewById(R.id.txt_desc);
        this.money = (TextView) findViewById(R.id.txt_money);
    }

    @Override
    public final void bind(Object obj, int position) {

        // Any item that is not a PaymentInfo throws ClassCastException here.
        PaymentInfo info = (PaymentInfo) obj;
        // Gold is shown as a plain integer, with no formatting.
        goldCount.setText(String.valueOf(info.gold));
        money.setText(RT.getString(R.string.charge_currency_symbol)
                + AppHelper.formatMoney(info.payMoney));
        // Every text is rewritten on each bind, so a reused cell shows only the current row's
        // values.
        desc.setText(info.desc);

        // The local gold drawable is set before the remote load so a reused cell does not keep the
        // previous row's icon while imageUrl loads. The same drawable is passed to
        // setDefaultImageRes.
        this.icon.setImageResource(R.drawable.pay_gold_1);
        ImageRequest img = new ImageRequest(info.imageUrl, 10, 1, true);
        img.setDefaultImageRes(R.drawable.pay_gold_1);
        ImageHelper.display(img, this.icon);

    }
}
