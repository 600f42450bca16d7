/*
 * Handles the JSON reply to a request that grants a room manager role, and updates two dialog
 * buttons to match. consume reads a nested error object and switches on its err code. On success
 * it posts the view changes to UiThread.mainHandler, then posts event 3027 through
 * MessageDispatcher. Codes -11 and -12 only show a delayed toast. Any other code, including a
 * missing one, shows the server message if there is one and resets the target button.
 */
package com.quavatro.ui.view.room.callback;

import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.b.callback.JsonHandler;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;

import org.json.JSONObject;

/**
 * @brief 添加房间管理员回调类
 */
public final class AddManagerCallback extends JsonHandler {
	/**
	 * Chooses the button: 0 targets managerView, and any other value targets chairManagerView.
	 */
	private int position = 0;
	private TextView chairManagerView;
	private TextView managerView;
	private final String tag = "AddManagerCallback";
	/**
	 * Both buttons are kept because success on one of them resets the other.
	 */
	public AddManagerCallback(int position, TextView managerView, TextView chairManagerView) {
    		 this.position = position;
    		 this.managerView=managerView;
    		 this.chairManagerView=chairManagerView;
    	 }
	@Override
	public void consume(final JSONObject data) {
		DLOG.log();
		
		if (data != null) {
			JSONObject error = data.optJSONObject("");
			if (error != null) {
				// A missing err gives -1, which falls to the default branch and reverts the
				// button.
				final int err = error.optInt("err", -1);
				String msg = error.optString("");

				switch (err) {
				case 0: // 设置管理员成功
					UiThread.mainHandler.post( new Runnable() {
						@Override
						public void run() {
							// The two roles are shown as exclusive. Granting manager (position 0)
							// puts managerView in its cancel state with tag "cancel" and clears
							// chairManagerView, and the else branch does the reverse.
							if (position == 0) {
								managerView.setText(RT.getString(R.string.room_live_dialog_user_mgr_cancel));
								managerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_pop_admin_p, 0, 0);
								managerView.setTag("cancel");
								chairManagerView.setText(RT.getString(R.string.room_live_dialog_user_chair_mgr));
								chairManagerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_pop_manage, 0, 0);
								chairManagerView.setTag(null);
							} else {
								chairManagerView.setText(RT.getString(R.string.room_live_dialog_user_chair_mgr_cancel));
								chairManagerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_pop_manage_p, 0, 0);
								chairManagerView.setTag("cancel");
								managerView.setText(RT.getString(R.string.room_live_dialog_user_mgr));
								managerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_pop_admin, 0, 0);
								managerView.setTag(null);
							}
							MessageDispatcher.getInstance().post( 3027, 0, 0, null );
						}
					});
					break;
				case -11:
					// An empty server message falls back to a localized text, and -12 does the
					// same with its own string. Neither case touches the buttons.
					if (StringUtil.isEmpty(msg)) {
						msg = RT.getString(R.string.room_live_error_manager_over_max);
					}
					DelayedToast.showToastDelayed( msg );
					break;
				case -12:
					if (StringUtil.isEmpty(msg)) {
						msg = RT.getString(R.string.room_live_error_user_leave_room);
					}
					DelayedToast.showToastDelayed( msg );
					break;
				default:	
					if (StringUtil.isNotEmpty(msg)) {
						DelayedToast.showToastDelayed( msg );
					}
					// Restores the targeted button to its unset label, icon and null tag, and
					// leaves the other button as it is.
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
				}
			}
		}
	
	}
}
