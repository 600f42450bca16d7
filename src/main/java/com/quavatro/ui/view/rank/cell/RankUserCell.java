/*
 * Shows one entry of a user ranking on top of UserListBaseCell, adding a position label and the
 * ranked value in tipText, and opens the user's profile on tap. bind copies item.user into the
 * inherited user field and passes it to bindUser, and onClick passes that same field to
 * Navigator.openUserProfile. Badge styling by position is the same as in RankRoomCell.
 */
package com.quavatro.ui.view.rank.cell;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.model.rank.RankItemModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.view.user.cell.UserListBaseCell;

public class RankUserCell extends UserListBaseCell implements View.OnClickListener {

    private TextView positionText;

    public RankUserCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.rank_user_cell;
    }

    @Override
    protected final void initViews() {
        // The superclass must set up its views first, since tipText is used on the next lines.
        super.initViews();
        positionText = (TextView) findViewById(R.id.position);
        tipText.setVisibility(VISIBLE);
        this.setOnClickListener(this);
    }

    @Override
    public final void bind(Object data, int position) {
        // Data of another type throws ClassCastException here; null is handled by the check below.
        RankItemModel item = (RankItemModel) data;

        if (item != null && item.user != null) {
            // user is assigned only here, so a tap before any successful bind opens the profile
            // with whatever user already holds.
            user = item.user;
            positionText.setText((position + 1) + ".");
            bindUser(user);

            tipText.setText(item.valueName + ":" + item.value);

            // Positions past the top three get a transparent background; 0 to 2 get white text and
            // the corner badges below.
            if (position > 2) {
                positionText.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color));
                positionText.setTextColor(getResources().getColor(R.color.rank_room_normal));
                positionText.setTextSize(15);
            } else {
                positionText.setTextColor(Color.WHITE);
                positionText.setTextSize(15);
            }

            if (position == 2) {
                positionText.setBackgroundResource(R.drawable.toplist_corner3);
            } else if (position == 1) {
                positionText.setBackgroundResource(R.drawable.toplist_corner2);
            } else if (position == 0) {
                positionText.setBackgroundResource(R.drawable.toplist_corner1);
            }
        } else {
            DLOG.d();
        }

    }

    @Override
    public void onClick(View v) {
        // getContext() must be a BaseActivity, or this cast throws.
        BaseActivity nav = (BaseActivity) getContext();
        Navigator.openUserProfile(nav, user, null);
    }


}
