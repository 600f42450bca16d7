/*
 * Tracks a flower count persisted in preferences and a one-minute countdown driven by a
 * java.util.Timer. startCountDown resets the count to zero and schedules a task that runs every
 * second. The task reports the remaining time to the listener; after 60 seconds it sets the count
 * to 1 and signals the finish. onJoinRoomSuccess restores the count on entering a room: it seeds
 * 12 on the first join and adds credit for time spent away.
 */
package com.quavatro.core.feature;

import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.PreferenceStore;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时封装类
 *
 */
public final class FlowerCountdown
{

	private static FlowerCountdown instance;
	private CountdownListener listener;
	private Timer timer;
	private CountdownTask countdownTask;
	public boolean isCounting = false;
	public long countDownStartTime = -1;
	private int flowerCount = 0;
	public long joinRoomTime = -1;
	public long outRoomTime = -1;

	/**
	 * Every call notifies the listener and commits the value under flower_count at once.
	 */
	public synchronized void setFlowerCount(int flowerCount) {
		this.flowerCount = flowerCount;

		if (listener != null) {
			listener.onFlowerCountChanged();
		}

		PreferenceStore.getInstance().putInt("flower_count", flowerCount);
		PreferenceStore.getInstance().commit();
	}

	private FlowerCountdown()
	{
		timer = new Timer();
	}
	
	public final int getFlowerCount() {
		return flowerCount;
	}
	
	
	public static FlowerCountdown getInstance()
	{
		if (instance == null) instance = new FlowerCountdown();
		return instance;
	}

	public final void setListener(CountdownListener listener)
	{
		this.listener = listener;

	}

	private long startMilliSecs = (long) 0;
	
	/**
	 * 
	 * 开始倒计时
	 */
	public final void startCountDown(long millisecs)
	{
		DLOG.log();
		setFlowerCount(0);
		if (listener != null)
		{
			listener.onFlowerCountChanged();
		}

		// A second start while a countdown runs only resets the count; the running task keeps its
		// original timing.
		if (!isCounting)
		{
			startMilliSecs = millisecs;
			// Backdates the start so the given milliseconds count as already elapsed. With
			// millisecs 20000, the first tick reports 40000 left.
			countDownStartTime = System.currentTimeMillis() - startMilliSecs;
			DLOG.log();
			countdownTask = new CountdownTask();
			timer.schedule(countdownTask, 0, 1000);
			isCounting = true;
		}
	}


	public interface CountdownListener
	{
		void onCountDownTick(long millisecs);

		void onCountDownFinished();
		
		/***
		 * 花美数量发生变化，刷新UI
		 */
		void onFlowerCountChanged();
	}

	final class CountdownTask extends TimerTask
	{
		/**
		 * Runs on the Timer thread, so listener callbacks arrive off the main thread.
		 */
		public final void run()
		{
			long currentMilliSecs = System.currentTimeMillis() - countDownStartTime;
			DLOG.log();
			if (currentMilliSecs >= 60000L)
			{
				setFlowerCount(1);
				if (listener != null)
				{
					listener.onCountDownTick(0);
					listener.onCountDownFinished();
				}

				this.cancel();
				isCounting = false;

			}
			else if (listener != null)
			{
				long left = 60000L - currentMilliSecs;
				listener.onCountDownTick(left);
			}
		};
	}
	
	/**
	 * 用户进入直播室时触发花美逻辑
	 */
	public static void onJoinRoomSuccess() {
		FlowerCountdown.getInstance().joinRoomTime = System.currentTimeMillis();

		boolean first = (PreferenceStore.getInstance().getBoolean("first_join_room", true));
		DLOG.log();
		if (first) {
			PreferenceStore.getInstance().putInt("flower_count", 12);
			PreferenceStore.getInstance().commit();
			FlowerCountdown.getInstance().setFlowerCount(12);
			PreferenceStore.getInstance().putBoolean("first_join_room", false);
			PreferenceStore.getInstance().commit();
		}

		FlowerCountdown.getInstance().setFlowerCount(PreferenceStore.getInstance().getInt("flower_count", 12));
		String countMessage = "onJoinRoomSuccess:flowerCount:" + FlowerCountdown.getInstance().flowerCount;
		DLOG.log();

		long lastOutTime = PreferenceStore.getInstance().getLong("last_out_room", -1L);
		DLOG.log();
		// 如果lastOutTime == -1 说明是第一次到本地进入房间

		if (-1 != lastOutTime) {
			// Adds one flower per full 10 minutes since the stored last exit, capped at 12. For
			// example, 35 minutes away with 3 flowers gives 3 + 3 = 6.
			int flowerCount = (int) ((System.currentTimeMillis() - lastOutTime) / 600000L) + FlowerCountdown.getInstance().flowerCount;

			flowerCount = flowerCount > 12 ? 12 : flowerCount;
			DLOG.log();
			FlowerCountdown.getInstance().setFlowerCount(flowerCount);
		}
	}
}
