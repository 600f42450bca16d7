/*
 * Shows the rooms the user recently browsed as a list. onInit inflates the shared list layout,
 * wires the back button and attaches an adapter that renders each RoomModel with SearchRoomCell.
 * Each enter reads the stored history string; if it is empty the page shows the "none" state,
 * otherwise RoomController fetches those rooms. The shared roomInfoListener then shows loading,
 * parses the JSON reply and either fills the adapter or falls back to the same "none" state. The
 * title is set in onStart, and the callback relies on the adapter created in onInit.
 */
package com.quavatro.ui.view.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.parser.RoomListParser;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.room.RoomController;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.RoomListModel;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.search.cell.SearchRoomCell;

import org.json.JSONObject;

/**
 * 最近浏览
 */
public class GlanceHistoryView extends SwipeNavPage implements View.OnClickListener {

	private ImageButton backButton;
	private TextView titleView;
	private ListView listView;
	private ReflectCellAdapter<RoomModel> adapter;

	public GlanceHistoryView(final Context ctx) {
		super(ctx);
	}

	@Override
	public final void onInit() {
		super.onInit();
		this.inflateLayout(R.layout.global_list);
		this.initPage((ViewGroup) this.findViewById(R.id.container));

		this.backButton = (ImageButton) findViewById(R.id.back);
		this.backButton.setOnClickListener(this);
		this.titleView = (TextView) findViewById(R.id.title);
		this.listView = (ListView) findViewById(R.id.listview);
		// Raw construction; each RoomModel handed to setItems is drawn by a SearchRoomCell.
		this.adapter = new ReflectCellAdapter(SearchRoomCell.class);
		this.listView.setAdapter(this.adapter);
	}

	@Override
	public final void enter() {
		super.enter();
		// A missing key yields the "" default, so no stored history and an empty stored value both
		// lead to the empty state.
		final String id = PreferenceStore.getInstance().getString("room_recent_browse_history",
				"");
		DLOG.log();
		if (TextUtils.isEmpty(id)) {
			this.pageController.showState(15,
					RT.getString(R.string.userhome_glance_history_none));
		} else {
			// The stored string is passed unchanged as the room query, and results arrive through
			// roomInfoListener.
			RoomController.instance.fetchRoomsInfo(this.roomInfoListener, id);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		this.titleView.setText(RT
				.getString(R.string.userhome_glance_history));
	}

	private BaseCallback roomInfoListener = new BaseCallback() {
		@Override
		public final void onStart() {
			GlanceHistoryView.this.pageController.showLoading();
		}

		@Override
		public final void onError(final int errcode, final String errmsg, final int id) {
			// A failed fetch shows the refreshable no-content state rather than the "no history"
			// message.
			DLOG.log();
			GlanceHistoryView.this.pageController.showNoContentRefresh();
		}

		@Override
		public final void onJson(final JSONObject json, final int id) {
			// Loading is hidden before parsing so that both the empty and the filled outcome start
			// from a cleared spinner.
			GlanceHistoryView.this.pageController.hideLoading();
			DLOG.log();
			RoomListParser parser = new RoomListParser();
			RoomListModel list = parser.parseRoomList(json);
			DLOG.log();
			// A parse that returns null and a reply with no rooms are treated alike, as no
			// history.
			if (list == null || CommonUtil.isListEmpty(list.rooms)) {
				GlanceHistoryView.this.pageController.showState(
						15, RT
								.getString(R.string.userhome_glance_history_none));
			} else {
				GlanceHistoryView.this.adapter.setItems(list.rooms);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			((BaseActivity) this.getContext()).onBackPressed();
			break;
		}
	}

}
