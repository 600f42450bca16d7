/*
 * Routes integer-keyed messages to registered callbacks. post() hands a message to a Handler on
 * the main looper. On the main thread, distributeMessage looks up the subscribers for that what.
 * It calls direct ones immediately and queues copies of the others for one background thread. The
 * first getInstance call builds the singleton and starts that thread. pendingQueue is shared
 * between the main thread and the background thread and guarded by its own monitor, while
 * queueLock is used only to sleep and wake the thread.
 */
package com.quavatro.infrastructure.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public final class MessageDispatcher {

	private static MessageDispatcher instance = null;
	
	/**
	 * 重定向到UI主线程的handler
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public final void handleMessage(Message message) {
			// distributeMessage is reached only from here, so direct callbacks always run on the
			// main thread.
			MessageDispatcher dispatcher = MessageDispatcher.getInstance();
			dispatcher.distributeMessage(message.what, message.arg1, message.arg2, message.obj);
		}
	};

	// 订阅者
	private Hashtable<Integer, ArrayList<Subscription>> subscribers = null;

	/**
	 * Each entry is a per-delivery copy carrying its own arg1, arg2 and payload.
	 */
	private LinkedList<MessageDispatcher.Subscription> pendingQueue = null;

	/**
	 * Used to park the distribute thread while the queue is empty and to wake it when an item is
	 * added.
	 */
	private Object queueLock = new Object();

	private Thread distributeThread = new Thread("DistributeThread") {
		@Override
		public final void run() {
			try {
				while (true) {
					// isEmpty is read here without a lock. The recheck under queueLock before
					// wait() prevents a missed wake-up: notify needs queueLock, which wait
					// releases, so an item added after the recheck still wakes the thread.
					if (!pendingQueue.isEmpty()) {
						MessageDispatcher.Subscription subscription = null;
						synchronized (pendingQueue) {
							subscription = pendingQueue.getFirst();
							pendingQueue.removeFirst();
						}
						// A RuntimeException from one callback is printed and swallowed so the
						// loop keeps serving the queue.
						try {
							subscription.getCallback().onMessage(subscription.getWhat(), subscription.getArg1(), subscription.getArg2(),
									subscription.payload);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
						// Drops the delivered payload reference from the dequeued copy.
						subscription.payload = null;
					} else {
						synchronized (queueLock) {
							if (pendingQueue.isEmpty())
								queueLock.wait(); // 等待
						}
					}
				}
			} catch (InterruptedException e) {
				// An interrupt while waiting ends the loop and the thread exits.
				e.printStackTrace();
			}
		}
	};

	/**
	 * 获取Dispatcher实例
	 */
	public static MessageDispatcher getInstance() {
		if (instance == null)
			instance = new MessageDispatcher();
		return instance;
	}

	private MessageDispatcher() {
		if (this.subscribers == null)
			this.subscribers = new Hashtable<Integer, ArrayList<Subscription>>();
		else
			this.subscribers.clear();
		if (this.pendingQueue == null)
			this.pendingQueue = new LinkedList<MessageDispatcher.Subscription>();
		else
			this.pendingQueue.clear();
		// Starts the distribute thread as the singleton is built, so queued deliveries have a
		// consumer from the first message.
		synchronized (distributeThread) {
			if (!distributeThread.isAlive()) {
				distributeThread.start();
			}
		}
	}

	/**
	 * 发送消息到主消息循环
	 */
	public static void post(int what, int arg1, int arg2, Object obj) {
		// Returns at once and may be called from any thread. Delivery happens later on the main
		// thread.
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		mainHandler.sendMessage(msg);
	}

	/**
	 * 登记事件处理者,同样的参数不会重复添加
	 * 
	 * @param direct
	 *            是否在主线程直接回调,否则经由分发线程回调
	 */
	public final boolean register(int what, MessageCallback callback, boolean direct) {
		// Duplicates are judged by what and callback identity only. Registering the same callback
		// again with a different direct flag returns false and keeps the first flag.
		MessageDispatcher.Subscription node = new MessageDispatcher.Subscription(what, callback, direct);
		ArrayList<MessageDispatcher.Subscription> list = this.subscribers.get(what);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (node.matches(list.get(i)))
					return false;
			}
			list.add(node);
		} else {
			list = new ArrayList<MessageDispatcher.Subscription>();
			list.add(node);
			this.subscribers.put(what, list);
		}
		return true;
	}

	/**
	 * 登记事件处理者,同样的参数不会重复添加,系统默认直接回调
	 */
	public final boolean register(int what, MessageCallback callback) {
		// Defaults to direct delivery on the main thread.
		return register(what, callback, true);
	}

	/**
	 * 取消登记指定的接受者
	 */
	public final void unregister(int what, MessageCallback callback) {
		ArrayList<MessageDispatcher.Subscription> list = this.subscribers.get(what);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				MessageDispatcher.Subscription subscription = list.get(i);
				if ((subscription.getWhat() == what) && (subscription.getCallback() == callback)) {
					// register keeps at most one entry per callback and what, so removing the
					// first match is enough.
					list.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * 取消登记指定事件的所有接受者
	 */
	public final void unregisterAll(int what) {
		this.subscribers.remove(Integer.valueOf(what));
	}

	/**
	 * 派发事件
	 */
	private void distributeMessage(int what, int arg1, int arg2, Object payload) {
		if (this.subscribers != null) {
			ArrayList<MessageDispatcher.Subscription> subscriptions = this.subscribers.get(what);
			if (subscriptions != null) {
				// Delivery walks a copy, so a callback that registers or unregisters during
				// delivery does not alter the list being iterated.
				ArrayList<MessageDispatcher.Subscription> callbacks = new ArrayList<MessageDispatcher.Subscription>();
				int count = subscriptions.size();
				//复制订阅者列表
				for (int i = 0; i < count; ++i) {
					MessageDispatcher.Subscription subscription = subscriptions.get(i);
					if (subscription.getWhat() == what)
						callbacks.add(subscription);
				}
				//回调订阅者
				Iterator<MessageDispatcher.Subscription> iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					MessageDispatcher.Subscription temp = iterator.next();
					if (temp.getWhat() == what) {
						if (temp.isDirect()) {
							try{
								temp.getCallback().onMessage(what, arg1, arg2, payload);
							}catch (Throwable e) {
								e.printStackTrace();
							}
						} else {
							// Each non-direct delivery gets a fresh Subscription holding this
							// message's arguments. Several queued deliveries to one subscriber
							// therefore do not overwrite each other.
							MessageDispatcher.Subscription subscription = new MessageDispatcher.Subscription(temp.getWhat(), temp
									.getCallback(), temp.isDirect());
							subscription.arg1 = arg1;
							subscription.arg2 = arg2;
							subscription.payload = payload;
							synchronized (pendingQueue) {
								pendingQueue.add(subscription);
							}
							try {
								synchronized (queueLock) {
									// notify() requires holding queueLock. It wakes the distribute
									// thread if it is waiting.
									queueLock.notify();
								}
							} catch (Exception e) {
								DLOG.log();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 定义订阅者类
	 * 
	 * 
	 */
	private final class Subscription {
		
		private int what = 0;
		private int arg1 = 0;
		private int arg2 = 0;
		private MessageCallback callback = null;
		private boolean direct = false;
		private Object payload = null;

		public Subscription(int what, MessageCallback callback, boolean direct) {
			this.what = what;
			this.callback = callback;
			this.direct = direct;
		}

		public final int getWhat() {
			return this.what;
		}

		public final int getArg1() {
			return this.arg1;
		}

		public final int getArg2() {
			return this.arg2;
		}

		public final MessageCallback getCallback() {
			return this.callback;
		}

		public final boolean isDirect() {
			return this.direct;
		}

		/**
		 * 是否匹配
		 */
		public final boolean matches(Subscription subscription) {
			// Callbacks are compared by reference, not by equals().
			return subscription.what == what && subscription.callback == callback;
		}
	}
}
