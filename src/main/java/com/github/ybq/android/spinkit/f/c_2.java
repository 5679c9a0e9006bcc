package com.github.ybq.android.spinkit.f;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A square sprite: fills its draw bounds with the paint e_2 prepares.
 */
public abstract class c_2 extends e_2 {

    @Override
    public void J(Canvas canvas, Paint paint) {
        canvas.drawRect(d(), paint);
    }
}
