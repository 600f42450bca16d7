/*
 * Drives a network-diagnosis screen through a Handler. Message 0 shows arg1 as a percentage and
 * scrolls the list to its last row, message 1 stops and hides the progress icon, and message 2
 * shows the hint and action button that match a result code. diagnosisListener turns dispatcher
 * events on topic 2048 into a delayed message 2, and finish unregisters it. Back closes the
 * activity with a slide-out transition, and the activity exposes no ViewStackManager.
 */
package com.quavatro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.DMSwipeBackActivity;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.ui.adapter.SimpleListAdapter;

/**
 * 
 * 网络诊断
 * 
 */
public class DMNetDiagnosisActivity extends DMSwipeBackActivity implements android.view.View.OnClickListener {

	/**
	 * Item
	 * 
	 */
	final class DiagnosisItem {

	}

	/*****************************
	 * shell
	 *****************************/

	/**
	 * Adapter
	 * 
	 */
	final class DiagnosisAdapter extends SimpleListAdapter<DiagnosisItem> {

		@Override
		public final Object getItem(int position) {
			// Goes through getDiagnosisItem, so a missing list or a position past the end yields
			// null instead of throwing.
			return getDiagnosisItem(position);
		}

		@Override
		public final int getCount() {

			return items != null ? items.size() : 0;
		}

		@Override
		public final long getItemId(int position) {

			return 0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Looks up the item but returns convertView unchanged, so each row is whatever view
			// the list hands in.
			getDiagnosisItem(position);
			return convertView;
		}

		private DiagnosisItem getDiagnosisItem(int position) {

			// Yields null when the list is missing or when position is not below its size.
			return items != null && items.size() > position ? items.get(position) : null;
		}
	}

	/*****************************
	 * body
	 *****************************/

	public Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				// 进度

				if (percentText != null) {
					percentText.setText(msg.arg1 + "%");
				}

				adapter.notifyDataSetChanged();

				// Selecting the index getCount() - 1 keeps the newest row in view as progress
				// arrives.
				listView.setSelection(listView.getCount() - 1);

				break;
			case 1:
				// 停止动画

				if (progressIcon != null) {
					progressIcon.clearAnimation();
					progressIcon.setVisibility(View.GONE);
				}

				break;
			case 2:
				// 返回结果

				if (checkView != null && checkView.getVisibility() == View.VISIBLE) {

					// arg1 0 (no network) points the button at system settings; arg1 1 (connection
					// failed) routes its clicks to this activity's onClick.
					switch (msg.arg1) {

					case 0:
						// 未联网

						descText.setText(R.string.netdiagnosis_setting_desc);
						actionButton.setText("立即设置");
						actionButton.setOnClickListener(settingsClickListener);

						break;
					case 1:
						// 联网失败

						descText.setText(R.string.netdiagnosis_check_desc);
						actionButton.setText("立即诊断");
						actionButton.setOnClickListener(DMNetDiagnosisActivity.this);

						break;
					default:
						break;
					}

				}

				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/*****************************
	 * vars.
	 *****************************/

	View checkView;
	ImageView progressIcon;
	TextView percentText;

	ListView listView;
	DiagnosisAdapter adapter;

	TextView descText;
	Button actionButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			// 关闭窗口
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/*****************************
	 * custom
	 *****************************/

	android.view.View.OnClickListener settingsClickListener = new android.view.View.OnClickListener() {

		@Override
		public final void onClick(View v) {
			try {
				// ACTION_SETTINGS opens the system settings screen; the catch covers a device with
				// no activity to handle it.
				Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	MessageCallback diagnosisListener = new MessageCallback() {

		@Override
		public final void onMessage(int what, int eventId, int param, Object obj) {
			// Acts only while checkView is visible: eventId 1 maps to arg1 0 and any other id maps
			// to arg1 1. Any pending message 2 is removed before a new one is posted 200 ms later,
			// so a burst of events shows only the last result.
			if (what == 2048 && checkView != null && checkView.getVisibility() == View.VISIBLE) {
				try {
					Message message = new Message();
					message.what = 2;

					if (1 == eventId) {
						message.arg1 = 0;
					} else {
						message.arg1 = 1;
					}
					handler.removeMessages(2);
					handler.sendMessageDelayed(message, 200);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	@Override
	public void finish() {
		super.finish();

		// Runs after super.finish on every finish path, including onBackPressed.
		try {
			// 取消监听诊断
			MessageDispatcher.getInstance().unregister(2048, diagnosisListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		finish();

		// Called after finish so that the slide animation applies to this activity's exit.
		overridePendingTransition(R.anim.left_to_current, R.anim.current_to_right);
	}

	@Override
	public final ViewStackManager getNavigator() {
		// Returns null because this screen is not backed by a view stack.
		return null;
	}
}
