/*
 * Row view for one ReportReasonBean. bind shows the reason text, shows the check icon only when
 * the bean is checked, and hides the divider on the last row. The adapter arrives through
 * bindModel and is needed for the row count, so bindModel must run before bind.
 */
package com.quavatro.ui.view.user.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.cell.NotifyPropertyChangedCell;
import com.quavatro.ui.view.user.bean.ReportReasonBean;
import com.quavatro.ui.widget.CustomBaseViewLinear;

public class ReportReasonCell extends CustomBaseViewLinear implements
        NotifyPropertyChangedCell {

    private ImageView checkedIcon;
    private TextView reasonText;
    private ReflectCellAdapter<ReportReasonBean> adapter;
    private View dividerView;

    public ReportReasonCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_report_reason;
    }

    @Override
    protected void initViews() {
        reasonText = (TextView) findViewById(R.id.txt_report_reason);
        checkedIcon = (ImageView) findViewById(R.id.img_checked);
        dividerView = findViewById(R.id.line_black);
    }

    @Override
    public void bind(Object model, int position) {
        // A null model leaves the row unchanged.
        if (model == null) {
            return;
        }
        ReportReasonBean bean = (ReportReasonBean) model;
        String message = "reason:" + bean.reason;
        DLOG.d();
        if (!TextUtils.isEmpty(bean.reason)) {
            reasonText.setText(bean.reason);
        }
        checkedIcon.setVisibility(bean.checked ? VISIBLE : GONE);
        // the last row shows no divider
        if (position == adapter.getCount() - 1) {
            dividerView.setVisibility(GONE);
        } else {
            dividerView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void bindModel(ReflectCellAdapter<?> adapterModel) {
        // The cast is unchecked; only the adapter's count is used from it.
        adapter = (ReflectCellAdapter<ReportReasonBean>) adapterModel;
    }
}
