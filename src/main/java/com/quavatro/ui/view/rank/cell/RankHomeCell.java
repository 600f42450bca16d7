/*
 * Shows one ranking summary as a list cell, with a title, up to three portrait thumbnails and an
 * icon, all filled from a RankHomeModel. initViews looks up the child views into fields, so it
 * must run before bind, which reads them. Every image goes through the private loadImage helper,
 * which wraps the URL in an ImageRequest with a fallback drawable and hands it to
 * ImageHelper.display.
 */
package com.quavatro.ui.view.rank.cell;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.data.model.rank.RankHomeModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewRelative;

public class RankHomeCell extends CustomBaseViewRelative implements CellBindable {

    private TextView titleText;

    private ImageView iconView, photo1, photo2, photo3;

    public RankHomeCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.rank_home_cell;
    }

    @Override
    protected final void initViews() {
        titleText = (TextView) findViewById(R.id.toplist_title);
        photo1 = (ImageView) findViewById(R.id.top_list_photo1);
        photo2 = (ImageView) findViewById(R.id.top_list_photo2);
        photo3 = (ImageView) findViewById(R.id.top_list_photo3);

        iconView = (ImageView) findViewById(R.id.toplist_icon);
    }

    @Override
    public final void bind(Object data, int position) {
        DLOG.d();

        // Null or non-RankHomeModel data returns at once, so the cell keeps whatever it showed
        // from an earlier bind; nothing is reset here.
        if (data == null || !(data instanceof RankHomeModel)) {
            return;
        }

        RankHomeModel current = (RankHomeModel) data;

        this.titleText.setText(current.name);
        String nameLog = "model.name:" + current.name;
        DLOG.d();

        // portraits must not be null, since this loop and the size checks below dereference it;
        // the loop body only logs.
        for (String portrait : current.portraits) {
            DLOG.d();
        }

        String urlLog = " current.url:" + current.url;
        DLOG.d();

        // Each slot loads only if the list reaches it, so an empty list loads no portrait and
        // unused slots are reset to the default head.
        if (current.portraits.size() > 0) {
            loadImage(photo1, current.portraits.get(0), 1, R.drawable.default_head_sblack, true);
        } else {
            photo1.setImageResource(R.drawable.default_head_sblack);
        }
        if (current.portraits.size() >= 2) {
            loadImage(photo2, current.portraits.get(1), 1, R.drawable.default_head_sblack, true);
        } else {
            photo2.setImageResource(R.drawable.default_head_sblack);
        }
        // For example, with two portraits photo1 and photo2 load entries 0 and 1 while photo3
        // falls back to the default head; with none, all three show it.
        if (current.portraits.size() >= 3) {
            loadImage(photo3, current.portraits.get(2), 1, R.drawable.default_head_sblack, true);
        } else {
            photo3.setImageResource(R.drawable.default_head_sblack);
        }

        // Unlike the portraits (size 1, borderGlow true, default head), the icon uses size 18, no
        // border glow and the treasure drawable as its fallback.
        loadImage(iconView, current.url, 18, R.drawable.toplist_g_treasure, false);
    }

    /**
     * defaultRes goes into the request through setDefaultImageRes; the third constructor argument
     * is always 1 here.
     */
    private static void loadImage(ImageView target, String url, int shortSideSize, int defaultRes, boolean borderGlow) {
        // A fresh request is built on each call, so each target gets its own default image and
        // flags.
        ImageRequest com = new ImageRequest(url, shortSideSize, 1, borderGlow);
        com.setDefaultImageRes(defaultRes);
        ImageHelper.display(com, target);
        String urlLog = "" + com.getUrl();
        DLOG.d();
    }

}
