/*
 * Owns the one socket.io session to the room server. connect starts an asynchronous connect;
 * ClientListener adopts the finished session and registers itself for all of its callbacks. send
 * writes JSON while the manager is online, and each incoming string event is parsed and handed to
 * a one-shot handler registered under its id, or else to the message listener. client, online,
 * disconnecting and reconnectCount are changed under lock, and the handler map under its own
 * monitor. disconnect detaches every callback before closing, so a dropped session raises no
 * further events.
 */
package com.quavatro.core.feature;

import com.quavatro.core.b.callback.JsonCallback;
import com.quavatro.core.b.callback.JsonHandler;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.socketio.future.ListenableFuture;
import com.quavatro.infrastructure.socketio.future.SocketFuture;
import com.quavatro.infrastructure.socketio.http.HttpClient2;
import com.quavatro.infrastructure.socketio.http.socketio.ConnectCallback;
import com.quavatro.infrastructure.socketio.http.socketio.DisconnectCallback;
import com.quavatro.infrastructure.socketio.http.socketio.ErrorCallback;
import com.quavatro.infrastructure.socketio.http.socketio.EventCallback;
import com.quavatro.infrastructure.socketio.http.socketio.ExceptionCallback;
import com.quavatro.infrastructure.socketio.http.socketio.JsonArrayCallback;
import com.quavatro.infrastructure.socketio.http.socketio.JsonObjectCallback;
import com.quavatro.infrastructure.socketio.http.socketio.ReconnectCallback;
import com.quavatro.infrastructure.socketio.http.socketio.SocketRequest;
import com.quavatro.infrastructure.socketio.http.socketio.SocketSession;
import com.quavatro.infrastructure.socketio.http.socketio.StringCallback;
import com.quavatro.infrastructure.util.UrlUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SocketManager {

	private static SocketManager	instance		= null;						// 单例
	private SocketSession			client;										// 长连接引用
	private SocketFuture<SocketSession>	connectFuture;							// 管理future
	/**
	 * Set by the room manager on s.d and cleared on a join reply. While it is true, onReconnect
	 * skips its 3021 post.
	 */
	public boolean					leaving			= false;					// 离开房间
	/**
	 * Toggled by connectInternal and disconnect. When it is true, the next disconnect call only
	 * clears it and closes nothing.
	 */
	private boolean					disconnecting	= false;					// 链接断开状态
	private boolean					online			= false;
	private Object					lock			= new Object();
	int								reconnectCount	= 0;

	private JsonCallback			messageListener	= null;
	
	public static synchronized SocketManager getInstance() {
		if (instance == null) {
			instance = new SocketManager();
		}
		return instance;
	}

	/**
	 * Handlers are keyed by the request id that the reply carries in b.id. Each handler is
	 * consumed at most once.
	 */
	private HashMap<String, JsonHandler>	callbacks	= null;					// 异步回调列表

	public SocketManager() {
		super();
		callbacks = new HashMap<String, JsonHandler>();
	}

	public final void setClient(SocketSession client) {
		this.client = client;
		String log = "mClient:" + this.client;
		DLOG.debug();
	}

	public final SocketSession getClient() {
		return client;
	}

	public SocketFuture<SocketSession> getConnectFuture() {
		return connectFuture;
	}

	/**
	 * 连接服务器
	 */
	public final boolean connect(String currentHost, String token) {
		// onConnectCompleted accepts the new session unless another, connected session is held;
		// otherwise the new session is disconnected.
		return connectInternal(currentHost, token, new ClientListener(client));
	}

	private boolean connectInternal(String currentHost, String token, ConnectCallback listener) {
		synchronized (lock) {
			// reconnectCount is reset on every connect attempt, including when the host is empty.
			reconnectCount = 0;
			DLOG.debug();

			// A null or empty host returns false and leaves the session state unchanged.
			if (currentHost != null && currentHost.length() > 0) {
				disconnecting = false;
				// A connected old session is closed first, and disconnecting is set so that the
				// next disconnect call is absorbed instead of closing again.
				if (client != null && client.isConnected()) {
					DLOG.debug();
					client.disconnect();
					client = null;
					disconnecting = true;
				}

				if (!UrlUtil.isHttpUrl(currentHost) && !UrlUtil.isHttpsUrl(currentHost)) {
					currentHost = "http".concat("://").concat(currentHost);
				}

				DLOG.debug();

				if (listener == null) {
					// Built with the current client, which is null here if the old session was
					// just closed.
					listener = new ClientListener(client);
				}

				HttpClient2 hc = HttpClient2.getInstance();
				SocketRequest req = new SocketRequest(currentHost, token);
				req.prepare();
				// The returned future is kept so that disconnect can cancel a connect still in
				// progress.
				connectFuture = SocketSession.connect(hc, req, listener);
				// online turns true before the connection completes. Sends in the meantime pass
				// the online check but are dropped by the isConnected check.
				online = true;
				DLOG.debug();
				return true;
			}

			return false;
		}
	}

	/**
	 * 断开 长连接 并 断开连接的引用
	 * @param client
	 * @param future
	 */
	public final boolean disconnect(SocketSession client, ListenableFuture<SocketSession> future) {
		synchronized (lock) {
			// Consecutive calls alternate. For example, right after connectInternal closed a
			// session, the next call only resets the flag and returns true.
			if (disconnecting) {
				disconnecting = false;
			} else {
				disconnecting = true;

				// 防止多次断线操作
				DLOG.debug();
				if (future != null) {
					try {
						future.cancel();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				online = false;
				DLOG.debug();

				// With no session, false is returned after the future is cancelled. disconnecting
				// stays true, so the next call is absorbed as well.
				if (client == null) return false;

				// Callbacks are detached before disconnect so the closing session posts nothing to
				// this listener.
				client.setDisconnectCallback(null);
				client.setErrorCallback(null);
				client.setExceptionCallback(null);
				client.setJsonCallback(null);
				client.setReconnectCallback(null);
				client.setStringCallback(null);
				client.disconnect();
				DLOG.debug();
				DLOG.info();
			}
			return true;
		}
	}

	/**
	 * 发送消息并按 key 登记回调
	 * @param jo
	 * @param key
	 * @param callback
	 */
	public final void sendWithCallback(JSONObject jo, String key, JsonHandler callback) {
		synchronized (callbacks) {
			// Any handler under the same key is replaced. A null callback only removes the old
			// one, and the timestamp records when the handler was registered.
			if (callbacks.containsKey(key)) {
				callbacks.remove(key);
			}
			if (callback != null) {
				callback.timestamp = System.currentTimeMillis();// 当前时间
				callbacks.put(key, callback);
			}
		}
		// Sent without an ack callback. The reply is matched later in onString by its b.id.
		send(jo, null);
	}

	/**
	 * 发送消息
	 * @param content
	 * @param jar 响应回调
	 */
	public final void send(JSONObject content, JsonArrayCallback jar) {
		if (content != null) {
			synchronized (lock) {
				// A null content, an offline state or a session that is not connected each drop
				// the message without error.
				if (!online) {
					DLOG.debug();
					return;
				}
				
				if (client != null && client.isConnected()) {
					if (jar == null) {
						client.send(content.toString(), (JsonArrayCallback) null);
					} else {
						client.send(content.toString(), jar);
					}
				} else {
					String stateLog = "mClient:" + (client != null ? client.isConnected() : null);
					DLOG.debug();
				}
			}
		}
	}

	/**
	 * 长连接回调
	 */
	public final class ClientListener implements ConnectCallback, DisconnectCallback, ErrorCallback,
			EventCallback, ExceptionCallback, JsonObjectCallback, ReconnectCallback, StringCallback {

		/**
		 * The session this listener serves. Events from any session other than the current client
		 * are ignored.
		 */
		private WeakReference<SocketSession>	clientRef;

		public ClientListener(SocketSession cl) {
			this.clientRef = new WeakReference<SocketSession>(cl);
		}

		@Override
		public final void onReconnect() {

			// A listener for a stale session posts 3001 with arg 2, the same post as an error.
			if (this.clientRef == null || this.clientRef.get() == null || this.clientRef.get() != client) {
				DLOG.debug();
				MessageDispatcher.getInstance().post(3001, 2, 0, null);
				return;
			}
			DLOG.debug();
			if (!leaving) {
				MessageDispatcher.getInstance().post(3021, 0, 0, null);
			}

		}

		@Override
		public final void onDisconnect(Exception ex) {
			DLOG.debug();

			// Posted for any session, without the stale-session check that the other callbacks
			// use.
			MessageDispatcher.getInstance().post(3021, 2, 0, null);
		}

		@Override
		public final void onConnectCompleted(Exception ex, SocketSession client2) {
			// client2 is accepted when nothing is held, when it is the same session, or when the
			// held session is no longer connected. Otherwise client2 is closed and the held
			// session is kept.
			if (client == null || client.equals(client2) || !client.isConnected()) {
				synchronized (lock) {
					if (client2 != null && client2.isConnected()) {
						reconnectCount = 0;
						online = true;
						DLOG.debug();

						client = client2;
						// The weak reference is pointed at the new session so that later events
						// pass the identity check.
						clientRef = new WeakReference<SocketSession>(client2);
						client.setDisconnectCallback(this);
						client.setErrorCallback(this);
						client.setExceptionCallback(this);
						client.setJsonCallback(this);
						client.setReconnectCallback(this);
						client.setStringCallback(this);
						DLOG.debug();
						// Arg 1 marks success and carries the session. Arg 0 below marks a failed
						// connect.
						MessageDispatcher.getInstance().post(3001, 1, 0, client2);
					} else {
						DLOG.debug();
						DLOG.debug();
						MessageDispatcher.getInstance().post(3001, 0, 0, client2);
						try {
							if (client2 != null) {
								client2.disconnect();
								DLOG.debug();
							}
						} catch (Exception e) {
							// 断开失败时忽略
						}
						online = false;
						DLOG.debug();

					}
				}
			} else {
				DLOG.debug();
				try {
					if (client2 != null)
						client2.disconnect();
				} catch (Exception e) {
					DLOG.error();
				}
			}
		}

		@Override
		public final void onException(Exception ex) {
			DLOG.debug();
			MessageDispatcher.getInstance().post(3001, 2, 0, null);
		}

		@Override
		public final void onError(String raw) {
			DLOG.debug();
			MessageDispatcher.getInstance().post(3001, 2, 0, null);
		}

		@Override
		public final void onEvent(JSONArray jarr) {
			if (clientRef != null && clientRef.get() != null && clientRef.get() == client) {
				DLOG.debug();
			} else {
				DLOG.debug();
			}
		}

		@Override
		public final void onJson(JSONObject jo) {
			if (clientRef != null && clientRef.get() != null && clientRef.get().equals(client)) {
				DLOG.debug();
			} else {
				DLOG.debug();
			}
		}

		@Override
		public final void onString(String event, JsonArrayCallback jar) {
			if (clientRef != null && clientRef.get() != null && clientRef.get().equals(client)) {
				DLOG.verbose();
				DLOG.debug();
				// The acknowledgement is sent with null before the body is parsed.
				if (jar != null) {
					jar.acknowledge(null);
				}
				try {
					JSONObject jo = new JSONObject(event);
					JSONObject joj = jo.optJSONObject("b");
					// Messages without a b object are dropped.
					if (joj == null)
						return;
					String state = joj.optString("id");
					// A non-blank b.id that matches a pending handler is consumed, removed and
					// returned. Without a match, the removal does nothing and the message goes on
					// to the ev dispatch.
					if (state != null && state.trim().length() > 0) {
						synchronized (callbacks) {
							JsonHandler callback = callbacks.get(state);
							if (callback != null) {
								DLOG.debug();
								callback.consume(jo);
								callbacks.remove(state);
								return;
							}
							callbacks.remove(state);
						}
					}
					// ev becomes the event id passed to the message listener together with the
					// whole parsed object, so {"b":{"ev":"s.m"}} arrives as event s.m.
					String msg = joj.optString("ev");
					DLOG.debug();
					if (messageListener != null) {
						messageListener.onEvent(msg, jo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				DLOG.debug();
			}
		}

	}
	
	
	/**
	 * Only one listener is held, and each call replaces it. With null, events that match no
	 * handler are not delivered.
	 */
	public void setMessageListener(JsonCallback cb) {
		messageListener = cb;
	}

	
}
