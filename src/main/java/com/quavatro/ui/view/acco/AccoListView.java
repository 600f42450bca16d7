/*
 * Lists the downloaded tracks from TrackDownloadManager and lets the user order, insert, download
 * or remove them. enter binds the manager's list to the adapter and starts a main-thread refresh
 * loop that redraws every 1.5 s while any download runs; message type 3006 from MessageDispatcher
 * restarts that loop. Item taps pick orderSong or insertSong from RoomManager's retryCount, and
 * start a download when the song is neither under the order limit nor has audio data.
 */
package com.quavatro.ui.view.acco;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.SingOrderManager;
import com.quavatro.core.feature.TrackDownloadManager;
import com.quavatro.core.feature.VoiceRoomEngine;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.AccoModel;
import com.quavatro.data.model.room.LiveModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.socketio.http.socketio.JsonArrayCallback;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.dialog.MulitButtonsDialog;
import com.quavatro.ui.view.acco.cell.AccoBaseCell;

import org.json.JSONArray;

import java.util.List;

/**
 * 下载的歌曲列表
 */
public class AccoListView extends NavPage implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Holds what getTracks returned on the last enter; the adapter and the empty checks read this
     * reference, so they change only when that list does.
     */
    private List<AccoModel> accoList;

    private ReflectCellAdapter<AccoModel> accoAdapter;

    private ListView listView;

    /**
     * Message code for the refresh loop; scheduleRefresh keeps at most one of these queued.
     */
    private final int refreshMessage = 0x400;

    public AccoListView(Context context) {
        super(context);
        inflateLayout(R.layout.common_list);

        this.listView = (ListView) this.findViewById(R.id.list);
        this.accoAdapter = new ReflectCellAdapter<>(AccoBaseCell.class);
        this.listView.setAdapter(this.accoAdapter);
        this.listView.setOnItemLongClickListener(this);
        this.listView.setOnItemClickListener(this);

        this.initPage(this);
        // Registered only here and unregistered in onDetachedFromWindow, so a view attached again
        // after a detach no longer hears type 3006.
        MessageDispatcher.getInstance().register(3006, accoListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MessageDispatcher.getInstance().unregister(3006, accoListener);
    }

    @Override
    public final void enter() {
        super.enter();

        this.accoList = TrackDownloadManager.getInstance().getTracks();
        DLOG.a();
        this.accoAdapter.setItems(this.accoList);

        // First refresh after 1 s; scheduleRefresh does nothing when no download is running.
        this.scheduleRefresh(1000);

        // An empty list shows page state 12 through showStateWithNetworkCheck; otherwise the
        // loading indicator is hidden.
        if (this.accoList.size() == 0) {
            pageController.showStateWithNetworkCheck(12, "");
        } else {
            pageController.hideLoading();
        }
    }

    /**
     * Queues one refresh after delay ms, only while downloads are active. Pending messages are
     * removed first so calls from enter, the handler and the 3006 listener do not stack: two calls
     * 200 ms apart with delay 1000 leave only the later one, firing 1000 ms after it.
     */
    private void scheduleRefresh(int delay) {
        if (!TrackDownloadManager.getInstance().hasDownloads()) {
            DLOG.a();
            return;
        }
        final Message message = this.handler.obtainMessage(refreshMessage, null);
        this.handler.removeMessages(refreshMessage, null);
        this.handler.sendMessageDelayed(message, delay);
    }

    /**
     * Bound to the main looper so adapter and page-state changes run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case refreshMessage:
                    // While the page is not showing, the message ends the loop without
                    // rescheduling; enter or a 3006 message starts it again.
                    if (!showing) {
                        return;
                    }
                    accoAdapter.notifyDataSetChanged();
                    if (accoList.size() == 0) {
                        pageController.showStateWithNetworkCheck(12, "");
                    } else {
                        pageController.hideLoading();
                    }
                    // Re-arms every 1.5 s until hasDownloads turns false.
                    scheduleRefresh(1500);
                    break;
                default:
                    break;
            }
            DLOG.a();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final AccoModel acco = (AccoModel) parent.getItemAtPosition(position);

        if (acco == null) {
            DLOG.a();
            return;
        }

        final SingOrderManager orderManager = SingOrderManager.getInstance();
        boolean inLimit = orderManager.isUnderLimit(acco.id);
        // Songs under the order limit or with audio data are queued at once: orderSong when
        // retryCount is 0, otherwise insertSong.
        if (inLimit || acco.hasAudioData()) {
            if (RoomManager.getInstance().retryCount == 0) {
                orderManager.orderSong(acco);
                DLOG.a();
                return;
            }
            final LiveModel live = RoomManager.getInstance().live;
            // If the room's live model already holds an insertAcco, the state is queried first
            // and, on acknowledgement, the music is stopped before the insert; the method returns
            // without waiting for that answer.
            if (live != null && live.insertAcco != null) {
                SingOrderManager.queryState(new JsonArrayCallback() {
                    @Override
                    public final void acknowledge(JSONArray args) {
                        DLOG.a();
                        VoiceRoomEngine.getInstance().stopMusic();
                        SingOrderManager.getInstance().insertSong(acco);
                    }
                });
            } else {
                orderManager.insertSong(acco);
            }
            DLOG.a();
            return;
        }

        // Any other song goes to startDownload, whose status picks the reaction below.
        int status = TrackDownloadManager.getInstance().startDownload(acco);
        DLOG.a();

        // -1 and -2 show delayed toasts from the download-failed and downloading strings; -3
        // queues the song by the same retryCount rule as above; any other status does nothing
        // here.
        switch (status) {
            case -1:
                DelayedToast.showToastDelayed(RT.getString(R.string.acco_error_down_failed));
                break;
            case -2:
                DelayedToast.showToastDelayed(RT.getString(R.string.acco_tip_downing));
                break;
            case -3:
                if (RoomManager.getInstance().retryCount == 0) {
                    orderManager.orderSong(acco);
                } else {
                    orderManager.insertSong(acco);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        // Returning true on a null model still consumes the long press, so no item click follows
        // it.
        final AccoModel model = (AccoModel) parent.getAdapter().getItem(position);
        DLOG.a();
        if (model == null) {
            return true;
        }
        final MulitButtonsDialog dialog = new MulitButtonsDialog(this.getContext());
        dialog.setButtonTexts(new String[]{
        });
        dialog.setListener(new MulitButtonsDialog.OnButtonClickListener() {
            @Override
            public final void onButtonClick(int buttonID) {
                dialog.dismiss();
                // Button 0 removes the track through the manager; the empty state is checked
                // against accoList after the removal, then the list is redrawn.
                if (buttonID == 0) {
                    TrackDownloadManager.getInstance().removeTrack(model);
                    if (accoList.size() == 0) {
                        pageController.showStateWithNetworkCheck(12, "");
                    }
                    accoAdapter.notifyDataSetChanged();
                }
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Any type 3006 message restarts the refresh loop after 1 s; the arguments are not read and
     * exceptions are printed rather than passed back to the dispatcher.
     */
    MessageCallback accoListener = new MessageCallback() {
        @Override
        public final void onMessage(int type, int button, int payload, Object data) {
            try {
                DLOG.a();
                scheduleRefresh(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
