/*
 * Combines a ListView with an AlphabetView side index, both from the inflated layout, and
 * registers itself as the index's listener. A touched letter is looked up in a caller-supplied map
 * of list positions; the list scrolls there and the letter flashes in an overlay TextView. The
 * caller supplies the map with setPositionMap and the overlay with setOverlayView; until a map is
 * set, letter events are ignored. Each flash posts a hide task on a Handler and cancels the
 * earlier one, so rapid touches keep the overlay up.
 */
package com.quavatro.ui.widget.alphabetlistview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.R;

import java.util.HashMap;

/**
 * <p> Index List view .</p>
 */
public class AlphabetListView extends RelativeLayout implements AlphabetView.OnLetterChangedListener {

    //==========================================================
    //      Views
    //==========================================================
    /**
     * List View
     */
    public ListView listView;

    /**
     * Alphabet View
     */
    public AlphabetView alphabetView;

    /**
     * Pop Layout of the letter in middle position
     */
    private TextView overlayText;

    /**
     * Maps each index letter to the adapter position of its first row; null until setPositionMap,
     * and onLetterChanged returns early while it is null.
     */
    private HashMap<String, Integer> positionMap;

    public AlphabetListView(Context context) {
        super(context);
        initViews(context);
    }

    public AlphabetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AlphabetListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Attaching the inflated children to this layout is what lets the findViewById lookups
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.alphabet_list, this, true);
        listView = (ListView) findViewById(R.id.tal_list_view);

        // 右边字母表
        alphabetView = (AlphabetView) findViewById(R.id.tal_alphabet_view);

        // new Handler() binds to the constructing thread's Looper, so hide tasks run on that
        // thread.
        handler = new Handler();
        hideOverlayTask = new HideOverlayRunnable();

        // Alphabet选中监听
        alphabetView.setOnLetterChangedListener(this);
    }

    /**
     * 中间文字提示事件
     */
    private Handler handler;

    /**
     * 文字隐藏任务
     */
    private HideOverlayRunnable hideOverlayTask;

    /**
     * 中间显示文字
     */
    public final void setOverlayView(TextView overlayView) {
        this.overlayText = overlayView;
        // Starts hidden; onLetterChanged makes it visible and the hide task later sets it GONE.
        this.overlayText.setVisibility(INVISIBLE);
    }

    /**
     * 选中字母事件
     *
     * @param letter letter
     */
    @Override
    public final void onLetterChanged(String letter) {
        if (positionMap == null) {
            return;
        }

        // A letter absent from the map does nothing, except the "其他" entry handled below.
        Integer position = positionMap.get(letter);
        if (position != null) {
            listView.setSelection(position);

            // 显示中间字母提示
            overlayText.setText(letter);
            overlayText.setVisibility(VISIBLE);
            // Cancelling first restarts the timer: letters at 0 ms and 500 ms hide the overlay at
            // 1500 ms, not at 1000 ms.
            handler.removeCallbacks(hideOverlayTask);

            // 1秒之后隐藏
            handler.postDelayed(hideOverlayTask, 1000);
        } else if ("其他".equals(letter)) {
            // The "其他" entry scrolls to the first row and shows its first character for 1.5
            // seconds instead of one.
            listView.setSelection(0);

            overlayText.setText("其");
            overlayText.setVisibility(VISIBLE);
            handler.removeCallbacks(hideOverlayTask);
            handler.postDelayed(hideOverlayTask, 1500);
        }
    }

    /**
     * 字母表
     */
    public final void setPositionMap(HashMap<String, Integer> positionMap) {
        this.positionMap = positionMap;
    }

    /**
     * 隐藏中间文字提示
     */
    public final class HideOverlayRunnable implements Runnable {
        @Override
        public final void run() {
            overlayText.setVisibility(GONE);
        }
    }

}
