/*
 * Draws karaoke lyrics on two rows, with a colour sweep across the current line as it is sung, a
 * remaining-time counter, and a countdown of start icons before the first lyric. A static Handler
 * re-posts message 0 about every 100 ms to call run(), which reads the music time from
 * VoiceRoomEngine, picks the current line from the LRCModel, sets upperText, lowerText and
 * lineProgress, and requests a redraw. onDraw renders into an offscreen bitmap placed below the
 * icon strip. Lines alternate rows: an even current line sits on the top row and an odd one on the
 * bottom row, so the neighbouring line keeps its row when the lyric advances. start() begins
 * ticking, clearLyric() stops the ticks and blanks the lyric area, and detaching removes this
 * view's pending ticks.
 */
package com.quavatro.ui.view.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.VoiceRoomEngine;
import com.quavatro.data.model.DRCModel;
import com.quavatro.data.model.LRCModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.TimeUtil;

/**
 * 显示歌词
 */
public class KTVLyricView extends TextView implements Runnable {
    public int margin = (int) (40 * getContext().getResources().getDisplayMetrics().density);
    //开始节奏的默认高度
    int topOffset = 0;
    //开始节奏的图标的宽度
    int startIconWidth = 0;
    /**
     * Music time from the last tick, cast to int. onDraw uses it for the start-icon countdown and,
     * when not living, for the remaining time.
     */
    int playTime = 0;
    /**
     * Whether to draw the start-icon countdown; setLyric sets it when the first lyric time is at
     * least 3000.
     */
    boolean showStartTip = true;
    private LRCModel lrcModel;
    private long duration = 0;

    private String upperText = "";
    private String lowerText = "";
    /**
     * Index into lines of the line being sung; its parity picks the row the line is drawn on.
     */
    private int currentLine;
    /**
     * Pixel width of the sung part of upperText, used as the width of the sweep clip.
     */
    private long lineProgress;
    private String[] lines;
    /**
     * Stays 18 until the constructor measures the font, so the gradients built in the constructor
     * use 18.
     */
    private int lineHeight = 18;
    /**
     * Distance from the top of a row down to the text baseline.
     */
    private int baseline = 0;
    private float upperOffset;
    private float lowerOffset;
    private float lowerOffsetStart;
    Bitmap startBitmap;
    private Paint normalPaint;
    private Paint upperPaint;
    private Paint lowerPaint;
    private Shader upperShader;
    private Shader lowerShader;
    private int style;
    private int textSize;
    /**
     * Pixel spacing used around and between the two rows.
     */
    private final int padding = 3;
    private final int gap = 3;
    /**
     * When false, run sets lineProgress to the full text width so the whole line shows as sung;
     * resetScroll sets it back to true.
     */
    private boolean scrollEnabled = true;
    /**
     * Checked under lock before run updates the texts; only true appears here.
     */
    private boolean running = true;
    private Object lock = new Object();
    /**
     * Set by start(): true takes the remaining-time source from VoiceRoomEngine.getPlayTime, false
     * from the playTime field.
     */
    private boolean isLiving = false;
    private final int mode = 1;

    /**
     * Solid translucent dark (both stops are equal), used for the shadow copy of the timer and for
     * the outline passes.
     */
    Shader normalGradient = new LinearGradient(0, 0, 0, 6, 0x55000000,
            0x55000000, TileMode.CLAMP);

    /**
     * Solid translucent white, used for the visible copy of the timer and as lowerPaint's initial
     * shader.
     */
    Shader highlightGradient = new LinearGradient(0, 0, 0, 6, 0x88ffffff,
            0x88ffffff, TileMode.CLAMP);

    /**
     * Static, so every instance shares it; each message 0 carries its view in msg.obj, and
     * removals that pass a view affect only that view's ticks.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            KTVLyricView view = (KTVLyricView) msg.obj;

            switch (msg.what) {
                case 0:
                    view.run();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Measures the start icon, builds the three paints and shaders, and sizes the view to two text
     * rows plus a top strip reserved for the countdown icons.
     */
    public KTVLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWidth(-1);

