package com.quavatro.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.data.model.message.MessageModel;
import com.quavatro.core.receiver.GeTuiPushReceiver;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.activity.ChatActivity;
import com.quavatro.ui.view.chat.cell.MessageListCell;
import com.quavatro.ui.widget.DMMainTabHost;
import com.quavatro.ui.widget.refreshlistview.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** What the message tests share: the other client (it signs in and calls the server as the app would), the push
 * service's delivery, and looking at the app's screens. */
final class Messages {

    private Messages() {
    }


    static final int ALICE = 100001;

    // ---- the other client: it signs in and calls the server as the app would ----

    static String signIn(String account, String password) throws Exception {
        return call("/account/login?account=" + account + "&password=" + password, null, null).getString("sid");
    }

    static JSONObject call(String pathAndQuery, String sid, String body) throws Exception {
        return new JSONObject(new String(fetch(pathAndQuery, sid, body == null ? null : body.getBytes("UTF-8")), "UTF-8"));
    }

    /** A request to the server: GET, or POST of the body when there is one. */
    static byte[] fetch(String pathAndQuery, String sid, byte[] body) throws Exception {
        String url = AppHarness.server().url(pathAndQuery)
                + (sid == null ? "" : (pathAndQuery.contains("?") ? "&" : "?") + "sid=" + sid);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    static void send(String sid, int to, JSONObject msg) throws Exception {
        JSONObject body = new JSONObject().put("id", to).put("type", 1).put("msg", msg);
        assertEquals(0, call("/message/send", sid, body.toString()).getInt("dm_error"));
    }

    static void sendText(String sid, int to, String text) throws Exception {
        send(sid, to, new JSONObject().put("type", "text").put("content", text));
    }

    /** Uploads a voice recording and returns its link (the name after the voice prefix). */
    static String upload(String sid, byte[] voice) throws Exception {
        return new JSONObject(new String(fetch("/upload/voice?type=1", sid, voice), "UTF-8")).getString("url");
    }

    /** All the messages that the server holds for a user, as its pull answers them. */
    static String pulled(String sid) throws Exception {
        return call("/message/pull?count=20&key=0", sid, null).toString();
    }

    /** Delivers a Getui payload to the app's receiver as the push service does (action 10001). */
    static void push(JSONObject payload) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, GeTuiPushReceiver.class))
                .putExtra("action", 10001).putExtra("messageid", "m1")
                .putExtra("payload", payload.toString().getBytes("UTF-8")));
    }

    /** The "msg" push that the server sends to a user when a message arrives: its unread state. */
    static JSONObject msgPush(int from, String userSid, String summary) throws Exception {
        JSONObject unread = call("/message/unread", userSid, null);
        return new JSONObject().put("type", "msg").put("abs", summary).put("msg", new JSONObject()
                .put("id", from).put("type", 1).put("msg_unread", unread.getInt("msg_unread"))
                .put("key", unread.getString("key")));
    }

    /** The device's microphone: it delivers silence at the rate a real one records (44100 samples a second). */
    static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    // A real microphone's blocking read returns once the samples are recorded: not a test's wait.
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    /** The device's decoder: any sound file plays, for two seconds. */
    static void speaker() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    // ---- the app ----

    static Activity signedIn() {
        Activity main = AppHarness.launch();
        AppHarness.signIn();
        // The "Me" tab reads the signed-in user's profile, as after a sign-in there.
        tab(main, 3);
        assertTrue(AppHarness.runUntil(() -> AccountManager.getInstance().getCachedUser() != null, 10000));
        return main;
    }

    static void tab(Activity main, int index) {
        AppHarness.tap(((DMMainTabHost) main.findViewById(R.id.tab_host)).getChildAt(index));
    }

    static boolean shows(Activity a, String text) {
        return AppHarness.runUntil(() -> AppHarness.texts(a.getWindow().getDecorView()).contains(text), 8000);
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(root) && root.isShown()) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The shown view of a message text (left or right bubble). */
    static View bubble(Activity chat, String text) {
        for (TextView t : find(chat.getWindow().getDecorView(), TextView.class)) {
            if (text.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /** Opens the chat with the first conversation of the list on tab 2. */
    static Activity openFirstConversation(Activity main) {
        AppHarness.tap(find(main.getWindow().getDecorView(), MessageListCell.class).get(0));
        Activity chat = AppHarness.followStartedActivity();
        assertEquals(ChatActivity.class, chat.getClass());
        return chat;
    }

    /** The contents of the messages that the chat's list holds, oldest first. */
    static List<String> messages(Activity chat) {
        ListView list = find(chat.getWindow().getDecorView(), PullToRefreshListView.class).get(0);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessageModel) {
                out.add(((MessageModel) item).content);
            }
        }
        return out;
    }

    static boolean holds(Activity chat, String content) {
        return AppHarness.runUntil(() -> messages(chat).contains(content), 8000);
    }

    static void pullDown(ListView list) {
        list.setSelection(0);
        // The list shows its top: its first message, under the hidden pull head.
        assertTrue(AppHarness.runUntil(() -> !list.isLayoutRequested()
                && list.getFirstVisiblePosition() <= list.getHeaderViewsCount(), 3000));
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        for (int y = 50; y <= 400; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    static void longPress(Activity chat, String text) {
        ListView list = find(chat.getWindow().getDecorView(), PullToRefreshListView.class).get(0);
        View b = bubble(chat, text);
        View row = b;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int pos = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
    }

    /** Whether the app's toast overlay shows the text. */
    static boolean toasted(Activity a, String text) {
        ShadowWindowManagerImpl windows = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
        return AppHarness.runUntil(() -> windows.getViews().stream()
                .anyMatch(v -> AppHarness.texts(v).contains(text)), 3000);
    }

    /** Clicks a button of the dialog shown last. */
    static void clickInLastDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AppHarness.tap(dialog.findViewById(id));
        assertTrue(AppHarness.runUntil(() -> !dialog.isShowing(), 3000));
    }

}
