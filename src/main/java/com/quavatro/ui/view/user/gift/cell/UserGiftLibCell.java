/*
 * Shows one gift in the user's gift library as an icon, a name and a count. initViews looks up the
 * three child views once, and bind fills them from a GiftModel, ignoring a null model.
 */
package com.quavatro.ui.view.user.gift.cell;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.data.model.gift.GiftModel;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewRelative;

/**
 * 个人中心礼物库Cell
 */
public class UserGiftLibCell extends CustomBaseViewRelative implements CellBindable {

    private ImageView iconView;
    private TextView nameView;
    private TextView countView;

    public UserGiftLibCell(Context context) {
        super(context);
    }
    
    @Override
    protected final int getLayoutId() {
        return R.layout.cell_user_gift_lib;
    }
    
    @Override
    protected final void initViews() {
        // These lookups must run before bind, which writes to all three fields.
        iconView = (ImageView) findViewById(R.id.img_gift);
        nameView = (TextView) findViewById(R.id.txt_giftname);
        countView = (TextView) findViewById(R.id.txt_giftcount);
    }

    @Override
    public final void bind(Object data, int position) {
        GiftModel model = (GiftModel) data;
        if (model == null)
            return;
        
        // The request carries default_gift as its default image; name and count are set straight
        // from the model, with the count converted through String.valueOf.
        ImageRequest req = new ImageRequest(model.icon, 1, 2);
        req.setDefaultImageRes(R.drawable.default_gift);
        ImageHelper.display(req, iconView);
        
        nameView.setText(model.name);
        countView.setText(String.valueOf(model.count));
    }
}
