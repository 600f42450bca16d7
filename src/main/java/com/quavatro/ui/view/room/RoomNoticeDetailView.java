/*
 * Shows one room notice under a fixed title. enter reads the text from the page param each time,
 * so the page shows whatever notice it was last entered with.
 */
package com.quavatro.ui.view.room;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.config.RT;
import com.quavatro.ui.widget.TitleBar;

public class RoomNoticeDetailView extends NavPage {
	
	private TextView noticeText;
	private TitleBar titleBar;
	
	public RoomNoticeDetailView(Context context) {
		super(context);
		inflateLayout(R.layout.message_room_notice_detail);
		
		noticeText = (TextView) findViewById(R.id.txt_notice);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		
		titleBar.setTitle(RT.getString(R.string.room_live_system_title));
	}

	@Override
	public void enter() {
		super.enter();
		
		// Null data shows an empty notice; anything else is shown through its toString.
		Object params = this.getViewParam().data;
		String words = params == null ? "" : params.toString();
		noticeText.setText(words);
	}
	
}
