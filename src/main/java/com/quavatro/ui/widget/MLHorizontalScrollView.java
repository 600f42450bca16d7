/*
 * Keeps a sliding window of adapter items inside the single LinearLayout child and swaps views at
 * the ends as the user drags. When a drag scrolls at least a page to the right, the leftmost view
 * is dropped and the next adapter item is appended. When the drag comes back to the left edge
 * after such shifts, the rightmost view is dropped and an earlier item is prepended. viewIndexMap
 * ties each live child view to its adapter position, and currentIndex holds the position of the
 * rightmost view after each shift.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quavatro.data.model.user.RecommendUserModel;
import com.quavatro.ui.adapter.ReflectCellAdapter;

import java.util.HashMap;
import java.util.Map;

public class MLHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {

	private LinearLayout contentLayout;

	private ReflectCellAdapter<RecommendUserModel> adapter;

	private OnItemClickListener clickListener;

	private ItemScrollListener scrollListener;

	private int pageWidth;

	private int currentIndex;

	private int screenWidth;

	private int shiftCount;

	private int visibleCount;

	private Map<View, Integer> viewIndexMap = new HashMap<View, Integer>();

	public MLHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The first child is cast to LinearLayout on every measure pass, so the layout must give
		// this view a LinearLayout child. Touch handling needs a measure pass to have run first.
		contentLayout = (LinearLayout) getChildAt(0);
	}

	private void resetBackgrounds() {
		for (int i = 0; i < contentLayout.getChildCount(); i++) {
			contentLayout.getChildAt(i).setBackgroundColor(Color.WHITE);
		}
		contentLayout.getChildAt(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int x = getScrollX();
			// A forward shift needs a scroll of at least one page, and the rightmost view must not
			// be the adapter's last item. Example: pageWidth 300, scrollX 310, currentIndex 4 of
			// 10 items: the first view goes, item 5 is appended, currentIndex becomes 5 and
			// shiftCount 1.
			if (adapter != null && x >= pageWidth && currentIndex != adapter.getCount() - 1) {
				// Resetting the scroll to 0 while removing the leftmost child cancels the content
				// shift, when that child is a page wide.
				scrollTo(0, 0);
				// The map entry goes along with the view, so the map only holds views that are in
				// the layout.
				viewIndexMap.remove(contentLayout.getChildAt(0));
				contentLayout.removeViewAt(0);
				View newView = adapter.getView(currentIndex + 1, null, contentLayout);
				newView.setOnClickListener(this);
				contentLayout.addView(newView);
				viewIndexMap.put(newView, ++currentIndex);
				++shiftCount;

				if (scrollListener != null) {
					resetBackgrounds();
				}
			}
			// Shifting back needs the left edge and at least one earlier forward shift. shiftCount
			// counts the net forward shifts, so the window cannot walk back past where it started.
			// A negative preIndex stops the shift.
			if (x == 0 && shiftCount != 0) {
				int preIndex = currentIndex - visibleCount;
				if (preIndex >= 0) {
					int lastIndex = contentLayout.getChildCount() - 1;
					viewIndexMap.remove(contentLayout.getChildAt(lastIndex));
					contentLayout.removeViewAt(lastIndex);
					View preview = adapter.getView(preIndex, null, contentLayout);
					viewIndexMap.put(preview, preIndex);
					contentLayout.addView(preview, 0);
					preview.setOnClickListener(this);
					// Scrolling to pageWidth after the prepend mirrors the reset in the forward
					// case.
					scrollTo(pageWidth, 0);
					--currentIndex;
					--shiftCount;

					if (scrollListener != null) {
						resetBackgrounds();
					}
				}
			}
			break;
		}
		// Every event still goes to the base scroller, so normal drag and fling scrolling keep
		// working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			for (int i = 0; i < contentLayout.getChildCount(); i++) {
				contentLayout.getChildAt(i).setBackgroundColor(Color.WHITE);
			}
			viewIndexMap.get(v).intValue();
		}
	}

	public interface OnItemClickListener {
	}

	public interface ItemScrollListener {
	}
}
