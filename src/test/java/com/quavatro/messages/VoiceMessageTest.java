package com.quavatro.messages;

import static com.quavatro.messages.Messages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.voice.VoicePlayer;
import com.quavatro.ui.view.chat.cell.VoiceLeftCell;
import com.quavatro.ui.view.chat.record.ChatVoiceView;
import com.quavatro.ui.widget.refreshlistview.PullToRefreshListView;

import org.json.JSONObject;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: voice messages are recorded, uploaded and sent; a received one is downloaded and played. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

    @Test
    public void voiceMessagesAreRecordedSentDownloadedAndPlayed() throws Exception {
        int bob = AppHarness.server().addUser("bob", "secret2", "Bob").getInt("id");
        String bobSid = signIn("bob", "secret2");
        sendText(bobSid, ALICE, "say something");
        microphone();
        speaker();
        Activity main = signedIn();
        tab(main, 2);
        assertTrue(shows(main, "say something"));
        Activity chat = openFirstConversation(main);

        // Voice mode, then hold the record button until its timer shows two seconds.
        AppHarness.tap(chat.findViewById(R.id.btn_set_mode_voice));
        assertTrue(AppHarness.runUntil(() -> !find(chat.getWindow().getDecorView(), ChatVoiceView.class).isEmpty(), 3000));
        ChatVoiceView voice = find(chat.getWindow().getDecorView(), ChatVoiceView.class).get(0);
        View button = voice.findViewById(R.id.btn_record);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        View window = chat.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(voice).contains("2''"), 5000));
        window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(AppHarness.runUntil(() -> {
            try {
                return pulled(bobSid).contains("\"type\":\"audio\"");
            } catch (Exception e) {
                return false;
            }
        }, 8000));
        JSONObject sent = new JSONObject(pulled(bobSid)).getJSONArray("msgs").getJSONObject(0).getJSONObject("msg");
        assertTrue(sent.getInt("duration") >= 1);
        byte[] recorded = fetch("/voice/" + sent.getString("link"), null, null);
        assertTrue(recorded.length > 0);

        // The other side's voice message comes in, is downloaded on a tap and plays.
        String link = upload(bobSid, "bob's voice".getBytes("UTF-8"));
        send(bobSid, ALICE, new JSONObject().put("type", "audio").put("content",
                new JSONObject().put("format", "aac").put("link", link).put("duration", 3)));
        push(msgPush(bob, signIn("alice", "secret1"), "Bob: [Voice]"));
        assertTrue(AppHarness.runUntil(() -> messages(chat).size() == 3, 8000));
        ListView list = find(chat.getWindow().getDecorView(), PullToRefreshListView.class).get(0);
        list.setSelection(list.getCount() - 1);
        AppHarness.runUntil(() -> !find(chat.getWindow().getDecorView(), VoiceLeftCell.class).isEmpty(), 3000);
        AppHarness.tap(find(chat.getWindow().getDecorView(), VoiceLeftCell.class).get(0));
        assertTrue(AppHarness.runUntil(() -> VoicePlayer.getInstance().isPlaying(), 5000));
        File cached = new File(RT.defaultVoice, link.hashCode() + ".aac");
        assertEquals("bob's voice", new String(java.nio.file.Files.readAllBytes(cached.toPath()), "UTF-8"));
    }
}
