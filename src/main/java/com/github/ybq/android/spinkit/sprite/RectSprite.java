package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A square sprite: fills its draw bounds with the paint ShapeSprite prepares.
 */
public abstract class RectSprite extends ShapeSprite {

    @Override
    public void drawShape(Canvas canvas, Paint paint) {
        canvas.drawRect(getDrawBounds(), paint);
    }
}
