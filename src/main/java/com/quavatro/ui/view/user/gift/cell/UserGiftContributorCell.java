/*
 * Shows one entry of a streamer's gift contributor ranking. bind casts the data to a
 * GiftContributorModel and fills the shared user row through the base class. It then shows the
 * gift value with a coin icon in the tip text, which initViews makes visible.
 */
package com.quavatro.ui.view.user.gift.cell;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.gift.GiftContributorModel;
import com.quavatro.infrastructure.util.image.BitmapUtils;
import com.quavatro.ui.view.user.cell.UserListBaseCell;

/**
 * 主播用户主页贡献榜Cell
 */
public class UserGiftContributorCell extends UserListBaseCell {

    public UserGiftContributorCell(Context context) {
        super(context);
    }
    
    @Override
    public final void bind(Object data, int position) {
        // Data of any other type fails this cast; a null model or a model without a user leaves
        // the cell unchanged.
        GiftContributorModel model = (GiftContributorModel) data;
        if (model == null || model.user == null)
            return;
        
        bindUser(model.user);
        
        tipText.setText(RT.getString(R.string.userhome_giftvalue_prefix) + model.giftvalue);
        tipText.setGravity(Gravity.CENTER_VERTICAL);
        // The coin image is decoded at a square size, with the same dimension used for width and
        // height, and is placed to the left of the text.
        tipText.setCompoundDrawablesWithIntrinsicBounds(
                BitmapUtils.decodeScaledDrawable(mContext, R.drawable.room_gift_coins,
                        mContext.getResources().getDimensionPixelSize(R.dimen.charge_goldcoin_with),
                        mContext.getResources().getDimensionPixelSize(R.dimen.charge_goldcoin_with)), null, null, null);
    }
    
    @Override
    protected final int getLayoutId() {
        return R.layout.cell_user_gift_contributor;
    }
    
    @Override
    protected final void initViews() {
        super.initViews();
        tipText.setVisibility(View.VISIBLE);
    }
}
