/*
 * Wraps native long-connection requests as blocking calls. blockGet and blockPost install a
 * listener, start a native request, store its id, then call lock(). Native code calls
 * LongconnResponse, which passes the response first to the listener and then to the subclass's
 * onResponse. The listener copies the error, body, length and cache key into fields and calls
 * unLock() in a finally block, so it still runs if copying fails. Neither blocking call does
 * anything unless SdkHelper has a session.
 */
package com.garvolio.jni;

import com.quavatro.core.feature.SdkHelper;
import com.quavatro.infrastructure.log.DLOG;

public abstract class DmLongconnHttp extends INativeClass {
	private byte[] body;

	/**
	 * Hands over the stored body and clears the field, so a second call returns null until a new
	 * response arrives or setBody is called.
	 */
	public byte[] consumeContent() {
		byte[] mbyte = body;
		body = null;
		return mbyte;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	protected int bodyLen;
	public String cacheKey;
	/**
	 * Holds -1 until a request starts; Cancel passes it to native cancel.
	 */
	private int requestid = -1;
	private static int enterLGet;
	private static int outLGet;
	private OnLongconnListener mOnLongconnListener;
	private int mUserData;
	static {
		loadClass();
		enterLGet = 0;
		outLGet = 0;
	}

	abstract public void onResponse(int res, byte[] data, int dataLength, String cacheFilename);

	/**
	 * Each callback has its own try, so an exception from the listener does not stop onResponse
	 * from running.
	 */
	private void LongconnResponse(int res, byte[] data, int dataLength, String cacheFilename) {
		try {
			if (mOnLongconnListener != null) {
				mOnLongconnListener.OnLongconnResponse(res, data, dataLength, cacheFilename);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			onResponse(res, data, dataLength, cacheFilename);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void blockGet(int context, String mac, int time, boolean mobile) {
		if (SdkHelper.getInstance().getSession() != null) {
			mOnLongconnListener = new OnLongconnListener() {

				@Override
				public void OnLongconnResponse(int error, byte[] data, int dataLength,
						String cacheFilename) {
					DLOG.a();
					try {
						errorCode = error;
						body = data;
						bodyLen = dataLength;
						cacheKey = cacheFilename;
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						unLock();
					}

				}
			};
			// The listener is assigned before the request starts, so a response that arrives
			// quickly still finds it.
			requestid = get(context, mac, time, mobile ? 1 : 0);

			lock();

		}

	}

	public void blockPost(int type, String url, byte[] postData, int length, boolean isMobile,
			int timeout, boolean debug) {
		if (SdkHelper.getInstance().getSession() != null) {
			mOnLongconnListener = new OnLongconnListener() {

				@Override
				public void OnLongconnResponse(int error, byte[] data, int dataLength,
						String cacheFilename) {
					try {

						errorCode = error;
						body = data;
						bodyLen = dataLength;
						cacheKey = cacheFilename;

						try {
							String log = ">>>>" + new String(data, "utf-8");
							DLOG.c();

						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						unLock();
					}
				}
			};
			int timeout1 = timeout;
			// A timeout below -1 becomes 1800, and -1 or above passes through: -5 becomes 1800,
			// while -1 stays -1.
			if (timeout < -1) {
				timeout1 = 1800;
			}

			try {
				String log1 = type + "<<" + new String(postData, "utf-8");
				DLOG.c();

			} catch (Exception e) {
				e.printStackTrace();
			}

			requestid = post(type, url, postData, length, isMobile, timeout1, debug ? 1 : 0);
			lock();
		}

	}

	public int Cancel() {
		return cancel(requestid);
	}

	@Override
	protected void release() {
	}

	public interface OnLongconnListener {
		public void OnLongconnResponse(int res, byte[] data, int dataLength, String cacheFilename);
	}

	private static native void loadClass();

	public native String getCacheRequest(int context, String mac, byte[] postData, int flags);

	public native int get(int context, String mac, int timeout, int isMobile);

	public native int post(int type, String url, byte[] postData, int length, boolean isMobile,
			int timeout, int flags);

	private native int cancel(int id);
}
