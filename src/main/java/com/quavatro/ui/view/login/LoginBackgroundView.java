package com.quavatro.ui.view.login;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.quavatro.R;
import com.quavatro.core.nav.NavPage;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;

/**
 * Login page background. Its player callbacks only log, except that error and surface teardown
 * release playback.
 */
public class LoginBackgroundView extends NavPage implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    public LoginBackgroundView(Context context) {
        super(context);
    }

    @Override
    public final void onInit() {
        super.onInit();
        this.inflateLayout(R.layout.login_bg);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        DLOG.debug();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	
        DLOG.debug();
        try {
            DLOG.debug();
        } catch (Exception e) {
            e.printStackTrace();
            // Release also runs if surface setup throws.
            this.release();
            DLOG.error();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DLOG.debug();
        this.release();
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        DLOG.debug();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaplayer, int i) {
    	DLOG.debug();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    	DLOG.debug();
    }

    @Override
	protected void onDetachedFromWindow() {
    	DLOG.debug();
	    super.onDetachedFromWindow();
	}

    /**
     * Release posts dispatcher message 2079 with zero arguments and no payload. Handlers elsewhere
     * act on it.
     */
    private static void release() {
        MessageDispatcher.getInstance().post(2079, 0, 0, null);
    }

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		DLOG.debug();
		 this.release();
		// Returning false from onError tells MediaPlayer to call onCompletion afterwards.
		return false;
	}

}
