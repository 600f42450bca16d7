/*
 * Shows users in a grid, with each UserModel drawn by a SpeakerCell through a ReflectCellAdapter.
 * setSpeakers passes a new list to that adapter.
 */
package com.quavatro.ui.view.room;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.quavatro.R;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.room.cell.SpeakerCell;
import com.quavatro.ui.widget.CustomBaseViewRelative;

import java.util.List;

/**
 * 直播间-麦上用户列表
 */
public class SpeakerListView extends CustomBaseViewRelative {
	final private String tag = "speakerlistview";

	public SpeakerListView(Context context) {
		super(context);
	}

	public SpeakerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	private GridView gridView;

	private ReflectCellAdapter<UserModel> adapter;


	@Override
	protected final int getLayoutId() {
		return R.layout.room_speaker_list;
	}

	@Override
	protected final void initViews() {
		this.gridView = (GridView) this.findViewById(R.id.gv_speaker);
		// The adapter is created here, so setSpeakers must be called only after initViews has run.
		this.adapter = new ReflectCellAdapter<UserModel>(SpeakerCell.class);
		this.gridView.setAdapter(this.adapter);
	}

	/**
	 * @param users
	 *            设置房间的在麦用户
	 */
	public final void setSpeakers(List<UserModel> users) {
		DLOG.log();
		this.adapter.setItems(users);
	}

}
