/*
 * Holds word-timed lyrics as DRCLine rows made of DRCword pieces, and turns a playback time into
 * the current row and into how far the highlight has moved along it. getLine picks the row.
 * getOffset then gives progress on a 0 to 1000 scale of the row's pixel width, measured with an
 * Android Paint at the given font size, and both first add offset to the time. getDRCString writes
 * the lines back out as text, and XOR hands bytes to SecurityTools.cipher.xor with the class key.
 */
package com.quavatro.data.model;

import android.graphics.Paint;

import com.quavatro.infrastructure.util.SecurityTools;

/***
 * 逐字歌词解析
 * 
 */
public class DRCModel extends LRCModel {
	
	
	private static String ABC = "©DmUuOsMiIc&DRC";

	public String title = "";
	public String artist = "";
	public String album = "";
	public String by = "";
	// 毫秒
	public long offset = 0;
	public String path = "";

	/**
	 * Filled lazily from drc_lines by getAllStringLine; an empty array means not built yet.
	 */
	public String[] allstring = new String[0];
	public DRCLine[] drc_lines = new DRCLine[0];

	@Override
	public String[] getAllStringLine() {
		// Built only once, so lines changed after the first call stay stale unless allstring is
		// reset to empty.
		if (allstring == null || allstring.length == 0) {
			if (drc_lines != null && drc_lines.length != 0) {
				allstring = new String[drc_lines.length];
				for (int j = 0; j < allstring.length; j++) {
					allstring[j] = drc_lines[j].toString();
				}
				return allstring;
			}
			return new String[0];
		}
		return allstring;
	}

	/**
	 * 上一次跟新的填词时间
	 */
	private long lastTime;
	/**
	 * 上一次更新行偏移位置
	 */
	private int lastLine;
	/**
	 * 返回歌词行偏移
	 * 
	 * @param currentTime
	 * @return
	 */
	@Override
	public int getLine(long currentTime) {
		// -2 means there are no lines at all, distinct from -1 (no line found) and 0 (before the
		// first line).
		if (drc_lines == null || drc_lines.length == 0) {
			return -2;
		}
		// offset is in milliseconds and shifts the lyric clock; a time pushed below zero is
		// clamped to 0.
		if ((currentTime += offset) < 0) {
			currentTime = 0;
		}

		// Past the end of the last line, the last line stays current.
		if (currentTime > drc_lines[drc_lines.length - 1].end_time) {
			return drc_lines.length - 1;
		}
		if (currentTime >= drc_lines[0].start_time) {
			for (int i = (lastTime <= currentTime && lastLine < drc_lines.length - 1) ? lastLine : 0; i < drc_lines.length; i++) {
				if (drc_lines[i].onTime(currentTime)) {
					lastTime = currentTime;
					lastLine = i;
					return i;
				} else if (i + 1 < drc_lines.length && drc_lines[i].end_time <= currentTime && currentTime < drc_lines[i + 1].start_time) {
					lastTime = currentTime;
					lastLine = i;
					return i;
				}
			}
			// The scan found no line or gap holding the time.
			return -1;
		}

		// Before the first line starts, the first line is shown.
		return 0;
	}

