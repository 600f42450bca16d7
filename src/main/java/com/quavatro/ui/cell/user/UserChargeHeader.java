/*
 * A header view for the charge screen whose layout holds a user-id text and a money text.
 * initViews finds both views and keeps them in private fields.
 */
package com.quavatro.ui.cell.user;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.ui.widget.CustomBaseViewLinear;

/**充值界面的头*/
public class UserChargeHeader extends CustomBaseViewLinear {
    
    @Override
    protected final int getLayoutId() {
        return R.layout.cell_charge_header;
    }

    private TextView userIdView;
    private TextView moneyView;

    @Override
    protected final void initViews() {
        userIdView = (TextView) findViewById(R.id.txt_userid);
        moneyView = (TextView) findViewById(R.id.txt_user_money);
    }

    /**
     * Protected, so only subclasses or this package can build it.
     */
    protected UserChargeHeader(Context context) {
        super(context);
    }

}
