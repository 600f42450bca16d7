/*
 * Shows one room speaking-limit option as a line of text and a check mark. The text depends on the
 * option's type and number, and the check mark follows its selected flag.
 */
package com.quavatro.ui.view.room.setting.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.RoomLimitModel;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewLinear;
import com.quavatro.ui.widget.SafeImageView;

public class SingLeveCell extends CustomBaseViewLinear implements CellBindable {

    private TextView descView;
    private RoomLimitModel limit;
    private SafeImageView checkIcon;

    public SingLeveCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.room_setting_sing_level_cell;
    }

    @Override
    protected final void initViews() {
        this.descView = (TextView) this.findViewById(R.id.itemdesc);
        this.checkIcon = (SafeImageView) this.findViewById(R.id.followsIcon);
    }

    @Override
    public final void bind(Object data, int position) {

        // The cast has no type check, so data of another type throws ClassCastException. Null
        // skips every view update.
        RoomLimitModel model = (RoomLimitModel) data;
        if (model != null) {
            this.limit = model;
            // This default text stays when num is zero or below.
            String desc = RT.getString(R.string.room_setting_limit_no);

            if (model.num > 0) {
                // ch_freq puts num in front of the frequency suffix, so num 3 gives "3" followed
                // by that suffix. chat fills the level placeholder of the wealth-level text, and
                // every other type uses the experience-level text.
                if ("ch_freq".equals(model.type)) {
                    desc = model.num + RT.getString(R.string.room_setting_limit_freq_ext);
                } else if ("chat".equals(model.type)) {
                    desc = StringUtil.replacePlaceholder(
                        RT.getString(R.string.room_setting_limit_than_wealth_level),
                        "level", String.valueOf(model.num));
                } else {
                    desc = StringUtil.replacePlaceholder(RT.getString(R.string.room_setting_limit_than_exp_level),
                        "level", String.valueOf(model.num));
                }
            }

            this.descView.setText(desc);

            // The icon is set in both branches so that a reused cell does not keep a stale check
            // mark.
            if (model.selected) {
                this.checkIcon.setVisibility(View.VISIBLE);
            } else {
                this.checkIcon.setVisibility(View.GONE);

            }

        }
    }

}