	/**
	 * 返回歌词的偏移
	 * 
	 * @param currentTime
	 * @return
	 */
	public int getOffset(long currentTime, int Line, float font_size) {
		try {
			if (drc_lines == null) {
				return 0;
			}

			if ((currentTime += offset) < 0) {
				currentTime = 0;
			}
			// Out-of-range indexes, including -1 and -2 from getLine, give 0.
			if (Line < 0 || Line > drc_lines.length - 1) {
				return 0;
			}

			DRCLine line = drc_lines[Line];
			// Only a line that has started and has words goes on; at or before start_time progress
			// is 0.
			if (currentTime > line.start_time && line.words != null) {
			} else {
				return 0;
			}

			// 1000 is full scale: a finished line is wholly highlighted.
			if (currentTime >= line.end_time) {
				return 1000;
			}

			// Total pixel width at this font size. When it is 0 the method returns 0, so the
			// division below never uses it.
			int lenth = line.getWidth(font_size);
			if (lenth == 0) {
				return 0;
			}

			long start_at = line.start_time;
			long end_at = 0;

			int ret_offset = 0;
			// Each word lasts word.time ms from where the previous one ended. Finished words add
			// their whole width, and the current word adds its elapsed share. Example: words of
			// 40px/500ms and 60px/500ms, line starting at 1000, time 1250: the first word gives
			// 20px, then 20 * 1000 / 100 = 200.
			for (int i = 0; i < line.words.length; i++) {
				DRCword word = line.words[i];
				end_at = start_at + word.time;
				int word_lenth = word.getWidth(font_size);
				if (currentTime < end_at) {
					ret_offset += (int) ((1.0f * (currentTime - start_at) / word.time) * word_lenth);
					ret_offset = (int) (ret_offset * 1000.0f / lenth);
					// Clamped to the 1000 full scale.
					ret_offset = ret_offset > 1000 ? 1000 : ret_offset;

					return ret_offset;
				} else {
					ret_offset += word_lenth;
				}
				start_at = end_at;
			}

			// Reached when the word times sum to less than the line's span and the time is past
			// the last word.
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Builds a new Paint on each call; DRCword caches the result per font size, so this runs only
	 * when the size changes.
	 */
	public static int getStringWidth(String str, float font_size) {
		if (str == null || str.length() == 0) {
			return 0;
		}

		Paint p = new Paint();
		p.setTextSize(font_size);

		return (int) p.measureText(str);
	}

	/**
	 * One timed row, with start and end in ms, an optional role and its words; toString caches the
	 * joined words in line_str.
	 */
	public static class DRCLine {
		public long start_time = 0;
		public long end_time = 0;
		public String line_str = null;
		public String role = "";

		public DRCword[] words = new DRCword[0];

		@Override
		public String toString() {
			// Once set, line_str is returned as is, so later edits to words do not show.
			if (line_str != null) {
				return line_str;
			}
			String s = "";
			if (words != null && words.length > 0) {
				for (int i = 0; i < words.length; i++) {
					DRCword word = words[i];
					if (word != null && word.word != null) {
						s += word.word;
					}
				}
			}
			line_str = s;
			return line_str;
		}

		/**
		 * A line with both times 0 counts as empty and is skipped by getDRCString.
		 */
		public boolean isEmpty() {
			return start_time == 0 && end_time == 0;
		}

		public boolean onTime(long currentTimeMillis) {
			// Half-open interval [start, end); a zero-length line never matches.
			if (start_time != end_time && start_time <= currentTimeMillis && currentTimeMillis < end_time) {
				return true;
			}
			return false;
		}

		public int getWidth(float font_size) {
			int total_width = 0;
			if (words != null && words.length != 0) {
				for (int i = 0; i < words.length; i++) {
					if (words[i] != null)
						total_width += words[i].getWidth(font_size);
				}
			}
			return total_width;
		}
	}

	/**
	 * One word and its duration in ms; its pixel width is cached together with the font size it
	 * was measured at.
	 */
	public static class DRCword {
		public String word = "";
		public long time = 0;

		/**
		 * -1 marks not yet measured, so the first getWidth call with any real size measures.
		 */
		float fontsize = -1f;
		int width = -1;

		public int getWidth(float font_size) {
			if (this.fontsize != font_size) {
				this.fontsize = font_size;
				this.width = getStringWidth(word, this.fontsize);
				return this.width;
			}

			return this.width;
		}
	}

	/**
	 * 获得Drc的格式文本
	 * 
	 * @return
	 */
	public String getDRCString() {
		StringBuffer str = new StringBuffer();
		// 设置基本信息
		if (title != null && title.trim().length() > 0) {
			str.append("[ti:").append(title.trim()).append("]\r\n");
		}
		if (artist != null && artist.trim().length() > 0) {
			str.append("[ar:").append(artist.trim()).append("]\r\n");
		}
		if (album != null && album.trim().length() > 0) {
			str.append("[al:").append(album.trim()).append("]\r\n");
		}

		if (offset != 0) {
			str.append("[offset:").append(offset).append("]\r\n");
		}

		// 设置歌词
		if (drc_lines == null || drc_lines.length == 0) {
			return str.toString();
		}
		for (DRCLine line : drc_lines) {
			if (line == null) {
				continue;
			}
			try {
				if (line.isEmpty()) {
					continue;
				}
				str.append("[").append(line.start_time).append("-").append(line.end_time).append("]");
				if (line.role != null && line.role.length() > 0) {
					str.append("[role:").append(line.role).append("]");
				}
				for (DRCword word : line.words) {
					if (word == null) {
						continue;
					}
					try {
						str.append("<").append(word.time).append(">").append(word.word);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				str.append("\r\n");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return str.toString();
	}

	@Override
	public long getFristTime() {
		if (drc_lines != null && drc_lines.length != 0) {
			// Returns milliseconds, while LRCModel.getFristTime divides by 1000 and returns
			// seconds.
			return Long.valueOf(drc_lines[0].start_time);
		}
		return -1;
	}

	@Override
	public long getLastTime() {
		if (drc_lines != null && drc_lines.length != 0) {
			return Long.valueOf(drc_lines[drc_lines.length - 1].end_time);
		}
		return -1;
	}

	/** 异或加密歌词 */
	public static byte[] XOR(byte[] bytes) {
		// Null or empty input returns null rather than an empty array.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return SecurityTools.cipher.xor(bytes, ABC);
	}

}
