/*
 * Holds line-timed lyrics as parallel arrays: lrc_word for text and lrc_time for each line's start
 * in ms. It maps a playback time to a line index and to a 0 to 1000 progress within that line.
 * Callers take the index from getLine and pass it to getOffset. DRCModel extends this class and
 * overrides the lookup for word timing.
 */
package com.quavatro.data.model;

public class LRCModel {
	public int key = 0;
	public boolean isStatic = true;
	public String title = "";
	public String artist = "";
	public String album = "";
	public String by = "";
	// 毫秒
	public long offset = 0;
	public String path = "";
	public String[] lrc_word;
	public long[] lrc_time;

	
	public LRCModel(){
		lrc_word = new String[]{};
		lrc_time = new long[]{};
	}
	
	public String[] getAllStringLine() {
		if (lrc_word == null) {
			lrc_word = new String[0];
		}
		return lrc_word;
	}

	/**
	 * 上一次跟新的填词时间
	 */
	private long lastTime;
	/**
	 * 上一次更新行偏移位置
	 */
	private int lastOff;

	/**
	 * 返回歌词行偏移
	 * 
	 * @param currentTimeMillis
	 * @return
	 */
	public int getLine(long currentTimeMillis) {
		if (lrc_time == null || lrc_time.length == 0) {
			return 0;
		}
		// Past the last start time, the last line is current.
		if (currentTimeMillis > lrc_time[lrc_time.length - 1]) {
			return lrc_time.length - 1;
		}
		if (currentTimeMillis > lrc_time[0]) {
			// Resumes from the last found line unless time went backward, and then restarts at 1.
			// A time equal to a start time still belongs to the previous line. Example: times
			// {0,3000,6000} at t=4000 give i=1, since 3000 < 4000 <= 6000.
			for (int i = (lastTime <= currentTimeMillis && lastOff < lrc_time.length - 1) ? lastOff : 1; i < lrc_time.length - 1; i++) {
				if (currentTimeMillis > lrc_time[i] && currentTimeMillis <= lrc_time[i + 1]) {
					lastTime = currentTimeMillis;
					lastOff = i;
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * 返回歌词的偏移
	 * 
	 * @return
	 */
	public int getOffset(long currentTimeMillis, int currentOff, long duration) {
		try {
			if (lrc_time == null) {
				return 0;
			}
			// The last line has no next start, so its progress runs up to duration, e.g. last
			// start 6000, duration 10000, t=8000 gives 2000*1000/4000 = 500; past duration it is
			// full.
			if (currentOff >= lrc_time.length-1) {
				if(currentTimeMillis <= duration){
					return (int) ((currentTimeMillis - lrc_time[currentOff]) * 1000 / (duration - lrc_time[currentOff]));
				}else{
					return 1000;
				}
			} else if (lrc_time[currentOff + 1] != lrc_time[currentOff]) {
				return (int) ((currentTimeMillis - lrc_time[currentOff]) * 1000 / (lrc_time[currentOff + 1] - lrc_time[currentOff]));
			}
		} catch (Exception e) {
			return 0;
		}
		return 1000;
	}
	
	public long getFristTime() {
		if (lrc_time != null && lrc_time.length != 0) {
			// Returned in whole seconds, not ms.
			return lrc_time[0] / 1000;
		}
		return -1;
	}
	
	public long getLastTime() {
		if (lrc_time != null && lrc_time.length != 0) {
			return lrc_time[lrc_time.length-1] / 1000;
		}
		return -1;
	}
}
