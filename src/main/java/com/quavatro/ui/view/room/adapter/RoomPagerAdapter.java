/*
 * Live room pager built on NavPagerAdapter, whose page at index 0 is the public message list.
 */
package com.quavatro.ui.view.room.adapter;

import com.quavatro.ui.adapter.NavPagerAdapter;
import com.quavatro.ui.view.room.PublicMessageListView;

import java.util.List;

/**
 * 直播页面主 pager
 */

public final class RoomPagerAdapter extends NavPagerAdapter {
	public RoomPagerAdapter( List<NavPagerAdapter.PageInfo> viewList )
	{
		super( viewList );
	}

	/*
	 * 按照约定返回索引 0 的页面
	 */
	public final PublicMessageListView getRoomFragment() {
		// The cast throws if page 0 is another view type.
		return (PublicMessageListView)getViewAt( 0 );
	}
}
