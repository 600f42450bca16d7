package com.quavatro.ui.view.login;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听手机接受到的短信，自动读取验证码
 */
public final class SmsCodeWatcher {
	
	/**
	 * Selects the parsing rule below. registerObserver resets it to 0.
	 */
	public static int smsType = 0;
	
	/**
	 * Each SMS store change cancels any pending query and schedules a new one 300 ms later. A
	 * burst of changes therefore produces a single query.
	 */
	public static final class SmsObserver extends ContentObserver {
		public SmsObserver(Handler handler) {
			super(handler);
		}
		
		@Override
		public final void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (handler.hasMessages(HANDLE_MSG_QUERY_SMS)) {
				handler.removeMessages((HANDLE_MSG_QUERY_SMS));
			}
			handler.sendEmptyMessageDelayed(HANDLE_MSG_QUERY_SMS, WATCH_DELAY_TIME);
		}
	}
	
	private static final int WATCH_DELAY_TIME = 300;
	
	private static final int HANDLE_MSG_QUERY_SMS = 0;
	
	private static Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_MSG_QUERY_SMS:
				Cursor c = null;
				try {
					// 查询三分钟内的短信，在内容中查找验证码
					String nowTime = " date > " + String.valueOf(System.currentTimeMillis() - 180 * 1000);
					final Uri uri = Uri.parse("content://sms/");
					final ContentResolver cr = RT.application.getContentResolver();
					c = cr.query(uri, null, nowTime, null, "date desc");
					if (c != null) {
						boolean found = false;
						while (c.moveToNext()) {
							int index_Body = c.getColumnIndex("body"); // 得到内容
							String body = c.getString(index_Body);
							switch (smsType) {
							case 0:
								if (body != null && body.indexOf(RT.getString(R.string.sms_garvolio)) != -1) {
									try {
										// 通过内容 解析验证码
										int starti = body.indexOf(":");
										if (starti == -1) {
											starti = body.indexOf("\uff1a");
										}
										if (starti >= 0) {
											int endi = body.indexOf(",", starti);
											if (endi == -1) {
												// The full-width comma is searched from the start of
												// the body, not from starti.
												endi = body.indexOf("\uff0c");
											}
											// If no comma is found, or it sits before starti,
											// substring throws. The catch swallows that, but the
											// message still counts as found.
											String SmsNo = body.substring(starti + 1, endi); // 取得验证码
											if (SmsNo.length() > 0) {
												MessageDispatcher.getInstance().post(2018, smsType, 0, SmsNo); // 发送短信验证码
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									found = true;
								} else if (body != null && body.indexOf("\u60a8\u7684\u77ed\u4fe1\u9a8c\u8bc1\u7801\u662f:") != -1) {
									try {
										// Everything after the first nine characters is taken as
										// the code.
										String SmsNo = body.substring(9);
										if (SmsNo.length() > 0) {
											MessageDispatcher.getInstance().post(2018, smsType, 0, SmsNo); // 发送短信验证码
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									found = true;
								}
								break;
							case 1:
							case 2:
								// Both keywords must appear. The first run of 4 to 10 digits is
								// taken as the code.
								if (body != null && body.indexOf("验证码") != -1 && body.indexOf("沃音乐") != -1) {
									try { // 通过正则表达式来匹配4~10个数字
										Pattern pattern = Pattern.compile("\\d{4,10}");
										Matcher matcher = pattern.matcher(body);
										if (matcher.find()) {
											String SmsNo = matcher.group();
											if (SmsNo.length() > 0) {
												MessageDispatcher.getInstance().post(2018, smsType, 0, SmsNo);
												DLOG.info();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									found = true;
								}
								break;
							default:
								break;
							}
							// Scanning stops at the first message matching a rule, even if no code
							// could be extracted from it.
							if (found) {
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						c.close();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private static SmsObserver smsObserver = new SmsObserver(handler);
	
	public static void registerObserver(Context context) {
		Uri uri = Uri.parse("content://sms/");
		ContentResolver cr = context.getContentResolver();
		// Registration includes descendant URIs of the SMS store. smsType returns to the default
		// rule.
		cr.registerContentObserver(uri, true, smsObserver);
		smsType = 0;
	}
	
	public static void unregisterObserver(Context context) {
		// A null context is ignored. Unregistering an observer that was never registered is left
		// to ContentResolver.
		if (context != null) {
			context.getContentResolver().unregisterContentObserver(smsObserver);
		}
	}
}
