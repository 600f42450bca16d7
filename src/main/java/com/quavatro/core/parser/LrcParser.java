/*
 * Turns raw lyric file bytes into an LRCModel holding parallel arrays of times and lines. decode
 * picks a charset from a byte-order mark, else tries strict UTF-8 and falls back to GBK;
 * parseLines then splits the text into lines, reads bracketed tags through splitTags and
 * parseTimeTag, fills the metadata fields and sorts entries by time. splitLongLines finally breaks
 * any line wider than maxWidth, measured with an Android Paint at txtSize, into shorter lines with
 * interpolated times. A null result means no timed entry was produced or parsing threw.
 */
package com.quavatro.core.parser;

import android.graphics.Paint;

import com.quavatro.data.model.LRCModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Vector;

/**
 * 描述：歌词解析器
 *
 */
public final class LrcParser
{
	/**
	 * A lyric line
	 */
	static final class LrcLine
	{
		public long time = 0;
		public String text = "";
	}
	
	/**
	 * Charset names for decode; index 0 is used for the strict first attempt and index 2 as its
	 * fallback.
	 */
	private static String[] encodings = new String[] { "UTF-8", "unicode", "GBK", "ISO8859-1", "BIG5" };
	
	public static LRCModel parse(byte[] buffer, String path, float txtSize, float maxWidth)
	{
		return decode(buffer, path, txtSize, maxWidth);
	}