        setBackgroundColor(Color.TRANSPARENT);

        startBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_ktv_start);
        startIconWidth = (int) (startBitmap.getWidth() * getResources().getDisplayMetrics().density);
        // Top strip height is the icon height plus 2 dp, converted to pixels.
        topOffset = (int) (startBitmap.getHeight() + 2 * getResources().getDisplayMetrics().density);
        normalPaint = new Paint();
        normalPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        normalPaint.setAntiAlias(true);

        upperPaint = new Paint();
        upperPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        upperPaint.setAntiAlias(true);
        upperPaint.setShader(normalGradient);

        lowerPaint = new Paint();
        lowerPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        lowerPaint.setAntiAlias(true);
        lowerPaint.setShader(highlightGradient);

        // Base text size is 21, scaled by density (by 1.5 in the layout editor); e.g. density 2
        // gives 42 px, and lowerPaint, which is 1 dp smaller, gives 40 px.
        textSize = 21;
        style = 7;

        int textSize = this.textSize;

        if (isInEditMode()) {
            this.textSize = (int) (textSize * 1.5f);
        } else {
            this.textSize = (int) (textSize * getResources().getDisplayMetrics().density);
        }

        normalPaint.setTextSize(this.textSize);
        upperPaint.setTextSize(this.textSize);
        lowerPaint.setTextSize(this.textSize - getResources().getDisplayMetrics().density);

        int style2 = style;
        style = style2;

        // style is fixed at 7 above, so the unsung text gets solid white and the sung sweep gets
        // solid 0xFFFF2BA0; the other cases choose other gradient pairs.
        switch (style) {
            case 1:
                upperShader = new LinearGradient(0, 0, 0, lineHeight * 2 + padding,
                        0xFF5EB3DC, 0xFF1F94F3, TileMode.MIRROR);
                lowerShader = new LinearGradient(0, 0, 0, lineHeight * 2 + padding,
                        0xFFE3B734, 0xFFFBAA3B, TileMode.MIRROR);

                break;
            case 2:
                upperShader = new LinearGradient(0, 0, 0, lineHeight * 2 + padding,
                        0xFFE3B734, 0xFFFBAA3B, TileMode.MIRROR);
                lowerShader = new LinearGradient(0, 0, 0, lineHeight * 2 + padding,
                        0xFF0CE1DD, 0xFF03D9D2, TileMode.MIRROR);

                break;
            case 3:
                upperShader = new LinearGradient(0, 0, 0, lineHeight * 2 + padding,
                        0xFFF0F1F0, 0xFFC4C4C4, TileMode.MIRROR);
                lowerShader = new LinearGradient(0, 0, 0, lineHeight * 2 + padding,
                        0xFF5EB3DC, 0xFF1F94F3, TileMode.MIRROR);

                break;
            case 4:
                upperShader = new LinearGradient(0, 0, 0, lineHeight * 2 + padding,
                        0xFF5AF332, 0xFF47D61F, TileMode.MIRROR);
                lowerShader = new LinearGradient(0, 0, 0, lineHeight * 2 + padding,
                        0xFFE3B734, 0xFFFBAA3B, TileMode.MIRROR);

                break;
            case 5:
                upperShader = new LinearGradient(0, 0, 0, lineHeight * 2 + padding,
                        0xFFE447E3, 0xFFB845B4, TileMode.MIRROR);
                lowerShader = new LinearGradient(0, 0, 0, lineHeight * 2 + padding,
                        0xFFE3B734, 0xFFFBAA3B, TileMode.MIRROR);

                break;
            case 7:
                upperShader = new LinearGradient(0, 0, 0, lineHeight * 2 + padding,
                        0xFFFFFFFF, 0xFFFFFFFF, TileMode.MIRROR);
                lowerShader = new LinearGradient(0, 0, 0, lineHeight * 2 + padding,
                        0xFFFF2BA0, 0xFFFF2BA0, TileMode.MIRROR);

                break;
            default:
                upperShader = new LinearGradient(0, 0, 0, lineHeight * 2 + padding,
                        0xFFFFFFFF, 0xFFFFFFFF, TileMode.MIRROR);
                lowerShader = new LinearGradient(0, 0, 0, lineHeight * 2 + padding,
                        0xFFFFF38B, 0xFFFDEE68, TileMode.MIRROR);

                break;
        }

        postInvalidate();

        FontMetrics fontMetrics = normalPaint.getFontMetrics();
        // Row height is the font's top-to-bottom extent rounded up, and the baseline sits one
        // descent above the row bottom.
        lineHeight = (int) FloatMath.ceil(fontMetrics.bottom - fontMetrics.top);
        baseline = (int) (lineHeight - fontMetrics.descent);

        // Height is two rows plus twice the padding plus the icon strip; e.g. lineHeight 50 and
        // topOffset 40 give 100 + 6 + 40 = 146 px.
        setHeight(lineHeight * 2 + padding * 2 + topOffset);
        postInvalidate();

    }

    /**
     * Starts the tick loop 100 ms after inflation; run does nothing until a live session with an
     * accompaniment exists, but keeps re-posting.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handler.sendMessageDelayed(handler.obtainMessage(0, this), 100);
    }

    /**
     * With no lyric, zero duration and no current accompaniment, this only triggers a redraw and
     * keeps the old state. A null lyric with a duration keeps the timer but clears the lines and
     * the start tip.
     */
    public final void setLyric(LRCModel lrc, long duration) {
        if (lrc == null && duration == 0 && (RoomManager.getInstance().live == null
                || RoomManager.getInstance().live.acco == null)) {
            postInvalidate();
            return;
        }
        DLOG.log();
        this.lrcModel = lrc;
        this.duration = duration;
        if (lrc == null) {
            lines = null;
            this.showStartTip = false;
            upperText = "";
            lowerText = "";
        } else {
            lines = lrcModel.getAllStringLine();
            long firstTime = lrc.getFristTime();
            this.showStartTip = firstTime >= 3000;
            String firstLog = "first lryic:" + lines[0] + " useStartTip:" + this.showStartTip;
            DLOG.log();
        }

        if (handler == null) {
            handler = new Handler();
            handler.sendMessageDelayed(handler.obtainMessage(0, this), 100);
        }
    }

    /**
     * Returns the pixel size computed in the constructor instead of TextView's own size.
     */
    @Override
    public float getTextSize() {
        return textSize;
    }

    public final void resetScroll() {
        scrollEnabled = true;
    }

    /**
     * 是否已经清除了歌词
     */
    private boolean cleared = false;

    /**
     * Each frame allocates a bitmap the size of the canvas minus the icon strip, draws into it,
     * and blits it at topOffset. When cleared, an empty bitmap is drawn instead. Exceptions are
     * caught so a bad frame is skipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (cleared) {
                final Bitmap lyricBitmap = Bitmap.createBitmap(canvas.getWidth(),
                        canvas.getHeight() - topOffset, Bitmap.Config.ARGB_8888);
                canvas.drawBitmap(lyricBitmap, 0, topOffset, null);
            } else {

                float width = getWidth() ;
                // Nothing is drawn without a live session and an accompaniment.
                if (RoomManager.getInstance().live == null || RoomManager.getInstance().live.acco == null) {
                    return;
                }

                final Bitmap lyricBitmap = Bitmap.createBitmap(canvas.getWidth(),
                        canvas.getHeight() - topOffset, Bitmap.Config.ARGB_8888);
                final Canvas lyricCanvas = new Canvas(lyricBitmap);

                long playTime = 0;
                if (isLiving) {
                    long playTime2 = VoiceRoomEngine.getInstance().getPlayTime();
                    playTime = playTime2;
                } else {
                    playTime = this.playTime;
                }

                // Remaining time is duration minus play time, clamped at zero; at zero the timer
                // text is empty and clearLyric stops the ticks.
                long left = duration - playTime;
                if (left < 0) {
                    left = 0;
                }
                String remained = TimeUtil.formatTime(left);

                lowerPaint.setShader(this.normalGradient);
                if (left <= 0) {
                    remained = "";
                    clearLyric();
                }
                // The timer is drawn twice on the second row: a dark copy 1 px higher, then the
                // white copy over it.
                lyricCanvas.drawText(remained, 0, lineHeight + baseline + padding + gap - 1, lowerPaint);
                lowerPaint.setShader(this.highlightGradient);
                lyricCanvas.drawText(remained, 0, lineHeight + baseline + padding + gap, lowerPaint);

                if (lrcModel != null) {

                    // Countdown icons go on the main canvas, in the top strip. E.g. with a first
                    // lyric at 10000: play time 6000–6999 shows three icons (x = 5, 2.5 and 0 icon
                    // widths), 7000–7999 two, 8000–8999 one, and from 9000 none.
                    if (this.scrollEnabled && lrcModel != null && this.showStartTip) {

                        long tt = lrcModel.getFristTime();

                        if (tt >= 0) {

                            if (tt - 4000 <= this.playTime && this.playTime < (tt - 3000)) {
                                canvas.drawBitmap(startBitmap, startBitmap.getWidth() * 5, 0, normalPaint);
                                canvas.drawBitmap(startBitmap, (float) (startBitmap.getWidth() * 2.5), 0, normalPaint);
                                canvas.drawBitmap(startBitmap, 0, 0, normalPaint);
                            } else if (tt - 3000 <= this.playTime && this.playTime < (tt - 2000)) {
                                canvas.drawBitmap(startBitmap, (float) (startBitmap.getWidth() * 2.5), 0, normalPaint);
                                canvas.drawBitmap(startBitmap, 0, 0, normalPaint);
                            } else if (tt - 2000 <= this.playTime && this.playTime < (tt - 1000)) {
                                canvas.drawBitmap(startBitmap, 0, 0, normalPaint);
                            }
                        }


                    }

                    // Both widths are measured with normalPaint, whose size matches the paint used
                    // for the fill pass.
                    float upperTextWidth = normalPaint.measureText(upperText);
                    float lowerTextWidth = normalPaint.measureText(lowerText);

                    // Even line: the current line is on the top row, and the next line is
                    // right-aligned on the bottom row if it fits, otherwise left-aligned. A
                    // current line wider than the view scrolls left once the sweep passes 80% of
                    // the width, until less than 20% remains, then pins its end to the right edge.
                    // E.g. width 1000, text 1500: progress 900 leaves 600, giving offset -100;
                    // progress 1350 leaves 150, giving offset -500.
                    if ((currentLine % 2) == 0) {
                        if (lowerTextWidth > width) {
                            lowerOffsetStart = 0;
                        } else {
                            //靠右显示
                            lowerOffsetStart = (width - lowerTextWidth);
                        }
                        if (upperTextWidth > width) {
                            if (lineProgress >= width * 0.8) {
                                if (width * 0.2 <= (upperTextWidth - lineProgress)) {
                                    upperOffset = (float) -(lineProgress - width * 0.8);
                                } else {
                                    upperOffset = -(upperTextWidth - width);
                                }
                            } else {
                                upperOffset = 0;
                            }
                        } else {
                            upperOffset = 0;
                        }
                        //draw outline
                        lyricCanvas.drawText(upperText, upperOffset + 1, baseline + padding, upperPaint);
                        lyricCanvas.drawText(lowerText, lowerOffsetStart + 1, lineHeight + baseline + padding + gap, upperPaint);
                        // On the last line lowerText holds the previous, already sung line, so it
                        // gets the sung shader.
                        if (currentLine == lines.length - 1) {
                            normalPaint.setShader(lowerShader);
                            lyricCanvas.drawText(lowerText, lowerOffsetStart, lineHeight + baseline + padding, normalPaint);
                            normalPaint.setShader(upperShader);
                            lyricCanvas.drawText(upperText, upperOffset, baseline, normalPaint);
                        } else {
                            normalPaint.setShader(upperShader);
                            //draw fill text
                            lyricCanvas.drawText(lowerText, lowerOffsetStart, lineHeight + baseline + padding, normalPaint);
                            lyricCanvas.drawText(upperText, upperOffset, baseline, normalPaint);
                        }
                    } else {
                        // Odd line: the rows swap, so the other line sits at x 0 on the top row,
                        // and the current line uses the same scroll rule on the bottom row or is
                        // right-aligned when it fits.
                        upperOffset = 0;
                        if (upperTextWidth > width) {
                            if (lineProgress >= width * 0.8) {
                                if (width * 0.2 <= (upperTextWidth - lineProgress)) {
                                    lowerOffset = (float) -(lineProgress - width * 0.8);
                                } else {
                                    lowerOffset = -(upperTextWidth - width);
                                }
                            } else {
                                if (upperTextWidth > width) {
                                    lowerOffset = 0;
                                } else {
                                    //靠右显示
                                    lowerOffset = (width - upperTextWidth);
                                }
                            }
                        } else {
                            if (upperTextWidth > width) {
                                lowerOffset = 0;
                            } else {
                                //靠右显示
                                lowerOffset = (width - upperTextWidth);
                            }
                        }
                        //draw outline
                        lyricCanvas.drawText(lowerText, upperOffset + 1, baseline + padding, upperPaint);
                        lyricCanvas.drawText(upperText, lowerOffset + 1, lineHeight + baseline + padding + gap, upperPaint);
                        if (currentLine == lines.length - 1) {
                            normalPaint.setShader(lowerShader);
                            lyricCanvas.drawText(lowerText, upperOffset, baseline, normalPaint);
                            normalPaint.setShader(upperShader);
                            lyricCanvas.drawText(upperText, lowerOffset, lineHeight + baseline + padding, normalPaint);
                        } else {
                            normalPaint.setShader(upperShader);
                            //draw fill text
                            lyricCanvas.drawText(lowerText, upperOffset, baseline, normalPaint);
                            lyricCanvas.drawText(upperText, lowerOffset, lineHeight + baseline + padding, normalPaint);
                        }
                    }

                    // Sweep: clips the current row to the sung width and redraws the current line
                    // with the sung shader. This is the last draw on lyricCanvas, so the clip is
                    // never restored.
                    normalPaint.setShader(lowerShader);
                    if ((currentLine % 2) == 0) {
                        lyricCanvas.clipRect(upperOffset, 0, upperOffset + lineProgress, lineHeight + padding);
                        lyricCanvas.drawText(upperText, upperOffset, baseline, normalPaint);
                    } else {
                        lyricCanvas.clipRect(lowerOffset, lineHeight + padding, lowerOffset + lineProgress, lineHeight * 2 + padding * 2);
                        lyricCanvas.drawText(upperText, lowerOffset, lineHeight + baseline + padding, normalPaint);
                    }
                }

                canvas.drawBitmap(lyricBitmap, 0, topOffset , null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the lyric's key, or 0 without a lyric; clearLyric resets the key to 0.
     */
    public final int getCurrentKey() {
        if (lrcModel != null) {
            return lrcModel.key;
        }
        return 0;
    }

    /**
     * Removes this view's pending tick before posting a new one after 80 ms, so a view never runs
     * two tick chains; it also clears cleared, which lets run re-post again.
     */
    public final void start(boolean isLiving) {
        this.isLiving = isLiving;
        if (handler.hasMessages(0)) {
            handler.removeMessages(0, KTVLyricView.this);
        }
        cleared = false;

        DLOG.log();
        handler.sendMessageDelayed(handler.obtainMessage(0, this), 80);
    }


    /**
     * Setting cleared makes onDraw blank the lyric area and makes the next tick stop re-posting;
     * start() resumes.
     */
    public final void clearLyric() {
        cleared = true;
        upperText = "";
        lowerText = "";
        if (lrcModel != null) {
            lrcModel.key = 0;
        }
        postInvalidate();

        DLOG.log();
    }

    /**
     * One tick: updates the lyric state from the music time, then re-posts itself unless cleared.
     * Exceptions are caught so the loop keeps going.
     */
    @Override
    public void run() {
        try {
            if (RoomManager.getInstance().live != null && RoomManager.getInstance().live.acco != null) {

                long time = 0;
                time = VoiceRoomEngine.getInstance().getMusicTime();
                playTime = (int) time;

                // Logs only when the time lands exactly on a multiple of 30000.
                if (playTime % (30 * 1000) == 0) {
                    String log = "isLiving:" + isLiving + " time:" + playTime + " ctime:" + System.currentTimeMillis();
                    DLOG.log();
                }

                // Lyric state is updated only while 0 < time < duration and a lyric is set;
                // otherwise both texts are emptied.
                if (time < duration && lrcModel != null && time > 0) {

                    // DRC lyrics index from 0 and take the raw time. Plain LRC times are 1000
                    // times the music time, so getLine gets time * 1000, and indices below 1 count
                    // as not started and only trigger a redraw.
                    int start = 1;
                    if (lrcModel instanceof DRCModel) {
                        start = 0;
                        currentLine = lrcModel.getLine(time);
                    } else {
                        currentLine = lrcModel.getLine(1000 * time);
                    }

                    if (this.currentLine >= start) {
                        int currentLine = this.currentLine;

                        synchronized (lock) {
                            if (running) {
                                try {
                                    this.currentLine = currentLine;

                                    // The last line pairs with the previous line; every other line
                                    // pairs with the next one.
                                    if (this.currentLine == lines.length - 1) {
                                        upperText = lines[this.currentLine];
                                        lowerText = this.currentLine > 0 ? lines[this.currentLine - 1] : "";
                                    } else {
                                        upperText = lines[this.currentLine];
                                        lowerText = lines[this.currentLine + 1];
                                    }

                                    // 间奏处理

                                    if (StringUtil.isEmpty(upperText)) {
                                        upperText = "· · · · · ·";
                                    }

                                    if (StringUtil.isEmpty(lowerText)) {
                                        lowerText = "· · · · · ·";
                                    }

                                    long upperTextWidth = (long) normalPaint.measureText(upperText);

                                    if (scrollEnabled) {
                                        if (lrcModel instanceof DRCModel) {
                                            // getOffset is treated as a fraction out of 1000 of
                                            // the line width; e.g. 500 sweeps half the text.
                                            lineProgress = (long) (((DRCModel) lrcModel).getOffset(time, currentLine, normalPaint.getTextSize()) / 1000f * upperTextWidth);
                                        } else {
                                            // Plain LRC progress is the elapsed share of the span
                                            // from this line's start to the next line's start, or
                                            // to the song end for the last line. E.g. lrc_time
                                            // 10,000,000 and 14,000,000 at time 12,000: (12000 -
                                            // 10000) / 4000 = 0.5, half the width. A zero span
                                            // leaves the previous progress.
                                            long interval = 0;
                                            if (this.currentLine == lines.length - 1) {
                                                interval = duration * 1000 - lrcModel.lrc_time[currentLine];
                                            } else {
                                                interval = lrcModel.lrc_time[currentLine + 1] - lrcModel.lrc_time[currentLine];
                                            }
                                            if (interval != 0) {
                                                lineProgress = (long) ((((time - lrcModel.lrc_time[currentLine] / 1000) / (interval / 1000f)) * upperTextWidth));
                                            }
                                        }
                                    } else {
                                        lineProgress = upperTextWidth;
                                    }

                                    postInvalidate();

                                } catch (Exception e) {
                                    // 忽略本次刷新
                                }
                            }
                        }
                    } else {
                        postInvalidate();
                    }
                } else {
                    upperText = "";
                    lowerText = "";
                    postInvalidate();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Ticks run about every 100 ms; once cleared, this view's pending ticks are removed and
        // the loop ends.
        int delay = 100;

        if (KTVLyricView.this != null && !cleared && handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(0, this), delay);
        } else {
            DLOG.log();
            handler.removeMessages(0, this);
        }
    }

    /**
     * Removal passes this view, so other views that share the static handler keep ticking, and a
     * later start() restarts this one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching stops this view's ticks.
        handler.removeMessages(0, KTVLyricView.this);
    }
}
