/*
 * Bottom tab strip that wraps a RoomTabHost and a marker. The host handles tab selection, the
 * change listener and tab text. The marker's line is sized to a third of the screen width and
 * moved through scrollTo.
 */
package com.quavatro.ui.view.room;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.R;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.widget.CustomBaseViewLinear;
import com.quavatro.ui.widget.callback.OnCheckStateListener;

/**
 * 直播间底部tab
 */
public class RoomTabView extends CustomBaseViewLinear {

	private RoomTabHost tabHost;
	private View mark;
	private View markLine;

	public RoomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected final int getLayoutId() {
		return R.layout.room_tab_host;
	}


	@Override
	protected final void initViews() {
		this.tabHost = (RoomTabHost) this.findViewById(R.id.tabhost);
		mark = this.findViewById(R.id.mark);
		markLine = this.findViewById(R.id.mark_line);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.markLine.getLayoutParams();
		DisplayMetrics display = this.getResources().getDisplayMetrics();

		// One third of the screen width: a 1080 px wide display gives 360.
		params.width = display.widthPixels / 3;
		this.markLine.setLayoutParams(params);
	}

	/**
	 * @param listener
	 *            Tab 状态改变监听
	 */
	public final void setOnTabChangeListener(OnCheckStateListener listener) {
		this.tabHost.setOnTabChangeListener(listener);
	}


	public final void selectTab(int index) {
		this.tabHost.selectTab(index);

	}

	/**
	 * Scrolls only the marker, not this layout, so the marker's content moves while the tab host
	 * stays in place.
	 */
	@Override
	public void scrollTo(int x, int y) {
		this.mark.scrollTo(x, y);
	}


	public final void setTabText(int index, String text) {
		DLOG.log();
		tabHost.setTabText(index, text);
	}

}
