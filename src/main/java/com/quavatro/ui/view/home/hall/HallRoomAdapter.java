/*
 * Feeds a list of two-room rows, each a HallRoomModel, into paired HallRoomCell views. The
 * constructor computes one cover height from the screen width, and each RoomHolder applies it to
 * both of its cells when it is created; bind then fills the left and right cells.
 * notifyDataSetChanged also reports the new count to countListener when one is set.
 */
package com.quavatro.ui.view.home.hall;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.R;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.BaseHolderAdapter;
import com.quavatro.ui.view.home.cell.HallRoomCell;
import com.quavatro.ui.view.home.model.HallRoomModel;

/**
 * 大厅房间列表adapter
 */
public final class HallRoomAdapter extends BaseHolderAdapter<HallRoomModel> {
    private OnCountChangeListener countListener;

    private  int  imageHeight=0;

    public HallRoomAdapter(Activity context) {
        super(context);

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        /**图片长宽比例是6:10*/
       imageHeight= (int)((dm.widthPixels -  context.getResources().getDimensionPixelSize( R.dimen.hall_room_group_paddingleft ) *2- context.getResources().getDimensionPixelSize( R.dimen.hall_room_group_horispacing ) -context.getResources().getDimensionPixelSize( R.dimen.hall_room_cell_padding ) *4)/2*0.6);

        DLOG.log();

    }

    public static interface OnCountChangeListener {

        void onCountChanged(int count);

    }

    final class RoomHolder extends BaseCellHolder<HallRoomModel> {
        private HallRoomCell leftCell;
        private HallRoomCell rightCell;

        public RoomHolder(LayoutInflater inflater) {
            super(inflater);

            leftCell = (HallRoomCell) findView(R.id.room_left);
            rightCell = (HallRoomCell) findView(R.id.room_right);

            leftCell.setImageHeight(imageHeight);

            rightCell.setImageHeight(imageHeight);

        }

        @Override
        public void bind(HallRoomModel model) {

            DLOG.log();

            RoomModel left = model.firstRoom;
            RoomModel right = model.secondRoom;

            // Visibility is set before setData because setData only ever hides a cell; this step
            // is what shows a recycled cell again when its slot holds a room.
            leftCell.setVisibility(left == null ? View.INVISIBLE : View.VISIBLE);
            rightCell.setVisibility(right == null ? View.INVISIBLE : View.VISIBLE);

            leftCell.setData(left);
            rightCell.setData(right);

        }
    }

    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (countListener != null) {
            countListener.onCountChanged(getCount());
        }
    }

    @Override
    protected CellHolder<HallRoomModel> createHolder(LayoutInflater inflater) {
        return new RoomHolder(inflater);
    }
}
