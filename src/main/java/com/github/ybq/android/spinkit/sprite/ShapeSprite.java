package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;

public abstract class ShapeSprite extends Sprite {

    private Paint paint;
    private int baseColor;
    private int useColor;

    public ShapeSprite() {
        // setColor runs before paint exists; it only computes useColor, which paint then takes.
        setColor(Color.WHITE);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(useColor);
    }

    // Scales the alpha channel of the base color by the drawable's alpha.
    private void updateUseColor() {
        int alpha = getAlpha();
        // Maps 0..255 to 0..256 so the shift by 8 acts as division by 255: 255 keeps the base
        // alpha exactly, 128 turns 255 into 128.
        alpha += (alpha >> 7);
        // The unsigned shift keeps alphas of 128 and above from going negative;
        // (baseColor << 8) >>> 8 keeps red, green and blue and clears alpha.
        useColor =
                ((((baseColor >>> 24) * alpha) >> 8) << 24)
                        | ((baseColor << 8) >>> 8);
    }

    @Override
    public int getColor() {
        return baseColor;
    }

    @Override
    public void setColor(int color) {
        baseColor = color;
        updateUseColor();
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        updateUseColor();
    }

    @Override
    protected final void drawSelf(Canvas canvas) {
        // Set on each draw because setAlpha and setColor change useColor after construction.
        paint.setColor(useColor);
        drawShape(canvas, paint);
    }

    public abstract void drawShape(Canvas canvas, Paint paint);

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
