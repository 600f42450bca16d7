package com.quavatro.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import android.support.v4.view.ViewPager;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.NavPage;
import com.quavatro.host.AppHarness;
import com.quavatro.host.HostMediaStore;
import com.quavatro.ui.adapter.NavPagerAdapter;
import com.quavatro.ui.widget.DMMainTabHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;


/** Steps the profile tests share: the app's start signed in as the seeded user, and looks at its screens. */
final class Profile {
    static final int ALICE = 100001;

    private Profile() {
    }

    /** Starts the app, signs in with the session as the seeded user and opens the me tab. */
    static BaseActivity startOnMeTab() {
        Activity main = AppHarness.launch();
        AppHarness.signIn();
        AppHarness.tap(((DMMainTabHost) main.findViewById(R.id.tab_host)).getChildAt(3));
        AppHarness.runUntil(() -> AccountManager.getInstance().getCachedUser() != null, 5000);
        return (BaseActivity) main;
    }

    static NavPage page(BaseActivity act) {
        return act.getNavigator().getCurrentView();
    }

    static boolean showsText(View root, String text) {
        return AppHarness.runUntil(() -> AppHarness.texts(root).contains(text), 8000);
    }

    /** Taps a list row as a user would. */
    static void tapRow(ListView list, int position) {
        AppHarness.runUntil(() -> list.getChildCount() > position, 3000);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Forgets the activities started so far. */
    static void drainStarted() {
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** The next activity the app started (as an intent), or null. */
    static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps a tab of a pager page and lets the pager scroll there (as a device's frames would) and enter its page. */
    static void tab(ViewGroup tabs, ViewPager pager, int index) {
        AppHarness.tap(tabs.getChildAt(index));
        if (!AppHarness.runUntil(() -> {
            pager.computeScroll();
            NavPage page = ((NavPagerAdapter) pager.getAdapter()).getViewAt(index);
            return pager.getCurrentItem() == index && pager.getScrollX() == index * pager.getWidth()
                    && page != null && page.shown;
        }, 3000)) {
            throw new AssertionError("tab " + index + " not shown");
        }
    }

    static byte[] jpeg() {
        return HostMediaStore.jpeg(Color.RED);
    }
}
