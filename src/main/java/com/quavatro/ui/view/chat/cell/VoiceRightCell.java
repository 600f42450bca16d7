/*
 * Voice-message cell built from chat_voice_right_cell. setDuration shows the length and widens the
 * play area in proportion to it, and startPlayAnimation runs a frame animation on the play button.
 * showStaticIcon stops that animation and puts back the still icon. The three calls share
 * playAnimation, so showStaticIcon can only stop an animation that startPlayAnimation stored.
 */
package com.quavatro.ui.view.chat.cell;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.ui.widget.CustomBaseViewRelative;

public class VoiceRightCell extends CustomBaseViewRelative {
    private View playContainer;
    private View playButtonLayout;
    private ImageView playButton;
    private TextView lengthText;
    /**
     * Null until the first startPlayAnimation call; showStaticIcon checks for that before stopping
     * it.
     */
    private AnimationDrawable playAnimation = null;

    public VoiceRightCell(Context context) {
        super(context);
    }
    public VoiceRightCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    
    @Override
    protected final int getLayoutId() {
        return R.layout.chat_voice_right_cell;
    }

    
    private final String audioTag = "audio.player.button";
    

    @Override
    protected final void initViews() {
        playContainer = findViewById(R.id.right_play_container);
        playButtonLayout = findViewById(R.id.right_play_button_layout);
        playButton = (ImageView) findViewById(R.id.right_audio_play_button);
        lengthText = (TextView) findViewById(R.id.right_audio_length);
    }


    public final void startPlayAnimation() {
        // A new drawable is fetched on each call and stopped if it reports running, then started
        // once it is set on the button.
        playAnimation = (AnimationDrawable) getContext().getResources()
                .getDrawable(R.drawable.voice_right_play_drawable);
        if (playAnimation.isRunning()) playAnimation.stop();
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageDrawable(playAnimation);
        playAnimation.start();
    }

    public final void setDuration(int duration) {
        // Width runs from 3/11 of the maximum at 0 seconds to the maximum at 60 seconds. On a
        // 1080-pixel screen the maximum is 687 and the minimum 186, so 30 seconds gives 186 + 250
        // = 436 and the text reads 30''. The ratio is not clamped, so 90 seconds gives 937.
        int maxWidth = getResources().getDisplayMetrics().widthPixels * 7 / 11;
        int minWidth = maxWidth / 11 * 3;
        lengthText.setText(duration + "''");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playButtonLayout.getLayoutParams();
        params.width = minWidth + (int) ((maxWidth - minWidth) * (duration / 60f));
        params.height = LayoutParams.MATCH_PARENT;
        playButtonLayout.setLayoutParams(params);
    }

    public final void showStaticIcon() {
        if(playAnimation != null && playAnimation.isRunning()) {
            playAnimation.stop();
        }
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.audio_player_button_right);
    }

}
