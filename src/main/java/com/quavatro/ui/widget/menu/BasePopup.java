/*
 * Holds state shared by popups anchored to a view: the context, an inflater, the anchor and a
 * showing flag. Subclasses must create popupWindow and contentView before dismiss is called.
 */
package com.quavatro.ui.widget.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BasePopup implements PopupWindow.OnDismissListener {

    protected Context       context;

    protected boolean       showing       = false;

    protected PopupWindow   popupWindow;

    protected View          anchorView;
    protected ViewGroup     contentView;
    protected LayoutInflater inflater;

    public BasePopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Throws NullPointerException if no subclass has created popupWindow yet. Otherwise it returns
     * true every time.
     */
    public final boolean dismiss() {
        popupWindow.dismiss();
        return true;
    }

    @Override
    public void onDismiss() {
        // This runs only when this object is registered as the window's dismiss listener, so
        // showing is cleared only in that case.
        showing = false;
    }

}
