/*
 * Static facade over the MediaEngine singleton for a voice room: gain and tone setters, listening
 * toggles, music playback, send-role switching, and entering or leaving a room. getInstance must
 * be called before any static method, because it is what assigns the shared engine field and
 * attaches the listener. The listener turns engine events into MessageDispatcher posts. On event 3
 * it stops music, clears the room's insertAcco and requeries the sing order state.
 */
package com.quavatro.core.feature;

import com.garvolio.meelivemedia.MediaEngine;
import com.quavatro.data.model.room.LiveModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.socketio.http.socketio.JsonArrayCallback;

public final class VoiceRoomEngine {

	private static VoiceRoomEngine instance;

	public static synchronized VoiceRoomEngine getInstance() {
		if (instance == null) {
			instance = new VoiceRoomEngine();
		}
		if (engine == null) {
			engine = MediaEngine.GetInstance();
			engine.setEventListener(eventListener);
		}
		return instance;
	}

	private static MediaEngine engine;
	/**
	 * Event 1 posts 3017 and event 2 posts 3018; events other than 1–3 are ignored. The engine
	 * parameter shadows the static field and is the engine that raised the event.
	 */
	private static MediaEngine.MediaEventListener eventListener = new MediaEngine.MediaEventListener() {
		@Override
		public void onMediaEvent(final MediaEngine engine, final int event) {
			DLOG.d();
			switch (event) {
			case 1:
				MessageDispatcher.getInstance().post(
						3017, 0, 0, null);
				break;
			case 2:
				MessageDispatcher.getInstance().post(
						3018, 0, 0, null);
				break;
			case 3:
				engine.stopMusic();
				LiveModel live = RoomManager.getInstance().live;
				if (live != null && live.insertAcco != null) {
					live.insertAcco = null;
					SingOrderManager.getInstance().queryState((JsonArrayCallback) null);
				}

				break;
			}
		}
	};

	/**
	 * Records whether the last enterRoom succeeded, so leaveRoom calls the engine only after a
	 * successful entry.
	 */
	private boolean inRoom = false;

	private VoiceRoomEngine() {
		engine = MediaEngine.GetInstance();
		engine.setEventListener(eventListener);
	}

	public static void setVoiceEnvironment(int index) {
		engine.setVoiceEnvironment(index);
	}

	public static void setVoiceGain(int gain) {
		engine.setVoiceGain(gain);
	}

	public static void setMusicTone(int musicTone) {
		engine.setMusicTone(musicTone);
	}

	public static void setMusicGain(int gain) {
		engine.setMusicGain(gain);
	}

	/**
	 * Does nothing when singerId is the room's own user id; otherwise listen indices 0 and 1 are
	 * enabled before the singer id is set.
	 */
	public static void switchSinger(int singerId) {
		if (RoomManager.getInstance().user.id != singerId) {
			startListening();
			enableSinger(singerId);
		}
	}

	public static void startListening() {
		DLOG.d();
		engine.enableListen(0, true);
		engine.enableListen(1, true);
	}

	public static void enableSinger(int singerId) {
		DLOG.d();
		engine.enableSingerId(singerId);
	}

	public static void stopListening() {
		DLOG.d();
		engine.enableListen(0, false);
		engine.enableListen(1, false);
	}

	public static void playMusic(String music) {
		DLOG.d();
		// Role 3 stops sending, clears the room's muted flag and closes singing; then sending
		// starts with role 2 unless the role already was 2, and the music plays. switchToSinger
		// runs the same role steps without music.
		int role = engine.getCurrentRole();
		if (role == 3) {
			DLOG.d();
			engine.stopSend();
			RoomManager.getInstance().muted = false;
			SingOrderManager.getInstance().setSingOpen(false, null);
		}
		if (role != 2) {
			DLOG.d();
			engine.startSend(2);
		}
		DLOG.d();
		engine.playMusic(music);
	}

	public static void stopMusic() {
		DLOG.d();
		engine.stopMusic();
	}

	public static void switchToSinger() {
		DLOG.d();
		int role = engine.getCurrentRole();
		if (role == 3) {
			engine.stopSend();
			RoomManager.getInstance().muted = false;
			SingOrderManager.getInstance().setSingOpen(false, null);
		}
		if (role != 2) {
			engine.startSend(2);
		}

	}

	/**
	 * Mirror of switchToSinger: role 2 stops sending, then sending starts with role 3 unless the
	 * role already was 3.
	 */
	public static void switchToHost() {
		DLOG.d();
		int role = engine.getCurrentRole();
		if (role == 2) {
			engine.stopSend();
		}
		if (role != 3) {
			engine.startSend(3);
		}
	}

	public static void stopSending() {
		DLOG.d();
		int role = engine.getCurrentRole();
		// Role 1 is left alone; every other role stops sending.
		if (role != 1) {
			engine.stopSend();
		}
	}

	public final boolean enterRoom(String video_room, int roomId, String key,
			int role) {

		String msg = video_room + " " + roomId + " " + key + " " + role;
		DLOG.d();

		// Colons in the room string become '|' before the engine sees it, e.g. "a:b" becomes
		// "a|b".
		String video_room_r = video_room.replace(':', '|');
		msg = video_room_r + " " + roomId + " " + key + " " + role;
		DLOG.d();

		inRoom = engine.enterRoom(video_room_r, roomId, key, role);

		msg = "" + inRoom;
		DLOG.d();

		return inRoom;
	}

	public final void leaveRoom() {
		if (inRoom) {
			DLOG.d();
			engine.leaveRoom();
			inRoom = false;
		}
	}

	public static int getMusicTime() {
		return engine.getMusicTime();
	}

	public static int getPlayTime() {
		return engine.getPlayTime();
	}

}
