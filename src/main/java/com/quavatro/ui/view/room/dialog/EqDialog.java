/*
 * Bottom-docked dialog that edits the equalizer state held by the EqualizerSettings singleton. The
 * add and sub buttons step a tone value. A row of buttons, built from a comma-separated string
 * resource, picks an environment. Two vertical seek bars set the music and voice gains.
 * initSettings loads the stored values and rebuilds the controls from them. Seek bar changes write
 * gains into the singleton at once, and only the seek bars' release callback calls save. Reset
 * empties the stored preference entry and runs initSettings again.
 */
package com.quavatro.ui.view.room.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quavatro.R;
import com.quavatro.core.feature.EqualizerSettings;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.ui.widget.VerticalSeekBar;

public class EqDialog extends Dialog implements View.OnClickListener, ViewSwitcher.ViewFactory, VerticalSeekBar.OnChangeListener, VerticalSeekBar.OnReleaseListener
{
    private LinearLayout bottomLayout;
    private ImageView addButton;
    private ImageView subButton;
    private TextSwitcher toneSwitcher;
    private Button closeButton;
    private Button resetButton;
    
    private VerticalSeekBar accompanySeekBar;
    private VerticalSeekBar voiceSeekBar;
    
    /**
     * Split once when the class loads. Each environment button's id is its index in this array, so
     * the order of the resource entries decides which env number gets stored.
     */
    public static final String[] environments = RT.getString(R.string.room_live_dialog_eq_environments).split(",");
    
    public EqDialog(Context context)
    {
        super(context, R.style.IphoneDialog);
        
        if(context instanceof Activity) setOwnerActivity((Activity)context);
        
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Height is the screen height minus three quarters of the width. For example, 1920 high
        // and 1080 wide gives 1920 - 810 = 1110 px, which leaves a width*3/4 band uncovered at the
        // top above this bottom-aligned window.
        wl.height = context.getResources().getDisplayMetrics().heightPixels - context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        window.setAttributes(wl);
        
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.room_eq_dialog);
        
        this.closeButton = (Button) findViewById(R.id.close);
        this.resetButton = (Button) findViewById(R.id.reset);
        this.closeButton.setOnClickListener(this);
        this.resetButton.setOnClickListener(this);
        
        this.bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        this.addButton = (ImageView) findViewById(R.id.add);
        this.subButton = (ImageView) findViewById(R.id.sub);
        this.addButton.setOnClickListener(this);
        this.subButton.setOnClickListener(this);
        
        toneSwitcher = (TextSwitcher) findViewById(R.id.tone);
        toneSwitcher.setFactory(this);
        
        accompanySeekBar = (VerticalSeekBar) findViewById(R.id.accompany);
        accompanySeekBar.setOnChangeListener(this);
        accompanySeekBar.setOnReleaseListener(this);
        
        voiceSeekBar = (VerticalSeekBar) findViewById(R.id.voice);
        voiceSeekBar.setOnChangeListener(this);
        voiceSeekBar.setOnReleaseListener(this);
        
