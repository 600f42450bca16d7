/*
 * Reads a user's photo album and adds a new photo to it in two steps. uploadUserPhoto checks the
 * file, decodes it scaled to the screen size, re-encodes it as JPEG at quality 75 and uploads the
 * bytes. When the upload replies, the returned url is handed to the listener and then added to the
 * album with request 2201, whose reply goes to that same listener.
 */
package com.quavatro.core.logic.relation;

import android.graphics.Bitmap;

import com.quavatro.R;
import com.quavatro.core.feature.NetworkHelper2;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.Callback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.image.BitmapUtils;
import com.quavatro.ui.view.user.UserPhotoPage.UploadPhotoListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

public final class UserPhotoLogic {
	public static void getUserPhoto(int id, Callback callback) {
		Params param = new Params();
		param.put("id", id);

		String str = "getUserPhoto:param:" + param.toUrlString();
		DLOG.log();

		HttpClient2.getInstance().getLongconn(2200, param.toUrlString(), callback, 0, true, 0);
	}

	public static void uploadUserPhoto(int version, String picPath, final UploadPhotoListener listener) {
		// A missing file is reported with code -1, and no request is sent.
		if (!new File(picPath).exists()) {
			listener.onError(-1, RT.getString(R.string.global_file_noexists), 0);
			return;
		}

		try {
			int screenWidth = RT.application.getResources().getDisplayMetrics().widthPixels;
			int screenHeight = RT.application.getResources().getDisplayMetrics().heightPixels;
			Bitmap bitmap = BitmapUtils.decodeSampledFile(picPath, screenWidth, screenHeight);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
			// The bitmap is recycled once its JPEG bytes are in out, so it must not be used after
			// this line.
			bitmap.recycle();

			byte[] byteArray = out.toByteArray();
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			BaseCallback callback = new BaseCallback() {
				@Override
				public void onStart() {

				}

				@Override
				public void onError(int errcode, String errmsg, int key) {
					// Upload failures pass the server's errcode and message on to the listener.
					listener.onError(errcode, errmsg, key);
				}

				@Override
				public void onJson(JSONObject json, int taskId) {
					DLOG.log();
					String picUrl = json.optString("url");
					listener.setPicUrl(picUrl);
					// Album addition starts only after the upload returns its url, so the two
					// requests run in order.
					addUserPhotoToPhotoAlbum(version, picUrl, listener);
				}
			};

			NetworkHelper2.getInstance().uploadPicture(byteArray, callback);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(-1, String.valueOf(e), 0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static void addUserPhotoToPhotoAlbum(int version, String picUrl, UploadPhotoListener listener) {
		Params param = new Params();
		param.put("version", version);
		param.put("url", picUrl);

		String str = "addUserPhotoToPhotoAlbum:param:" + param.toJsonString();
		DLOG.log();

		HttpClient2.getInstance().postLongconn(2201, null, StringUtil.toUtf8Bytes(param.toJsonString()), listener, 0, true);
	}
}
