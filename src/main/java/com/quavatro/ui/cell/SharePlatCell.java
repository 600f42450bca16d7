/*
 * A grid cell that shows a share platform's icon and name. bind reads the icon resource and title
 * from a SharePlatformModel and fills the two views found in initViews.
 */
package com.quavatro.ui.cell;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.ui.dialog.share.data.SharePlatformModel;
import com.quavatro.ui.widget.CustomBaseViewLinear;

/** 分享平台 */
public class SharePlatCell extends CustomBaseViewLinear implements CellBindable {

    public SharePlatCell(Context context){super(context);}

    @Override
    protected final int getLayoutId() {
        return R.layout.cell_share_grid;
    }

    private ImageView iconView;
    private TextView nameView;

    @Override
    protected final void initViews() {
        iconView = (ImageView) findViewById(R.id.img_icon);
        nameView = (TextView) findViewById(R.id.txt_platname);
    }

    @Override
    public final void bind(Object model, int position) {
        // The model must be a SharePlatformModel; any other type fails this cast with a
        // ClassCastException.
        SharePlatformModel m = (SharePlatformModel) model;
        iconView.setImageResource(m.iconRes);
        nameView.setText(m.title);
    }
}
