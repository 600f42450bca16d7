/*
 * Turns a byte buffer of timed lyrics into a DRCModel whose lines are ordered by start time, with
 * wide lines broken up to fit a display width. parseBytes passes the bytes through DRCModel.XOR
 * and turns them into text. parseText then splits that text into lines and sends each line to
 * parseLines, which uses parseTimes, parseRole and parseWords. A line with no time range goes to
 * applyTags for header fields instead. The collected lines are sorted, and segmentModel uses
 * splitLine to break any line wider than the given width at the given font size. All methods are
 * static and share no state.
 */
package com.quavatro.core.parser;

import com.quavatro.data.model.DRCModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DrcParser
{ 
	  private static String[] ENCODINGS = {"UTF-8", "unicode", "GBK", "ISO8859-1", "BIG5"};
  
  /**
   * Example input in the format read below: [key:value] header lines, then lyric lines with one or
   * more [start-end] ranges, an optional [role:...] tag and <duration>text pieces.
   */
  public static String sampleLyric ="[ti:再见 Good Bye]\n" +
		    "[ar:张震岳]\n" +
		    "[al:再见 Good Bye]\n" +
		    "[by:lyricuser]\n" +
		    "[offset:0]\n" +
		    "\n" +
		    "[100-8000]<7900>这TM就是一个测试用的DRC文件而已，如果你看到这个。。。当没看见\n" +
		    "[8505-12315][78316-82126][role:张震岳]<953>我怕<714>我<239>没<953>有机<951>会\n" +
		    "[12555-15889][82248-85582]<953>跟你<715>说<238>一<1428>声再见\n" +
		    "[16367-22678]<953>因为<953>也<1429>许就再<477>也见<953>不到<1546>你\n" +
		    "[23992-27802][93804-97614]<953>明天<953>我<953>要离<951>开\n" +
		    "[28042-31376][97735-101069]<477>熟<476>悉的<953>地<1428>方的你\n" +
		    "[31855-33759][101666-103570]<953>要分<951>离\n" +
		    "[34237-38167][role:男]<953>我眼<477>泪就<953>掉下<1547>去\n" +
		    "[39717-43051][109291-112625][140265-143599]<953>我会<953>牢牢记住<1428>你的脸\n" +
		    "[43530-47102][113222-116794][144197-147769]<953>我会<953>珍惜你给<953>的思<713>恋\n" +
		    "[47342-50198][117035-119891][148009-150865]<953>这些<953>日子在我<950>心中\n" +
		    "[50201-53773]<953>永远都不<953>会抹<1666>去\n" +
		    "[54966-58776]<953>我不<953>能<953>答应<951>你\n" +
		    "[59017-62351][128710-132044][159565-162899]<953>我是<715>否<238>会<1428>再回来\n" +
		    "[62829-64733][132522-134426][163496-165400][171240-173144]<953>不回<951>头\n" +
		    "[65212-69499][134904-139191][165879-170166][173623-177910]<953>不回<476>头的<953>走下<1905>去\n" +
		    "[86060-92608]<953>因为<953>也<1428>许就再<476>也见<953>不到<1785>你\n" +
		    "[104049-108336]<953>我眼<477>泪就<476>掉<477>下<1904>去\n" +
		    "[119894-123704][150868-154678]<953>永远都不<953>会抹<1904>去\n" +
		    "[124778-128350][155753-159325]<953>我不<953>能<953>答应<713>你";
  
  public static DRCModel parseBytes(byte[] rawlyrics, String path, float lineHeight, float maxWidth)
  {
    // A null buffer returns null; new String uses the platform default charset.
    if (rawlyrics != null) {
      byte[] rr = DRCModel.XOR(rawlyrics);
      String lyric = new String(rr);
      
      DLOG.debug();
      
      if (!StringUtil.isEmpty(lyric))
      {
        return parseText(lyric, path, lineHeight, maxWidth);
      }
    }
    return null;
  }
  
  private static DRCModel parseText(String str, String path, float font, float width)
  {
    long time = System.currentTimeMillis();
    DRCModel drcmodel = new DRCModel();
    // Blank input returns an empty model rather than null, and this early return skips the
    // segment-or-null step in the finally block.
    if ((str == null) || (str.trim().length() == 0)) {
      return drcmodel;
    }
    drcmodel.path = path;
    try
    {
      // split the text into trimmed lines, skipping blank ones
      Vector vector = new Vector();
      int i = 0;
      // j marks the start of the current line. On each newline the text since j is kept only when
      // its trimmed length exceeds one, so a line of a single visible character is dropped. The
      // last character takes the else branch, which keeps everything from j to the end, so text
      // without a trailing newline is still read.
      for (int j = 0; i < str.length(); i++)
      {
        if (i < str.length() - 1)
        {
          if (str.charAt(i) == '\n')
          {
            if (str.substring(j, i).trim().length() > 1) {
              vector.addElement(str.substring(j, i).trim());
            }
            j = i + 1;
            
          }
        }
        else
        {
          if (str.substring(j, i).trim().length() > 1) {
            vector.addElement(str.substring(j, str.length()).trim());
          }
        }
      }
      Vector drcLineVector = new Vector();
      for (i = 0; i < vector.size(); i++)
      {
        String line = (String)vector.elementAt(i);
        
        if ((line != null) && (line.trim().length() != 0)) {
          DRCModel.DRCLine[] parsedLines = parseLines(line);
          // An empty array means the line had no [start-end] range, so it is read for header tags.
          if ((parsedLines != null) && (parsedLines.length > 0))
          {
            for (DRCModel.DRCLine l : parsedLines)
            {
              // Lines whose isEmpty() reports true are dropped.
              if (!l.isEmpty()) {
                drcLineVector.add(l);
              }
              
            }
            
          }
          else
          {
            // lines without timing carry header tags
            applyTags(line, drcmodel);
          }
        }
      }
      drcmodel.drc_lines = ((DRCModel.DRCLine[])drcLineVector.toArray(new DRCModel.DRCLine[drcLineVector.size()]));
      // sort the lines by start time
      for (i = 0; i < drcmodel.drc_lines.length; i++)
      {
        for (int j = 0; j < drcmodel.drc_lines.length - 1; j++) {
          if (drcmodel.drc_lines[j].start_time > drcmodel.drc_lines[(j + 1)].start_time)
          {
            DRCModel.DRCLine tmp = drcmodel.drc_lines[j];
            drcmodel.drc_lines[j] = drcmodel.drc_lines[(j + 1)];
            drcmodel.drc_lines[(j + 1)] = tmp;
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any exception discards the whole result.
      e.printStackTrace();
      drcmodel = null;
    }
    finally
    {
      // Only a model with at least one timed line is segmented; anything else becomes null, so
      // past this point callers get either null or a model with lines.
      if ((drcmodel != null) && (drcmodel.drc_lines != null) && (drcmodel.drc_lines.length != 0))
      {
        long time2 = System.currentTimeMillis();
        drcmodel = segmentModel(drcmodel, font, width);
        String tmp = "segmentDRC time = " + (System.currentTimeMillis() - time2) + "毫秒";
        
        DLOG.debug();
      }
      else
      {
        drcmodel = null;
      }
    }
    time = System.currentTimeMillis() - time;
    
    DLOG.debug();
    
    return drcmodel;
  }
  
  private static void applyTags(String line, DRCModel out)
  {
    // Lines shorter than five characters are skipped, and the three index checks filter cheaply
    // before the regex runs.
    if ((line == null) || (line.length() < 5)) {
      return;
    }
    if ((line.indexOf('[') >= 0) && (line.indexOf(':') >= 0) && (line.indexOf(']') >= 0))
    {
      try
      {
        // Only these six keys are read; role and other keys are ignored. A value may not contain
        // brackets, and every matching tag on the line is applied.
        String patternstr2 = "\\[(ti|ar|al|by|offset|path):[^\\]\\[]+\\]";
        Pattern pattern = Pattern.compile(patternstr2);
        Matcher matcher = pattern.matcher(line);
        while (matcher.find()) {
          try
          {
            String matchstr = matcher.group();
            int mid = matchstr.indexOf(':');
            String key = matchstr.substring(1, mid);
            String value = matchstr.substring(mid + 1, matchstr.length() - 1);
            if ("ti".equals(key))
            {
              out.title = value.trim();
            }
            else if ("ar".equals(key))
            {
              out.artist = value.trim();
            }
            else if ("al".equals(key))
            {
              out.album = value.trim();
            }
            else if ("by".equals(key))
            {
              out.by = value.trim();
            }
            else if ("offset".equals(key))
            {
              // A non-numeric offset throws here, and the inner catch skips just that tag, so
              // later tags on the same line still apply.
              out.offset = Long.valueOf(value.trim()).longValue();
            }
            else if ("path".equals(key))
            {
              out.path = value.trim();
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
      catch (Exception e2)
      {
        e2.printStackTrace();
      }
    }
  }
  
  private static DRCModel.DRCLine[] parseLines(String line)
  {
    DRCModel.DRCLine[] lines = new DRCModel.DRCLine[0];
    if ((line == null) || (line.length() == 0) || (line.indexOf("[") == -1)) {return lines;
    }
    // Example: "[8505-12315][78316-82126]<953>..." gives two time pairs and so two lines. Both
    // hold the same words array object, so changing a word through one line changes it for the
    // other.
    Vector timedata = parseTimes(line);
    int count = timedata.size();
    String role = parseRole(line);
    // No [start-end] range means no lines, which makes the caller treat the line as a header.
    if (count == 0) {return lines;
    }
    Vector words = parseWords(line);
    DRCModel.DRCword[] wordslist = (DRCModel.DRCword[])words.toArray(new DRCModel.DRCword[words.size()]);
    if (count > 0) {
      lines = new DRCModel.DRCLine[count];
    }
    // one line per time range, all sharing the same words
    for (int i = 0; i < count; i++)
    {
      long[] time = (long[])timedata.elementAt(i);
      
      DRCModel.DRCLine l = new DRCModel.DRCLine();
      l.start_time = time[0];
      l.end_time = time[1];
      l.role = role;
      l.words = wordslist;
      lines[i] = l;
    }
    return lines;
  }
  
  private static Vector<long[]> parseTimes(String line)
  {
    Vector resault = new Vector();
    try
    {
      // Only digits match, so negative or decimal times are not read. A number too large for long
      // throws, and only that range is skipped.
      String patternstr1 = "\\[\\d+-\\d+\\]";
      Pattern pattern = Pattern.compile(patternstr1);
      Matcher matcher = pattern.matcher(line);
      while (matcher.find()) {
        try
        {
          String matchstr = matcher.group();
          int mid = matchstr.indexOf('-');
          String startime = matchstr.substring(1, mid);
          // For "[8505-12315]" this gives the pair {8505, 12315}.
          String endtime = matchstr.substring(mid + 1, matchstr.length() - 1);
          resault.add(new long[] { Long.valueOf(startime).longValue(), Long.valueOf(endtime).longValue() });
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return resault;
  }
  
  private static String parseRole(String line)
  {
    String role = "";
    Vector resault = new Vector();
    try
    {
      String patternstr2 = "\\[role:[^\\]\\[]+\\]";
      Pattern pattern = Pattern.compile(patternstr2);
      Matcher matcher = pattern.matcher(line);
      while (matcher.find()) {
        try
        {
          String matchstr = matcher.group();
          role = matchstr.substring(matchstr.indexOf(':') + 1, matchstr.length() - 1);
          resault.add(role);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (Exception e2)
    {
      e2.printStackTrace();
    }
    // When several role tags occur the first one wins; with none the role is the empty string.
    if ((resault.size() > 0) && (resault.get(0) != null)) {
      role = (String)resault.get(0);
    }
    return role;
  }
  
  private static Vector<DRCModel.DRCword> parseWords(String line)
  {
    Vector<DRCModel.DRCword> resault = new Vector();
    try
    {
      // Each <n> tag's offsets and number are recorded first, so word text can be cut between
      // consecutive tags afterwards.
      String patternstr1 = "\\<\\d+\\>";
      Pattern pattern = Pattern.compile(patternstr1);
      Matcher matcher = pattern.matcher(line);
      Vector<WordMatch> wordmatches = new Vector();
      while (matcher.find())
      {
        WordMatch wm = new WordMatch();
        String matchstr = matcher.group();
        String timestr = matchstr.substring(1, matchstr.length() - 1);
        try
        {
          wm.time = Long.valueOf(timestr).longValue();
          wm.start = matcher.start();
          wm.end = matcher.end();
          wordmatches.add(wm);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      // a word is the text between its time tag and the next one
      for (int i = 0; i < wordmatches.size(); i++)
      {
        WordMatch cwm = wordmatches.elementAt(i);
        String word = "";
        // Example: "<953>ab<714>c" gives "ab" with time 953 and "c" with 714. The last word runs
        // to the end of the line, and text before the first tag, such as time ranges or a role,
        // belongs to no word.
        if (i == wordmatches.size() - 1)
        {
          word = line.substring(cwm.end);
        }
        else
        {
          WordMatch nextm = wordmatches.elementAt(i + 1);
          word = line.substring(cwm.end, nextm.start);
        }
        DRCModel.DRCword w = new DRCModel.DRCword();
        w.time = cwm.time;
        w.word = word;
        resault.add(w);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return resault;
  }
  
  private static DRCModel segmentModel(DRCModel model, float font, float width)
  {
    if ((model == null) || (model.drc_lines == null)) {
      return null;
    }
    try
    {
      List drcList = new ArrayList();
      
      for (DRCModel.DRCLine line : model.drc_lines)
      {
        // Narrower lines pass through unchanged. The pieces of a split line take its place, so the
        // sorted order is kept.
        if (line.getWidth(font) > width)
        {
          List splitList = splitLine(line, font, width);
          drcList.addAll(splitList);
          
        }
        else
        {
          drcList.add(line);
        }
      }
      // allstring and drc_lines are cleared before the rebuilt array is stored and
      // getAllStringLine() is called on it.
      model.allstring = null;
      model.drc_lines = null;
      model.drc_lines = ((DRCModel.DRCLine[])drcList.toArray(new DRCModel.DRCLine[drcList.size()]));
      model.getAllStringLine();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return model;
  }
  



  private static ArrayList<DRCModel.DRCLine> splitLine(DRCModel.DRCLine srcLine, float font, float width)
  {
    String tmp = "srcLine=" + srcLine.toString();
    
    DLOG.debug();
    
    ArrayList splitList = new ArrayList();
    
    if (srcLine.words.length == 1)
    {
      // a single word is split by characters
      String src = srcLine.words[0].word;
      
      float srcwidth = srcLine.words[0].getWidth(font);
      // splitSize is the number of pieces needed and splitWidth the target width of each. Example:
      // a word 250 wide with width 100 gives 3 pieces of target 83. Characters are added until the
      // substring measures at least 83 or the word ends.
      float splitSize = (float)Math.ceil(srcwidth / width);
      int splitWidth = (int)(srcwidth / splitSize);
      int start = 0;
      for (int i = 1; i <= src.length(); i++)
      {
        String tmpWord = src.substring(start, i);
        float templen = DRCModel.getStringWidth(tmpWord, font);
        if ((templen >= splitWidth) || (i == src.length()))
        {
          DRCModel.DRCword tmpword = new DRCModel.DRCword();
          tmpword.word = tmpWord;
          // Each piece's duration and offset are shares of the word's time by character count,
          // using integer division. Example: a word with time 900 and 9 characters gives a
          // 3-character piece a time of 300, starting 900*start/9 after the line start.
          tmpword.time = (srcLine.words[0].time * (i - start) / src.length());
          DRCModel.DRCLine tmpline = new DRCModel.DRCLine();
          tmpline.words = new DRCModel.DRCword[] { tmpword };
          tmpline.role = srcLine.role;
          tmpline.start_time = (srcLine.start_time + srcLine.words[0].time * start / src.length());
          tmpline.end_time = (tmpline.start_time + tmpword.time);
          tmp = "srcLine sub =" + tmpline.toString();
          
          DLOG.debug();
          
          splitList.add(tmpline);
          
          start = i;
        }
      }
    }
    else {
      // several words are split between words
      float lineWidth = srcLine.getWidth(font);
      float splits = (float)Math.ceil(lineWidth / width);
      // words_per_line holds a width, the line width divided by the number of segments, not a word
      // count.
      int words_per_line = (int)(srcLine.getWidth(font) / splits);
      int words_in = 0;
      int split_point = -1;
      long total_time = 0L;
      for (int i = 0; i < srcLine.words.length; i++)
      {
        // words_in is an int, so each += truncates the running sum. Example: with target 100 and
        // word widths 40, 70, 50, 60 and 80, cuts fall after the second, fourth and fifth words,
        // giving widths 110, 110 and 80. A segment ends only once it reaches the target, so it can
        // be wider than width.
        words_in += srcLine.words[i].getWidth(font);
        total_time += srcLine.words[i].time;
        if ((words_in >= words_per_line) || (i == srcLine.words.length - 1))
        {
          long lineTime = 0L;
          DRCModel.DRCLine tmpline = new DRCModel.DRCLine();
          tmpline.words = new DRCModel.DRCword[i - split_point];
          tmpline.role = srcLine.role;
          for (int j = 0; j < tmpline.words.length; j++)
          {
            lineTime += srcLine.words[(split_point + 1 + j)].time;
            tmpline.words[j] = srcLine.words[(split_point + 1 + j)];
          }
          // Segment times come from summed word durations: a segment ends at the line start plus
          // all durations so far and starts lineTime earlier, and the source end_time is not used.
          // Segments reuse the source DRCword objects.
          tmpline.start_time = (srcLine.start_time + total_time - lineTime);
          tmpline.end_time = (srcLine.start_time + total_time);
          
          tmp = "srcLine sub =" + tmpline.toString();
          
          DLOG.debug();
          
          splitList.add(tmpline);
          
          words_in = 0;
          split_point = i;
        }
      }
    }
    return splitList;
  }
  
  /**
   * Holds the offsets of one <n> tag in the line, start inclusive and end exclusive as Matcher
   * reports them, plus its parsed number.
   */
  static final class WordMatch { int start = 0;
    int end = 0;
    long time = 0L;
    
    WordMatch() {}
  }
}