        // Runs last because it fills the views found above.
        initSettings(context);
    }
    
    /**
     * Called from the constructor and again on reset. Because of that, the button row is cleared
     * before being rebuilt, so buttons are never added twice.
     */
    private void initSettings(Context context)
    {
        EqualizerSettings.getInstance().load();
        
        // the stored tone gain is shown relative to 4
        int tone = EqualizerSettings.getInstance().getToneGain() - 4;
        toneSwitcher.setText(String.valueOf(tone));
        
        // A 56 dp square button converted to pixels; at density 3.0 this is 168 px.
        int width = (int) (context.getResources().getDisplayMetrics().density * 56.0f);
        bottomLayout.removeAllViews();
        for (int i = 0; i < environments.length; i++)
        {
            Button button = (Button) LayoutInflater.from(context).inflate(R.layout.room_eq_button_cell, null);
            button.setOnClickListener(EqDialog.this);
            // The id doubles as the index into environments, and onClick reads it back.
            button.setId(i);
            // This tag is what routes a click to the environment branch after the switch in
            // onClick.
            button.setTag("Environment");
            button.setText(environments[i]);
            button.setSelected(i == EqualizerSettings.getInstance().getEnv());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // Only the gaps between buttons get the 24 dp margin; the first button sits flush
            // left.
            if (i == 0)
            {
                layoutParams.leftMargin = 0;
            }
            else
            {
                layoutParams.leftMargin = (int) (context.getResources().getDisplayMetrics().density * 24.0f);
            }
            bottomLayout.addView(button, layoutParams);
        }
        
        // Each bar is reset before its progress is set from the stored gain.
        accompanySeekBar.reset();
        accompanySeekBar.setProgress(EqualizerSettings.getInstance().getMusicGain());
        voiceSeekBar.reset();
        voiceSeekBar.setProgress(EqualizerSettings.getInstance().getVoiceGain());
    }
    
    @Override
    public void onClick(View v)
    {
        // The switch covers only the fixed layout ids. Environment buttons, whose ids are small
        // indexes, are handled by the tag check that follows it.
        switch (v.getId())
        {
            case R.id.close:
                dismiss();
                break;
                
            case R.id.add:
            {
                int gain = EqualizerSettings.getInstance().getToneGain();
                gain++;
                // Tone is clamped to at most 7, which displays as +3. A stored 7 stays at 7.
                if(gain > 7) gain = 7;
                
                EqualizerSettings.getInstance().setToneGain(gain);
                toneSwitcher.setText(String.valueOf(gain-4));
                break;
            }
                
            case R.id.sub:
            {
                int gain = EqualizerSettings.getInstance().getToneGain();
                gain--;
                // The lower bound is 1, displayed as -3, so the shown tone always stays within -3
                // to +3.
                if(gain <= 0) gain = 1;
                EqualizerSettings.getInstance().setToneGain(gain);
                toneSwitcher.setText(String.valueOf(gain-4));
                break;
            }
                
            case R.id.reset:
            {
                // Writing an empty string under "SDJ_EQ" and committing it means the load inside
                // initSettings reads the cleared entry.
                EqualizerSettings.getInstance();
                PreferenceStore.getInstance().put("SDJ_EQ", "");
                PreferenceStore.getInstance().commit();
                
                initSettings(getContext());
                break;
            }
        }

        // The clicked environment is selected, every other button in the row is deselected, its
        // name is toasted and its index is stored as env.
        if (v.getTag() != null && "Environment".equals(v.getTag().toString()))
        {
            int index = v.getId();
            DelayedToast.showToastDelayed(environments[index]);
            int childCount = bottomLayout.getChildCount();
            for (int k = 0; k < childCount; k++)
            {
                bottomLayout.getChildAt(k).setSelected(k == index);
            }
            
            EqualizerSettings.getInstance().setEnv(index);
            
        }
    }
    
    @Override
    public View makeView()
    {
        // The TextSwitcher calls this factory to create the text views it alternates between.
        return (TextView) LayoutInflater.from(getContext()).inflate(R.layout.room_eq_tone_textview, null);
    }
    
    @Override
    public final void onChange(VerticalSeekBar seekBar)
    {
        // Progress is passed straight through as the gain, with no scaling. Nothing is persisted
        // until onRelease.
        if(seekBar == accompanySeekBar)
        {
            seekBar.getProgress();
            seekBar.getMax();
            EqualizerSettings.getInstance().setMusicGain(seekBar.getProgress());
        }
        else if(seekBar == voiceSeekBar)
        {
            seekBar.getProgress();
            seekBar.getMax();
            EqualizerSettings.getInstance().setVoiceGain(seekBar.getProgress());
        }
    }
    
    @Override
    public final void onRelease()
    {
        // Saves the whole singleton, so any tone and environment changes made earlier are written
        // here too.
        EqualizerSettings.getInstance().save();
    }
}
