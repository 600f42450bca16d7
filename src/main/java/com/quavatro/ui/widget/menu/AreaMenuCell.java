/*
 * Shows one area's name as a list cell. getLayoutId supplies the row layout and initViews caches
 * the name TextView, which must happen before bind. bind then writes each item's name into it.
 */
package com.quavatro.ui.widget.menu;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.data.model.area.AreaModel;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewLinear;

public class AreaMenuCell extends CustomBaseViewLinear implements CellBindable {

    private TextView        nameView;

    public AreaMenuCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.main_hall_area_cell;
    }

    @Override
    protected final void initViews() {
        nameView = (TextView) findViewById(R.id.area_name);
    }

    @Override
    public final void bind(Object data, int position) {
        // The cast throws ClassCastException for any item that is not an AreaModel, but a null
        // item passes the cast.
        AreaModel area = (AreaModel) data;
        // A null item leaves the text unchanged, so a reused cell keeps showing the previous name.
        if (area != null) {
            nameView.setText(area.name);
        }
    }

}
