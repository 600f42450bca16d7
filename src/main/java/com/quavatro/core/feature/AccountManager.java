/*
 * Wraps the native session from SdkHelper for account work: registration, captcha requests,
 * password change and reset, and logout. It also gives local checks of login names, phones, codes,
 * emails and passwords, each returning a ResultCode. Each request method first calls the caller's
 * callback.onEvent(), registers that callback with MessageDispatcher under a fixed message id, and
 * then starts the session call. The singleton also keeps the current user's UserModel in memory,
 * loaded from and saved to a cache file keyed by the session's user id. requireLogin posts to a
 * Handler that opens the login page.
 */
package com.quavatro.core.feature;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garvolio.jni.ITypeDef;
import com.quavatro.R;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.constant.ResultCode;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.event.SimpleCallback;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.NumberUtils;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UserCacheUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账户管理类：
 * 登录,注册,重设密码、退出登录
 * 提供校验用户名/密码正确性方法
 * 提供查询是否登录,变更用户登录状态的变量
 * 提供获取当前用户Id,全球唯一的 garvolioId
 * 提供设置和获取（保存至缓存）当前用户的基本信息
 */
public class AccountManager {

	/**
	 * Created lazily in getInstance under the class lock; constructing it also creates navHandler.
	 */
	private static AccountManager instance = null;

	/**
	 * In-memory copy of the current user, filled by getCachedUser or setCachedUser and written to
	 * disk only when saveUser is called.
	 */
	private UserModel cachedUser = null;

	/**
	 * Set to the email passed to registerByMail; no other shown method writes it.
	 */
	public static String lastAccount = "";

	/**
	 * Set by logout() when the session's logout() returns false. logout() still deletes the
	 * cache and returns true.
	 */
	private boolean logoutFailed = false;

	public static int myRoomId = 0;

	/**
	 * The class lock makes first-time creation happen once even when several threads call
	 * together. Because the instance creates a no-argument Handler, the first call must come from
	 * a thread that has a Looper.
	 */
	public static AccountManager getInstance() {
		synchronized (AccountManager.class) {
			if (instance == null) {
				DLOG.d();
				instance = new AccountManager();
			}
		}
		return instance;
	}

	private AccountManager() {

	}

	/**
	 * Local part of an email: a letter or digit, then up to 20 groups each made of one optional
	 * '-', '_' or '.' followed by letters or digits, so "a.b_c" passes but "a..b" and ".a" fail.
	 */
	private static Pattern usernamePattern = Pattern
			.compile("^[a-zA-Z0-9]([-_.]?[a-zA-Z0-9]+){0,20}$");
	/**
	 * Domain part of an email: a letter or digit, up to 20 more single letters or digits each
	 * optionally preceded by '-' or '_', one dot, a 2–3 letter lowercase suffix and optionally one
	 * more ".xx"; "mail.com" and "mail.co.uk" pass, "mail.example.com" fails because "example" is
	 * longer than three letters.
	 */
	private static Pattern emailPattern = Pattern
			.compile("^[a-zA-Z0-9]([-_]?[a-zA-Z0-9]){0,20}[\\.][a-z]{2,3}([\\.][a-z]{2}){0,1}$");

	/**
	 * Every status value other than LOGIN_STATUS_LOGOUT counts as logged in.
	 */
	public static boolean isLoggedIn() {
		ITypeDef.dm_login_status status = ITypeDef.dm_login_status.itemOf(SdkHelper.getInstance()
				.getSession().getLoginStatus());
		return status != ITypeDef.dm_login_status.LOGIN_STATUS_LOGOUT;
	}

	/**
	 * 申请注册（邮箱）
	 * 
	 * @param email
	 * @param password
	 * @param callback
	 */
	public static void registerByMail(String email, String password,
			SimpleCallback callback) {
		if (null != callback) {
			callback.onEvent();
		}
		// Registration comes before the session call, so the dispatcher already holds the callback
		// when the request starts.
		MessageDispatcher.getInstance().register(
				1003, callback);
		// Only the email path records lastAccount; registerByMobile leaves it unchanged.
		lastAccount = email;
		SdkHelper.getInstance().getSession().registerByMailJ(email, password);
	}

	/**
	 * 申请注册（手机）
	 * 
	 * @param username
	 * @param password
	 * @param callback
	 */
	public static void registerByMobile(String username, String password,
			SimpleCallback callback) {
		if (null != callback) {
			callback.onEvent();
		}
		// Uses the same id 1003 as registerByMail, so both registration paths register under one
		// id.
		MessageDispatcher.getInstance().register(
				1003, callback);
		SdkHelper.getInstance().getSession()
				.registerByMobileJ(username, password);
	}

