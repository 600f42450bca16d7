/*
 * Handles the reply to a portrait update. On success it writes the new portrait into the cached
 * user, saves the account and posts event 1011; on an error or a null reply it shows a failure
 * toast. The constructor fixes callback to null and showLoading to false, so the dialog and
 * forwarding branches stay off for instances it builds.
 */
package com.quavatro.core.logic.relation;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.dialog.LoadingDialog;

import org.json.JSONObject;

final class PortraitUpdateListener extends BaseCallback {
	PortraitUpdateListener(Context context, String pic) {
		super();
		// Every field is final and set only here, so an instance's behaviour is fixed once it is
		// built.
		this.callback = null;
		this.showLoading = false;
		this.context = context;
		this.loadingMessage = null;
		this.portrait = pic;
	}

	private LoadingDialog loadingDialog;
	final BaseCallback callback;
	final Context context;
	final boolean showLoading;
	final String loadingMessage,portrait;

	@Override
	public void onStart() {
		if (callback != null) {
			callback.onStart();
		}
		if (this.showLoading) {
			loadingDialog = new LoadingDialog(this.context);
			// An empty loadingMessage falls back to the default updating-user-info text.
			loadingDialog.setSubtitle(TextUtils.isEmpty(loadingMessage) ? RT.getString(R.string.userhome_updating_userinfo) : loadingMessage);
			loadingDialog.show();
		}
	}

	@Override
	public void onError(int errcode, String errmsg, int key) {
		if (this.showLoading) {
			CommonUtil.dismissDialog(loadingDialog);
		}
		DLOG.log();
		if (callback != null)
			callback.onError(errcode, errmsg, key);
		String toast = AppHelper.getErrorMessage(errcode);
		// The mapped error text is shown, or the generic failure string when the mapping yields an
		// empty one.
		DelayedToast.showToastDelayed(((StringUtil.isEmpty(toast)) ? RT.getString(R.string.operation_failure) : toast));
	}

	@Override
	public void onJson(JSONObject json, int taskId) {
		if (this.showLoading) {
			CommonUtil.dismissDialog(loadingDialog);
		}
		DLOG.log();
		if (callback != null)
			callback.onJson(json, taskId);
		if (json == null) {
			DelayedToast.showToastDelayed(RT.getString(R.string.operation_failure));
		} else {
			UserModel cu = AccountManager.getInstance().getCachedUser();
			if (cu != null) {
				// An empty portrait leaves the cached value unchanged, but the user is still saved
				// and 1011 is still posted.
				if (!TextUtils.isEmpty(portrait))
					cu.portrait = portrait;

				String str1 = "portrait:" + AccountManager.getInstance().getCachedUser().portrait;
				DLOG.log();
			}
			AccountManager.getInstance().saveUser();
			MessageDispatcher.getInstance().post(1011, 0, 0, null);
		}
	}
}
