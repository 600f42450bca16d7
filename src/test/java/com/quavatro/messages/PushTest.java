package com.quavatro.messages;

import static com.quavatro.messages.Messages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quavatro.host.AppHarness;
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

/** Job: Getui pushes in the background become notifications; a tap opens the chat or the link. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void backgroundPushesNotifyAndATapOpensTheTarget() throws Exception {
        int bob = AppHarness.server().addUser("bob", "secret2", "Bob").getInt("id");
        Activity main = signedIn();
        AppHarness.runUntil(() -> false, 500);
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));

        // In the background a message push shows its summary as a notification.
        background(main, true);
        String bobSid = signIn("bob", "secret2");
        sendText(bobSid, ALICE, "are you up?");
        push(msgPush(bob, signIn("alice", "secret1"), "Bob: are you up?"));
        AppHarness.runUntil(() -> notifications.getNotification(0) != null, 3000);
        Notification n = notifications.getNotification(0);
        assertNotNull(n);
        assertEquals("Bob: are you up?", String.valueOf(n.tickerText));

        // The tap brings the app back and opens the chat with the sender, with its message.
        background(main, false);
        tap(main, n);
        AppHarness.runUntil(() -> false, 1000);
        Activity chat = AppHarness.followStartedActivity();
        assertEquals(ChatActivity.class, chat.getClass());
        assertTrue(holds(chat, "are you up?"));

        // A link push opens its page.
        background(main, true);
        push(new JSONObject().put("type", "link").put("abs", "Tonight's show").put("link", "http://example.org/show"));
        AppHarness.runUntil(() -> notifications.size() == 2, 3000);
        Notification link = null;
        for (Notification each : notifications.getAllNotifications()) {
            if ("Tonight's show".equals(String.valueOf(each.tickerText))) {
                link = each;
            }
        }
        background(main, false);
        tap(main, link);
        AppHarness.runUntil(() -> false, 1000);
        Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DMWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://example.org/show", page.getStringExtra("url"));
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
