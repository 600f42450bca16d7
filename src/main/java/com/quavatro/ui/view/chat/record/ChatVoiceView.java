/*
 * Hold-to-record voice panel. A press that starts on the record button begins recording through
 * the VoiceRecorder singleton, dragging more than 300 pixels upward marks the recording for
 * cancellation, and lifting either cancels or finishes it. While a gesture is active,
 * eventListener receives three dispatcher messages that show elapsed seconds, start the recording
 * animation and reset the panel. The constructor registers this view as the recorder's listener,
 * so onRecordFinished and onRecordStopping can reset the panel and release keep-screen-on. The
 * cancelled flag, pointerId and touchStartY are set on down and read on move and up, so the touch
 * handlers depend on receiving down first.
 */
package com.quavatro.ui.view.chat.record;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.ChatSpecialConfig;
import com.quavatro.core.feature.VoiceRecorder;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.view.chat.dialog.ChatVolumeDialog;
import com.quavatro.ui.widget.CustomBaseViewRelative;
import com.quavatro.ui.widget.refreshlistview.MotionEventHelper;

public class ChatVoiceView extends CustomBaseViewRelative implements VoiceRecorder.RecordListener {
    private final String TAG = "ChatVoiceView";
    private ChatVolumeDialog volumeDialog;
    private Button recordButton;
    private TextView tipText;
    private TextView durationText;
    private ImageView recorderPlayer;
    private AnimationDrawable recorderAnimation = null;
    private View voiceContainer;

    public ChatVoiceView(Context context) {
        super(context);
        VoiceRecorder.getInstance().setListener(this);
    }



    @Override
    protected final int getLayoutId() {
        return R.layout.chat_voice;
    }

