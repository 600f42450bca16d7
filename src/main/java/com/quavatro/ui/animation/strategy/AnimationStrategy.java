/*
 * Render-thread contract: call init once and enqueue messages; on each pass update, draw unless
 * every strategy is empty, and reset when the room is absent or hidden.
 */
package com.quavatro.ui.animation.strategy;

import android.graphics.Canvas;

import com.quavatro.data.model.room.PublicMessage;
import com.quavatro.ui.animation.AnimationSurfaceView;

public interface AnimationStrategy {
    public void init();

    public void enqueue(PublicMessage message, AnimationSurfaceView view);

    public void update();

    public void draw(Canvas canvas);

    public void reset();

    public boolean isEmpty();
}
