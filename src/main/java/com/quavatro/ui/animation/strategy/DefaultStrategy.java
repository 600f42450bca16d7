/*
 * Turns each gift message into an animated item that pops up at a random screen spot, overshoots,
 * settles and holds, then shrinks and is removed after 120 frames. enqueue loads the gift image
 * asynchronously; its callback sizes and places the item from the message's gold, appends it under
 * the items monitor, then starts and wakes the view's render thread. The render thread calls
 * update to advance frame counters and sizes, and draw to paint the image, a count and, when gold
 * is above zero, the sender's nickname.
 */
package com.quavatro.ui.animation.strategy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.quavatro.R;
import com.quavatro.core.feature.ResourceManager;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.PublicMessage;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.image.BitmapUtils;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.BitmapCallback;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.animation.AnimationSurfaceView;
import com.quavatro.ui.animation.model.GiftItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class DefaultStrategy implements AnimationStrategy {
    private final String name = "DefaultStrategy";

    /**
     * Items in arrival order; the image callback appends to it and the render thread's update and
     * draw read it, each holding its monitor.
     */
    private List<GiftItem> items; // a queue

    private Paint bitmapPaint = new Paint();
    private Paint countPaint = new Paint();
    private Paint nickPaint = new Paint();
    private Paint shadowPaint = new Paint();
    /**
     * Whole-number display density, refreshed by every enqueue and multiplied into the target
     * size.
     */
    private int density;

    @Override
    public void init() {
        if (items == null) items = new ArrayList<GiftItem>();
    }

    /**
     * 礼物放入队列，当需要绘制时会被逐个取出
     *
     * @param message
     */
    @Override
    public void enqueue(final PublicMessage message, final AnimationSurfaceView view) {
        Random random = new Random();
        final DisplayMetrics dm = RT.application.getResources().getDisplayMetrics();
        final GiftItem item = new GiftItem();
        // The start position is random: x anywhere across the width, y from 0 up to three quarters
        // of the screen width; the callback clamps both once the size is known.
        item.x = random.nextInt(dm.widthPixels);
        item.y = random.nextInt(dm.widthPixels * 3 / 4);
        item.width = 1;
        item.height = 1;
        item.frame = 0;
        item.count = message.num;//值
        item.user = message.fromUser;//用户
        final String url = ResourceManager.getInstance().getAnimationUrl(message.resourceId);
        // Truncated, with a floor of 1: a density of 2.75 gives 2 and a density of 0.75 gives 1.
        this.density = Math.max(1, (int) dm.density);
        ImageRequest req = new ImageRequest(url, 14, 2);
        req.setCallback(new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bmp, int error) {
                String resp = "bmp" + bmp + " url:" + url;
                DLOG.log();
                // An unusable bitmap drops the gift: nothing is queued and the render thread is
                // not started.
                if (!BitmapUtils.isBitmapAlive(bmp)) return;
                item.bitmap = bmp;
                int w = 200;
                resp = "w:" + item.bitmap.getWidth() + " ScreenWidth:500";
                DLOG.log();
                item.bitmapWidth = item.bitmap.getWidth();
                item.bitmapHeight = item.bitmap.getHeight();
                item.textSize = 36;
                int levelFlag = 0;
                // Gold picks the tier: 60000 gives level 3, base 540 and text 60; 30000 gives
                // level 2, base 300 and text 45; 10 gives level 1 with the defaults; 0 stays level
                // 0, so draw shows no nickname.
                if (message.gold >= 50000) {
                    levelFlag = 3;
                    w = 540;
                    item.textSize = 60;
                } else if (message.gold >= 20000) {
                    levelFlag = 2;
                    w = 300;
                    item.textSize = 45;
                } else {
                    if (message.gold > 0) levelFlag = 1;
                }
                float ratio = 0.46296296f;
                w = (int) (w * ratio);
                item.targetWidth = w * density;
                item.targetHeight = w * density;
                item.level = levelFlag;
                // Size changes move in twentieths of the target; with a target of 276 the step is
                // 13.
                item.widthStep = item.targetWidth / 20;
                item.heightStep = item.targetHeight / 20;
                // These clamps keep the item on screen: with a width of 1080 and a target of 276,
                // x is capped at 724. The lower bounds run last, so they win on a screen too small
                // for the item.
                if (item.x > dm.widthPixels - item.targetWidth - 80) {
                    item.x = dm.widthPixels - item.targetWidth - 80;
                }
                if (item.y > dm.heightPixels - item.targetHeight) {
                    item.y = dm.heightPixels - item.targetHeight;
                }
                if (item.x < 10) {
                    item.x = 10;
                }
                if (item.y < 0) {
                    item.y = 0;
                }
                resp = "size:" + w + " x:" + item.x + " y:" + item.y;
                DLOG.log();
                synchronized (items) {
                    items.add(item);
                }
                view.start();
                // start() covers a render thread that never ran; the wake reaches one that is
                // blocked or about to block.
                view.wakeRenderer();
            }
        });
        ImageHelper.loadRequest(req);
    }

    @Override
    public void update() {
        // Finished items are collected here and removed after the loop, so indexes stay valid
        // while iterating.
        List<GiftItem> removes = new LinkedList<GiftItem>();
        synchronized (items) {
            int remain = items.size();
            // Only the first 20 items advance; later ones keep frame 0 and are not drawn until
            // earlier ones leave.
            if (remain > 20) {
                remain = 20;
            }
            for (int i = 0; i < remain; i++) {
                GiftItem item = items.get(i);
                if (item.frame >= 120) {     //delete item
                    String resp = "remove:" + items.size();
                    DLOG.log();
                    removes.add(item);
                } else {
                    // Worked example with step 13 and target 276: the 27 growth frames take the
                    // width from 1 to 352, and the next six shrink it to 274, which is then
                    // clamped to 276.
                    if (item.frame <= 26) { // frame <= 26 expand
                        item.width += item.widthStep;
                        item.height += item.heightStep;
                    } else if (item.frame <= 32) { // frames 27..32 shrink
                        item.width -= item.widthStep;
                        item.height -= item.heightStep;
                        if (item.width < item.targetWidth) {
                            item.width = item.targetWidth;
                            item.height = item.targetHeight;
                        }
                    } else if (item.frame <= 72 || item.frame >= 112) {

                        if (item.frame > 112) {
                            item.width -= item.widthStep;
                            item.height -= item.heightStep;
                        } else {

                            if (Math.abs(item.width - item.targetWidth) > item.widthStep * 2) {
                                item.width = item.targetWidth;
                                item.height = item.targetHeight;
                            }
                        }

                    }
                    item.frame++;
                }
            }
        }
        synchronized (items) {
            items.removeAll(removes);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A hidden room draws nothing, and the view has already cleared the canvas.
        if (!RoomManager.getInstance().visible) return;

        bitmapPaint.reset();
        countPaint.reset();
        nickPaint.reset();
        shadowPaint.reset();

        countPaint.setColor(Color.RED);
        nickPaint.setColor(Color.WHITE);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAlpha(125);


        synchronized (items) {
        int remain = items.size();
        if (remain > 20) {
            remain = 20;
        }

        for (int i = 0; i < remain; i++) {
            GiftItem item = items.get(i);
            if (item == null) continue;
            if (item.bitmap != null && item.targetWidth > 0 && item.width > 0 && item.height > 0) {
                if (item.width < 0) item.width = 0;
                if (item.height < 0) item.height = 0;

                Rect srcRect = new Rect();
                Rect desRect = new Rect();

                srcRect.left = 0;
                srcRect.top = 0;
                srcRect.right = item.bitmapWidth;
                srcRect.bottom = item.bitmapHeight;

                desRect.left = item.x;
                // The bottom-left corner stays at (x, y + targetHeight), so the image grows upward
                // and to the right from a fixed base.
                desRect.top = item.y + item.targetHeight - item.height;
                desRect.right = item.x + item.width;
                desRect.bottom = item.y + item.targetHeight;
                // Text scales with the image: ratio is about 1.28 at the 352-pixel peak above and
                // 1 once the item has settled.
                float ratio = item.width / (float) item.targetWidth;

                float countSize = 0.46296296f * item.textSize * ratio;
                countPaint.setTextSize(countSize);
                canvas.drawBitmap(item.bitmap, srcRect, desRect, bitmapPaint);
                String countStr = "×" + item.count;
                // The count sits just right of the image, with its baseline at the image's
                // vertical middle.
                canvas.drawText(countStr, item.x + item.width,
                        item.y + item.targetHeight - item.height / 2, countPaint);
                if (item.level > 0) {
                    String content = RT.getString(R.string.gift_send);
                    String nick = item.user.nick_name;
                    nick += content;
                    nickPaint.setTextSize(countSize);
                    shadowPaint.setTextSize(countSize);
                    float wid = nickPaint.measureText(nick);
                    // A half-transparent black copy drawn 2 pixels right and lower gives the
                    // centred nickname a shadow.
                    canvas.drawText(nick, item.x + (item.width - wid) / 2 + 2,
                            item.y + item.targetHeight + 10, shadowPaint);
                    canvas.drawText(nick, item.x + (item.width - wid) / 2, item.y
                            + item.targetHeight + 8, nickPaint);
                }
            }
        }
        }
    }

    @Override
    public void reset() {
        // Drops every item by swapping in a new list; later update, draw and image callbacks lock
        // the new list.
        items = new ArrayList<GiftItem>();
    }

    @Override
    public boolean isEmpty() {
        // Also true before init, while items is null.
        return items == null || items.size() == 0;
    }
}