	private static LRCModel decode(byte[] buffer, String path, float txtSize, float maxWidth)
	{
		// decode String
		String lyric = null;
		// These three signed bytes are 0xEF 0xBB 0xBF, the UTF-8 byte-order mark; Java's UTF-8
		// decoding keeps the mark as a leading U+FEFF character.
		if (buffer.length >= 3 && buffer[0] == -17 && buffer[1] == -69 && buffer[2] == -65)
		{
			// UTF-8 with BOM
			try
			{
				lyric = new String(buffer, "UTF-8");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (buffer.length >= 2 && buffer[0] == -1 && buffer[1] == -2)
		{
			// UTF-16 little-endian BOM
			try
			{
				lyric = new String(buffer, "unicode");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				// A decoder from newDecoder throws on malformed input instead of substituting
				// characters, so bytes that are not valid UTF-8 land in the catch and are decoded
				// as GBK.
				lyric = Charset.forName(encodings[0]).newDecoder().decode(ByteBuffer.wrap(buffer)).toString();
			}
			catch (Exception e)
			{
				try
				{
					lyric = new String(buffer, encodings[2]);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		if (lyric == null)
		{
			lyric = new String(buffer);
		}

		DLOG.log();

		// parse content
		return parseLines(lyric, path, txtSize, maxWidth);

	}

	/**
	 * parse lyric lines
	 */
	private static LRCModel parseLines(String text, String path, float txtSize, float maxWidth)
	{
		LRCModel mLrcObj = new LRCModel();
		if (text != null)
		{

			mLrcObj.path = path;

			try
			{
				// split to lines
				Vector<String> vs = new Vector<String>();
				int start = 0;
				// Splits on '\n' only; trim removes any '\r' and spaces, and pieces of one
				// character or less are dropped. The last character is handled by the else branch,
				// which keeps everything up to the end, though its length test looks at the piece
				// without that final character, so a final "ab" is tested as "a" and dropped.
				for (int i = 0; i < text.length(); i++)
				{
					if (i < (text.length() - 1))
					{
						if (text.charAt(i) == '\n')
						{
							String tmpLine = text.substring(start, i).trim();
							if (tmpLine.length() > 1)
							{
								vs.addElement(text.substring(start, i).trim());
							}
							start = i + 1;
						}

					}
					else
					{
						String tmpLine = text.substring(start, i).trim();
						if (tmpLine.length() > 1)
						{
							vs.addElement(text.substring(start, text.length()).trim());
						}
						break;
					}
				}

				// parse lines

				// first, determine lyric type:static/syncronic by check every!!!
				// line
				for (int i = 0; i < vs.size(); i++)
				{
					String tmpStr = vs.elementAt(i);
					// One line starting with '[' is enough to treat the whole file as timed;
					// otherwise isStatic keeps the value LRCModel starts with.
					if (tmpStr.startsWith("["))
					{
						mLrcObj.isStatic = false;
						break;
					}
				}

				// put each line to temp vector.
				Vector<LrcLine> lrcLines = new Vector<LrcLine>();

				// check if static lyric
				if (mLrcObj.isStatic && vs.size() > 0)
				{
					LrcLine firstLine = new LrcLine();
					firstLine.time = 0;
					firstLine.text = "本歌词为静态歌词";
					lrcLines.addElement(firstLine);
				}

				for (int i = 0; i < vs.size(); i++)
				{
					String tmpStr = vs.elementAt(i);
					if (mLrcObj.isStatic)
					{
						// The prefixed tag parses to time 0: parseTimeTag reads minutes as 0,
						// fails to parse "00:00" as seconds, and the caught exception leaves
						// seconds at 0, so every static line shares time 0 and the stable sort
						// keeps file order.
						tmpStr = "[00:00:00]" + tmpStr;
					}
					tmpStr = tmpStr.trim();

					String sentence;

					// The sentence is the text after the last ']', so "[00:12.30][01:05.00]Hello"
					// gives "Hello", and each of its two tags adds an entry with that text at its
					// own time.
					if (tmpStr.endsWith("]"))
						sentence = "";
					else if (tmpStr.indexOf("]") < 0)
						sentence = "";
					else
						sentence = tmpStr.substring(tmpStr.lastIndexOf(']') + 1, tmpStr.length());

					// split tags
					String[] tags = splitTags(tmpStr);
					for (int j = 0; j < tags.length; j++)
					{
						LrcLine lrcLine = new LrcLine();
						lrcLine.time = parseTimeTag(tags[j]);
						// parseTimeTag returns -1 only for tags not starting with a digit, so
						// those fall through to the metadata handling.
						if (lrcLine.time >= 0) // tags is a legal time tag
						{
							lrcLine.text = sentence;
							lrcLines.addElement(lrcLine);
							continue;
						}

						// tags is information,supports ar,ti,al,by,offset
						String t = tags[j];
						if (t.indexOf(':') < 0 || t.length() == 1)
						{
							continue;
						}

						String name, value;
						// The name is everything before the first ':' and the value everything
						// after, so "ti:My Song" sets the title to "My Song"; other names are
						// ignored.
						name = t.substring(0, t.indexOf(':'));
						value = t
								.substring(t.indexOf(':') + 1, t.length());
						if (name.equals("ti"))
						{
							mLrcObj.title = value;
						}
						else if (name.equals("ar"))
						{
							mLrcObj.artist = value;
						}
						else if (name.equals("al"))
						{
							mLrcObj.album = value;
						}
						else if (name.equals("by"))
						{
							mLrcObj.by = value;
						}
						else if (name.equals("offset"))
						{
							if (!StringUtil.isEmpty(value))
							{
								try
								{
									mLrcObj.offset = Long.parseLong(value);
								}
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
							}

						}
					}

				}

				// create the total lrc array data

				try
				{
					// copy to final array
					mLrcObj.lrc_time = new long[lrcLines.size()];
					mLrcObj.lrc_word = new String[lrcLines.size()];
					for (int i = 0; i < lrcLines.size(); i++)
					{
						mLrcObj.lrc_time[i] = lrcLines.elementAt(i).time;
						mLrcObj.lrc_word[i] = lrcLines.elementAt(i).text;
					}

					// sort array by time At the same time, the sentence follow
					for (int i = 0; i < mLrcObj.lrc_time.length; i++)
					{
						// Bubble sort that stops after a pass with no swap; words move with their
						// times, and the strict comparison keeps equal times in their original
						// order.
						boolean changed = false;
						for (int j = 0; j < (mLrcObj.lrc_time.length - i - 1); j++)
						{
							if (mLrcObj.lrc_time[j] > mLrcObj.lrc_time[j + 1])
							{
								long tmpTime = mLrcObj.lrc_time[j];
								mLrcObj.lrc_time[j] = mLrcObj.lrc_time[j + 1];
								mLrcObj.lrc_time[j + 1] = tmpTime;
								String tmpSentence = mLrcObj.lrc_word[j];
								mLrcObj.lrc_word[j] = mLrcObj.lrc_word[j + 1];
								mLrcObj.lrc_word[j + 1] = tmpSentence;
								changed = true;
							}

						}
						if (changed == false)
							break;
					}

					// check valid
					if (mLrcObj.lrc_time == null || mLrcObj.lrc_time.length <= 0)
					{
						// A file with only metadata tags or no usable lines yields empty arrays,
						// and the whole result becomes null.
						mLrcObj = null;
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
					mLrcObj = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				mLrcObj = null;
			}

			if (mLrcObj != null)
				mLrcObj = splitLongLines(mLrcObj, txtSize, maxWidth);

		}

		return mLrcObj;
	}

	private static String[] splitTags(String s)
	{
		String[] ss = new String[0];
		// The buffer t is reset only at '[', and each ']' emits it if not empty, so
		// "[ar:X][00:01.00]Hi" yields "ar:X" and "00:01.00" while the trailing "Hi" is never
		// emitted.
		if ((s.indexOf('[') < 0) || (s.indexOf(']') < 0))
			return ss;
		Vector<String> v = new Vector<String>();
		String t = "";
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) == '[')
			{
				t = "";
			}
			else if (s.charAt(i) == ']')
			{
				if (t.length() > 0)
					v.addElement(t);
			}
			else
			{
				t += s.charAt(i);
			}
		}
		ss = new String[v.size()];
		for (int i = 0; i < ss.length; i++)
		{
			ss[i] = v.elementAt(i);
		}
		return ss;
	}

	/*
	 * 读取时间标签
	 */
	private static long parseTimeTag(String t)
	{

		long returnValue = -1;
		// Minutes come from the text before the first ':'; when a later parse fails, fields read
		// before it keep their values and the rest stay 0, and a digit-led tag with no ':' throws
		// at once and so gives 0.
		if (t.charAt(0) <= '9' && t.charAt(0) >= '0')
		{
			int minute = 0;
			int second = 0;
			int millisecond = 0;
			try
			{
				minute = Integer.parseInt(t.substring(0, t.indexOf(':')));
				if (t.indexOf('.') >= 0)
				{
					second = Integer.parseInt(t.substring(t.indexOf(':') + 1, t.indexOf('.')));
					String fraction = t.substring(t.indexOf('.') + 1, t.length());
					millisecond = Integer.parseInt(fraction);
					// So a fraction of "5" becomes 50 milliseconds and "50" becomes 500.
					if (fraction.length() <= 2)
					{
						millisecond *= 10;
					}
				}
				else
				{
					second = Integer.parseInt(t.substring(t.indexOf(':') + 1, t.length()));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Units are 1,000,000 per second, with a fraction of up to two digits read as
			// hundredths and one of three digits as thousandths. For example, "01:02.50" gives
			// 60,000,000 + 2,000,000 + 500,000 = 62,500,000. The sum is computed in long.
			returnValue = minute * (60 * 1000000L) + (second * 1000000L) + (millisecond * 1000L);
		}
		return returnValue;
	}

	/**
	 * 计算歌词宽度
	 */
	private static int measureWidth(String mystr, float txtSize)
	{
		Paint p = new Paint();
		p.setTextSize(txtSize);
		return (int) (p.measureText(mystr));
	}

	/**
	 * 处理尺寸长度超过限制的歌词，长歌词再分切成短歌词
	 */
	private static LRCModel splitLongLines(LRCModel mLrcObj, float txtSize, float maxWidth)
	{
		Vector<String> vecWords = new Vector<String>();
		Vector<Long> vecTime = new Vector<Long>();

		for (int i = 0; i < mLrcObj.lrc_time.length; i++)
		{
			if (measureWidth(mLrcObj.lrc_word[i], txtSize) > maxWidth)
			{
				long deltaTime = 0l;
				// The pieces share the gap to the next entry's time; the last entry has no
				// successor and uses 5 seconds in parseTimeTag's units.
				if (i < (mLrcObj.lrc_time.length - 1))
				{
					deltaTime = mLrcObj.lrc_time[i + 1] - mLrcObj.lrc_time[i];
				}
				else
				{
					deltaTime = 5 * 1000000l;// 如果是最后一行，默认分割间隔为5秒
				}

				String tmpStr = mLrcObj.lrc_word[i].trim();
				// The width ratio rounded down plus one gives the piece count: a 450-pixel line
				// with maxWidth 200 gives 3 pieces, and 30 characters give 10 per piece, each
				// starting deltaTime/3 after the previous.
				int splitParts = (int) (measureWidth(tmpStr, txtSize) / maxWidth) + 1;
				long averageDeltaTime = deltaTime / splitParts;
				int splitlen = tmpStr.length() / splitParts;
				if (splitParts == 2)
				{
					// 只变成两行，变成3行有挺多不通顺的地方
					int tempSplitlen = 0;
					boolean tempHasSeparator = false;
					int tempSplitPoint = 0;
					String seppartors = " ,;，；-_|";
					for (int j = 0; j < tmpStr.length(); j++)
					{
						// Each separator sets the flag; one closer to the middle than the best so
						// far (starting at position 0) becomes the split point with a time share
						// proportional to its index, e.g. index 9 of 20 characters with deltaTime
						// 4,000,000 gives 1,800,000. If the text through that separator is wider
						// than maxWidth the flag is cleared, though a later separator can set it
						// again.
						if (seppartors.indexOf(tmpStr.charAt(j)) >= 0)
						{
							tempHasSeparator = true;
							int tempSplitpoint1 = tmpStr.length() / splitParts - tempSplitlen;
							int tempSplitpoint2 = tmpStr.length() / splitParts - j;
							if (Math.abs(tempSplitpoint1) > Math.abs(tempSplitpoint2))
							{
								tempSplitPoint = j;
								tempSplitlen = j;
								averageDeltaTime = deltaTime * j / tmpStr.length();
								if (maxWidth < measureWidth(tmpStr.substring(0, j + 1), txtSize))
								{
									tempHasSeparator = false;
								}
								else
								{
									tempSplitPoint = j;
									tempSplitlen = j;
									averageDeltaTime = deltaTime * j / tmpStr.length();
								}
							}
						}
					}
					if (tempHasSeparator)
					{
						// 尾巴分给下一句
						String tail = tmpStr.substring(tempSplitPoint + 1, tmpStr.length());
						if (maxWidth < measureWidth(tail, txtSize))
						{// 分成3句
							// A tail still too wide is halved by characters, and its second half
							// starts a further share of deltaTime proportional to half the tail's
							// length.
							long deltaTime2 = deltaTime * (tail.length() / 2) / tmpStr.length();
							vecWords.add(tmpStr.substring(0, tempSplitPoint));
							vecWords.add(tmpStr.substring(tempSplitPoint + 1,
									tempSplitPoint + 1 + tail.length() / 2));
							vecWords.add(tmpStr.substring(tail.length() / 2 + (tempSplitPoint + 1),
									tmpStr.length()));
							vecTime.add(mLrcObj.lrc_time[i]);
							vecTime.add(mLrcObj.lrc_time[i] + averageDeltaTime);
							vecTime.add(mLrcObj.lrc_time[i] + averageDeltaTime + deltaTime2);

						}
						else
						{// 分成2句
							vecWords.add(tmpStr.substring(0, tempSplitPoint));
							vecWords.add(tmpStr.substring(tempSplitPoint + 1, tmpStr.length()));
							vecTime.add(mLrcObj.lrc_time[i]);
							vecTime.add(mLrcObj.lrc_time[i] + averageDeltaTime);
						}

					}
					else
					{
						// With no usable separator the line is halved by characters, and the
						// second half starts averageDeltaTime later, which is deltaTime/2 unless
						// the separator scan replaced it.
						vecWords.add(tmpStr.substring(0, tmpStr.length() / 2));
						vecWords.add(tmpStr.substring(tmpStr.length() / 2, tmpStr.length()));
						vecTime.add(mLrcObj.lrc_time[i]);
						vecTime.add(mLrcObj.lrc_time[i] + averageDeltaTime);

					}

				}
				else
				{
					// Three or more pieces are equal runs of splitlen characters, the last also
					// taking the remainder, each starting averageDeltaTime after the previous one.
					for (int j = 0; j < splitParts; j++)
					{
						if (j == splitParts - 1)
						{
							vecWords.add(tmpStr.substring(j * splitlen, tmpStr.length()));
						}
						else
						{
							vecWords.add(tmpStr.substring(j * splitlen, j * splitlen + splitlen));
						}
						vecTime.add(mLrcObj.lrc_time[i] + j * averageDeltaTime);
					}
				}

			}
			else
			{
				vecWords.add(mLrcObj.lrc_word[i]);
				vecTime.add(mLrcObj.lrc_time[i]);
			}

		}
		// copy结果
		mLrcObj.lrc_time = new long[vecTime.size()];
		mLrcObj.lrc_word = new String[vecWords.size()];
		// vecWords and vecTime grow in step in every branch above, so indexing both by vecWords'
		// size stays in range.
		for (int i = 0; i < vecWords.size(); i++)
		{
			mLrcObj.lrc_time[i] = vecTime.elementAt(i);
			mLrcObj.lrc_word[i] = vecWords.elementAt(i);
		}
		return mLrcObj;
	}
}
