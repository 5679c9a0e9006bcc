package com.github.ybq.android.spinkit.f;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;

public abstract class e_2 extends f_2 {

    private Paint B;
    private int D;
    private int C;

    public e_2() {
        // u runs before B exists; it only computes C, which B then takes.
        u(Color.WHITE);
        B = new Paint();
        B.setAntiAlias(true);
        B.setColor(C);
    }

    // Scales the alpha channel of the base color by the drawable's alpha.
    private void K() {
        int alpha = getAlpha();
        // Maps 0..255 to 0..256 so the shift by 8 acts as division by 255: 255 keeps the base
        // alpha exactly, 128 turns 255 into 128.
        alpha += (alpha >> 7);
        // The unsigned shift keeps alphas of 128 and above from going negative; (D << 8) >>> 8
        // keeps red, green and blue and clears alpha.
        C =
                ((((D >>> 24) * alpha) >> 8) << 24)
                        | ((D << 8) >>> 8);
    }

    @Override
    public int c() {
        return D;
    }

    @Override
    public void u(int color) {
        D = color;
        K();
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        K();
    }

    @Override
    protected final void b(Canvas canvas) {
        // Set on each draw because setAlpha and u change C after construction.
        B.setColor(C);
        J(canvas, B);
    }

    public abstract void J(Canvas canvas, Paint paint);

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        B.setColorFilter(colorFilter);
    }
}
