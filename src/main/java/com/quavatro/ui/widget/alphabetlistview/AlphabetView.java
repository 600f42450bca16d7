/*
 * Draws the letters A to Z as an evenly spaced vertical strip and turns touches on it into letter
 * selections. The y position of a touch picks a row; when the row changes, the registered listener
 * receives that letter and the row is redrawn highlighted, and on touch-down a background drawable
 * appears. Lifting or cancelling the touch clears the highlight and the background. While no
 * listener is registered, the selection does not change at all.
 */
package com.quavatro.ui.widget.alphabetlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavatro.R;

/**
 * <p> 字母表从A-Z.</p>
 */
public class AlphabetView extends View {

    /**
     * A-Z的字母
     */
    public static String[] LETTERS = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };

    /**
     * 当前选中的位置
     */
    private int selectedIndex = -1;

    /**
     * Shared across rows; onDraw resets it after each letter so the selected row's color and bold
     * text do not carry into the next row.
     */
    private Paint paint = new Paint();

    /**
     * 选中字母监听
     */
    private OnLetterChangedListener letterListener;

    /**
     * 是否通知"其他"项的选中
     */
    private boolean notifyOther = true;

    /**
     * 正常颜色
     */
    private int normalColor = Color.parseColor("#6a6677");

    /**
     * 选中颜色
     */
    private int selectedColor = Color.parseColor("#3399ff");

    public AlphabetView(Context context) {
        super(context);
    }

    public AlphabetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphabetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 每个字母所占高度
        int height = getHeight();
        int width = getWidth();
        // Integer division, so a 530 px view gives 20 px rows and the last 10 px stay empty.
        int singleHeight = height / LETTERS.length;

        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(normalColor);
            paint.setAntiAlias(true);
            // Re-read on every row because the reset at the end of the loop clears the text size.
            paint.setTextSize(getResources().getDimension(R.dimen.alphabet_text_size));

            // 选中的状态
            if (i == selectedIndex) {
                paint.setColor(selectedColor);
                paint.setFakeBoldText(true);
            }

            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // Baseline at the bottom of row i: with 20 px rows, A sits at 20 and Z at 520.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);

            // 重置画笔
            paint.reset();
        }

    }

    /**
     * Overrides dispatch without calling super, so an OnTouchListener or onTouchEvent on this view
     * never runs, and every event is consumed by returning true.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelected = selectedIndex;
        final OnLetterChangedListener longListener = letterListener;
        // Row under the finger: y 105 in a 520 px view gives 105 / 520 × 26 = 5.25, truncated to
        // 5, letter F. The cast truncates toward zero, so a y less than one row above the top also
        // yields row 0.
        final int selectPos = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only a change of row notifies, so holding still on one letter reports it once.
                if (oldSelected != selectPos && longListener != null) {
                    if (selectPos >= 0 && selectPos < LETTERS.length) {

                        // "其他"项只在允许时通知
                        if (LETTERS[selectPos].equals("其他")) {
                            if (notifyOther) {
                                longListener.onLetterChanged("其他");
                            }
                        } else {
                            longListener.onLetterChanged(LETTERS[selectPos]);
                        }
                        selectedIndex = selectPos;

                        // 重绘
                        setBackgroundResource(R.drawable.alphabet_list_bg);
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 手指抬起，背景消失
                selectedIndex = -1;
                // With selectedIndex back at -1, the next touch-down reports its letter even if it
                // is the one chosen last.
                setBackgroundDrawable(null);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Same selection logic as touch-down, but the background set on touch-down is left
                // as it is.
                if (oldSelected != selectPos && longListener != null) {
                    if (selectPos >= 0 && selectPos < LETTERS.length) {

                        // "其他"项只在允许时通知
                        if (LETTERS[selectPos].equals("其他")) {
                            if (notifyOther) {
                                longListener.onLetterChanged("其他");
                            }
                        } else {
                            longListener.onLetterChanged(LETTERS[selectPos]);
                        }
                        selectedIndex = selectPos;

                        // 重绘
                        invalidate();
                    }
                }
        }
        return true;
    }

    /**
     * 注册字母变更改变事件
     *
     * @param listener listener.
     */
    public final void setOnLetterChangedListener(OnLetterChangedListener listener) {
        // Holds a single listener; a later call replaces it, and null stops both notifications and
        // selection changes.
        this.letterListener = listener;
    }

    /**
     * Alphabet 选中变化时触发
     */
    public static interface OnLetterChangedListener {

        /**
         * Listener when the letter changed.
         *
         * @param letter selected letter
         */
        void onLetterChanged(String letter);
    }

}
