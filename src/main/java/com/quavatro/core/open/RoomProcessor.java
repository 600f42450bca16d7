/*
 * Joins a room using the roomId and area extras that dispatch copied from the link. A roomId that
 * is missing or fails to parse becomes 0. When the given context is not a BaseActivity, the static
 * MainActivity instance is passed to joinRoom instead.
 */
package com.quavatro.core.open;

import android.content.Context;
import android.content.Intent;

import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.infrastructure.util.NumberUtils;
import com.quavatro.ui.activity.MainActivity;

/*
 * 房间操作 
 */
public final class RoomProcessor implements IntentProcessor {
	@Override
	public void process(Context context, Intent intent) {
		String roomid = intent.getStringExtra("roomId");
		String area = intent.getStringExtra("area");
		if (context instanceof BaseActivity) {
			Navigator.joinRoom(context, NumberUtils.parseIntOrDefault(roomid, 0), 0, "", area);
		}else{
			Navigator.joinRoom(MainActivity.getInstance(), NumberUtils.parseIntOrDefault(roomid, 0), 0, "", area);
		}
	}
}
