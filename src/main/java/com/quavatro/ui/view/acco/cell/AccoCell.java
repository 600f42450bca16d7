/*
 * Makes the whole accompaniment row tappable and turns a tap into an action on the track that
 * AccoBaseCell bound. When the track is under the limit or already has audio data, a tap orders it
 * if RoomManager.retryCount is zero and inserts it otherwise. For an insert during a live room
 * with a pending insertAcco, the insert waits for SingOrderManager.queryState to answer, then
 * stops the current music and inserts. A track without audio data instead asks
 * TrackDownloadManager to start a download and reacts to the returned code with an order, an
 * insert or a toast.
 */
package com.quavatro.ui.view.acco.cell;

import android.content.Context;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.SingOrderManager;
import com.quavatro.core.feature.TrackDownloadManager;
import com.quavatro.core.feature.VoiceRoomEngine;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.AccoModel;
import com.quavatro.data.model.room.LiveModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.socketio.http.socketio.JsonArrayCallback;
import com.quavatro.ui.cell.CellBindable;

import org.json.JSONArray;

public class AccoCell extends AccoBaseCell implements View.OnClickListener, CellBindable {

    public AccoCell(Context context) {
        super(context);
    }

    @Override
    protected final void initViews() {
        super.initViews();
        // The listener is set on the cell itself, so a tap anywhere on the row reaches onClick.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        DLOG.a();
        // Taps before any successful bind do nothing, because accoModel stays null until then.
        if (accoModel != null) {
            String status2 = "SingManager.ins().isLive(acco.id):"
                    + SingOrderManager.getInstance().isUnderLimit(accoModel.id)
                    + "acco.hasAudioData():" + accoModel.hasAudioData();
            DLOG.a();
            // The under-limit test wins over hasAudioData, so such tracks are ordered or inserted
            // without any download check.
            if (SingOrderManager.getInstance().isUnderLimit(accoModel.id)) {
                //点歌
                if (RoomManager.getInstance().retryCount == 0) {
                    SingOrderManager.getInstance().orderSong(accoModel);
                    DLOG.a();
                } else {
                    //插入
                    final AccoModel acco = accoModel;
                    final LiveModel live = RoomManager.getInstance().live;
                    // With a pending insertAcco the insert is deferred until queryState answers;
                    // the returned array is not read.
                    if (live != null && null != live.insertAcco) {
                        SingOrderManager.getInstance().queryState(new JsonArrayCallback() {
                            @Override
                            public void acknowledge(JSONArray array) {
                                DLOG.a();
                                // Music is stopped before insertSong runs.
                                VoiceRoomEngine.getInstance().stopMusic();
                                SingOrderManager.getInstance().insertSong(acco);
                            }
                        });
                    } else {
                        SingOrderManager.getInstance().insertSong(acco);
                    }
                    DLOG.a();
                }
            } else if (!accoModel.hasAudioData()) {
                // 还没有下载或者下载失败
                int result = TrackDownloadManager.getInstance().startDownload(accoModel);
                String s = "status:" + result + " url:" + accoModel.getDownloadUrl();
                DLOG.a();
                // Only -3, -2 and -1 have effects. Any other code reaches default and the tap does
                // nothing more.
                switch (result) {
                    case -3:
                        // 歌曲已经下载好了
                        if (RoomManager.getInstance().retryCount == 0) {
                            // Same order-or-insert rule as above, but the insert here is direct,
                            // without the insertAcco query.
                            SingOrderManager.getInstance().orderSong(accoModel);
                        } else {
                            SingOrderManager.getInstance().insertSong(accoModel);
                        }
                        break;
                    case -2:
                        // 歌曲正在下载
                        DelayedToast.showToastDelayed(RT.getString(R.string.acco_tip_downing));
                        break;
                    case -1:
                        // 歌曲下载失败
                        DelayedToast.showToastDelayed(RT.getString(R.string.acco_error_down_failed));
                        break;
                    default:
                        break;
                }

            } else {
                // 下载好了
                if (RoomManager.getInstance().retryCount == 0) {
                    SingOrderManager.getInstance().orderSong(accoModel);
                    DLOG.a();
                } else {
                    //插入
                    final AccoModel acco = accoModel;
                    // Same deferred insertion path as the under-limit branch, keyed on the live
                    // room's insertAcco.
                    final LiveModel live = RoomManager.getInstance().live;
                    if (live != null && null != live.insertAcco) {
                        SingOrderManager.getInstance().queryState(new JsonArrayCallback() {
                            @Override
                            public void acknowledge(JSONArray array) {
                                DLOG.a();
                                VoiceRoomEngine.getInstance().stopMusic();
                                SingOrderManager.getInstance().insertSong(acco);
                            }
                        });
                    } else {
                        SingOrderManager.getInstance().insertSong(acco);
                    }
                    DLOG.a();
                }
            }
        }

    }
}
