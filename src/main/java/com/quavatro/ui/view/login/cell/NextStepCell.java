/*
 * A next-step bar holding one label. It loads a slide-in and a slide-out animation in its
 * constructor and plays one of them whenever its visibility actually changes between shown and
 * hidden.
 */
package com.quavatro.ui.view.login.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.ui.widget.CustomBaseViewRelative;

public class NextStepCell extends CustomBaseViewRelative {

    Animation enterAnimation;
    Animation exitAnimation;
    private View nextStepLayout;

    private TextView txtOper;

    public NextStepCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        enterAnimation = AnimationUtils.loadAnimation(mContext, R.anim.left_to_current);
        exitAnimation = AnimationUtils.loadAnimation(mContext, R.anim.current_to_left);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.login_next_step;
    }

    @Override
    protected final void initViews() {
        nextStepLayout = findViewById(R.id.next_step);
        txtOper = (TextView) findViewById(R.id.txt_oper);
    }

    public final void setText(String txt) {
        txtOper.setText(txt);
    }

    public final void clearIcon() {
        txtOper.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public void setBackgroundColor(int color) {
        nextStepLayout.setBackgroundColor(color);
    }

    /**
     * A call that keeps the same state returns early. So does a move from one hidden state to the
     * other, and in that case super.setVisibility is skipped too, so INVISIBLE does not become
     * GONE. Otherwise the matching animation plays before the change.
     */
    @Override
    public void setVisibility(int visibility) {
        if (this.getVisibility() == visibility) {
            return;
        } else if ((this.getVisibility() == View.INVISIBLE || this.getVisibility() == View.GONE)
                && (visibility == View.INVISIBLE || visibility == View.GONE)) {
            return;
        }
        switch (visibility) {
            case View.VISIBLE:
                this.startAnimation(enterAnimation);
                // Fill-after keeps the last frame of the animation on screen once it ends.
                enterAnimation.setFillAfter(true);
                break;

            case View.INVISIBLE:
                this.startAnimation(exitAnimation);
                exitAnimation.setFillAfter(true);
                break;

            case View.GONE:
                this.startAnimation(exitAnimation);
                exitAnimation.setFillAfter(true);
                break;

            default:
                break;
        }
        super.setVisibility(visibility);
    }
}
