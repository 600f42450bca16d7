/*
 * Shows a pair of strings as one line of text, with the second string in the green color resource.
 */
package com.quavatro.ui.view.login.cell;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewLinear;

public class EmailCell extends CustomBaseViewLinear implements CellBindable {

    private TextView titleView;

    public EmailCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.cell_register_email;
    }

    @Override
    protected final void initViews() {

        titleView = (TextView) findViewById(R.id.title);
    }

    @Override
    public final void bind(Object data, int cell) {
        // data must be a String array with at least two elements: the plain prefix and the
        // highlighted part.
        String[] str = (String[]) data;
        String color = Integer.toHexString(mContext.getResources().getColor(R.color.green));
        // getColor returns an ARGB int. A value such as 0xFF00AA00 gives "ff00aa00", and dropping
        // its first two hex digits leaves "00aa00" for the font tag. Shorter strings are used as
        // they are.
        if (color.length() == 8) {
            color = color.substring(2);
        }
        titleView.setText(Html.fromHtml(str[0] + "<font color='#" + color + "'>" + str[1] + "</font>"));
    }
}
