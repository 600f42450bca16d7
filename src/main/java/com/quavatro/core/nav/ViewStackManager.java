/*
 * Keeps a stack of NavPage views shown inside one ViewGroup container. Pages are built by
 * reflection, pushed on top, and then popped, dismissed or trimmed when the user goes back or code
 * removes them. setContainer must be called before any push or removal, because those methods use
 * the container without a null check. Pushing pauses the old top and hides the page under it, and
 * popping resumes the new top and shows the page under it. handleBackPressed and
 * stopCurrentViewForce share lastSwitchTime, so a forced stop soon after another switch is
 * ignored.
 */
package com.quavatro.core.nav;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.infrastructure.log.DLOG;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * View切换和堆栈管理器
 */
public final class ViewStackManager {

	public static Class<?> defaultViewClass = null;

	private Stack<NavPage> viewStack = new Stack<NavPage>();

	private ViewGroup container;

	private Context context;

	private boolean transitioning = false;

	/**
	 * Millisecond time of the last back press or forced stop; stopCurrentViewForce skips any call
	 * made within 500 ms of it.
	 */
	private long lastSwitchTime = 0L;

	public ViewStackManager(Context context) {
		this.context = context;
	}

	public final void setContainer(ViewGroup container) {
		this.container = container;
	}

	/**
	 * If construction fails, createView returns null and the stack stays unchanged.
	 */
	public final void startChildView(Class<?> viewClass, ViewParam params) {
		NavPage view = createView(viewClass, params);
		if (view != null)
			pushView(view);
		String msg = "startChildView>>end mViewStack.size:" + viewStack.size();
		DLOG.debug();
	}

	/**
	 * Returns false when the stack holds zero or one page, so the caller handles back itself.
	 * Otherwise it returns true, whether the page kept the back press, was dismissed or was
	 * popped.
	 */
	public final boolean handleBackPressed() {
		boolean ok = true;

		DLOG.info();
		// Recorded even when nothing is removed, so a forced stop right after it is still
		// throttled.
		lastSwitchTime = System.currentTimeMillis();
		if (viewStack.empty()) {
			ok = false;
			DLOG.debug();
		} else if (viewStack.size() == 1) {
			ok = false;
			DLOG.debug();
		} else {
			NavPage view = viewStack.peek();

			if (view != null) {
				DLOG.debug();

				// The page may consume back itself, and then the stack is left untouched.
				if (view.shouldInterceptBack()) {
					DLOG.debug();
					return true;
				}
				
				// Swipe pages are not popped here; their removal is left to dismiss.
				if (view instanceof SwipeNavPage) {
					DLOG.info();
					((SwipeNavPage) view).dismiss();
				} else {
					DLOG.debug();
					popView();
				}

				DLOG.debug();
			}
		}

		return ok;
	}

	/**
	 * Works like handleBackPressed but never asks shouldInterceptBack. It returns true also when
	 * throttled, and false only when one page or none remains.
	 */
	public final boolean stopCurrentViewForce() {
		boolean ok = true;

		DLOG.info();

		// 两次切换间隔过短时忽略
		if (System.currentTimeMillis() - lastSwitchTime < 500) {
			DLOG.debug();
			ok = true;
		} else {
			lastSwitchTime = System.currentTimeMillis();
			if (viewStack.empty()) {
				ok = false;
				DLOG.debug();
			} else if (viewStack.size() == 1) {
				ok = false;
				DLOG.debug();
			} else {
				NavPage view = viewStack.peek();

				if (view != null) {
					if (view instanceof SwipeNavPage) {
						DLOG.info();
						String beforeMsg = "stopCurrentViewForce----511-before dismiss>>" + viewStack.size();
						DLOG.info();
						((SwipeNavPage) view).dismiss();
						String afterMsg = "stopCurrentViewForce----51-after dismiss>>" + viewStack.size();
						DLOG.info();
					} else {
						DLOG.info();
						popView();
					}
				}
				DLOG.info();
				ok = true;
			}
		}

		return ok;
	}

	public final NavPage getCurrentView() {
		return viewStack.isEmpty() ? null : viewStack.peek();
	}

