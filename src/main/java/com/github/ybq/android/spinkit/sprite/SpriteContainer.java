/*
 * Groups child sprites into one drawable: the constructor calls onCreateChild and then
 * onChildCreated, which makes the container each child's callback, and color, color filter,
 * bounds, start and stop are passed on to every child. isRunning is true when any child or the
 * container's own animator runs. Sprite.draw restores the canvas before drawChild runs, so the
 * container's transforms reach only its empty drawSelf, not the children.
 */
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A sprite made of child sprites from onCreateChild(): they share its bounds, color and running
 * state, and are drawn by drawChild after it.
 */
public abstract class SpriteContainer extends Sprite implements Drawable.Callback {

    private final Sprite[] children;
    private int color;

    public SpriteContainer() {
        // Runs in the constructor, before a subclass's own field initializers, so overrides can't
        // rely on those fields.
        children = onCreateChild();
        onChildCreated(children);
    }

    public abstract Sprite[] onCreateChild();

    public void onChildCreated(Sprite... children) {
        for (Sprite child : children) {
            // Lets each child's invalidateSelf reach invalidateDrawable below and redraw the
            // container.
            child.setCallback(this);
        }
    }

    public int getChildCount() {
        return children.length;
    }

    public Sprite getChildAt(int index) {
        return children[index];
    }

    public void drawChild(Canvas canvas) {
        for (Sprite child : children) {
            child.draw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawChild(canvas);
    }

    @Override
    protected void drawSelf(Canvas canvas) {
    }

    @Override
    public ValueAnimator onCreateAnimation() {
        return null;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        for (Sprite child : children) {
            child.setColor(color);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Sprite child : children) {
            child.setColorFilter(colorFilter);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        for (Sprite child : children) {
            // Every child gets the full bounds, which resets its draw rect and pivot, so
            // subclasses set child rects after calling super.
            child.setBounds(bounds);
        }
    }

    @Override
    public void start() {
        super.start();
        for (Sprite child : children) {
            child.start();
        }
    }

    @Override
    public void stop() {
        super.stop();
        for (Sprite child : children) {
            child.stop();
        }
    }

    @Override
    public boolean isRunning() {
        for (Sprite child : children) {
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

    /**
     * Schedule requests from children are dropped; children animate through their ValueAnimator
     * updates.
     */
    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
    }
}
