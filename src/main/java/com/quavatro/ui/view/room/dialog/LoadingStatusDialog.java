/*
 * Full-screen, transparent dialog that switches between a loading animation and a tappable error
 * tip. showLoading starts a frame animation and, after 200 ms, shows a progress bar if loading is
 * still under way. dismissLoading closes the dialog either at once or after 100 ms. showError
 * swaps to the tip layout with a message. The back key and the back button both post message 50000
 * through MessageDispatcher, and tip taps are forwarded to an optional TipListener.
 */
package com.quavatro.ui.view.room.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.util.UiThread;

public class LoadingStatusDialog extends Dialog implements View.OnClickListener
{
    private ImageView imageLoading;
    
    private ProgressBar progressBar;
    
    private View loadingLayout;
    private View tipLayout;
    private View contentLayout;
    
    private TextView errorText;
    private ImageView backButton;
    
    private AnimationDrawable animation;
    
    /**
     * Read by the 200 ms runnable in showLoading. If showError or the delayed dismiss clears it
     * first, the progress bar is never shown.
     */
    private boolean loading = false;
    
    /**
     * Set to false by showLoading and to true as soon as dismissLoading is called. It is not read
     * inside this class.
     */
    public boolean loadingFinished = false;
    
    public LoadingStatusDialog(Context context)
    {
        super(context, R.style.CommonDialog);
        
        setCanceledOnTouchOutside(false);
        
        if (context instanceof Activity) this.setOwnerActivity((Activity) context);
        
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
        window.setAttributes(wl);
        
        setContentView(R.layout.room_loading_dialog);
        
        imageLoading = (ImageView) findViewById(R.id.image_loading);
        
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        
        loadingLayout = findViewById(R.id.lay_loading);
        tipLayout = findViewById(R.id.lay_tip);
        contentLayout = findViewById(R.id.layout);
        errorText = (TextView) findViewById(R.id.txt_error);
        
        backButton = (ImageView) findViewById(R.id.back);
        
        loadingLayout.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels;
        // The loading and tip areas are sized to a 4:3 box of the screen width plus 20 px. For a
        // 1080 px wide screen that is 1080 * 3 / 4 + 20 = 830 px.
        loadingLayout.getLayoutParams().height = context.getResources().getDisplayMetrics().widthPixels * 3 / 4 + 20;
        tipLayout.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels;
        tipLayout.getLayoutParams().height = context.getResources().getDisplayMetrics().widthPixels * 3 / 4 + 20;
        contentLayout.getLayoutParams().height = context.getResources().getDisplayMetrics().heightPixels;
        
        tipLayout.setOnClickListener(this);
        
        backButton.setOnClickListener(this);
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Posts the same message 50000 as the back button, after the default back handling has
        // dismissed the dialog.
        MessageDispatcher.getInstance().post(50000, 0, 0, null);
    }
    
    /**
    * Show loading
    */
    public final void showLoading()
    {
        loading = true;
        loadingFinished = false;
        // The drawable loaded here replaces the earlier reference, so the stop calls in the other
        // methods act on this latest one.
        animation = (AnimationDrawable) (getContext().getResources().getDrawable(R.anim.pull_down_ani));
        
        if(animation.isRunning())
        {
            animation.stop();
        }
        
        loadingLayout.setVisibility(View.VISIBLE);
        tipLayout.setVisibility(View.GONE);
        imageLoading.setVisibility(View.VISIBLE);
        imageLoading.setImageDrawable(animation);
        animation.start();
        // Delays the progress bar so that a load which ends or fails within 200 ms does not flash
        // it.
        UiThread.handler.postDelayed(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (loading)
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }, 200);
    }
    
    /**
    *  Dismiss loading
    */
    public final void dismissLoading(boolean fast)
    {
        loadingFinished = true;
        
        // The fast path dismisses and stops the animation but does not reset the loading flag or
        // the views' visibility.
        if (fast)
        {
            dismiss();
            if (animation != null && animation.isRunning())
            {
                animation.stop();
            }
            return;
        }
        
        // The slow path waits 100 ms, then dismisses, clears the loading flag and hides both
        // indicators.
        UiThread.handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                dismiss();
                loading = false;
                imageLoading.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (animation != null && animation.isRunning())
                {
                    animation.stop();
                }
            }
        }, 100);
    }
    
    /**
     * Show the error tip
     */
    public final void showError(String error)
    {
        // The tip layout replaces the loading layout, and clearing the flag keeps a pending 200 ms
        // runnable from showing the progress bar.
        tipLayout.setVisibility(View.VISIBLE);
        
        loading = false;
        if (animation != null && animation.isRunning())
        {
            animation.stop();
        }
        loadingLayout.setVisibility(View.GONE);
        errorText.setText(error);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lay_tip:
            {
                // The dialog stays open after a tip tap; the listener decides what happens next.
                if (tipListener != null) tipListener.onTipClick();
                break;
            }
            case R.id.back:
            {
                dismiss();
                MessageDispatcher.getInstance().post(50000, 0, 0, null);
                break;
            }
            
        }
    }
    
    public interface TipListener
    {
        public void onTipClick();
    }
    
    private TipListener tipListener;
    
    public final void setTipListener(TipListener listener)
    {
        tipListener = listener;
    }
}