    @Override
    protected final void initViews() {
        recordButton = (Button) findViewById(R.id.btn_record);
        tipText = (TextView) findViewById(R.id.txt_tip);
        durationText = (TextView) findViewById(R.id.txt_duration);
        recorderPlayer = (ImageView) findViewById(R.id.recorder_player);
        voiceContainer = findViewById(R.id.lay_voice_container);
        durationText.setText("");
        // The animation view stays hidden until message 50087 shows it.
        recorderPlayer.setVisibility(View.GONE);
        // The panel's height comes from ChatSpecialConfig rather than from the layout file.
        voiceContainer.getLayoutParams().height = ChatSpecialConfig.getInstance().height;
        String heightText = "height" + ChatSpecialConfig.getInstance().height;
        DLOG.log();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Intercepting a down that lands on the record button routes the whole gesture to
                // this view's onTouchEvent instead of the button, and that handler is what starts
                // recording.
                if (CommonUtil.isTouchInView(ev, recordButton)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }



    /**
     * Added on every down and removed on up and on detach.
     */
    MessageCallback eventListener = new MessageCallback() {

        @Override
        public void onMessage(int wId, int arg1, int arg2, Object obj) {
            switch (wId) {
                // arg1 is shown with a '' suffix, so 12 becomes 12''.
                case 50086 :
                    // seconds
                    durationText.setText(arg1 + "''");
                    break;
                case 50087 :
                    durationText.setText("");
                    tipText.setText(RT.getString(R.string.chat_tip_voice_scroll_up));
                    // A fresh animation drawable is fetched each time; it is stopped first if it
                    // reports running, so start begins it again.
                    recorderAnimation = (AnimationDrawable) getContext().getResources().getDrawable(
                            R.drawable.recorder_ani);
                    {
                        if (recorderAnimation.isRunning()) {
                            recorderAnimation.stop();
                        }
                        recorderPlayer.setVisibility(View.VISIBLE);
                        recorderPlayer.setImageDrawable(recorderAnimation);
                        recorderAnimation.start();
                    }
                    break;
                case 50088 :
                    resetView();
                    break;
                default :
                    break;
            }
        }
    };

    private int pointerId;
    private float touchStartY;
    private boolean cancelled = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN : {
                // Removing the callback before adding it clears any registration left by an
                // earlier gesture, such as one that ended in ACTION_CANCEL, which does not
                // unregister.
                MessageDispatcher.getInstance().unregister(50086, eventListener);
                MessageDispatcher.getInstance().unregister(50087, eventListener);
                MessageDispatcher.getInstance().unregister(50088, eventListener);
                MessageDispatcher.getInstance().register(50086, eventListener);
                MessageDispatcher.getInstance().register(50087, eventListener);
                MessageDispatcher.getInstance().register(50088, eventListener);
                DLOG.log();

                // The first pointer's id is kept so that moves read that finger's Y even if its
                // index changes.
                pointerId = MotionEventHelper.getPointerId(event, 0);
                touchStartY = event.getY();
                // Each gesture starts as not cancelled; only moves change the flag.
                cancelled = false;
                // Recording starts only when the down lands on the button; downs elsewhere still
                // register the callback.
                if (CommonUtil.isTouchInView(event, recordButton)) {
                    VoiceRecorder.getInstance().startRecording();
                }
                break;
            }

            case MotionEvent.ACTION_UP : {
                DLOG.log();

                // Posted, so the reset and the dismissal run after this event returns.
                UiThread.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resetView();
                        AppHelper.dismissDialog(volumeDialog);
                    }
                });

                MessageDispatcher.getInstance().unregister(50086, eventListener);
                MessageDispatcher.getInstance().unregister(50087, eventListener);
                MessageDispatcher.getInstance().unregister(50088, eventListener);

                // The flag reflects the last move only, so a drag up past 300 pixels that came
                // back down ends as a finish, not a cancel.
                if (cancelled) {
                    VoiceRecorder.getInstance().cancelRecording();
                } else {
                    VoiceRecorder.getInstance().finishRecording();
                }
                setKeepScreenOn(false);
                break;
            }

            case MotionEvent.ACTION_MOVE : {
                // deltaY is negative for upward drags. From Y 800, a move to 450 gives -350 and
                // marks the recording cancelled, while 550 gives -250 and clears the flag; it is
                // recomputed on every move.
                int deltaY = (int) ((MotionEventHelper.getY(event, MotionEventHelper.findPointerIndex(event, pointerId)) - touchStartY));
                DLOG.log();
                cancelled = deltaY < -300 ? true : false;
                if (cancelled) {
                    // Warning colors while cancelled; resetView restores the same normal colors
                    // that the else branch sets.
                    UiThread.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            voiceContainer.setBackgroundResource(R.color.theme_warn);
                            recordButton.setBackgroundResource(R.drawable.mes_voice_btw);
                        }
                    });
                } else {
                    UiThread.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            voiceContainer.setBackgroundResource(R.color.white);
                            recordButton.setBackgroundResource(R.drawable.mes_voice_btn);
                        }
                    });
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL : {
                // A system cancel posts message 5001 with arg1 2, cancels the recording and resets
                // the panel, but leaves the event callbacks registered until the next down.
                MessageDispatcher.getInstance().post(5001, 2, 0, null);
                DLOG.log();
                VoiceRecorder.getInstance().cancelRecording();

                UiThread.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        resetView();

                    }
                });
                break;
            }

            default : {
                String actionText = "default:" + event.getAction();
                DLOG.log();
            }
        }
        // While the recorder reports STATE_RECORDING, every event is consumed; otherwise the
        // superclass's return value decides whether later events of the gesture arrive.
        return VoiceRecorder.getInstance().state != VoiceRecorder.STATE_RECORDING ? super.onTouchEvent(event) : true;
    }

    /**
     * Undoes everything that message 50087 and a cancelling move change; the null check lets it
     * run before any animation was loaded.
     */
    private void resetView() {
        if (recorderAnimation != null && recorderAnimation.isRunning()) {
            recorderAnimation.stop();
        }

        durationText.setText("");
        tipText.setText(RT.getString(R.string.chat_tip_voice));
        recorderPlayer.setVisibility(View.GONE);
        recordButton.setBackgroundResource(R.drawable.mes_voice_btn);
        voiceContainer.setBackgroundResource(R.color.white);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops the recorder listeners and the three message registrations, so
        // dispatcher messages stop reaching a removed view.
        VoiceRecorder.getInstance().unregisterListeners();
        MessageDispatcher.getInstance().unregister(50086, eventListener);
        MessageDispatcher.getInstance().unregister(50087, eventListener);
        MessageDispatcher.getInstance().unregister(50088, eventListener);
    }

    @Override
    public final void onRecordFinished() {
        resetView();
    }

    @Override
    public final void onRecordStopping() {
        // Clears keep-screen-on when the recorder reports it is stopping, in addition to the clear
        // on touch up.
        setKeepScreenOn(false);
    }

}
