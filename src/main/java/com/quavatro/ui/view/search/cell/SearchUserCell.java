/*
 * Declares a user search-result cell that uses the search_room_cell layout and implements the
 * bindable-cell and click interfaces, while its view setup, binding and click handling do nothing.
 */
package com.quavatro.ui.view.search.cell;

import android.content.Context;
import android.view.View;

import com.quavatro.R;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewLinear;

public class SearchUserCell extends CustomBaseViewLinear implements View.OnClickListener, CellBindable {

    public SearchUserCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.search_room_cell;
    }

    @Override
    protected final void initViews() {
    }

    @Override
    public final void bind(Object data, int position) {
    }

    @Override
    public void onClick(View v) {
    }

}
