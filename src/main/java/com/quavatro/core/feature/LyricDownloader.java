/*
 * Downloads lyric files over HTTP, stores them under a local directory, and reads them back.
 * downloadLyric picks one of two configured base addresses by whether the extension is empty. It
 * fetches with HttpClient2, retrying through one shared counter, saves a non-empty body to the
 * path getLyricPath builds, and reports through LyricCallback. loadLyricBytes later reads the same
 * path.
 */
package com.quavatro.core.feature;

import android.support.v4.util.LongSparseArray;

import com.quavatro.core.http.Callback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.data.config.RT;
import com.quavatro.data.config.ServerUrlConfig;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.UiThread;

import java.io.File;
import java.io.IOException;

public final class LyricDownloader {
	
	private static boolean downloading = false;
	
	private LongSparseArray<String> pendingUrls = new LongSparseArray<String>();

	private static LyricDownloader instance;
	
	/**
	 * Creation happens under the class lock, so concurrent first calls share one instance.
	 */
	public static LyricDownloader getInstance() {
		synchronized (LyricDownloader.class) {
			if(instance==null) {
				instance = new LyricDownloader();
			}
			return instance;
		}
	}
	
	public static char[] emptyChars = {};
	
	
	public interface LyricCallback {
		void onSuccess(byte[] buff,int flag);
		void onFailure(byte[] buff,int flag);
	}
	
	
	
	/**
	 * Joins the lyric directory, lid and extension: lid "42" with "lrc" gives RT.defaultSDJLyric +
	 * "/42.lrc", and an empty extension gives a name ending in "42.".
	 */
	public static String getLyricPath(String lid,String extension) {
		return RT.defaultSDJLyric.concat("/").concat(lid).concat(".").concat(extension);
	}
	
	public void downloadLyric(final String lid,final String path,final String extension,final LyricCallback callback,int flag) {
		String drcdownload =  ServerUrlConfig.drcdownload;
		String lrcdownload = ServerUrlConfig.lrcdownload;
		// Removes one trailing slash from each base because path is appended directly by concat.
		if(drcdownload.endsWith("/")){
			drcdownload=drcdownload.substring(0,drcdownload.length()-1);
		}
		if(lrcdownload.endsWith("/")){
			lrcdownload=lrcdownload.substring(0,lrcdownload.length()-1);
		}
		String url="";
		// An empty extension selects the drcdownload base; any other extension selects
		// lrcdownload.
		if("".equals(extension)){
			url=drcdownload.concat(path);
		}else {
			url=lrcdownload.concat(path);
		}
		DLOG.log();

		final String url1 = url;

		HttpClient2.getInstance().get(url, new Callback() {
			
			// remaining retry attempts
			private int max=3;
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onError(int errcode, String message, final int flag) {
				
				// Error code -1 retries after a one-second delay on UiThread.handler; other errors
				// retry at once. Both paths decrement max, and at 0 the caller gets
				// onFailure(null, flag).
				if (errcode==-1&&max>0) {
					final Callback self = this;
					UiThread.handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							max--;
							HttpClient2.getInstance().get(url1, self, 1800, flag);						
						}
					}, 1000);
				}
				else if (max>0) {
					DLOG.log();
					max--;
					HttpClient2.getInstance().get(url1, this, 1800, flag);
				}
				else {
					if (callback!=null) {
						callback.onFailure(null, flag);
					}
				}
			}
			
			@Override
			public void onResponse(byte[] buff, int flag) {
				// A non-empty body is saved; an IOException while writing is only printed, and the
				// callback still runs. An empty or null body spends the same retry budget.
				if (buff != null && buff.length > 0) {
					
					String filename = getLyricPath(lid, extension);
					
					try {
						DLOG.log();

						AppHelper.saveBytes(new File(filename), buff);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (callback != null) {
						// An empty extension reports onSuccess with the bytes; any other extension
						// ends in onFailure(null, flag), even though the file was written.
						if("".equals(extension)){
							callback.onSuccess(buff, flag);
						}else if("".equals(extension)){
							callback.onFailure(buff, flag);
						}else{
							callback.onFailure(null, flag);
						}
					}
				} else {
					DLOG.log();
					if (max>0) {
						max--;
						HttpClient2.getInstance().get(url1, this, 1800, flag);
					}
					else if (callback!=null) {
						callback.onFailure(null, flag);
					}
				}
			}
		},1800,flag);
	}
	
	
	/**
	 * Returns null when readFileBytes gives null or an empty array; otherwise it returns the bytes
	 * it read.
	 */
	public static byte[] loadLyricBytes(String lid,String extension) {
		String filename = getLyricPath(lid, extension);
		File file = new File(filename);
		byte[] buff = AppHelper.readFileBytes(file);
		if (buff ==null||buff.length==0) {
			return null;
		}
		return buff;
	}

}
