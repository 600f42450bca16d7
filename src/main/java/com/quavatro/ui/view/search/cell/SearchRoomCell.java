/*
 * Renders one room search result as a list cell and joins that room when the cell is tapped.
 * initViews looks up the child views of the layout named by getLayoutId and makes the whole cell
 * its own click listener. bind copies a RoomModel into those views and keeps it in room. onClick
 * later reads that stored room to join it, so a tap opens the last room that was bound.
 */
package com.quavatro.ui.view.search.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewLinear;

public class SearchRoomCell extends CustomBaseViewLinear implements View.OnClickListener, CellBindable {

	private TextView roomNameView;
	private TextView roomIdView;
	private TextView onlineNumView;
	private TextView creatorNameView;
	private ImageView richerImageView;
	private ImageView roomImageView;

	private ImageView encryptImageView;
	private ImageView videoImageView;
	private TextView fullTipView;
	/**
	 * Null until bind receives a RoomModel, and onClick does nothing while it is null.
	 */
	private RoomModel room;

	public SearchRoomCell(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.search_room_cell;
	}

	@Override
	protected final void initViews() {
		roomNameView = (TextView) findViewById(R.id.txt_roomname);
		roomIdView = (TextView) findViewById(R.id.txt_roomid);
		creatorNameView = (TextView) findViewById(R.id.txt_creator_name);
		onlineNumView = (TextView) findViewById(R.id.txt_onlinenum);
		fullTipView = (TextView) findViewById(R.id.txt_full_tip);
		roomImageView = (ImageView) findViewById(R.id.img_room);
		richerImageView = (ImageView) findViewById(R.id.img_richer);
		encryptImageView = (ImageView) findViewById(R.id.img_encrypt);
		videoImageView = (ImageView) findViewById(R.id.img_video);

		this.setOnClickListener(this);
	}

	@Override
	public final void bind(Object data, int position) {
		// Anything other than a RoomModel returns early, so the views and the stored room keep the
		// previously bound values.
		if (data == null || !(data instanceof RoomModel)) return;
		room = (RoomModel) data;

		roomNameView.setText(room.name);
		
        // Clearing the text keeps a host name from an earlier bind from showing for a room without
        // a host.
        if (room.host != null) {
            creatorNameView.setText(room.host.nick_name);
        } else {
            creatorNameView.setText("");
        }

		// Occupancy shows as current over limit, e.g. 12 online with a limit of 20 gives "12/20";
		// the full tip appears once onlineNum reaches or passes limitNum, so 20 of 20 shows it.
		onlineNumView.setText(room.onlineNum + "/" + room.limitNum);
		fullTipView.setVisibility(room.onlineNum >= room.limitNum ? View.VISIBLE : View.GONE);
		// richer and video are int flags where only 1 shows the icon and any other value hides it.
		richerImageView.setVisibility(room.richer == 1 ? View.VISIBLE : View.GONE);
		encryptImageView.setVisibility(room.isEncrypt ? View.VISIBLE : View.GONE);
		videoImageView.setVisibility(room.video == 1 ? View.VISIBLE : View.GONE);

		roomIdView.setText("ID:" + room.displayId);
        ImageRequest request = new ImageRequest(room.image, 11, 2);
        // The default room drawable is set as the request's default image before the image loads.
        request.setDefaultImageRes(R.drawable.default_liveroom);
        ImageHelper.display(request, roomImageView);
	}

	@Override
	public void onClick(View v) {
		if (room != null) {
			DLOG.log();
			// Joins with the id, display id, name and area code of the room from the last
			// successful bind.
			Navigator.joinRoom(getContext(), room.id, room.displayId, room.name, room.areaCode);
		}
	}

}
