package com.quavatro.core.logic.payment.alipay;

import android.content.Context;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.ui.dialog.TipDialogOneButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付的提示框与结果串解析
 */
public final class PayDialogs {

	/**
	 * 显示只有确认按钮的提示框
	 */
	public static void showTipDialog(Context context, String title, String message) {
		TipDialogOneButton dialog = new TipDialogOneButton(context);
		dialog.setTitle(title);
		dialog.setContent(message);
		dialog.setConfirmText(RT.getString(R.string.confirm));
		dialog.show();
	}

	/**
	 * 把 key=value 以 split 分隔的串解析为 JSONObject，value 保留原样(含引号或大括号)
	 */
	public static JSONObject parseQuery(String str, String split) {
		JSONObject json = new JSONObject();
		String[] pairs = str.split(split);
		for (String pair : pairs) {
			int index = pair.indexOf("=");
			if (index < 0) {
				continue;
			}
			String key = pair.substring(0, index);
			String value = pair.substring(index + 1);
			try {
				json.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
