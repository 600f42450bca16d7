/*
 * Shows one live room tile with a cover image, a richer badge, a name and an online count, and
 * joins that room when tapped. setData stores the RoomModel that onClick later reads and hides the
 * tile when given null. setImageHeight lets the adapter set the cover height from outside.
 */
package com.quavatro.ui.view.home.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.widget.CustomBaseViewRelative;

public class HallRoomCell extends CustomBaseViewRelative implements android.view.View.OnClickListener{

    /** 房间logo */
    private ImageView roomImage;

    private ImageView richerIcon;

    /** 房间名称 */
    private TextView roomName;

    private TextView onlineNumText;

    private RoomModel model = null;

    public HallRoomCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.cell_hall_room;
    }

    @Override
    protected void initViews() {

        roomImage = (ImageView) findViewById(R.id.img_room);
        richerIcon = (ImageView) findViewById(R.id.img_richer);
        roomName = (TextView) findViewById(R.id.txt_roomname);
        onlineNumText = (TextView) findViewById(R.id.txt_onlinenum);

        setOnClickListener(this);

    }

    public void  setImageHeight(int imageHeight){

       // The cast requires roomImage to sit directly in a RelativeLayout; any other parent makes
       // it throw ClassCastException.
       android.widget.RelativeLayout.LayoutParams params =(android.widget.RelativeLayout.LayoutParams) roomImage.getLayoutParams();
        params.height =imageHeight;
        roomImage.setLayoutParams(params);

    }

    public  void setData(RoomModel roomModel){

        DLOG.log();

        this.model = roomModel;

        if(roomModel == null){

           // Only the null case changes visibility, so a caller reusing this cell must make it
           // visible again itself, as HallRoomAdapter does before it calls setData.
           setVisibility(View.INVISIBLE);

        } else {

            String imageLog = "setData:model.image:" +  roomModel.image;
            DLOG.log();

            ImageRequest request = new ImageRequest(roomModel.image, 11, 1);
            request.setDefaultImageRes(R.drawable.default_liveroom);

            ImageHelper.display(request, roomImage);

	    	// The badge shows only when richer is exactly 1, and INVISIBLE keeps its space in the
	    	// layout.
	    	richerIcon.setVisibility( roomModel.richer == 1 ? VISIBLE : INVISIBLE);

            roomName.setText(roomModel.name);

            // Shown as current over limit; e.g. onlineNum 35 and limitNum 100 give "35/100".
            onlineNumText.setText(roomModel.onlineNum + "/" + roomModel.limitNum);
		}
    }

    @Override
    public void onClick(View v) {

        DLOG.log();
        // A tap before any data has been set, or after setData(null), does nothing.
        if (model == null) {

            return;

        } else {

            String idLog = "onClick:mModel.id:" + model.id;
            DLOG.log();

            Navigator.joinRoom( getContext(), model.id,model.displayId, model.name, model.areaCode);
        }
    }
}
