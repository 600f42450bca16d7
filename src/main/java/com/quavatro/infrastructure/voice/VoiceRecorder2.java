/*
 * Builds a recording file path from a comment id and starts the shared VoiceRecorder writing
 * asynchronously to that path.
 */
package com.quavatro.infrastructure.voice;

import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DiskCache;

import java.io.File;
import java.io.IOException;

public final class VoiceRecorder2 {

	private final String filePath;

	public VoiceRecorder2(String commentId) {
		DiskCache.getInstance("cache");

		// For commentId "42" the path is RT.defaultVoice + "/cache/42.aac".
		this.filePath = RT.defaultVoice + "/cache" + File.separator + commentId + ".aac";

	}

	public String getFilePath() {
		return this.filePath;
	}

	public void startRecording() throws IOException {
		AppHelper.canWriteExternal();
		File file = new File(this.filePath).getParentFile();
		// The cache folder is created if missing, so the recorder can open the file.
		if (!file.exists()) {
			file.mkdirs();
		}
		String message = "VoiceRecorder>>asyncStart>>path:" + this.filePath;
		DLOG.debug();
		VoiceRecorder.getInstance().startAsyncRecord(this.filePath);
	}

}
