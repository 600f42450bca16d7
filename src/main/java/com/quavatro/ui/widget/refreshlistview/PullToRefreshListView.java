package com.quavatro.ui.widget.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.R;

/**
 * Pull-to-refresh list whose head is the pull_to_refresh layout: a hint text (refresh_text), an
 * arrow (refresh_icon) that turns up once releasing would refresh, and a spinner
 * (refresh_loading) shown while refreshing.
 */
public class PullToRefreshListView extends RefreshableListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createHeaderView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null);
	}

	@Override
	protected void initRefreshView(final Context context) {
		initHeaderView();
		setRefreshStateListener(new RefreshableListView.RefreshStateListener() {
			@Override
			public void onPullStateChanged(View refreshHead, boolean canDrag) {
				TextView hintText = (TextView) refreshHead.findViewById(R.id.refresh_text);
				ImageView icon = (ImageView) refreshHead.findViewById(R.id.refresh_icon);
				Animation animation = AnimationUtils.loadAnimation(context,
						canDrag ? R.anim.rotate_up : R.anim.rotate_down);
				hintText.setText(canDrag ? R.string.refresh_release : R.string.refresh_pull_down);
				icon.startAnimation(animation);
			}

			@Override
			public void onRefreshReset(View refreshHead) {
				TextView hintText = (TextView) refreshHead.findViewById(R.id.refresh_text);
				ImageView icon = (ImageView) refreshHead.findViewById(R.id.refresh_icon);
				ProgressBar progress = (ProgressBar) refreshHead.findViewById(R.id.refresh_loading);
				hintText.setText(R.string.refresh_pull_down);
				progress.setVisibility(View.INVISIBLE);
				hintText.setVisibility(View.VISIBLE);
				icon.clearAnimation();
				icon.setVisibility(View.VISIBLE);
			}

			@Override
			public void onRefreshing(View refreshHead) {
				TextView hintText = (TextView) refreshHead.findViewById(R.id.refresh_text);
				ImageView icon = (ImageView) refreshHead.findViewById(R.id.refresh_icon);
				ProgressBar progress = (ProgressBar) refreshHead.findViewById(R.id.refresh_loading);
				progress.setVisibility(View.VISIBLE);
				hintText.setText(R.string.refresh_loading);
				icon.clearAnimation();
				icon.setVisibility(View.INVISIBLE);
			}
		});
	}
}
