package com.quavatro.messages;

import static com.quavatro.messages.Messages.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.host.NativeLayer;
import com.quavatro.ui.view.chat.UserSettingsView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the chat settings of a peer: no-disturb, blacklist and report. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

    @Test
    public void settingsMuteBlockAndReportThePeer() throws Exception {
        int bob = AppHarness.server().addUser("bob", "secret2", "Bob").getInt("id");
        sendText(signIn("bob", "secret2"), ALICE, "hi");
        Activity main = signedIn();
        String aliceSid = signIn("alice", "secret1");
        tab(main, 2);
        assertTrue(shows(main, "hi"));
        Activity chat = openFirstConversation(main);
        assertTrue(shows(chat, "Bob"));

        AppHarness.tap(chat.findViewById(R.id.goto_set_msg));
        // The entries act only once the app has the server's answer about the peer.
        assertTrue(AppHarness.runUntil(() -> !find(chat.getWindow().getDecorView(), UserSettingsView.class).isEmpty()
                && NativeLayer.idle(), 3000));
        View settings = find(chat.getWindow().getDecorView(), UserSettingsView.class).get(0);
        assertTrue(shows(chat, "Block"));

        // No-disturb asks first, then tells the server.
        AppHarness.tap(settings.findViewById(R.id.toggle_no_disturb));
        clickInLastDialog(R.id.btn_confirm);
        assertTrue(AppHarness.runUntil(() -> rights(aliceSid, bob).optBoolean("shield"), 5000));

        // Blocking asks first; then the entry offers to unblock.
        AppHarness.tap(settings.findViewById(R.id.black_list));
        clickInLastDialog(R.id.btn_confirm);
        assertTrue(shows(chat, "Unblock"));
        assertTrue(rights(aliceSid, bob).optBoolean("black"));
        AppHarness.tap(settings.findViewById(R.id.black_list));
        assertTrue(shows(chat, "Block"));
        assertFalse(rights(aliceSid, bob).optBoolean("black"));

        // Report opens the report page for the peer.
        AppHarness.tap(settings.findViewById(R.id.txt_report));
        assertTrue(AppHarness.runUntil(() -> !find(chat.getWindow().getDecorView(),
                com.quavatro.ui.view.user.ReportUserView.class).isEmpty(), 3000));
    }

    private static JSONObject rights(String sid, int other) {
        try {
            return call("/right/get?relate_uid=" + other, sid, null);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
