/*
 * Title bar for the user home page: a back button, a title and an edit-or-more image. After the
 * first layout pass it records the title's top offset in the public titleTop. setBarAlpha fades
 * the background, both icons and the white title text together, so the bar can appear gradually
 * while the page scrolls.
 */
package com.quavatro.ui.view.user;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.widget.CustomBaseViewRelative;

public class UserHomeTitleView extends CustomBaseViewRelative {
    private ImageButton backButton;

    private TextView titleText;

    /**
     * Stays 0 until the first global layout; the page's scroll handler compares against it to
     * decide when the bar shows.
     */
    public int titleTop = 0;

    private ImageView editOrMoreImage;

    public UserHomeTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.user_home_titlebar;
    }

    @Override
    protected final void initViews() {
        backButton = (ImageButton) findViewById(R.id.userhome_back);
        titleText = (TextView) findViewById(R.id.userhome_title);
        this.titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The flag makes the listener record the offset once, but the listener stays attached
            // for later layout passes.
            boolean isFirst = false;

            @Override
            public final void onGlobalLayout() {
                // Record the title's top offset once, after the first layout pass.
                if (!this.isFirst) {
                    titleTop = titleText.getTop();
                    String message = "onGlobalLayout:userhome_title.getTop:" + titleText.getTop();
                    DLOG.trace();
                    this.isFirst = true;
                }
            }
        });
        editOrMoreImage = (ImageView) findViewById(R.id.userhome_img_edit_or_more);

    }

    public final void setTitle(final String userName) {
        this.titleText.setText(userName);
    }

    /**
     * The flag is inverted: true gives GONE and false gives VISIBLE.
     */
    public final void setBackVisible(final boolean visible) {
        this.backButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Both buttons share one listener, so the caller tells them apart by view id.
     */
    public final void setOnButtonClickListener(final OnClickListener clickListener) {
        this.backButton.setOnClickListener(clickListener);
        this.editOrMoreImage.setOnClickListener(clickListener);

    }

    /**
     * alpha is expected in 0 to 255 and is applied to the background, both icons and the title
     * text, so all of them fade together.
     */
    public final void setBarAlpha(final int alpha) {

        getBackground().setAlpha(alpha);
        AppHelper.setImageAlphaCompat(backButton, alpha);
        this.titleText.setTextColor(Color.argb(alpha, 0xff, 0xff, 0xff));
        AppHelper.setImageAlphaCompat(editOrMoreImage, alpha);
    }

    public final void setEditImageResource(final int resource) {
        this.editOrMoreImage.setImageResource(resource);
    }
}
