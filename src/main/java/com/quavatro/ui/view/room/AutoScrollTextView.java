/*
 * Draws its text itself as a marquee that moves left 2 pixels per frame and stops after three
 * passes. initScroll must run before scrolling starts: it captures the paint, text and widths and
 * computes the start and end positions onDraw uses. onDraw never calls super.onDraw, so nothing is
 * drawn while running is false. While running, each frame draws, advances scrollOffset and calls
 * invalidate to schedule the next frame. SavedState carries the offset and running flag across
 * instance-state saves.
 */
package com.quavatro.ui.view.room;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.infrastructure.log.DLOG;

public class AutoScrollTextView extends TextView implements View.OnClickListener {

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static final String TAG = AutoScrollTextView.class.getSimpleName();

    private float textWidth = 0.0F;
    private float viewWidth = 0.0F;

    private float scrollOffset = 0.0F;
    private float baseline = 0.0F;
    private float startPosition = 0.0F;
    private float endPosition = 0.0F;

    public final void initScroll(WindowManager wm) {
        // Sets the theme7 colour on the view's own text paint, which onDraw then draws with.
        paint = getPaint();
        paint.setColor(getContext().getResources().getColor(R.color.theme7));

        text = getText().toString();
        textWidth = paint.measureText(text);

        // getWidth() is 0 until layout, hence the fallback below.
        viewWidth = getWidth();

        // fall back to the screen width when the view has not been laid out yet
        if (viewWidth == 0 && wm != null) {
            viewWidth = wm.getDefaultDisplay().getWidth();
        }

        // With viewWidth 1080 and textWidth 200: start is 1280 and end 1480, and the offset runs
        // from 200 to 1480, so the drawn x goes from 1080 (right edge) to -200 (fully off the
        // left) over about 640 frames.
        scrollOffset = textWidth;
        startPosition = viewWidth + textWidth;
        endPosition = viewWidth + textWidth * 2;

        // Places the baseline at text size plus top padding.
        baseline = getTextSize() + getPaddingTop();

        // Only initScroll resets the pass counter; startScroll does not, so after three passes
        // scrolling stays stopped until initScroll runs again.
        loopCount = 0;
    }

    public static class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public boolean savedRunning = false;
        public float savedOffset = 0;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads must follow writeToParcel's order: a one-element boolean array, then the offset
         * float. On any exception the fields keep false and 0.
         */
        private SavedState(Parcel source) {
            super(source);
            if (source != null) {
                try {
                    boolean[] flags = new boolean[1];
                    source.readBooleanArray(flags);
                    this.savedRunning = flags[0];
                    this.savedOffset = source.readFloat();
                } catch (Exception e) {
                    DLOG.d();
                }

            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Parcel has no single-boolean write here, so the flag travels as a one-element array.
            boolean booleans[] = { savedRunning };
            dest.writeBooleanArray(booleans);
            dest.writeFloat(savedOffset);
        }

    }

    public boolean running = false;

    private Paint paint = null;
    private String text = "";
    private int loopCount = 0;
    private final int loopLimit = 3;

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.savedOffset = this.scrollOffset;
        ss.savedRunning = this.running;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that is not a SavedState goes straight to TextView.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // Only the offset and flag come back; text, widths and positions still come from
        // initScroll.
        this.scrollOffset = ss.savedOffset;
        this.running = ss.savedRunning;
    }

    public final void startScroll() {
        running = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // After loopLimit (3) passes this turns scrolling off, even if startScroll sets running
        // again.
        if (loopCount >= loopLimit) {
            running = false;
        }
        if (!running) {
            return;
        }

        canvas.drawText(text, startPosition - scrollOffset, baseline, paint);
        scrollOffset += 2;
        // Past endPosition the text has left the view, so the offset returns to textWidth (x back
        // at the right edge) and a pass is counted.
        if (scrollOffset > endPosition) {
            scrollOffset = textWidth;
            loopCount++;
        }
        // Requests the next frame; this self-invalidation drives the animation.
        invalidate();
    }

    @Override
    public void onClick(View v) {
        // Stopping invalidates once more so onDraw runs and draws nothing.
        if (running) {
            running = false;
            invalidate();
        } else {
            startScroll();
        }
    }

}
