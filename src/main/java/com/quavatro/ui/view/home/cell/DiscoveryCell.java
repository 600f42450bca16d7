/*
 * Shows one square discovery entry: an icon plus a name whose text color depends on which icon is
 * shown. initViews sizes the container once from the screen width, and bind fills the icon, the
 * color and the name from a DiscoveryModel each time it is called.
 */
package com.quavatro.ui.view.home.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.discovery.DiscoveryModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewLinear;

public class DiscoveryCell extends CustomBaseViewLinear implements CellBindable {

    private TextView nameView;
    private ImageView iconView;

    private int cellSize;

    private View cellContainer;

    public DiscoveryCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_discovery;
    }

    @Override
    protected void initViews() {

        cellContainer = findViewById(R.id.cell_container);

        // The width is halved in whole pixels by integer division, then one dp is subtracted; e.g.
        // width 1080 at density 3 gives 540 - 3 = 537, truncated to int.
        cellSize = (int) (( RT.application.getResources().getDisplayMetrics().widthPixels / 2  - RT.application.getResources().getDisplayMetrics().density *1));

        // Width and height share one value, so the container is square.
        cellContainer.getLayoutParams().width = cellSize;
        cellContainer.getLayoutParams().height = cellSize;

        iconView = (ImageView) findViewById(R.id.img_icon);
        nameView = (TextView) findViewById(R.id.txt_name);

    }

    @Override
    public void bind(Object data, int position) {

        DLOG.log();
        // The cast throws if data is not a DiscoveryModel, so callers must pass that type.
        DiscoveryModel model = (DiscoveryModel) data;

        iconView.setImageResource(model.resourceId);

        //特殊处理 显示字体颜色

        //只针对活动和推荐模块做特殊处理
        if (model.resourceId == R.drawable.discover_m_activity || model.resourceId == R.drawable.discover_m_recommend) {

            nameView.setTextColor(mContext.getResources().getColor(R.color.discovery_item_text1));
        } else {

            nameView.setTextColor(mContext.getResources().getColor(R.color.global_dmred));
        }

        nameView.setText(model.name);

    }

}
