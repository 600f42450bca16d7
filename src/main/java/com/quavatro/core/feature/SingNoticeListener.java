/*
 * Handles the user's answer in the sing-notice dialog for one queued sequence id and song id.
 * Choice 0 accepts: it posts a dispatcher message, sends an accepting sing request, and on
 * acknowledgement records the sequence id in RoomManager and starts the song. Choice 1 declines
 * with the manager's no-op callback, and any other choice does nothing. The song is looked up
 * first in the manager's ordered list and only then among downloaded tracks.
 */
package com.quavatro.core.feature;

import com.quavatro.data.model.AccoModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.socketio.http.socketio.JsonArrayCallback;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.view.room.dialog.NoticeSingDialog;

import org.json.JSONArray;

// 点歌提示对话框的选择处理
final class SingNoticeListener implements NoticeSingDialog.ChoiceListener {
    final SingOrderManager manager;
    final int sequenceId;
    final int songId;

    SingNoticeListener(SingOrderManager manager, int seqId, int songId) {
        this.manager = manager;
        this.sequenceId = seqId;
        this.songId = songId;
    }

    @Override
    public void onChoice(int choice) {
        switch (choice) {
            case 0:
                MessageDispatcher.getInstance().post(600201, 0, 0, null);

                JsonArrayCallback callback = new JsonArrayCallback() {
                    @Override
                    public void acknowledge(JSONArray data) {
                        // Stored only once the server acknowledges, so a declined request leaves
                        // RoomManager's sequence id as it was.
                        RoomManager.getInstance().sequenceId = sequenceId;

                        AccoModel acco = manager.findAccoById(songId);
                        // A song found in the ordered list uses switchToSinger; only a song
                        // missing there is looked up among downloaded tracks and played from its
                        // local path.
                        boolean playLocal = false;
                        if (acco == null) {
                            acco = TrackDownloadManager.getInstance().findTrackById(songId);
                            playLocal = true;
                        }

                        if (acco != null) {
                            // A downloaded track whose file is absent neither plays nor posts
                            // 60021, yet the two posts below still go out, with acco possibly
                            // null.
                            if (playLocal && StringUtil.isFileExists(acco.getPath())) {
                                VoiceRoomEngine.getInstance().playMusic(acco.getPath());
                                MessageDispatcher.getInstance().post(60021, 0, 0, null);
                            } else if (!playLocal) {
                                VoiceRoomEngine.getInstance().switchToSinger();
                                MessageDispatcher.getInstance().post(60021, 0, 0, null);
                            }
                        }
                        MessageDispatcher.getInstance().post(60020, 0, 0, null);
                        MessageDispatcher.getInstance().post(3009, 0, 0, acco);
                    }
                };
                manager.sendSingRequest(true, sequenceId, callback);
                break;
            case 1:
                manager.sendSingRequest(false, sequenceId, manager.emptyCallback);
                break;
            default:
                break;
        }
    }
}
