/*
 * Describes one accompaniment track as public fields and derives two lazily cached strings from
 * them. getPath builds the local file path once, from RT.defaultAccomp plus the hash code of
 * audio_url joined with id, and hasAudioData reports whether that file exists. getDownloadUrl
 * prefixes audio_url with ServerUrlConfig.sdj_bzmediaurl.
 */
package com.quavatro.data.model;

import com.quavatro.data.config.RT;
import com.quavatro.data.config.ServerUrlConfig;
import com.quavatro.infrastructure.util.StringUtil;

import java.io.File;

import org.json.JSONObject;

/** 伴奏交互 */
public class AccoModel {
	/** 普通歌词 */
	public static final String TYPE_LYRIC_LRC = "lrc";
	/** 逐字歌词 */
	public static final String TYPE_LYRIC_DRC = "drc";

	public int id = 0;
	/** 歌曲名 */
	public String name = "";
	/** 歌手名 */
	public String artist = "";
	/** 专辑名 */
	public String album = "";
	/** 类型 lrc:普通歌词, drc:逐字歌词 */
	public String type = "";
	/** 歌手头像 */
	public String singer_photo = "";
	/** 歌曲获取耗时 */
	public int status;
	public int match;
	/** 歌曲播放时长 */
	public int audio_length = 0;
	/** 歌词 */
	public String lyric_url = "";
	/** 是否已加入玩儿队列 */
	public boolean isInserted = false;
	/** 音乐地址 */
	public String audio_url = "";
	public boolean audio_has_full_url = false;
	/** 音频质量 */
	public String audio_quality = "";

	public JSONObject jsonObj = null;

	/** 音乐地址 */
	private String download_url = "";

	private String path = "";

	public boolean hasAudioData() {
		try {
			File file = new File(getPath());
			return file.exists();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public String getPath() {
		if (StringUtil.isEmpty(path)) {
			// Computed only on the first call, so audio_url and id must be set before; e.g.
			// audio_url "a.mp3" with id 7 hashes the string "a.mp37". A negative hash keeps its
			// minus sign in the name.
			path = RT.defaultAccomp.concat(Integer.toString((this.audio_url + this.id).hashCode()));
		}
		return path;
	}

	public String getDownloadUrl() {
		if (StringUtil.isEmpty(download_url)) {
			// Also cached, so a later change to audio_url does not alter the returned URL.
			download_url = ServerUrlConfig.sdj_bzmediaurl + audio_url;
		}
		return download_url;
	}
}
