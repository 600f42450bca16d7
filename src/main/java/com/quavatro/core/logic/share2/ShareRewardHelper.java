/*
 * Gates a share reward on static state: callers set the share type and mark the share ready, and
 * claimShareReward sends event trigger 1 through PayApi only when the type is 5 and the flag is
 * set. On success the flag is cleared and, a second later, message 3022 is posted with a toast; on
 * error the flag stays set, so a later claim can retry.
 */
package com.quavatro.core.logic.share2;

import android.os.Handler;
import android.text.TextUtils;

import com.quavatro.R;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.payment.PayApi;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.util.AppHelper;

import org.json.JSONObject;

public final class ShareRewardHelper {

	private static int shareType = -1;
	private static int shareReady = -1;
	/**
	 * Created when the class loads, so it binds to that thread's Looper, where the delayed success
	 * notice runs.
	 */
	private static Handler handler = new Handler();

	public final static void markShareReady() {
		shareReady = 1;
	}

	public final static void setShareType(int shareTypeNew) {
		shareType = shareTypeNew;
	}

	public final static void claimShareReward() {

		if (shareType != 5 || shareReady == -1) {
			return;
		}
		PayApi.getInstance();
		PayApi.sendEventTrigger(1, new BaseCallback() {
			@Override
			public final void onStart() {
			}

			@Override
			public final void onJson(final JSONObject json, int extra) {
				handler.postDelayed(new Runnable() {
					@Override
					public final void run() {
						String strMessage = RT.getString(R.string.share_get_goldcoin_success);
						MessageDispatcher.getInstance();
						MessageDispatcher.post(3022, 1, 1, null);
						DelayedToast.showToastDelayed(strMessage);

					}
				}, 1 * 1000);
				// Cleared at once, not after the delay, so a repeat claim within that second
				// already returns early.
				shareReady = -1;
			}

			@Override
			public final void onError(int errcode, String errmsg, int extra) {
				// The server's message is replaced by the local text for errcode; nothing shows
				// when that text is empty.
				errmsg = AppHelper.getErrorMessage(errcode);
				if (!TextUtils.isEmpty(errmsg)) {
					DelayedToast.showToastDelayed(errmsg);
				}

			}
		});
	}
}
