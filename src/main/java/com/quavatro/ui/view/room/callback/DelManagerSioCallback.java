/*
 * Handles the JSON reply to a request that removes a room manager role. On err 0 it posts to
 * UiThread.mainHandler a reset of the targeted button to its unset label, icon and null tag. Any
 * other code only shows the server message, if any, as a delayed toast.
 */
package com.quavatro.ui.view.room.callback;

import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.b.callback.JsonHandler;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;

import org.json.JSONObject;

/**
 * @brief 撤销房间管理员回调类
 */
public final class DelManagerSioCallback extends JsonHandler {

	private TextView chairManagerView;
	private TextView managerView;
	/**
	 * 0 targets managerView, and any other value targets chairManagerView.
	 */
	private int position = 0;
	private final String tag = "DelManagerSioCallback";
	public DelManagerSioCallback(int position, TextView managerView, TextView chairManagerView) {
		 this.position = position;
		 this.managerView=managerView;
		 this.chairManagerView=chairManagerView;
	 }
	@Override
	public void consume(JSONObject data) {

		DLOG.log();
		
		if (data != null) {
			JSONObject error = data.optJSONObject("");
			if (error != null) {
				// A missing err gives -1, so the default branch runs and the buttons stay
				// unchanged.
				int err = error.optInt("err", -1);
				String msg = error.optString("");

				switch (err) {
				case 0: // 撤销管理员成功
					UiThread.mainHandler.post( new Runnable() {
						@Override
						public void run() {
							if (position == 0) {
								managerView.setText(RT.getString(R.string.room_live_dialog_user_mgr));
								managerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_pop_admin, 0, 0);
								managerView.setTag(null);
							} else {
								chairManagerView.setText(RT.getString(R.string.room_live_dialog_user_chair_mgr));
								chairManagerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_pop_manage, 0, 0);
								chairManagerView.setTag(null);
							}
						}
					});
					break;
				// Unlike the add callback, a failure leaves both buttons as they were.
				default:	
					if (StringUtil.isNotEmpty(msg)) {
						DelayedToast.showToastDelayed( msg );
					}
					break;
				}
			}
		}
	
	}
	

}
