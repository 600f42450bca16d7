/*
 * Handles the result of the HTTP pre-connect request that RoomView.handleJoinRoom sends before
 * entering a room. onStart posts the loading dialog through the room's uiHandler. onError and each
 * failing branch of onSuccess end by calling showActivityBar to leave the room page, mostly after
 * a toast. On a usable PreRoomModel, the split sio value, the aud address and the room are stored
 * in RoomManager; then RoomView.checkPasswordAndEnter starts the join and VoiceRoomEngine enters
 * the voice room. Each callback does its UI work only while RoomManager reports the room page
 * visible.
 */
package com.quavatro.ui.view.room;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.SdkHelper;
import com.quavatro.core.feature.VoiceRoomEngine;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.PreRoomModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.NumberUtils;
import com.quavatro.infrastructure.util.StringUtil;

final class PreRoomCallback extends ParsedCallback {//进房间前的预连接请求回调
    PreRoomCallback(RoomView v, ResponseParser parser) {
        super(parser);
        this.roomView = v;
    }

    /**
     * The page that sent the request; its dialog, handler and navigation are driven from these
     * callbacks.
     */
    private RoomView roomView;

    @Override
    public void onError(int what, String msg, int arg2) {
        DLOG.a();
        // A failure that arrives after the room page was hidden does nothing, so it neither toasts
        // nor navigates away from another page.
        if (RoomManager.getInstance().visible) {
            // The server message is preferred; a null or empty msg falls back to the generic
            // connect-failure text.
            DelayedToast
                    .showToastDelayed(StringUtil.isNotEmpty(msg) ? msg : RT
                            .getString(R.string.room_live_error_connect_fail));
            roomView.showActivityBar();
        }
    }

    @Override
    public void onStart() {//发送之前，显示加载界面
        // Posted through the room's handler, so the dialog work runs on that handler's thread and
        // not inside the request call; handleJoinRoom, which sends this request from enter, runs
        // on an executor thread.
        roomView.uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    DLOG.a();
                    if (RoomManager.getInstance().visible) {
                        // The dialog is created on first use and reused by later requests.
                        if (roomView.loadingDialog == null) {
                            roomView.createLoadingDialog();
                        }
                        roomView.loadingDialog.show();
                        roomView.loadingDialog.showLoading();
                    }
                }
        });
    }

    @Override
    public void onSuccess(final Object obj, int arg1) {
        // The result is cast with no type check; a null result reaches the null-model branch
        // below.
        PreRoomModel model = (PreRoomModel) obj;
        String info = model + "RoomManager.ins().isActivitied:" + RoomManager.getInstance().visible;
        DLOG.a();
        if (RoomManager.getInstance().visible) {
            DLOG.a();
            // A missing model or missing room is treated as a connect failure.
            if (model == null || model.room == null) {
                DLOG.a();
                DelayedToast.showToastDelayed(RT
                        .getString(R.string.room_live_error_connect_fail));
                roomView.showActivityBar();
            } else {
                String codeInfo = model.errorCode + "";
                DLOG.a();
                // Any nonzero errorCode shows the server's errorMsg as it is and closes the page.
                if (model.errorCode != 0) {//房间建立连接错误
                    String errorInfo = "errorCode:" + model.errorCode;
                    DLOG.a();
                    DelayedToast.showToastDelayed(model.errorMsg);
                    roomView.showActivityBar();
                } else {
                    String connectInfo = "handlePreConnectResult:model.sio:" + model.sio + "model.aud:" + model.aud;
                    DLOG.a();
                    // Both the socket value and the audio address are required; if either is empty
                    // the page closes with no toast.
                    if (StringUtil.isEmpty(model.sio)
                            || StringUtil.isEmpty(model.aud)) {//建立连接返回数据，没有数据
                        DLOG.a();
                        roomView.showActivityBar();
                    } else {
                        String audInfo = model.aud + "";
                        DLOG.a();
                        String sioInfo = model.sio + "";
                        DLOG.a();
                        // The regex needs the escape to split on a literal bar; for example "a|b"
                        // gives ["a", "b"].
                        String[] extras = model.sio.split("\\|");
                        RoomManager.getInstance().extras = extras;
                        RoomManager.getInstance().mediaUrl = model.aud;
                        // Replaces the placeholder room that handleJoinRoom stored with the
                        // server's room, whose password checkPasswordAndEnter reads next.
                        RoomManager.getInstance().room = model.room;
                        roomView.checkPasswordAndEnter();
                        String sessionid = SdkHelper.getInstance().getSession().getUserSession();
                        //进入语音房间
                        int myId = NumberUtils.parseIntOrDefault(AccountManager.getInstance().resolvedUserId(), 0);
                        VoiceRoomEngine.getInstance().enterRoom(model.aud,
                                model.room.id, sessionid, myId);
                    }
                }
            }
        }

    }
}
