package com.github.ybq.android.spinkit.f;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A sprite made of child sprites from O(): they share its bounds, color and running state, and
 * are drawn by J after it.
 */
public abstract class g_2 extends f_2 implements Drawable.Callback {

    private final f_2[] children;
    private int color;

    public g_2() {
        children = O();
        N(children);
    }

    public abstract f_2[] O();

    public void N(f_2... children) {
        for (f_2 child : children) {
            child.setCallback(this);
        }
    }

    public int L() {
        return children.length;
    }

    public f_2 K(int index) {
        return children[index];
    }

    public void J(Canvas canvas) {
        for (f_2 child : children) {
            child.draw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        J(canvas);
    }

    @Override
    protected void b(Canvas canvas) {
    }

    @Override
    public ValueAnimator r() {
        return null;
    }

    @Override
    public int c() {
        return color;
    }

    @Override
    public void u(int color) {
        this.color = color;
        for (f_2 child : children) {
            child.u(color);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (f_2 child : children) {
            child.setColorFilter(colorFilter);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        for (f_2 child : children) {
            child.setBounds(bounds);
        }
    }

    @Override
    public void start() {
        super.start();
        for (f_2 child : children) {
            child.start();
        }
    }

    @Override
    public void stop() {
        super.stop();
        for (f_2 child : children) {
            child.stop();
        }
    }

    @Override
    public boolean isRunning() {
        for (f_2 child : children) {
            if (child.isRunning()) {
                return true;
            }
        }
        return super.isRunning();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
    }
}
