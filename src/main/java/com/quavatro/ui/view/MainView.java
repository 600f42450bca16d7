/*
 * Home container page: a four-page ViewPager kept in step with a tab host, plus callbacks on the
 * app-wide MessageDispatcher. The constructor registers the callbacks and onDetachedFromWindow
 * removes the same id and callback pairs, so both lists must change together. enter builds the
 * pager adapter once and restores the tab from RT.mainIndex, which onPageSelected keeps current;
 * pause and resume are forwarded only to the page at that index. When logged in, enter and message
 * 1001 both refresh unread counts, request the user's room and register the PopupManager listener
 * once, guarded by initialized.
 */
package com.quavatro.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.PopupManager;
import com.quavatro.core.feature.PushHandler;
import com.quavatro.core.logic.splash.SplashAdLoader;
import com.quavatro.core.logic.message.MessageController;
import com.quavatro.core.logic.room.RoomController;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.message.PopupMessageModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.NumberUtils;
import com.quavatro.ui.adapter.NavPagerAdapter;
import com.quavatro.ui.adapter.NavPagerAdapter.PageInfo;
import com.quavatro.ui.view.home.DiscoveryFragment;
import com.quavatro.ui.view.home.HallView;
import com.quavatro.ui.view.home.MessageView;
import com.quavatro.ui.view.home.UserHomeView;
import com.quavatro.ui.widget.DMMainTabHost;
import com.quavatro.ui.widget.DMViewPager;
import com.quavatro.ui.widget.callback.OnCheckStateListener;

import java.util.ArrayList;

/**
 * Main entrance view
 */
