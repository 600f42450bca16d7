/*
 * Receives the parsed followed-user list for FollowedListView and posts it to the main handler as
 * a FollowedListUpdateTask, so the view's list and adapter are replaced on that handler's thread,
 * not on the thread that delivered the result.
 */
package com.quavatro.ui.view.room;

import com.quavatro.core.b.callback.ParsedResultHandler;
import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.UiThread;

import java.util.List;

final class FollowedListCallback extends ParsedResultHandler {
	
	final FollowedListView view;
	
	FollowedListCallback(FollowedListView view, ResponseParser parser) {
		super(parser);
		this.view = view;
	}

	@Override
	public void onResult(Object data) {
		List<UserModel> list = (List<UserModel>) data;
		DLOG.log();
		UiThread.mainHandler.post(new FollowedListUpdateTask(this, list));
	}
}
