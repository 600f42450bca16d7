/*
 * Posts to Facebook through the Session-based Facebook SDK: publishStory sends a link post to
 * me/feed, and shareImage uploads a half-size copy of a bitmap. Both need an active session that
 * holds publish_actions. When that permission is missing they request it and return, so the caller
 * has to invoke them again after the grant. Outcomes are shown as delayed toasts, and a reply
 * without a Graph error claims a share reward through ShareRewardHelper.
 */
package com.quavatro.core.logic.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.logic.share2.ShareRewardHelper;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.wxapi.ShareContent;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook SDK 分享实现类
 */
public final class FacebookShare {
	/**
	 * The single permission that both share paths check through hasAllPermissions.
	 */
	private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * 即时分享
	 * 
	 * @param activity Activity 上下文
	 * @param shareContent 分享内容
	 */
	public static void publishStory(Activity activity, ShareContent shareContent) {
		Session session = Session.getActiveSession();
		// Without an active session nothing happens, not even a failure toast.
		if (session == null) {
			return;
		}
		// Check for publish permissions
		List<String> permissions = session.getPermissions();
		if (!hasAllPermissions(PUBLISH_PERMISSIONS, permissions)) {
			// 此处为权限不足，需要重新请求publish_actions权限
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity,
					PUBLISH_PERMISSIONS);
			try {
				// Requests the missing permission and returns, so nothing is posted on this call;
				// an exception while requesting shows the failure toast.
				session.requestNewPublishPermissions(newPermissionsRequest);
			} catch (Exception e) {
				e.printStackTrace();
				DelayedToast.showToastDelayed(RT.getString(R.string.share_fail));
			}
			return;
		}

		// 分享链接
		Bundle postParams = new Bundle();
		// Maps the share content to the feed fields name, description, link and picture.
		postParams.putString("name", shareContent.title);
		postParams.putString("description", shareContent.desc);
		postParams.putString("link", shareContent.targetUrl);
		postParams.putString("picture", shareContent.imageUrl);
		// Created here, shown only after the request task starts, and dismissed first thing in
		// onCompleted.
		final LoadingDialog dialog = new LoadingDialog(activity);
		dialog.setSubtitle(RT.getString(R.string.share_send_facebook));
		Request.Callback callback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				CommonUtil.dismissDialog(dialog);
				DLOG.log();
				String postId = null;
				// A missing response, graph object or inner JSON shows the failure toast.
				if (response == null || response.getGraphObject() == null
						|| response.getGraphObject().getInnerJSONObject() == null) {
					DelayedToast.showToastDelayed(RT.getString(R.string.share_fail));
				} else {
					JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
					try {
						// A missing "id" is only logged; success depends on response.getError()
						// alone.
						postId = graphResponse.getString("id");
					} catch (JSONException e) {
						String errorLog = "JSON error " + e.getMessage();
						DLOG.log();
					}
					FacebookRequestError error = response.getError();
					// A Graph error shows its own message; otherwise the success toast is shown
					// and the reward is claimed.
					if (error != null) {
						DelayedToast.showToastDelayed(error.getErrorMessage());
					} else {
						DelayedToast.showToastDelayed(RT.getString(R.string.share_success));
						ShareRewardHelper.claimShareReward();
						DLOG.log();
					}
				}
			};
		};

		Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
		dialog.show();
	}

	/**
	 * 分享图片
	 * 
	 * @param activity Activity 上下文
	 * @param shareContent 分享内容
	 */
	public static void shareImage(Activity activity, ShareContent shareContent) {
		Session session = Session.getActiveSession();
		// Unlike publishStory, a null content or activity also returns silently.
		if (session == null || shareContent == null || activity == null) {
			return;
		}
		// Check for publish permissions
		List<String> permissions = session.getPermissions();
		if (!hasAllPermissions(PUBLISH_PERMISSIONS, permissions)) {
			// 此处为权限不足，需要重新请求publish_actions权限
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity,
					PUBLISH_PERMISSIONS);
			try {
				session.requestNewPublishPermissions(newPermissionsRequest);
			} catch (Exception e) {
				e.printStackTrace();
				DelayedToast.showToastDelayed(RT.getString(R.string.share_fail));
			}
			return;
		}
		// Handles the outcome the same way as publishStory, but no loading dialog is shown on this
		// path.
		Request.Callback callback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				DLOG.log();
				String postId = null;
				if (response == null || response.getGraphObject() == null
						|| response.getGraphObject().getInnerJSONObject() == null) {
					DelayedToast.showToastDelayed(RT.getString(R.string.share_fail));
				} else {
					JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
					try {
						postId = graphResponse.getString("id");
					} catch (JSONException e) {
						String errorLog = "JSON error " + e.getMessage();
						DLOG.log();
					}
					FacebookRequestError error = response.getError();
					if (error != null) {
						DelayedToast.showToastDelayed(error.getErrorMessage());
					} else {
						DelayedToast.showToastDelayed(RT.getString(R.string.share_success));
						ShareRewardHelper.claimShareReward();
						DLOG.log();
					}
				}
			};
		};
		String imageLog = "image============:" + shareContent.bitmap;
		DLOG.log();
		Bitmap bitmap = null;
		// When a bitmap is given, a filtered half-size copy is made, e.g. 1000x800 becomes
		// 500x400, and the copy is uploaded; otherwise null is passed on.
		if (shareContent.bitmap != null) {
			// 图片缩放
			Matrix matrix = new Matrix();
			matrix.postScale(0.5f, 0.5f); // 长和宽放大缩小的比例
			bitmap = Bitmap.createBitmap(shareContent.bitmap, 0, 0, shareContent.bitmap.getWidth(), shareContent.bitmap.getHeight(), matrix, true);
		}
		Request request = Request.newUploadPhotoRequest(session, bitmap, callback);
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}

	/**
	 * Returns true when every entry of permissionList appears in permission, so an empty
	 * permissionList gives true.
	 */
	private static boolean hasAllPermissions(Collection<String> permissionList, Collection<String> permission) {
		for (String t : permissionList) {
			if (!permission.contains(t)) {
				return false;
			}
		}
		return true;
	}
}
