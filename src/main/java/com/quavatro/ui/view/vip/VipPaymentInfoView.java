/*
 * Payment option row that gates purchase on wealth level. When the cached user's wealth level
 * reaches the package's, onClick highlights the tapped option and opens the VIP payment screen
 * with the package, the option index and a goods code. Otherwise it shows a delayed toast.
 */
package com.quavatro.ui.view.vip;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;

/**
 * VIP状态支付信息试图
 */
public class VipPaymentInfoView extends VipPayBaseView {


    public VipPaymentInfoView(Context context) {
        super(context);
    }

    public VipPaymentInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onClick(View view) {

        if (paymentModels == null)
            return;


        // A missing cached user counts as not enough. For example, a user at level 5 gets the
        // toast for a package requiring 6, while levels 6 and above proceed.
        if (AccountManager.getInstance().getCachedUser() != null
                && AccountManager.getInstance().getCachedUser().wealthlevel >= packageModel.wealthlevel) {
            for (int i = 0; i < paymentModels.size(); i++) {
                if (selectBgViews.get(i) == view) {
                    selectBgViews.get(i).setBackgroundResource(R.drawable.vip_choose);
                } else {
                    selectBgViews.get(i).setBackgroundColor(Color.TRANSPARENT);
                }
            }


            String goodsType = "GOODS1";
            // Indexes 0, 1 and 2 map to GOODS1, GOODS2 and GOODS3.
            switch (view.getId()) {
                case 0: {
                    goodsType = "GOODS1";
                    break;
                }
                case 1: {
                    goodsType = "GOODS2";
                    break;
                }
                case 2: {
                    goodsType = "GOODS3";
                    break;
                }
            }
            // The context is cast to BaseActivity, so this view must live inside one or the cast
            // throws.
            Navigator.openVipPay((BaseActivity) getContext(), packageModel, view.getId(), goodsType);
        } else {
            DelayedToast.showToastDelayed(RT.getString(R.string.userhome_wealthlevel_not_enough));
        }
    }
}
