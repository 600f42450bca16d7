/*
 * Callback contract for being told which NavPage became the current view.
 */
package com.quavatro.core.nav;

public interface ViewChangeListener {
	public void onViewChanged(NavPage view);
}
