/*
 * List cell for one online-friend entry. It binds the friend through UserListBaseCell and shows
 * the room's name and occupancy as onlineNum/limitNum.
 */
package com.quavatro.ui.view.onlinefriends.cell;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.data.model.onlinefriends.OnlineFriendsModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.view.user.cell.UserListBaseCell;

public class OnlineFriendsCell extends UserListBaseCell {

    private TextView roomNameView;
    private TextView friendNumView;

    public OnlineFriendsCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_online_friends;
    }

    @Override
    protected void initViews() {
        super.initViews();
        roomNameView = (TextView) findViewById(R.id.txt_roomname);
        friendNumView = (TextView) findViewById(R.id.txt_friendnum);
    }

    @Override
    public void bind(Object data, int index) {
        OnlineFriendsModel onl = (OnlineFriendsModel) data;
        // An entry with no model or no room is only logged, so the cell keeps what it showed
        // before. With 3 online and a limit of 10 the count reads "3/10".
        if (onl != null && onl.room != null) {
            user = onl.user;
            bindUser(user);
            friendNumView.setText(onl.room.onlineNum + "/" + onl.room.limitNum);
            roomNameView.setText(onl.room.name);
        } else {
        	DLOG.log();
        }
    }

}
