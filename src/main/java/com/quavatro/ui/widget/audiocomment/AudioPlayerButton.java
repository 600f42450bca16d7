/*
 * Compound view for playing an audio clip, with mirrored left and right sets of container, button
 * layout, play icon and length label. It supplies its layout resource and its view lookups through
 * the getLayoutId and initViews hooks of CustomBaseViewRelative. The lookups find children by id,
 * so they only succeed once that layout is inside this view.
 */
package com.quavatro.ui.widget.audiocomment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.ui.widget.CustomBaseViewRelative;

/**
 * 音频播放按钮
 *
 */
public class AudioPlayerButton extends CustomBaseViewRelative {

    //=======================================================
    //      Fields
    //=======================================================
    private final String tag = "audio.player.button";
    /**
     * 左边播放的按钮
     */
    private ImageView leftPlayButton;
    /**
     * 右边播放的按钮
     */
    private ImageView rightPlayButton;
    /**
     * 左边时长
     */
    private TextView leftLength;
    private boolean showLength = true;

    /**
     * 右边时长
     */
    private TextView rightLength;

    /**
     * 左边容器
     */
    private View leftPlayContainer;
    /**
     * 右边容器
     */
    private View rightPlayContainer;
    /**
     * 左边的播放按钮
     */
    private View leftPlayButtonLayout;
    /**
     * 右边播放按钮的布局
     */
    private View rightPlayButtonLayout;
    /**
     * 音频帧动画
     */
    private AnimationDrawable animation = null;

    /**
     * Only the XML constructor exists, so the view is created from layouts or with an explicit
     * AttributeSet.
     */
    public AudioPlayerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //=======================================================
    //      Custom View
    //=======================================================

    @Override
    protected final int getLayoutId() {
        // Layout whose ids initViews looks up; a replacement layout must keep those ids.
        return R.layout.chat_audio_player;
    }

    @Override
    protected final void initViews() {
        // A lookup yields null if its id is absent; the casts below require an ImageView and a
        // TextView respectively.
        leftPlayContainer = findViewById(R.id.left_play_container);
        rightPlayContainer = findViewById(R.id.right_play_container);

        leftPlayButtonLayout = findViewById(R.id.left_play_button_layout);
        rightPlayButtonLayout = findViewById(R.id.right_play_button_layout);

        leftPlayButton = (ImageView) findViewById(R.id.left_audio_play_button);
        rightPlayButton = (ImageView) findViewById(R.id.right_audio_play_button);

        leftLength = (TextView) findViewById(R.id.left_audio_length);
        rightLength = (TextView) findViewById(R.id.right_audio_length);
    }

}
