/*
 * A footer cell that shows either a title or a loading indicator, or hides itself entirely. Each
 * show method makes the cell visible and switches which of its two children is shown. Both
 * children are looked up in initViews, so that must have run before any of these methods is
 * called.
 */
package com.quavatro.ui.cell;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.ui.widget.CustomBaseViewRelative;

public class GetMoreCell extends CustomBaseViewRelative {

    private TextView titleView;
    private View     loadingView;

    public GetMoreCell(Context context){super(context);}

    @Override
    protected final int getLayoutId() {
        return R.layout.cell_getmore;
    }

    public final void showLoading() {
        setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Only changes the text; visibility is left to showTitle.
     */
    public final void setTitle(String txt) {
        titleView.setText(txt);
    }

    public final void showTitle() {
        setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected final void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        loadingView = findViewById(R.id.loading_llay);
    }

    public final void hideAll() {
        setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still handles the event first, but a gone cell reports the event as not consumed.
        boolean ret = super.onTouchEvent(event);
        int visible = getVisibility();
        if ( visible == View.GONE) {
            return false;
        }

        return ret;
    }
}
