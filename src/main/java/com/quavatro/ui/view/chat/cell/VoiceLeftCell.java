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

public class VoiceLeftCell extends CustomBaseViewRelative {

	private View playContainer;
	private View playButtonLayout;
	private ImageView playButton;
	private TextView lengthText;

	private final String logTag = "audio.player.button";

	public VoiceLeftCell(Context context) {
		super(context);
	}

	public VoiceLeftCell(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	@Override
	protected final int getLayoutId() {
		return R.layout.chat_voice_left_cell;
	}

	@Override
	protected final void initViews() {
		playContainer = findViewById(R.id.left_play_container);
		playButtonLayout = findViewById(R.id.left_play_button_layout);
		playButton = (ImageView) findViewById(R.id.left_audio_play_button);
		lengthText = (TextView) findViewById(R.id.left_audio_length);
	}

	private AnimationDrawable animation = null;

	public final void startPlaying() {
		animation = (AnimationDrawable) this.getContext().getResources()
		.getDrawable(R.drawable.voice_play_drawable);

		if (animation.isRunning()) {
			animation.stop();
		}
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageDrawable(animation);
		animation.start();
	}

	public final void setDuration(int sendTime) {
		// The bubble grows linearly from 3/11 of the maximum width and reaches it at 60 seconds
		int width = getResources().getDisplayMetrics().widthPixels;
		int w1 = width * 7 / 11;
		int w2 = w1/11*3;
		lengthText.setText(sendTime + "''");
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) playButtonLayout.getLayoutParams();
		params1.width = w2 + (int)((w1-w2) * ((float)sendTime / 60.0f));
		params1.height =RelativeLayout.LayoutParams.MATCH_PARENT;
		playButtonLayout.setLayoutParams(params1);
	}

	public final void stopPlaying() {
		if (animation != null) {
			if (animation.isRunning()) {
				animation.stop();
			}
		}
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.audio_player_button_left);
	}
}
