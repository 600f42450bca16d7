/*
 * Base dialog that, when shown, dismisses other dialogs in a shared static registry that are still
 * showing, and prunes entries whose dialogs have been garbage-collected. It then shows itself and
 * swallows any exception from the platform show. Entries are keyed by a dialog's hash code and
 * hold weak references, so the map does not keep dialogs alive. Button clicks are routed by view
 * id to three optional action handlers held for subclasses.
 */
package com.quavatro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quavatro.R;
import com.quavatro.infrastructure.log.DLOG;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 自定义的对话框
 */
public class MLCommonDialog extends Dialog
        implements View.OnClickListener {

    public static interface ActionHandler {

    }

    protected ActionHandler firstAction;
    protected ActionHandler secondAction;
    protected ActionHandler thirdAction;

    /**
     * Shared by every instance; show() synchronizes on the map itself while walking it.
     */
    protected static HashMap<Integer, WeakReference<Dialog>> openDialogs;

    static {
        openDialogs = new HashMap<Integer, WeakReference<Dialog>>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn1:
                if (firstAction != null) {
                }
                break;
            case R.id.dialog_btn2:
                if (secondAction != null) {
                }
                break;
            case R.id.dialog_btn3:
                if (thirdAction != null) {
                }
                break;

        }
    }

    @Override
    public void show() {
        // The hash code is the registry key, so this dialog's own entry is skipped and is never
        // dismissed or pruned by its own show().
        int dialogId = MLCommonDialog.this.hashCode();

        DLOG.c();

        //clear up reference
        synchronized (openDialogs) {
            Iterator<Map.Entry<Integer, WeakReference<Dialog>>> iterator = openDialogs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, WeakReference<Dialog>> entry = iterator.next();
                if (entry.getKey() != dialogId) {
                    if (entry.getValue().get() == null) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while walking the map.
                        iterator.remove();
                    } else if (entry.getValue().get().isShowing()) {
                        entry.getValue().get().dismiss();
                    }
                }
            }
        }

        try {
            // Exceptions from the platform show are printed rather than thrown, so callers never
            // see them.
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        super.hide();
    }

    protected MLCommonDialog(Context context) {
        super(context);
    }

}
