/*
 * Draws only its background drawable, whose level encodes progress as progress * 10000 / max,
 * capped at 10000. For example, 30 of 120 gives 2500. Max, progress and bar height come from the
 * horizontal_progress attributes by index, with defaults of 100, 100 and 20, and are read only in
 * the constructor.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.R;

public class DMHorizontalProgress extends View {

  private int max;
  private int progress;
  private int barHeight = 0;
  private int size = 0;

  public DMHorizontalProgress(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = getResources().obtainAttributes(attrs, R.styleable.horizontal_progress);
    max = a.getInteger(0, 100);
    progress = a.getInteger(1, 100);
    barHeight = (int) a.getDimension(2, 20);
    a.recycle();

    size = 100;
    this.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));

    Drawable bg = getBackground();
    if (bg != null) {
      // With a max of 0 the float division gives infinity or NaN, and the cast and cap turn these
      // into 10000 or 0.
      bg.setLevel(Math.min(10000, (int) (1.0f * progress * 10000f / max)));
      invalidate();
    }

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Asks for 100 px: an exact spec wins, an at-most spec takes the smaller value, and an
    // unspecified spec gives 100.
    setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
  }

  @Override
  public void draw(Canvas canvas) {
    if (getVisibility() == VISIBLE)
      super.draw(canvas);
  }


}
