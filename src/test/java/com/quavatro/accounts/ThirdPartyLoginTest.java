package com.quavatro.accounts;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.quavatro.R;
import com.quavatro.host.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/**
 * Log in with QQ, WeChat, Weibo (shown in China) and Facebook (shown elsewhere): the service's stand-in approves,
 * the app logs in with the platform's id, syncs the platform's profile to the server (2001 thirdpart=1) and the
 * me tab shows the platform's nickname. Each logs out afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Test
    public void eachServiceLogsInAndTheMeTabShowsItsNickname() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Activity main = AppHarness.launch();
        View me = Accounts.meTab(main);
        int[] ids = {R.id.qqlogin, R.id.wxlogin, R.id.sinalogin, R.id.facebook_login};
        String[] nicknames = {"QQ", "WeChatFriend", "\u5fae\u535a\u7528\u6237", "Facebook User"};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == R.id.facebook_login) {
                TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
            }
            Activity login = Accounts.openLogin(main);
            View button = login.findViewById(ids[i]);
            assertTrue(button.isShown());
            AppHarness.tap(button);
            // WeChat answers by starting the app's WXEntryActivity.
            assertTrue(AppHarness.runUntil(() -> {
                AppHarness.followStartedActivity();
                return login.isFinishing();
            }, 10000));
            String nickname = nicknames[i];
            assertTrue(nickname, AppHarness.runUntil(() -> AppHarness.texts(me).stream()
                    .anyMatch(t -> t.startsWith(nickname)) && AppHarness.texts(me).stream()
                    .anyMatch(t -> t.startsWith("ID:")), 5000));
            AppHarness.tap(main.findViewById(R.id.btn_logout));
            assertTrue(AppHarness.runUntil(() -> AppHarness.texts(me)
                    .contains(main.getString(R.string.userhome_please_login)), 3000));
        }
    }
}
