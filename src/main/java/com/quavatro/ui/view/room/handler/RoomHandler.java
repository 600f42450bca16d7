/*
 * Handles room messages by what code: 0, 1 and 6 log, 6 also drops pending 6 messages, and other
 * codes are ignored.
 */
package com.quavatro.ui.view.room.handler;

import android.os.Handler;
import android.os.Message;

import com.quavatro.infrastructure.log.DLOG;

/**
 * @brief 房间消息处理器
 */
public final class RoomHandler extends Handler {

	@Override
	public void handleMessage( Message msg ) {
		switch ( msg.what ) {
		case 0:
			DLOG.log();
			break;
		case 1:
			DLOG.log();
			break;
		case 6:
			removeMessages( 6 );
			DLOG.log();
			break;
		default:
			break;
		}
	}
}
