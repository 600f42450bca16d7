/*
 * Search screen whose view stack starts at SearchMainView; back presses pop that stack before the
 * activity is closed. While attached it listens for message 50001, which RoomActivity posts when a
 * room is entered. On any delivery the listener removes every view above SearchMainView. The
 * listener is registered in onCreate and removed in onDetachedFromWindow.
 */
package com.quavatro.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.quavatro.R;
import com.quavatro.core.nav.DMSwipeBackActivity;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.ui.view.search.SearchMainView;

public class SearchActivity extends DMSwipeBackActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.container);
		
		container = (ViewGroup) findViewById(R.id.container);
		navController = new ViewStackManager(this);
		navController.setContainer(container);
		this.navigate(SearchMainView.class, null);
		
		MessageDispatcher.getInstance().register(50001, searchListener);
	}
	
	@Override
	public void onDetachedFromWindow (){ 
		MessageDispatcher.getInstance().unregister(50001, searchListener);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final ViewStackManager getNavigator() {
		return this.navController;
	}
	
	@Override
	public void onBackPressed() {
		// The activity closes only when the stack is missing or has nothing left to pop.
		if (navController == null || !navController.handleBackPressed()) {
			super.onBackPressed();
		}
	}
	
	private ViewGroup container;
	private ViewStackManager navController;
	
	MessageCallback searchListener = new MessageCallback() {
		@Override
		public final void onMessage(int message, int arg1, int arg2, Object obj) {
			// navController is null only before onCreate assigns it.
			if (navController != null) {
				navController.removeViewsAfter(SearchMainView.class);
			}
		}
	};
}
