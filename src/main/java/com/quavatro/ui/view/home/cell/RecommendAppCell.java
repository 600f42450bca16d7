/*
 * Shows one recommended app with its icon, name and description, and starts the app's download
 * when tapped. bind stores the RecommendAppModel that onClick reads, so a click must come after
 * bind. The download button and the whole cell both send their clicks to the same handler.
 */
package com.quavatro.ui.view.home.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AppDownloader;
import com.quavatro.data.model.discovery.RecommendAppModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewRelative;
import com.quavatro.ui.widget.SafeImageView;
import com.tendcloud.tenddata.TCAgent;

/**
 * 主页面App推荐
 */
public class RecommendAppCell extends CustomBaseViewRelative implements
		View.OnClickListener, CellBindable {

	private SafeImageView iconView;

	private TextView nameView;

	private TextView descView;

	private Button btnDownload;

	private RecommendAppModel model;

	public RecommendAppCell(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.cell_recommend_app;
	}

	@Override
	protected void initViews() {

		iconView = (SafeImageView) findViewById(R.id.img_icon);
		nameView = (TextView) findViewById(R.id.txt_appname);
		descView = (TextView) findViewById(R.id.txt_appdes);
		btnDownload = (Button) findViewById(R.id.btn_download);

		btnDownload.setOnClickListener(this);

		setOnClickListener(this);
	}

	@Override
	public void bind(Object data, int position) {

		// An argument that is not a RecommendAppModel throws here; a null one passes the cast and
		// then fails at model.image.
		this.model = (RecommendAppModel) data;

		ImageRequest request = new ImageRequest(model.image,
				1, 1, true);
		request.setDefaultImageRes(R.drawable.default_logo);
		ImageHelper.display(request, iconView);

		nameView.setText(model.name);
		descView.setText(model.desc);
	}

	@Override
	public void onClick(View v) {

		DLOG.log();

		// The analytics event is sent only when lid is set, with lid plus "_click" as the event id
		// and llabel as the label; the download runs in either case.
		if(! TextUtils.isEmpty(model.lid)){

			// TalkingData 事件
			TCAgent.onEvent(mContext, model.lid+"_click", model.llabel);
		}
		AppDownloader.getInstance().download(mContext, model);
	}
}
