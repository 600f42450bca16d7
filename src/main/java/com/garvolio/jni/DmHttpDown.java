/*
 * Wraps a native download. Native code calls downloaderResponse, which notifies an optional
 * listener and then posts a dispatcher message whose code depends on whether data is an AccoModel.
 * Progress is worked out in Java from the native file size and downloaded size.
 */
package com.garvolio.jni;

import com.quavatro.data.model.AccoModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.ClogReporter;
import com.quavatro.infrastructure.log.DLOG;

public class DmHttpDown extends INativeClass {
	static {
		loadClass();
	}

	private DmHttpDownListener listener;

	public Object data;

	public void setData(Object data) {
		this.data = data;
	}

	public Object donwObj;

	public void setDownObj(Object donwObj) {
		this.donwObj = donwObj;
	}

	private static native void loadClass();

	public native int getDownloadedSize(); // download size

	public native int getContinuedSize();

	public native int getFileSize(); // file size

	public native int getSpeed();

	public native int getStatus();

	// invoked from native code when a download reports its result
	private void downloaderResponse(int error, String path) {
		DLOG.a();

		if (listener != null) {
			listener.onResponse(error, path);
		}
		// AccoModel data gets message 3007 and a song-download report keyed by its id; anything
		// else, null included, gets message 2055.
		if (data != null && data instanceof AccoModel) {
			MessageDispatcher.getInstance().post(3007, error, 0, data);
			AccoModel tmpData = (AccoModel) data;
			ClogReporter.getInstance().reportSongDownload(tmpData.id, error, "");
		} else {
			MessageDispatcher.getInstance().post(2055, error, 0, data);
		}

	}

	public static native DmHttpDown create(String url, String onCompleteListener);

	public native void resume();

	public native void suspend();

	public native String getPath();

	public void setListener(DmHttpDownListener l) {
		listener = l;
	}

	public interface DmHttpDownListener {
		public void onResponse(int error,String path);
	}

	public int getProgress() {

		int total = getFileSize();
		int temp = getDownloadedSize();
		int progress = 0;
		// A total of zero or less gives progress 0, and a negative downloaded size counts as 0.
		if (total > 0) {
			if (temp < 0)
				temp = 0;

			// The long multiply keeps temp*100 from overflowing int: 30,000,000 of 60,000,000
			// bytes gives 50, whereas an int product of 3,000,000,000 would overflow. Results
			// above 100 are clamped.
			progress = (int) (((long) temp * 100) / total);
			if (progress > 100)
				progress = 100;
		}
		return progress;
	}

}
