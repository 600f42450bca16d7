/*
 * Starts account actions. login fires the callback, registers it with the dispatcher for event
 * 1001 and then begins a session login. checkPhoneExists sends the phone as a URL query on request
 * 4016.
 */
package com.quavatro.core.logic.relation;

import com.quavatro.core.feature.SdkHelper;
import com.quavatro.core.http.Callback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.data.model.Params;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.event.SimpleCallback;
import com.quavatro.infrastructure.log.DLOG;

public final class AccountLogic {
	public static void login(String uid_thirdpart, final String token, final SimpleCallback callback) {
		callback.onEvent();
		// The callback is registered before Login runs, so it is listening for 1001 from the
		// start.
		MessageDispatcher.getInstance().register(1001, callback);
		SdkHelper.getInstance().getSession().Login(uid_thirdpart, token, true);
	}

	public static void checkPhoneExists(String phone, final Callback callback) {
		Params param = new Params();
		param.put("phone", phone);

		String str = "phonenumExists:param:" + param.toUrlString();
		DLOG.log();

		HttpClient2.getInstance().get(4016, param.toUrlString(), callback);
	}
}
