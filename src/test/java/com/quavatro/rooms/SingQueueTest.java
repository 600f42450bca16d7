package com.quavatro.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.garvolio.meelivemedia.MediaEngine;
import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.LyricDownloader;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.TrackDownloadManager;
import com.quavatro.core.parser.LrcParser;
import com.quavatro.data.model.AccoModel;
import com.quavatro.data.model.LRCModel;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.view.acco.AccoListView;
import com.quavatro.ui.view.acco.AccoLiveView;
import com.quavatro.ui.view.acco.AccoMainView;
import com.quavatro.ui.view.acco.AccoSearchView;
import com.quavatro.ui.view.acco.cell.AccoBaseCell;
import com.quavatro.ui.view.room.RoomView;
import com.quavatro.ui.view.room.cell.SequenceCell;
import com.quavatro.ui.view.room.dialog.NoticeSingDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/**
 * Job 7: the song pages (6005 list, 6003 search), a track and its lyric downloaded from the server, the sing queue
 * (c.sq) and the turn to sing (s.bs). Ordering itself sends blanked events that the server can't answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class SingQueueTest {

    @Test
    public void searchedSongsDownloadTheirTrackAndLyricAndTheQueuedTurnAsksToSing() throws Exception {
        int moon = AppHarness.server().addSong("Moon River", "Andy Williams", 180).getInt("id");
        AppHarness.server().addSong("Fly Me to the Moon", "Frank Sinatra", 150);
        AppHarness.server().addSong("Autumn Leaves", "Nat King Cole", 160);
        Activity main = RoomTests.launchSignedIn();
        Activity room = RoomTests.enter(main, "Jazz Corner");
        View root = room.getWindow().getDecorView();

        // The footer's song button opens the song pages; the first lists the server's songs.
        AppHarness.tap(root.findViewById(R.id.chooseacco));
        assertTrue(AppHarness.runUntil(() -> RoomTests.page(room) instanceof AccoMainView
                && RoomTests.find(root, AccoBaseCell.class, "Autumn Leaves") != null, 10000));

        // The search finds the songs by a word of their name; a tap downloads the track and its lyric.
        AppHarness.tap(RoomTests.find(root, AccoLiveView.class, null).findViewById(R.id.edit));
        assertTrue(AppHarness.runUntil(() -> RoomTests.page(room) instanceof AccoSearchView, 5000));
        View search = RoomTests.page(room);
        ((EditText) search.findViewById(R.id.edit)).setText("moon");
        assertTrue(AppHarness.runUntil(() -> RoomTests.find(search, AccoBaseCell.class, "Moon River") != null
                && RoomTests.find(search, AccoBaseCell.class, "Fly Me to the Moon") != null, 10000));
        assertTrue(RoomTests.find(search, AccoBaseCell.class, "Autumn Leaves") == null);
        assertTrue(AppHarness.texts(RoomTests.find(search, AccoBaseCell.class, "Moon River"))
                .contains(room.getString(R.string.acco_cell_btn_down)));
        AppHarness.tap(RoomTests.find(search, AccoBaseCell.class, "Moon River"));
        String sing = room.getString(R.string.acco_cell_btn_order);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(RoomTests.find(search, AccoBaseCell.class, "Moon River"))
                .contains(sing), 10000));
        AccoModel track = TrackDownloadManager.getInstance().findTrackById(moon);
        assertEquals(64 * 1024, new File(track.getPath()).length());
        assertTrue(AppHarness.runUntil(() -> LyricDownloader.loadLyricBytes("" + moon, "lrc") != null, 5000));
        assertTrue(new String(LyricDownloader.loadLyricBytes("" + moon, "lrc"), "UTF-8").contains("[00:01.00]Moon River"));

        // Back on the song pages, the downloaded tab lists the track.
        room.onBackPressed();
        assertTrue(AppHarness.runUntil(() -> RoomTests.page(room) instanceof AccoMainView, 5000));
        RoomTests.find(root, AccoMainView.class, null).onCheckStateChanged(1, true);
        assertTrue(AppHarness.runUntil(() -> RoomTests.find(RoomTests.find(root, AccoListView.class, null),
                AccoBaseCell.class, "Moon River") != null, 5000));
        room.onBackPressed();
        assertTrue(AppHarness.runUntil(() -> RoomTests.page(room) instanceof RoomView, 5000));

        // The server queues the song for Alice: the queue tab lists it (c.sq) and, as nobody sings, her turn comes.
        RoomView roomView = (RoomView) RoomTests.page(room);
        roomView.tabView.selectTab(2);
        // The tab has the server's empty queue.
        String empty = room.getString(R.string.room_live_tip_sequnce_empty);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(root).contains(empty), 5000));
        // The app's one-second guard (SequenceView.refreshSequence) drops a queue request sooner than that.
        AppHarness.runUntil(() -> false, 1100);
        int alice = Integer.parseInt(AccountManager.currentUserId());
        AppHarness.roomServer().queueSong(RoomManager.getInstance().room.id, alice, new JSONObject().put("id", moon)
                .put("ti", "Moon River").put("dur", 180).put("ars", "Andy Williams")
                .put("lyr", new JSONObject().put("url", "/" + moon + ".lrc").put("tp", "lrc")));
        assertTrue(AppHarness.runUntil(() -> RoomTests.find(root, SequenceCell.class, "Moon River-Andy Williams") != null,
                10000));
        assertTrue(AppHarness.runUntil(() -> RoomTests.dialog() instanceof NoticeSingDialog
                && RoomTests.dialog().isShowing(), 5000));
        AppHarness.tap(RoomTests.dialogRoot().findViewById(R.id.dialog_btn1));
        // Confirmed: the engine turns to singing.
        assertTrue(AppHarness.runUntil(() -> MediaEngine.GetInstance().getCurrentRole() == 2, 5000));
    }

    @Test
    public void aLyricTimeInThousandthsIsReadAsMilliseconds() {
        // The room's lyric view parses the downloaded lyric so; times are held in thousandths of a millisecond.
        LRCModel lrc = LrcParser.parse("[00:01.00]Tea\n[00:01.500]for Two\n".getBytes(), "", 20, 1000);
        assertEquals(1500000L, lrc.lrc_time[Arrays.asList(lrc.lrc_word).indexOf("for Two")]);
    }
}