	/**
	 * 申请验证码 <br>
	 * 
	 * @param username
	 * @param intent
	 * @param callback
	 */
	public static void requestMobileCaptcha(String username,
			final ITypeDef.DM_GETCAPTCHA_INTENT intent, SimpleCallback callback) {
		if (null != callback) {
			callback.onEvent();
		}
		MessageDispatcher.getInstance().register(
				1004, callback);
		// The intent enum is sent as its ordinal, so reordering the DM_GETCAPTCHA_INTENT constants
		// changes the value sent.
		SdkHelper.getInstance().getSession()
				.getmobilecaptcha(username, intent.ordinal(), false);
	}

	/**
	 * 申请邮件验证码<br>
	 * 
	 * @param email
	 * @param intent
	 * @param callback
	 */
	public static void requestEmailCaptcha(String email,
			final ITypeDef.DM_GETCAPTCHA_INTENT intent, SimpleCallback callback) {
		if (null != callback) {
			callback.onEvent();
		}
		MessageDispatcher.getInstance().register(
				1009, callback);
		// Email captcha callbacks are registered under 1009, separate from the mobile captcha id
		// 1004.
		SdkHelper.getInstance().getSession().getemailcaptcha(email, intent.ordinal());
	}

	/**
	 * 修改密码 <br>
	 * 
	 * @param newPassword
	 * @param callback
	 */
	public static void changePassword(String newPassword,
			SimpleCallback callback) {
		if (null != callback) {
			callback.onEvent();
		}
		MessageDispatcher.getInstance().register(1008,
				callback);
		// The old-password argument is passed as an empty string; only the new password is
		// supplied.
		SdkHelper.getInstance().getSession().changpwd("", newPassword);
	}

	/**
	 * 重设密码 <br>
	 * 
	 * @param account
	 * @param code
	 * @param password
	 * @param callback
	 */
	public static void resetPassword(String account, String code,
			String password, SimpleCallback callback) {
		// There is no null check here, unlike the other request methods, so callback must not be
		// null.
		callback.onEvent();
		MessageDispatcher.getInstance().register(
				1007, callback);
		SdkHelper.getInstance().getSession().resetpwd(account, code, password);
	}

	/**
	 * 清除本地Session,即本地的状态 <br>
	 * 
	 * @return boolean
	 */
	public boolean logout() {
		// The id is captured before the session logout so the deleted cache path belongs to the
		// user being logged out.
		String userId = currentUserId();
		logoutFailed = !SdkHelper.getInstance().getSession().logout();
		getInstance();
		// Deletes the cache file of the user who was logged in.
		AppHelper.deleteFile(UserCacheUtil
				.getCachePath(userId));
		return true;
	}

	// 获取当前用户的Duomi的全局唯一Id
	public static String currentUserId() {
		// Returns "" when the session has no logged-in user; loginUser() is called once for the
		// check and again for the id.
		return SdkHelper.getInstance().getSession().loginUser() != null ? SdkHelper
				.getInstance().getSession().loginUser().Id() : "";
	}

	// 获取当前用户Id,未登录时使用PreUid
	public static String resolvedUserId() {
		String uid = AccountManager.currentUserId();
		if (StringUtil.isEmpty(uid)) {
			// Not logged in: falls back to the stored preuid, turned into a string by
			// concatenating "".
			return SdkHelper.getInstance().loadPreuid() + "";
		}
		return uid;
	}

	// 获取用户基本信息
	public UserModel getCachedUser() {
		// Loaded at most once; later calls return the same object until setCachedUser replaces it,
		// even if the logged-in user changes.
		if (this.cachedUser == null) {
			getInstance();
			this.cachedUser = (UserModel) UserCacheUtil.readObject(UserCacheUtil
					.getCachePath(currentUserId()));
		}
		return this.cachedUser;
	}

	// 持久化用户信息
	public void saveUser() {
		getInstance();
		// Writes cachedUser to the file for whatever id currentUserId() returns at this moment.
		UserCacheUtil.writeObject(UserCacheUtil.getCachePath(
				currentUserId()), this.cachedUser);
	}

	// 设置用户
	public void setCachedUser(final UserModel user) {
		DLOG.d();
		this.cachedUser = user;
	}

