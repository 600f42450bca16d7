/*
 * Runs on the main handler and swaps in the view's user list and adapter items; a null list keeps
 * the previous contents.
 */
package com.quavatro.ui.view.room;

import java.util.List;

final class FollowedListUpdateTask implements Runnable {
	
	final FollowedListCallback callback;
	final List users;
	
	FollowedListUpdateTask(FollowedListCallback callback2, List users) {
		this.callback = callback2;
		this.users = users;
	}

	@Override
	public void run() {
		if (users != null) {
			this.callback.view.users = users;
			this.callback.view.adapter.setItems(this.callback.view.users);
		}
	}
}
