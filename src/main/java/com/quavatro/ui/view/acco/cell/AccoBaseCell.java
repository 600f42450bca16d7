/*
 * Renders one accompaniment track row in a list. bind takes an AccoModel and fills the title,
 * artist and formatted duration, then decides which action label the row shows. When
 * SingOrderManager reports the track as under its limit, only the select label appears. Otherwise
 * the track's download status from TrackDownloadManager picks a download, wait, progress or retry
 * label, or the select label once the track is saved. bind writes into the view fields that
 * initViews looks up, and subclasses read accoModel to act on taps.
 */
package com.quavatro.ui.view.acco.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.SingOrderManager;
import com.quavatro.core.feature.TrackDownloadManager;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.AccoModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.TimeUtil;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewRelative;

public class AccoBaseCell extends CustomBaseViewRelative implements CellBindable {
    protected final String logTag = "live.acco.cell";

    protected AccoModel accoModel;
    protected TextView  titleView;
    protected TextView  subtitleView;
    protected TextView  timeView;
    protected TextView  downloadView;
    protected TextView  selectView;

    public AccoBaseCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.acco_cell;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        timeView = (TextView) findViewById(R.id.time);
        downloadView = (TextView) findViewById(R.id.download);
        selectView = (TextView) findViewById(R.id.select);
        // Time and download labels start hidden. bind reveals the time for every accepted model,
        // and shows the download label only for states that need it.
        timeView.setVisibility(View.GONE);
        downloadView.setVisibility(View.GONE);
    }

    @Override
    public final void bind(Object data, int position) {
        // Null or non-AccoModel data is ignored, leaving the cell's previous model and labels
        // untouched.
        if (data != null && data instanceof AccoModel) {
            accoModel = (AccoModel) data;
            titleView.setText(accoModel.name);
            subtitleView.setText(accoModel.artist);
            // audio_length is multiplied by 1000 before formatting, e.g. 215 becomes 215000. The
            // int product overflows for lengths above about 2.1 million.
            String time = TimeUtil.formatTimestamp(accoModel.audio_length * 1000);
            timeView.setText(time);
            timeView.setVisibility(View.VISIBLE);

            // Negated check: only tracks not under the limit go through the download-status
            // display below.
            if (!SingOrderManager.getInstance().isUnderLimit(accoModel.id)) {
                subtitleView.setVisibility(View.VISIBLE);

                // The status is read from the manager's tracked copy rather than the bound model.
                // A null result falls back to the plain download label in the else branch.
                AccoModel acco = TrackDownloadManager.getInstance().getOrAddTrack(accoModel);
                if (acco != null) {
                    String status = "acco:" + acco.name + " status=" + acco.status;
                    DLOG.a();

                    // 下载状态: 0 未开始, 1 等待, 2 下载中, 3 已保存, 4 失败
                    switch (acco.status) {
                        case 0:
                            downloadView.setText(RT.getString(R.string.acco_cell_btn_down));
                            downloadView.setVisibility(View.VISIBLE);
                            selectView.setVisibility(View.GONE);
                            break;
                        case 1:
                            downloadView.setText(RT.getString(R.string.acco_cell_btn_wait));
                            downloadView.setVisibility(View.VISIBLE);
                            selectView.setVisibility(View.GONE);
                            break;
                        case 2:
                            // Progress is fetched with the bound model, not the tracked copy, and
                            // shown as a percentage, e.g. 42 gives "42%".
                            int progress = TrackDownloadManager.getInstance().getProgress(accoModel);
                            downloadView.setText(progress + "%");
                            downloadView.setVisibility(View.VISIBLE);
                            selectView.setVisibility(View.GONE);
                            break;
                        case 3:
                            downloadView.setVisibility(View.GONE);
                            selectView.setVisibility(View.VISIBLE);
                            // Same retryCount test that AccoCell.onClick uses to choose between
                            // orderSong and insertSong, so the label matches the action a tap
                            // performs.
                            if (RoomManager.getInstance().retryCount == 0) {
                                selectView.setText(RT.getString(R.string.acco_cell_btn_order));
                            } else {
                                selectView.setText(RT.getString(R.string.acco_cell_btn_insert));
                            }
                            break;
                        case 4:
                            downloadView.setText(RT.getString(R.string.acco_cell_btn_retry));
                            downloadView.setVisibility(View.VISIBLE);
                            selectView.setVisibility(View.GONE);
                            // A status outside 0–4 matches no case and leaves both labels as they
                            // were.
                            break;
                    }
                } else {
                    downloadView.setText(RT.getString(R.string.acco_cell_btn_down));
                    downloadView.setVisibility(View.VISIBLE);
                    selectView.setVisibility(View.GONE);
                }
            } else {
                // Under the limit, the subtitle is hidden and the select label always reads
                // "order", whatever retryCount is.
                subtitleView.setVisibility(View.GONE);
                selectView.setText(RT.getString(R.string.acco_cell_btn_order));
                downloadView.setVisibility(View.GONE);
                selectView.setVisibility(View.VISIBLE);
            }
        }
    }

}
