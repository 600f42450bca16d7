/*
 * Shows one entry of a room ranking (position number, room image, room name, host nickname and the
 * ranked value) and opens the room when the cell is tapped. initViews makes the cell its own click
 * listener. bind stores the RoomModel as the view tag, and onClick reads that tag back to call
 * Navigator.joinRoom. The top three positions get corner-badge backgrounds and white text; later
 * positions get a transparent background and the normal rank colour.
 */
package com.quavatro.ui.view.rank.cell;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.model.rank.RankItemModel;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewRelative;

public class RankRoomCell extends CustomBaseViewRelative implements View.OnClickListener, CellBindable {

    private TextView hostNameText, showTimeText, positionText, roomNameText;
    private ImageView roomImage;

    public RankRoomCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.rank_room_cell;
    }

    @Override
    protected final void initViews() {
        positionText = (TextView) findViewById(R.id.txt_position);
        roomImage = (ImageView) findViewById(R.id.img_room);
        roomNameText = (TextView) findViewById(R.id.txt_roomname);
        hostNameText = (TextView) findViewById(R.id.txt_hostname);
        showTimeText = (TextView) findViewById(R.id.txt_showtime);

        this.setOnClickListener(this);
    }

    @Override
    public final void bind(Object data, int position) {
        // The cast runs before the null check, so data of another type throws ClassCastException,
        // while null passes the cast and returns below.
        RankItemModel itemModel = (RankItemModel) data;

        if (itemModel == null || itemModel.room == null) {
            return;
        }

        RoomModel room = itemModel.room;

        roomNameText.setText(room.name);
        // position is zero-based, so position 0 shows "1." and position 9 shows "10.".
        positionText.setText((position + 1) + ".");
        showTimeText.setText(itemModel.valueName + ":" + itemModel.value);
        // Without a host the label is set to an empty string, so a rebound cell does not keep the
        // previous host's name.
        String hostName = "";
        if (room.host != null) {
            UserModel host = room.host;
            hostName = AppHelper.getNickNameOrDefault(host.nick_name, host.user_id);
        }
        hostNameText.setText(hostName);

        ImageRequest com = new ImageRequest(room.image, 11, 4);
        com.setDefaultImageRes(R.drawable.default_liveroom);
        ImageHelper.display(com, roomImage);

        // Rebinding at a position past the top three replaces any badge background left by an
        // earlier top-three bind with the transparent colour.
        if (position > 2) {
            positionText.setBackgroundColor(getResources().getColor(R.color.transparent_color));
            positionText.setTextColor(getResources().getColor(R.color.rank_room_normal));
            positionText.setTextSize(15);
        } else {
            positionText.setTextColor(Color.WHITE);
            positionText.setTextSize(15);
        }

        // Positions 0, 1 and 2 (shown as ranks 1 to 3) map to the corner1, corner2 and corner3
        // badges.
        if (position == 2) {
            positionText.setBackgroundResource(R.drawable.toplist_corner3);
        } else if (position == 1) {
            positionText.setBackgroundResource(R.drawable.toplist_corner2);
        } else if (position == 0) {
            positionText.setBackgroundResource(R.drawable.toplist_corner1);
        }
        // The tag is set only after a successful bind; an early return above leaves any earlier
        // tag in place.
        this.setTag(room);
    }

    @Override
    public void onClick(View v) {
        // v is this cell, which registered itself as listener; the tag is null until a successful
        // bind.
        RoomModel room = (RoomModel) v.getTag();
        if (room == null) {
            return;
        }
        // getContext() must be a BaseActivity, or this cast throws.
        Navigator.joinRoom((BaseActivity) getContext(), room.id, room.displayId, room.name, room.areaCode);
    }
}