	/**
	 * Reverse of pushView: the page beneath the new top, which pushView hid, is shown again and
	 * the new top is resumed.
	 */
	public final void popView() {
		if (viewStack.empty())
			return;
		NavPage v = viewStack.pop();
		ViewGroup parent = container;
		// The indexOfChild check keeps a page that is not attached from being removed twice.
		if (parent.indexOfChild(v) != -1)
			parent.removeView(v);
		if (!viewStack.empty()) {
			NavPage v2 = viewStack.peek();
			v2.resume();
			if (viewStack.size() >= 2) {
				NavPage view = viewStack.get(viewStack.size() - 2);
				if (view != null) {
					view.showView();
				}
			}
		}
	}

	/**
	 * Drops the page just below the top. If one page is then left and it is a swipe page,
	 * swipeBack is called on it; otherwise the new second-from-top is made VISIBLE. Example:
	 * [A,B,C] becomes [A,C] with A made visible.
	 */
	public final void removePreviousView() {
		if (viewStack.size() > 1) {
			NavPage view = viewStack.get(viewStack.size() - 2);
			if (view != null) {
				viewStack.remove(view);
				ViewGroup parent = container;
				if (parent.indexOfChild(view) != -1)
					parent.removeView(view);

				if (viewStack.size() == 1) {
					view = viewStack.get(0);
					if (view instanceof SwipeNavPage) {
						((SwipeNavPage) view).swipeBack();
					}
				} else {
					view = viewStack.get(viewStack.size() - 2);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	public final void showRootView() {
		try {
			if (!viewStack.empty()) {
				NavPage v = viewStack.get(0);
				if (v != null) {
					v.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detaches every page from the container, the top included, and sets each to GONE, then leaves
	 * only the former top in the stack; that top is not re-added here.
	 */
	public final void hideAllViewsExceptTop() {
		try {
			if (!viewStack.empty()) {
				NavPage v;
				int size = viewStack.size();

				for (int i = 0; i < size; ++i) {
					v = viewStack.get(i);
					if (v != null) {
						DLOG.debug();
						v.setVisibility(View.GONE);
						ViewGroup parent = container;
						if (parent.indexOfChild(v) != -1)
							parent.removeView(v);
					}
				}

				// Peek before clear so the top survives as the only entry.
				v = viewStack.peek();
				viewStack.clear();
				viewStack.push(v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Exceptions are printed and swallowed, and the page is returned either way.
	 */
	private NavPage pushView(NavPage view) {
		try {
			if (viewStack.empty()) {
				viewStack.push(view);

				if (view instanceof SwipeNavPage) {
					((SwipeNavPage) view).swipeBack();
				}

			} else {
				NavPage v2 = viewStack.peek();
				v2.onPause();

				// Pops the top for a moment to reach the page beneath, hides it, then puts the top
				// back.
				if (viewStack.size() >= 2) {
					viewStack.pop();
					NavPage view2 = viewStack.peek();

					if (view2 != null) {
						view2.hideView();
					}
					viewStack.push(v2);
				}
				// Pushing the current top again adds no second entry.
				if (!v2.equals(view)) {
					viewStack.push(view);
				}
			}

			/* 避免重复加入栈 */
			if (viewStack.size() > 1 && view != null) {
				// Walks same-class pages below the new top, newest first, and removes the second
				// match. Example: pushing X3 onto [A,X1,B,X2] counts X2, then X1, and drops X1,
				// which leaves [A,B,X2,X3].
				String viewSource = view.getClass().getName();
				int count = 0;
				for (int i = viewStack.size() - 2; i >= 0; i--) {
					if (viewSource.equals(viewStack.get(i).getClass().getName())) {
						count++;
						if (count >= 2) {
							NavPage duplicate = viewStack.get(i);
							viewStack.remove(duplicate);
							container.removeView(duplicate);
							break;
						}
					}
				}
			}

			ViewGroup parent = container;
			// Pages already attached skip onStart and enter.
			if (parent.indexOfChild(view) == -1) {
				parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				// Swipe pages get swipeForward between onStart and enter.
				if (view instanceof SwipeNavPage) {
					view.onStart();
					((SwipeNavPage) view).swipeForward();
					view.enter();
				} else {
					view.onStart();
					view.enter();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Same as removeViewsAfterType with next false: keeps the topmost page of viewClass and
	 * removes the pages above it.
	 */
	public final void removeViewsAfter(Class<?> viewClass) {
		removeViewsAfterType(viewClass, false);
	}

	/**
	 * Finds the topmost page of viewClass, or with next the page just below it. It then removes
	 * the pages above that index whose class differs from the kept one, and finally shows the new
	 * top and the page beneath it, resuming only the top. Example: [A,B,C,D] with B keeps [A,B];
	 * with next true it keeps [A].
	 */
	public final void removeViewsAfterType(Class<?> viewClass, boolean next) {
		if (viewStack.size() > 1) {
			String sizeMsg = "removeAfterViews>>size:" + viewStack.size();
			DLOG.debug();
			String className = viewClass.getName();
			// Stays -1 when no page matches, and then nothing changes.
			int index = -1;
			// from last view to root
			for (int i = viewStack.size() - 1; i >= 0; i--) {
				NavPage view = viewStack.get(i);
				if (view.getClass().getName().equals(className)) {
					if (next && i > 0) {
						index = i - 1;
						className = viewStack.get(index).getClass().getName();
					} else {
						index = i;
					}
					break;
				}
			}
			DLOG.debug();

			if (index == -1) {
				// not found
				return;
			} else {
				List<NavPage> delViews = new ArrayList<NavPage>();
				// from last view to root
				for (int i = viewStack.size() - 1; i >= index; i--) {
					String currentName = viewStack.get(i).getClass().getName();
					DLOG.debug();
					// Pages of the kept class that sit above the index are not deleted.
					if (!currentName.equals(className)) {
						delViews.add(viewStack.get(i));
					}
				}

				String delViewsMsg = "removeAfterViews>>delViews:" + delViews.size();
				DLOG.debug();
				NavPage view = null;
				for (int i = 0; i < delViews.size(); i++) {
					view = delViews.get(i);
					String delNameMsg = "removeAfterViews>>delName:" + view.getClass().getName();
					DLOG.debug();
					viewStack.remove(view);
					container.removeView(view);
				}

				String stackMsg = "removeAfterViews>>mViewStack:" + viewStack.size();
				DLOG.debug();
				int preIndex = viewStack.size() - 1;
				if (preIndex < 0) {
					preIndex = 0;
				}
				DLOG.debug();

				view = null;
				// Covers the top and at most one page beneath it.
				for (int i = preIndex; i >= (preIndex - 1) && i >= 0; i--) {
					view = viewStack.get(i);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
						view.showView();
						if (i == preIndex) {
							view.resume();
						}
					}
				}
			}
		}
	}

	public final int getViewCount() {
		return viewStack.size();
	}

	/**
	 * Needs a constructor that takes only a Context, and it may be private. Params are set before
	 * onInit. Any failure, including a class that is not a NavPage, is printed and gives null.
	 */
	private NavPage createView(Class<?> viewClass, ViewParam params) {
		NavPage view = null;

		try {
			String msg = "Create ----> " + viewClass.getName();
			DLOG.debug();

			Constructor<?> ctor = viewClass.getDeclaredConstructor(Context.class);
			ctor.setAccessible(true);
			view = (NavPage) ctor.newInstance(context);
			view.setViewParam(params);
			view.onInit();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Builds a page the same way as createView, but with the caller's context, and does not push
	 * it.
	 */
	public static NavPage newViewInstance(Class<?> viewClass, Context context, ViewParam params) {
		NavPage view = null;

		try {
			Constructor<?> ctor = viewClass.getDeclaredConstructor(Context.class);
			ctor.setAccessible(true);
			view = (NavPage) ctor.newInstance(context);
			view.setViewParam(params);
			view.onInit();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Because the context is set to null, any page built later through createView gets a null
	 * context.
	 */
	public final void reset() {
		viewStack.clear();
		context = null;
		if (container != null)
			container.removeAllViews();
	}

}
