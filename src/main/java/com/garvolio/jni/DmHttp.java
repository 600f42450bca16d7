package com.garvolio.jni;

/**
 * Constructor is private, so instances come only from the native getCreate and postCreate
 * factories.
 */
public class DmHttp extends INativeClass {

	static {
		loadClass();
	}

	private DmHttp() {

	}

	/*
	 * 缓存路径
	 */
	private String mCacheKey;

	public String getmCacheFile() {
		return mCacheKey;
	}

	public void setmCacheFile(String mCacheFile) {
		this.mCacheKey = mCacheFile;
	}

	private static native void loadClass();

	/**
	 * 同步的 get 请求
	 * 
	 * @param url
	 *            请求资源的 URL
	 * 
	 * @param postData
	 *            请求的 cookie ，需要请求者自行拼接
	 * @param timeout
	 *            超时时间
	 * @return DmHttp result with data.
	 */
	public static DmHttp getCreateSync(String url, String postData, int timeout) {
		// Null postData is sent as an empty string; the caller blocks in lock until the listener
		// has stored errorCode and mResult and unlocked.
		DmHttp result = getCreate(url, postData == null ? "" : postData, timeout, new OnLoadListener() {

			@Override
			public void onLoadComplete(int errorCode, Object id, int httpcode) {

				try {
					// The listener receives the request object as id; the finally block unlocks
					// even if result throws, so the waiting caller is released.
					if (id instanceof DmHttp) {
						((DmHttp) id).errorCode = errorCode;
						((DmHttp) id).mResult = ((DmHttp) id).result();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					if (id instanceof DmHttp) {
						((DmHttp) id).unLock();
					}
				}
			}
		}, 0);
		// A null handle means no request object exists, so there is nothing to wait on.
		if (result != null) {
			result.lock();
		}
		return result;
	}

	/**
	 * 同步的 Post 请求
	 * 
	 * @param url
	 *            请求的 URL 地址
	 * @param postData
	 *            请求的 cookie 内容，自行拼接
	 * @param bodyType
	 *            The body type of the request
	 * @param body
	 *            The content of the body request body
	 * @param bodyLength
	 *            The content of the length of the body request body
	 * @param timeout
	 *            timeout
	 * @param isMobile
	 *            whether mobile network mode
	 * @return DmHttp result with data.
	 */
	public static DmHttp postCreateSync(String url, String postData, int bodyType, byte[] body,
			int bodyLength, final int timeout, boolean isMobile, int context) {
		DmHttp result = postCreate(url, postData == null ? "" : postData, bodyType, body,
				bodyLength, timeout, isMobile, new OnLoadListener() {

					@Override
					public void onLoadComplete(int errorCode, Object id, int httpcode) {
						try {
								if (id instanceof DmHttp) {
									((DmHttp) id).errorCode = errorCode;
									((DmHttp) id).mResult = ((DmHttp) id)
											.result();
								}
						} catch (Throwable e) {
							e.printStackTrace();
						}finally
						{
							((DmHttp) id).unLock();
						}
					}
				}, 0);
		if (result != null) {
			result.lock();
		}
		return result;
	}

	/** mResult 字节数组 */
	protected byte[] mResult;

	/**
	 * Gets the result returned by the request
	 * 
	 * @return request result
	 */
	public byte[] getResult() {
		// Calls the native result again rather than returning the stored mResult.
		return result();
	}

	/**
	 * get result without clone one.
	 * 
	 * @return http data.
	 */
	public byte[] consumeContent() {
		// Hands over the buffer stored by a sync request and clears it, so a second call returns
		// null.
		byte[] temp = mResult;
		mResult = null;
		return temp;
	}

	/**
	 * 获取请求结果
	 * 
	 * @return 请求结果
	 */
	private native byte[] result();

	/**
	 * 取消请求
	 */
	public native void cancel();

	/**
	 * Checks whether there is a cache
	 * 
	 * @param url
	 *            the url
	 * @param postData
	 *            the request body
	 * @return cache file name
	 */
	public native String getCacheRequest(String url, String postData,
			byte[] body, // post body
			int directory);// cachedir

	public native static DmHttp getCreate(String url, String postData, int directory,
			OnLoadListener onCompleteListener, int context);

	public native static DmHttp postCreate(String url, String postData, int bodyType, byte[] body,
			int bodyLength, int timeout, boolean isMobile, OnLoadListener onCompleteListener,
			int context);

	private static int enterGet;
	private static int outGet;
}