	/**
	 * 登录校验 <br>
	 * 
	 * @param context
	 * @param username
	 * @param password
	 * @return ResultCode
	 */
	public static ResultCode validateLogin(Context context, String username,
			String password) {
		// Both values are trimmed first, so "  abcd " is checked as "abcd".
		if (username != null) {
			username = username.trim();
		}
		if (password != null) {
			password = password.trim();
		}
		ResultCode code = new ResultCode();
		try {
			// Username errors return -1 and password errors -2. resultCode is set before the
			// message lookup, so a missing string resource still leaves the error code, which the
			// catch below returns.
			if (StringUtil.isEmpty(username)) {
				code.resultCode = -1;
				code.resultMessage = context.getResources().getString(
						R.string.login_name_null);
				return code;
			}

			// Length must be 4–44 after trimming: "abc" fails, "abcd" passes this check.
			if (username.length() < 4 || username.length() > 44) {
				code.resultCode = -1;
				code.resultMessage = context.getResources().getString(
						R.string.login_name_no_exist);
				return code;
			}

			// 验证特殊用户名
			if (username.matches("[.@\\w]*[\u4e00-\u9fa5]+[.@\\w]*")) {
				code.resultCode = -1;
				code.resultMessage = context.getResources().getString(
						R.string.login_name_no_exist);
				return code;
			}

			if (StringUtil.isEmpty(password)) {
				code.resultCode = -2;
				code.resultMessage = context.getResources().getString(
						R.string.login_passwd_null);
				return code;
			}

			if (password.length() <= 0 || password.length() > 20) {
				code.resultCode = -2;
				code.resultMessage = context.getResources().getString(
						R.string.login_passwd_null);
				return code;
			}

			// 特殊密码
			if (password.contains("%") || password.contains("&")
					|| password.contains("~") || password.contains("!")
					|| password.contains("$")) {
				code.resultCode = -2;
				code.resultMessage = context.getResources().getString(
						R.string.login_passwd_fail2);
				return code;
			}

			// 验证特殊密码
			if (password.matches("[.@\\w]*[\u4e00-\u9fa5]+[.@\\w]*")) {
				code.resultCode = -2;
				code.resultMessage = context.getResources().getString(
						R.string.login_passwd_fail2);
				return code;
			}

			// Reached only when every check above has passed.
			code.resultCode = 0;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		return code;

	}

	/**
	 * 手机校验<br>
	 * 
	 * @param countryCode
	 * @param phone
	 *            手机验证
	 * @param codeCount
	 * @return ResultCode
	 */
	public static ResultCode validatePhone(String countryCode, String phone,
			int codeCount) {
		// Result codes: 1 for empty, 2 for too short or wrong format. codeCount is the minimum
		// length and is also placed between the prefix and suffix strings of the error text.
		if (phone != null) {
			phone = phone.trim();
		}
		ResultCode code = new ResultCode();
		try {
			if (StringUtil.isEmpty(phone)) {
				code.resultCode = 1;
				code.resultMessage = RT
						.getString(R.string.login_phone_name_null);
				return code;
			}

			if (phone.length() < codeCount) {
				code.resultCode = 2;
				code.resultMessage = RT
						.getString(R.string.login_phone_name_fail_prefix)
						+ codeCount
						+ RT.getString(R.string.login_phone_name_fail_suffix);

				return code;
			}

            // Only for exactly "+86": an optional "+86" or "86", then 1 and ten more digits, so
            // "12345678901" and "+8612345678901" pass while "2345678901" fails. Other country
            // codes pass after the length check.
            if (countryCode.equals("+86")) {
                Pattern pattern = Pattern.compile("^(\\+86|86)?1[0-9]{10}");
                Matcher matcher = pattern.matcher(phone);
                if (!matcher.matches()) {
                    code.resultCode = 2;
                    code.resultMessage = RT
                            .getString(R.string.login_phone_name_fail_prefix)
                            + codeCount
                            + RT.getString(R.string.login_phone_name_fail_suffix);

                    return code;

                }
            }

			code.resultCode = 0;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return code;
	}

	/**
	 * 验证码校验
	 * @param code
	 * @return ResultCode
	 */
	public static ResultCode validateCode(String code) {
		if (code != null) {
			code = code.trim();
		}
		ResultCode ret = new ResultCode();
		try {
			// 3 for an empty code, 4 for a wrong length or CJK content; the trimmed code must be
			// exactly four characters, so "12 34" fails.
			if (StringUtil.isEmpty(code)) {
				ret.resultCode = 3;
				ret.resultMessage = RT
						.getString(R.string.login_input_code_tip);
				return ret;
			}

			if (code.length() != 4) {
				ret.resultCode = 4;
				ret.resultMessage = RT
						.getString(R.string.login_code_format_error);
				return ret;
			}
			// 验证特殊字符
			if (code.matches("[.@\\w]*[\u4e00-\u9fa5]+[.@\\w]*")) {
				ret.resultCode = 4;
				ret.resultMessage = RT
						.getString(R.string.login_code_format_error);
				return ret;
			}
			ret.resultCode = 0;
		} catch (Resources.NotFoundException e) {
		}
		return ret;
	}

	/**
	 * 邮箱校验<br>
	 * 
	 * @param context
	 * @param email
	 * @return ResultCode
	 */
	public static ResultCode validateEmail(Activity context, String email) {
		if (email != null) {
			email = email.trim();
		}
		ResultCode code = new ResultCode();
		try {
			// 5 for empty, 6 for every other failure.
			if (StringUtil.isEmpty(email)) {
				code.resultCode = 5;
				code.resultMessage = context.getResources().getString(
						R.string.login_name_null);
				return code;
			}

			// The 4–44 limit applies to the whole trimmed address, before it is split.
			if (email.length() < 4 || email.length() > 44) {
				code.resultCode = 6;
				code.resultMessage = context.getResources().getString(
						R.string.login_email_name_fail);
				return code;
			}

			if (!email.contains("@")) {
				code.resultCode = 6;
				code.resultMessage = context.getResources().getString(
						R.string.login_email_name_fail);
				return code;
			}

			boolean formatValid = true;

			if (!TextUtils.isEmpty(email)) {
				// split("@") must give exactly two parts: "a@@b.com" gives three and "a@" gives
				// one, since trailing empty strings are dropped; both are invalid.
				String[] names = email.split("@");
				if (names == null || 2 != names.length) {
					formatValid = false;
				} else {
					Matcher usernameMatcher = usernamePattern
							.matcher(names[0]);
					Matcher emailMatcher = emailPattern.matcher(names[1]);
					if (!(usernameMatcher.matches() && emailMatcher.matches())) {
						formatValid = false;
					}
				}

			} else {
				formatValid = false;
			}
			if (!formatValid) {
				code.resultCode = 6;
				code.resultMessage = context.getResources().getString(
						R.string.login_email_name_fail);
				return code;
			}

			code.resultCode = 0;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return code;

	}

	/**
	 * 密码检验<br>
	 * 
	 * @param context
	 * @param password
	 *            验证密码
	 * @return ResultCode
	 */
	public static ResultCode validatePassword(Activity context, String password) {
		if (password != null) {
			password = password.trim();
		}
		ResultCode code = new ResultCode();
		try {
			if (StringUtil.isEmpty(password)) {
				code.resultCode = 7;
				code.resultMessage = context.getResources().getString(
						R.string.login_passwd_null);
				return code;
			}

			// 只允许数字和英文
			String trim = "[a-zA-Z0-9]{6,20}";
			Pattern p = Pattern.compile(trim);
			Matcher m = p.matcher(password);
			if (!m.matches()) {
				code.resultCode = 8;
				code.resultMessage = context.getResources().getString(
						R.string.login_passwd_null);
				return code;
			}

			code.resultCode = 0;
		} catch (Resources.NotFoundException e) {
		}
		return code;
	}

	/**
	 * @param context
	 *            未登录时用于打开登录页面
	 * @return 是否已登录
	 */
    // 检测用户是否登录,若没登录会弹出登录界面
	public boolean requireLogin(Context context) {
		// Returns true only when logged in; otherwise shows a delayed toast, schedules the login
		// page and returns false.
		boolean r = false;
		boolean isLogin = AccountManager.getInstance().isLoggedIn();
		if (!isLogin) {
			DelayedToast.showToastDelayed(RT
					.getString(R.string.login_more_fun));

			// Removing any pending message 20 first means repeated calls within 300 ms open the
			// login page once, with the context from the latest call.
			if (navHandler.hasMessages(20)) {
				navHandler.removeMessages(20);
			}
			Message message = navHandler.obtainMessage();
			message.what = 20;
			message.obj = context;
			navHandler.sendMessageDelayed(message, 300);
		} else {
			r = true;
		}
		return r;
	}

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that created
	 * the singleton; only what 20 is handled.
	 */
	private Handler navHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			Context context = (Context) msg.obj;
			switch (msg.what) {
			case 20:
				Navigator.openLogin(context);
				break;
			}
		}
	};

	public UserModel copyUser() {

		// Goes through getCachedUser, so the cache file may be read here on first use.
		UserModel user2 = getCachedUser();
		if (user2 == null) {
			// No cached user: returns a fresh UserModel, so callers never get null.
			return new UserModel();
		}
		// An id of 0 is filled from the session user id parsed as int, with 0 as fallback; this
		// change is written into the cached object itself, not only the copy.
		if (user2.id == 0) {
			user2.id = NumberUtils.parseIntOrDefault(currentUserId(),
					0);
		}
		// Copies seven fields into a new object, so edits to the copy leave the cached user alone;
		// other UserModel fields keep their defaults.
		UserModel copy = new UserModel();
		copy.id = user2.id;
		copy.user_id = user2.user_id;
		copy.nick_name = user2.nick_name;
		copy.portrait = user2.portrait;
		copy.explevel = user2.explevel;
		copy.wealthlevel = user2.wealthlevel;
		copy.gender = user2.gender;

		// Levels of 0 or below become 1, e.g. explevel -3 gives 1; positive levels are kept.
		if (copy.explevel <= 0) {
			copy.explevel = 1;
		}
		if (copy.wealthlevel <= 0) {
			copy.wealthlevel = 1;
		}

		return copy;
	}
}
