/*
 * Shows a list of items in a drop-down popup under an anchor view and reports item clicks and
 * dismissal to optional listeners. The constructor inflates the content and wires up the ListView.
 * setupPopup must come next, to fill the adapter and create the PopupWindow, before show or
 * dismiss are called. show registers this object as the dismiss listener, so a dismissal clears
 * showing and then notifies the DismissListener.
 */
package com.quavatro.ui.widget.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quavatro.R;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.ReflectCellAdapter;

import java.util.List;

public final class ListPopup<T> extends BasePopup implements AdapterView.OnItemClickListener {

    private ReflectCellAdapter<T>   adapter;

    private ListView          listView;

    private int               popupWidth;
    private int               density;

    private DismissListener   dismissListener;

    private ItemSelectListener itemListener;

    private final String      popupTag      = "live.popup";

    public ListPopup(Context context, View anchorView) {
        super(context, anchorView);

        contentView = (ViewGroup) inflater.inflate(R.layout.gift_count_list_popup, null);

        listView = (ListView) contentView.findViewById(R.id.list);
        density = (int) context.getResources().getDisplayMetrics().density;
        listView.setOnItemClickListener(this);
        // An alpha of 230 out of 255 leaves the list background about 90% opaque.
        listView.getBackground().setAlpha(230);
    }

    public final void setupPopup(List<T> itemList, Class<?> cellClass, int itemWidth, int itemHeight, int maxHeight) {
        adapter = new ReflectCellAdapter<T>(cellClass);
        adapter.setItems(itemList);
        listView.setAdapter(adapter);

        // One extra row of height is reserved. For example, 5 items at 40px give 240, which a
        // maxHeight of 200 caps to 200. An empty list still gets one row.
        int listHeight = (itemList.size() + 1) * itemHeight;
        listHeight = listHeight <= maxHeight ? listHeight : maxHeight;
        popupWidth = itemWidth;

        // Width and height are used directly as pixels. itemWidth is also kept in popupWidth.
        popupWindow = new PopupWindow(contentView, itemWidth, listHeight);
        // With a background set and outside touches enabled, a tap outside the popup dismisses it.
        // Focusable lets the popup take key input such as back.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    public final void setItemListener(ItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * x and y are offsets from the anchor's bottom-left corner. With a null anchor nothing is
     * shown and showing stays false.
     */
    public final void show(int x, int y) {
        popupWindow.setOnDismissListener(this);

        if (anchorView != null) {
            showing = true;
            popupWindow.showAsDropDown(anchorView, x, y);
        }
    }

    @Override
    public final void onDismiss() {
        DLOG.trace();
        // super runs first, so showing is already false when the listener is called.
        super.onDismiss();
        if (dismissListener != null) {
        	dismissListener.onDismissed();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemListener != null) {
            // The listener gets the adapter's item at the clicked position, not the row view.
            itemListener.onItemSelected(parent.getItemAtPosition(position));
        }
    }

    public interface ItemSelectListener {
        void onItemSelected(Object item);
    }

	public final void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public interface DismissListener {
		void onDismissed();
	}
}
