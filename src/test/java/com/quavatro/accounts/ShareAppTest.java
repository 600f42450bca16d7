package com.quavatro.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.Session;
import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.dialog.share.data.SharePlatformModel;
import com.quavatro.ui.view.search.FindFriendPage;
import com.quavatro.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Share the app from "Invite friends" to each platform: Facebook posts once signed in with the publish permission,
 * WeChat answers through WXEntryActivity, QQ shares at once, Weibo and Qzone through the edit dialog with the
 * app's text. A share started from the charge screen's share task earns the share reward.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {

    private static Activity next() {
        final Activity[] started = new Activity[1];
        AppHarness.runUntil(() -> (started[0] = AppHarness.followStartedActivity()) != null, 5000);
        return started[0];
    }

    private static Activity openShare(Activity main) {
        if (!(Accounts.page(main) instanceof FindFriendPage)) {
            AppHarness.tap(main.findViewById(R.id.btn_add_friend));
        }
        AppHarness.tap(AppHarness.waitPage(main, FindFriendPage.class).findViewById(R.id.rbtn));
        return next();
    }

    private static void pick(Activity share, String title) {
        GridView grid = (GridView) share.findViewById(R.id.grid_share);
        assertTrue(AppHarness.texts(share.getWindow().getDecorView()).contains(title));
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(((SharePlatformModel) adapter.getItem(i)).title)) {
                grid.performItemClick(adapter.getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    @Test
    public void shareTheAppToEachPlatformAndGetTheShareReward() {
        Activity main = AppHarness.launch();
        View me = Accounts.meTab(main);
        assertTrue(Accounts.logIn(main, me));

        // Facebook: the first tap signs in and asks for the publish permission; the next tap posts.
        Activity facebook = openShare(main);
        pick(facebook, facebook.getString(R.string.share_facebook));
        assertTrue(AppHarness.runUntil(() -> Session.getActiveSession() != null
                && Session.getActiveSession().getPermissions().contains("publish_actions"), 5000));
        pick(facebook, facebook.getString(R.string.share_facebook));
        assertTrue(Accounts.waitToast(facebook.getString(R.string.share_success)));
        AppHarness.tap(facebook.findViewById(R.id.close));
        AppHarness.runUntil(facebook::isFinishing, 2000);

        // The charge screen's share task: the WeChat share (its image fetched from the app's site) comes back through
        // WXEntryActivity and earns the reward (event 9105: the share task's 50 gold on the server), whose message
        // closes the charge screen.
        AppHarness.tap(me.findViewById(R.id.goto_charge));
        Activity charge = next();
        ListView tasks = (ListView) charge.findViewById(R.id.listview_tasks);
        assertTrue(AppHarness.runUntil(() -> tasks.getChildCount() > 0, 10000));
        AppHarness.tap(tasks.getChildAt(0).findViewById(R.id.bt_pay));
        Activity share = next();
        pick(share, share.getString(R.string.share_weixin));
        assertTrue(next() instanceof WXEntryActivity);
        assertTrue(AppHarness.runUntil(share::isFinishing, 5000));
        assertTrue(Accounts.waitToast(share.getString(R.string.share_get_goldcoin_success)));
        assertEquals(50, AppHarness.server().gold(100001));
        assertTrue(AppHarness.runUntil(charge::isFinishing, 3000));

        for (String platform : new String[]{share.getString(R.string.share_friendcircle),
                share.getString(R.string.share_qqfriends), share.getString(R.string.share_sinaweibo),
                share.getString(R.string.share_qqspace)}) {
            Activity next = openShare(main);
            pick(next, platform);
            if (platform.equals(next.getString(R.string.share_friendcircle))) {
                assertTrue(next() instanceof WXEntryActivity);
            }
            if (!platform.equals(next.getString(R.string.share_sinaweibo))
                    && !platform.equals(next.getString(R.string.share_qqspace))) {
                assertTrue(platform, AppHarness.runUntil(next::isFinishing, 5000));
                continue;
            }
            AppHarness.runUntil(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.oper) != null, 5000);
            Dialog edit = ShadowDialog.getLatestDialog();
            assertTrue(AppHarness.texts(edit.getWindow().getDecorView())
                    .contains(next.getString(R.string.share_app_desc)));
            AppHarness.tap(edit.findViewById(R.id.oper));
            if (platform.equals(next.getString(R.string.share_sinaweibo))) {
                assertTrue(Accounts.waitToast(next.getString(R.string.share_send_weibo_success)));
            } else {
                assertTrue(AppHarness.runUntil(next::isFinishing, 5000));
            }
            assertFalse(edit.isShowing());
        }
    }
}
