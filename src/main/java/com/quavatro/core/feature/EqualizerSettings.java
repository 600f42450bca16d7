/*
 * Keeps four audio settings for the voice room engine in one singleton: music gain, voice gain,
 * music tone and environment. The singleton loads them from preferences when it is first created.
 * Each setter stores the value, pushes it to VoiceRoomEngine and writes all four back as one JSON
 * string under SDJ_EQ. apply reloads the stored values and pushes them all to the engine at once.
 */
package com.quavatro.core.feature;

import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class EqualizerSettings {
	
	/**
	 * 音乐音量
	 */
	private int musicGain = 50;
	
	/**
	 * 语音音量
	 */
	private int voiceGain = 60;
	
	/**
	 * 音乐音调
	 */
	private int toneGain = 4;
	
	/**
	 * 环境音效
	 */
	private int env = 0;
	
	private static EqualizerSettings instance;
	
	private EqualizerSettings() {
		load();
	}
	
	public static EqualizerSettings getInstance() {
		if (instance == null) {
			instance = new EqualizerSettings();
		}
		
		return instance;
	}
	
	public final void setMusicGain(int musicGain) {
		this.musicGain = musicGain;		
		VoiceRoomEngine.getInstance().setMusicGain(musicGain);
		save();
	}

	public final int getMusicGain() {
		return musicGain;
	}

	public final void setVoiceGain(int voiceGain) {
		this.voiceGain = voiceGain;		
		VoiceRoomEngine.getInstance().setVoiceGain(voiceGain);		
		save();
	}

	public final int getVoiceGain() {
		return voiceGain;
	}

	public final void setToneGain(int toneGain) {
		this.toneGain = toneGain;
		VoiceRoomEngine.getInstance().setMusicTone(toneGain);		
		save();
	}

	public final int getToneGain() {
		return toneGain;
	}

	public final void setEnv(int env) {
		this.env = env;
		// Environment indexes 0 to 6 map to engine values through a fixed table. Any other index
		// is still stored and saved but sends nothing to the engine.
		switch (env) {
			case 0:
				VoiceRoomEngine.getInstance().setVoiceEnvironment(0);
				break;
			case 1:
				VoiceRoomEngine.getInstance().setVoiceEnvironment(6);
				break;
			case 2:
				VoiceRoomEngine.getInstance().setVoiceEnvironment(8);
				break;
			case 3:
				VoiceRoomEngine.getInstance().setVoiceEnvironment(5);
				break;
			case 4:
				VoiceRoomEngine.getInstance().setVoiceEnvironment(7);
				break;
			case 5:
				VoiceRoomEngine.getInstance().setVoiceEnvironment(10);
				break;
			case 6:
				VoiceRoomEngine.getInstance().setVoiceEnvironment(9);
				break;
		}
		save();
	}

	public final int getEnv() {
		return env;
	}
	
	public final void apply(){
		// Reloads first so the engine receives the persisted values. Routing env through setEnv
		// reuses its mapping and also saves again.
		load();
		VoiceRoomEngine.getInstance().setMusicGain(musicGain);
		VoiceRoomEngine.getInstance().setVoiceGain(voiceGain);
		VoiceRoomEngine.getInstance().setMusicTone(toneGain);
		setEnv(env);
	}
	
	public final void load() {
		String data = PreferenceStore.getInstance().getString("SDJ_EQ", "");
		// Missing or empty data resets all four to their defaults. Malformed JSON is only printed
		// and leaves the current values unchanged. A single absent key falls back to its own
		// default.
		if (!StringUtil.isEmpty(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);

				this.musicGain = jsonObject.optInt("music_gain", 50);
				this.voiceGain = jsonObject.optInt("voice_gain", 60);
				this.toneGain = jsonObject.optInt("tone_gain", 4);
				this.env = jsonObject.optInt("env", 0);
				  
			} catch (JSONException e) {				
				e.printStackTrace();
			}
		} else {
			this.musicGain = 50;
			this.voiceGain = 60;
			this.env = 0;
			this.toneGain = 4;
		}
	}

	public final void save() {
		JSONObject json = new JSONObject();
		try {
			json.put("music_gain", musicGain);
			json.put("voice_gain", voiceGain);
			json.put("tone_gain", toneGain);
			json.put("env", env);
		} catch (Exception e) {

		}
		PreferenceStore.getInstance().putString("SDJ_EQ", json.toString());
		PreferenceStore.getInstance().commit();
	}
}
