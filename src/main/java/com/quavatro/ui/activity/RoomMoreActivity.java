/*
 * Shows the room's "more" panel as a window pinned to the bottom-left with a transparent
 * background, holding a share cell plus settings, report and error buttons. Each button closes the
 * panel and then posts message 80050 with arg1 set to 0, 1 or 2. The settings button is shown and
 * acted on only for the host. The share cell has this activity's lifecycle and result callbacks
 * forwarded to it.
 */
package com.quavatro.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.ui.view.room.cell.RoomMoreShareCell;

public class RoomMoreActivity extends BaseActivity implements View.OnClickListener {
	private RoomMoreShareCell shareCell;
	private Button settingButton;
	private Button reportButton;
	private Button errorButton;
	private View blankView;
	private View moreLayout;
	private View closeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		// A ColorDrawable with no color set is fully transparent, so what lies outside the panel
		// shows through.
		window.setBackgroundDrawable(new ColorDrawable());
		window.setAttributes(params);

		setContentView(R.layout.room_more_dialog);

		moreLayout = findViewById(R.id.lay_more);
		blankView = findViewById(R.id.blank_view);
		shareCell = (RoomMoreShareCell) findViewById(R.id.room_share);
		settingButton = (Button) findViewById(R.id.setting);
		reportButton = (Button) findViewById(R.id.report);
		errorButton = (Button) findViewById(R.id.error);

		// The share cell receives the saved state before any of the forwarded lifecycle calls
		// below.
		shareCell.initSdks(savedInstanceState);
		settingButton.setVisibility(View.GONE);
		blankView.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		reportButton.setOnClickListener(this);
		errorButton.setOnClickListener(this);

		if (RoomManager.getInstance().isHost()) {
			settingButton.setVisibility(View.VISIBLE);
		}

		DisplayMetrics dm = this.getResources().getDisplayMetrics();

		// Panel height is the screen height minus three quarters of the width, computed in integer
		// arithmetic. Example: a 1080 by 1920 screen gives 1920 - 810 = 1110 pixels.
		float offer = (dm.heightPixels - dm.widthPixels * 3 / 4);
		moreLayout.getLayoutParams().height = (int) offer;

		closeView = this.findViewById(R.id.close);
		closeView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		shareCell.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		shareCell.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareCell.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		shareCell.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			this.finish();
			break;
		// Tapping the blank area closes the panel just as the close view does.
		case R.id.blank_view:
			this.finish();
			break;
		case R.id.setting:
			this.finish();
			// Host status is checked again at click time, so no message is posted if it changed
			// after the panel opened.
			if (RoomManager.getInstance().isHost()) {
				MessageDispatcher.getInstance().post(80050, 0, 0, null);
			}
			break;
		case R.id.report:
			this.finish();
			MessageDispatcher.getInstance().post(80050, 1, 0, null);
			break;
		case R.id.error:
			this.finish();
			MessageDispatcher.getInstance().post(80050, 2, 0, null);

			break;
		default:
			break;

		}
	}

}
