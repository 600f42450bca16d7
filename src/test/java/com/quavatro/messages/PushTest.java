package com.quavatro.messages;

import static com.quavatro.messages.Messages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.ui.activity.ChatActivity;
import com.quavatro.ui.activity.DMWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** Job: Getui pushes: the client id is registered, a message push in the foreground raises the unread count, in the
 * background pushes become notifications; a tap opens the chat or the link. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void clientIdIsRegisteredPushesRaiseTheUnreadCountOrNotifyAndATapOpensTheTarget() throws Exception {
        int bob = AppHarness.server().addUser("bob", "secret2", "Bob").getInt("id");
        Activity main = signedIn();
        // The push service's client id reaches the server (2600).
        String cid = PushManager.getInstance().getClientid(main);
        assertTrue(AppHarness.runUntil(() -> cid.equals(ProfileRoutes.user(AppHarness.server(), ALICE)
                .optString("push_cid")), 10000));
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));

        // In the foreground a message push raises the unread count on the tab.
        TextView badge = (TextView) main.findViewById(R.id.unread_count);
        assertFalse(badge.isShown());
        String bobSid = signIn("bob", "secret2");
        String aliceSid = signIn("alice", "secret1");
        sendText(bobSid, ALICE, "hello");
        push(msgPush(bob, aliceSid, "Bob: hello"));
        assertTrue(AppHarness.runUntil(() -> badge.isShown() && "1".equals(badge.getText().toString()), 5000));

        // In the background a message push shows its summary as a notification.
        background(main, true);
        sendText(bobSid, ALICE, "are you up?");
        push(msgPush(bob, aliceSid, "Bob: are you up?"));
        AppHarness.runUntil(() -> notifications.getNotification(0) != null, 3000);
        Notification n = notifications.getNotification(0);
        assertNotNull(n);
        assertEquals("Bob: are you up?", String.valueOf(n.tickerText));

        // The tap brings the app back and opens the chat with the sender, with its message.
        background(main, false);
        tap(main, n);
        Activity[] chat = new Activity[1];
        assertTrue(AppHarness.runUntil(() -> (chat[0] = AppHarness.followStartedActivity()) != null, 5000));
        assertEquals(ChatActivity.class, chat[0].getClass());
        assertTrue(holds(chat[0], "are you up?"));

        // A link push opens its page.
        background(main, true);
        push(new JSONObject().put("type", "link").put("abs", "Tonight's show").put("link", "http://example.org/show"));
        assertTrue(AppHarness.runUntil(() -> notifications.size() == 2, 3000));
        Notification link = null;
        for (Notification each : notifications.getAllNotifications()) {
            if ("Tonight's show".equals(String.valueOf(each.tickerText))) {
                link = each;
            }
        }
        background(main, false);
        tap(main, link);
        Intent[] page = new Intent[1];
        assertTrue(AppHarness.runUntil(() -> (page[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, 5000));
        assertEquals(DMWebActivity.class.getName(), page[0].getComponent().getClassName());
        assertEquals("http://example.org/show", page[0].getStringExtra("url"));
    }

    /** Another app's task on top (the app in the background), or none. */
    private static void background(Activity main, boolean inBackground) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        Shadows.shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
                inBackground ? Collections.singletonList(top) : Collections.<ActivityManager.RunningTaskInfo>emptyList());
    }

    /** The notification's tap: its intent goes to the running MainActivity (singleTask) as a new intent. */
    private static void tap(Activity main, Notification n) throws Exception {
        n.contentIntent.send();
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(main.getClass().getName(), intent.getComponent().getClassName());
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
    }
}
