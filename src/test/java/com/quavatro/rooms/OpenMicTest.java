package com.quavatro.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.garvolio.meelivemedia.MediaEngine;
import com.quavatro.R;
import com.quavatro.core.feature.EqualizerSettings;
import com.quavatro.host.AppHarness;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.ui.view.room.cell.SpeakerCell;
import com.quavatro.ui.view.room.dialog.EqDialog;
import com.quavatro.ui.widget.VerticalSeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 8: the header's Mic opens the microphone for the room; the equalizer's settings are kept and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class OpenMicTest {

    @Test
    public void theMicOpensForTheRoomAndTheEqualizerKeepsItsSettings() throws Exception {
        Activity main = RoomTests.launchSignedIn();
        Activity room = RoomTests.enter(main, "Karaoke Night");
        View root = room.getWindow().getDecorView();
        View mic = root.findViewById(R.id.speake);
        assertTrue(AppHarness.runUntil(() -> mic.isShown(), 5000));
        AppHarness.tap(mic);
        assertTrue(AppHarness.runUntil(() -> MediaEngine.GetInstance().getCurrentRole() == 3
                && RoomTests.find(root, SpeakerCell.class, null) != null, 5000));
        View eq = root.findViewById(R.id.eq);
        assertTrue(AppHarness.runUntil(() -> eq.isShown(), 2000));

        // The key one up, the KTV room and the voice louder: saved as they change.
        View dialog = openEq(eq);
        AppHarness.tap(dialog.findViewById(R.id.add));
        AppHarness.tap(RoomTests.find(dialog, Button.class, "KTV"));
        VerticalSeekBar voice = (VerticalSeekBar) dialog.findViewById(R.id.voice);
        assertTrue(voice.getHeight() > 0);
        drag(voice, voice.getHeight() / 2f, voice.getHeight() * 0.1f);
        int gain = voice.getProgress();
        assertTrue(gain >= 85);
        AppHarness.tap(dialog.findViewById(R.id.close));
        JSONObject saved = new JSONObject(PreferenceStore.getInstance().getString("SDJ_EQ", ""));
        assertEquals(5, saved.getInt("tone_gain"));
        assertEquals(2, saved.getInt("env"));
        assertEquals(gain, saved.getInt("voice_gain"));

        // Opened again, the dialog reads them back; Reset returns to the defaults.
        dialog = openEq(eq);
        assertEquals("1", ((TextView) ((TextSwitcher) dialog.findViewById(R.id.tone)).getCurrentView()).getText());
        assertTrue(RoomTests.find(dialog, Button.class, "KTV").isSelected());
        assertEquals(gain, ((VerticalSeekBar) dialog.findViewById(R.id.voice)).getProgress());
        AppHarness.tap(dialog.findViewById(R.id.reset));
        assertEquals(4, EqualizerSettings.getInstance().getToneGain());
        assertEquals(60, ((VerticalSeekBar) dialog.findViewById(R.id.voice)).getProgress());
        AppHarness.tap(dialog.findViewById(R.id.close));

        // Mic again closes the microphone: the room no longer lists Alice among the speakers.
        AppHarness.tap(mic);
        assertTrue(AppHarness.runUntil(() -> RoomTests.find(root, SpeakerCell.class, null) == null, 5000));
    }

    private static View openEq(View eq) {
        AppHarness.tap(eq);
        assertTrue(AppHarness.runUntil(() -> RoomTests.dialog() instanceof EqDialog && RoomTests.dialog().isShowing(),
                3000));
        return RoomTests.dialogRoot();
    }

    /** A finger drag along a bar from one height to another. */
    private static void drag(View bar, float fromY, float toY) {
        float x = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 4, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
