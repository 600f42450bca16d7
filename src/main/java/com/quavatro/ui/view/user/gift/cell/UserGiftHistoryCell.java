/*
 * Shows one received-gift record. bind fills the user row from the sender, builds a tip line of
 * time, label, gift name and count, and loads the gift icon into the view found in initViews.
 * Records that lack a sender or a gift are skipped.
 */
package com.quavatro.ui.view.user.gift.cell;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.gift.GiftHistoryModel;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.view.user.cell.UserListBaseCell;

/**
 * 主播用户主页礼物历史记录Cell
 */
public class UserGiftHistoryCell extends UserListBaseCell {

    private ImageView giftIcon;

    public UserGiftHistoryCell(Context context) {
        super(context);
    }

    @Override
    public final void bind(Object data, int position) {
        GiftHistoryModel model = (GiftHistoryModel) data;
        if (model == null || model.sender == null || model.gift == null)
            return;

        bindUser(model.sender);

        // Example: for a count of 3, s ends in "x" and all is s plus "3", so the coloured range
        // from s.length() to all.length() covers only the count.
        String s = AppHelper.formatTimestamp(model.datetime) + RT.getString(R.string.userhome_giftvalue_prefix) + " " + model.gift.name + "x";
        String all = s + model.gift.count;
        CommonUtil.setColoredText(mContext, tipText, all, s.length(),
                all.length(), mContext.getResources().getColor(R.color.text_tab_selected_color), false, Gravity.CENTER_VERTICAL);
        
        // 礼物图标
        ImageRequest gift_req = new ImageRequest(model.gift.icon, 1, 1);
        gift_req.setDefaultImageRes(R.drawable.default_gift_s);
        ImageHelper.display(gift_req, giftIcon);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.cell_user_gift_history;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        tipText.setVisibility(View.VISIBLE);
        // giftIcon is only assigned here, so bind relies on initViews having run first.
        giftIcon = (ImageView) findViewById(R.id.img_gift);
    }
}