public class MainView extends SwipeNavPage implements ViewPager.OnPageChangeListener,
		OnCheckStateListener {

	private NavPagerAdapter pagerAdapter;
	private DMMainTabHost tabHost;
	private DMViewPager viewPager;

	/**
	 * Makes PopupManager.registerListener run at most once per MainView, whichever of enter or
	 * message 1001 gets there first.
	 */
	private boolean initialized = false;

	public MainView(Context context) {
		super(context);

		inflateLayout(R.layout.main);

		tabHost = (DMMainTabHost) this.findViewById(R.id.tab_host);
		viewPager = (DMViewPager) this.findViewById(R.id.pager);
		viewPager.setPageMargin(15);
		viewPager.setOnPageChangeListener(this);
		tabHost.setOnCheckStateListener(this);

		MessageDispatcher.getInstance().register(
				50080,
				this.unreadCountListener);

		MessageDispatcher.getInstance().register(1001,
				this.loginListener);
		MessageDispatcher.getInstance().register(1002,
				this.loginListener);
		MessageDispatcher.getInstance().register(1003,
				this.loginListener);

		MessageDispatcher.getInstance().register(
				80070, this.tabSwitchListener);
		MessageDispatcher.getInstance().register(
				50001, this.navigateListener);
		MessageDispatcher.getInstance().register(
				70028, this.popupListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		MessageDispatcher.getInstance().unregister(
				50080,
				this.unreadCountListener);

		MessageDispatcher.getInstance().unregister(1001,
				this.loginListener);
		MessageDispatcher.getInstance().unregister(1002,
				this.loginListener);
		MessageDispatcher.getInstance().unregister(1003,
				this.loginListener);

		MessageDispatcher.getInstance().unregister(
				80070, this.tabSwitchListener);
		MessageDispatcher.getInstance().unregister(
				50001, this.navigateListener);
		MessageDispatcher.getInstance().unregister(
				70028, this.popupListener);
		super.onDetachedFromWindow();
	}

	@Override
	public final void enter() {
				
		if (pagerAdapter == null) {
			ArrayList<PageInfo> pages = new ArrayList<NavPagerAdapter.PageInfo>();
			// This order fixes the positions used elsewhere: 0 hall, 1 discovery, 2 messages, 3
			// user home; the 0 to 3 range in tabSwitchListener and the index-2 checks for
			// MessageController rely on it.
			pages.add(new PageInfo(HallView.class));
			pages.add(new PageInfo(DiscoveryFragment.class));
			pages.add(new PageInfo(MessageView.class));
			pages.add(new PageInfo(UserHomeView.class));
			pagerAdapter = new NavPagerAdapter(pages);
		}
		// The adapter is reused across enters, so it is rebound to this page and set to the saved
		// index before being attached to the pager.
		pagerAdapter.onViewChanged(this);
		pagerAdapter.setCurrentPosition(RT.mainIndex);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(RT.mainIndex);
		tabHost.setCheckedPosition(RT.mainIndex);
		
		//判断是否已经登录，成功登陆后加载小圆点
		if (!AccountManager.getInstance().isLoggedIn()) {
			return;
		}
		MessageController.instance.refreshUnReadCount();
		// 0 is the default handed to parseIntOrDefault for the room request.
		int userId = NumberUtils.parseIntOrDefault(
				AccountManager.getInstance().currentUserId(), 0);
		RoomController.instance.requestMyRoom(userId);
		if (!initialized){
			initialized = true;
			PopupManager.getInstance().registerListener();
		}
	}

	@Override
	public final void onPause() {
		DLOG.log();
		super.onPause();
		MessageDispatcher.getInstance().post(
				3026, 0, 0, null);
		// MessageController.initialized is true only while the messages page (index 2) is current
		// and resumed; pausing always clears it.
		MessageController.initialized = false;
		if (pagerAdapter != null) {
			NavPage view = pagerAdapter.getViewAt(RT.mainIndex);
			if (view != null) {
				view.onPause();
			}
		}
	}

	@Override
	public final void resume() {
		DLOG.log();
		super.resume();
		MessageDispatcher.getInstance().post(
				3026, 1, 0, null);
		ViewStackManager.defaultViewClass = null;
		MessageController.initialized = (RT.mainIndex == 2);
		if (pagerAdapter != null) {
			NavPage view = pagerAdapter.getViewAt(RT.mainIndex);
			if (view != null) {
				view.resume();
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Activates the current page only once a swipe settles, not on every intermediate scroll
		// step.
		if (arg0 == ViewPager.SCROLL_STATE_IDLE && pagerAdapter != null) {
			pagerAdapter.activatePage(viewPager.getCurrentItem());

		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		
		DLOG.log();
		// Message 3026 carries arg1 1 only for the first page and 0 for the others, the same
		// values resume and onPause send.
		if (position == 0) {
			MessageDispatcher.getInstance().post(
					3026, 1, 0, null);
		} else {
			MessageDispatcher.getInstance().post(
					3026, 0, 0, null);
		}

		// Saving the position lets enter and resume restore the same tab later.
		RT.mainIndex = position;
		MessageController.initialized = (position == 2);

		if (this.tabHost != null) {
			this.tabHost.setCheckedPosition(position);
		}
	}

	@Override
	public final void onCheckStateChanged(int checkedPosition, boolean byUser) {

		DLOG.log();

		// Only changes flagged byUser move the pager, without smooth scrolling, and the page is
		// activated here directly rather than through onPageScrollStateChanged.
		if (viewPager != null && pagerAdapter != null && byUser) {
			viewPager.setCurrentItem(checkedPosition, false);
			pagerAdapter.activatePage(checkedPosition);
		}

	}

	private MessageCallback unreadCountListener = new MessageCallback() {
		@Override
		public final void onMessage(int what, int arg1, int arg2, Object obj) {
			// arg1 carries the unread total; it is stored on MessageController and shown on the
			// tab host.
			int count = arg1;

			DLOG.log();

			MessageController.unReadTotal = count;

			tabHost.setUnreadCount(count);

		}
	};

	private MessageCallback loginListener = new MessageCallback() {

		@Override
		public final void onMessage(int arg0, int arg1, int arg2, Object arg3) {
			switch (arg0) {
			// 1001: only when an account is logged in, repeat enter's unread refresh and room
			// request, report the locale and register popups once.
			case 1001:
				if (AccountManager.getInstance().isLoggedIn()) {
					MessageController.instance.refreshUnReadCount();
					int userId = NumberUtils.parseIntOrDefault(
							AccountManager.getInstance().currentUserId(), 0);
					RoomController.instance.requestMyRoom(userId);

					DLOG.log();
					new SplashAdLoader().reportLocale();
					
					if (!initialized){
						initialized = true;
						PopupManager.getInstance().registerListener();
					}
				}

				break;
			// 1002: clear the unread badge, reset the message paging state and the cached room id,
			// then post 50090.
			case 1002:
				tabHost.setUnreadCount(0);
				MessageController.lastKey = "";
				MessageController.canRefresh = false;

				AccountManager.myRoomId = 0;

				MessageDispatcher.getInstance().post(
						50090, 0, 0, null);
				break;
			case 1003:
				// 1003 acts only when arg1 is 0.
				if (arg1 == 0) {
					DLOG.log();
					new SplashAdLoader().reportLocale();
					MessageController.instance.refreshUnReadCount();
				}
				break;
			}

			// Runs after each of the three ids, whichever branch was taken.
			PushHandler.getInstance().registerClient(false);

		}
	};

	private MessageCallback tabSwitchListener = new MessageCallback() {
		@Override
		public final void onMessage(int what, int arg1, int arg2, Object obj) {
			// Ignores indexes outside the four adapter pages.
			if (arg1 < 0 || arg1 > 3) {
				return;
			}
			if (viewPager != null && pagerAdapter != null) {
				viewPager.setCurrentItem(arg1, false);
				pagerAdapter.activatePage(arg1);
			}
		}
	};

	private MessageCallback navigateListener = new MessageCallback() {
		@Override
		public final void onMessage(int what, int arg1, int arg2, Object obj) {
			BaseActivity context = (BaseActivity) getContext();
			// Pops every view above defaultViewClass; resume clears that class, so this does
			// nothing until something sets it again.
			if (context != null && context.getNavigator() != null
					&& ViewStackManager.defaultViewClass != null) {
				context.getNavigator().removeViewsAfter(
						ViewStackManager.defaultViewClass);
			}
		}
	};

	private MessageCallback popupListener = new MessageCallback() {
		@Override
		public final void onMessage(int what, int arg1, int arg2, Object obj) {
			// obj must be a PopupMessageModel; null is ignored.
			PopupMessageModel message = (PopupMessageModel) obj;
			if (message != null) {
				PopupManager.getInstance().showPopup(getContext(), message);
			}
		}
	};
}
