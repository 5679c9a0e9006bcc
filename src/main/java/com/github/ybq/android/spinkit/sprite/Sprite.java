/*
 * Base drawable for animated shapes: a subclass supplies a color, drawSelf and a ValueAnimator,
 * and each animator frame invalidates the drawable so draw repaints with the transform fields just
 * set. Every bounds change resets the draw rect and moves the pivot to its center, so a custom
 * pivot must be set after that.
 */
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A sprite: a drawable whose alpha, rotation (flat and 3D about x and y), translation (as a share
 * of its bounds) and scale are set by its animator onCreateAnimation(), and applied around its
 * pivot on draw.
 */
public abstract class Sprite extends Drawable implements ValueAnimator.AnimatorUpdateListener, Animatable {

    /**
     * Stored only; draw never applies it, so a subclass must read getAlpha itself.
     */
    private int alpha = 255;
    /**
     * Degrees for the camera rotation; when both are 0, draw skips the Camera step.
     */
    private int rotateX;
    private int rotateY;
    private int rotate;
    /**
     * Shares of the bounds size: 0.75 on bounds 200 wide moves the drawing 150 pixels.
     */
    private float translateXPercentage;
    private float translateYPercentage;
    private float scale = 1f;
    private int pivotX;
    private int pivotY;
    private int animationDelay;
    private Rect drawBounds = new Rect();
    private ValueAnimator animator;
    private final Camera camera = new Camera();
    private final Matrix matrix = new Matrix();

    public abstract int getColor();

    public abstract void setColor(int color);

    protected abstract void drawSelf(Canvas canvas);

    public abstract ValueAnimator onCreateAnimation();

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setRotateX(int rotateX) {
        this.rotateX = rotateX;
    }

    public void setRotateY(int rotateY) {
        this.rotateY = rotateY;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setTranslateXPercentage(float translateXPercentage) {
        this.translateXPercentage = translateXPercentage;
    }

    public void setTranslateYPercentage(float translateYPercentage) {
        this.translateYPercentage = translateYPercentage;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setPivotX(int pivotX) {
        this.pivotX = pivotX;
    }

    public void setPivotY(int pivotY) {
        this.pivotY = pivotY;
    }

    /** Start delay of the animator in ms. */
    public void setAnimationDelay(int animationDelay) {
        this.animationDelay = animationDelay;
    }

    /** Sets the rect the sprite draws in; the pivot moves to its center. */
    public void setDrawBounds(int left, int top, int right, int bottom) {
        // A new Rect each call, so one returned earlier by getDrawBounds keeps the old values;
        // bounds 0, 0, 100, 50 put the pivot at 50, 25.
        drawBounds = new Rect(left, top, right, bottom);
        setPivotX(drawBounds.centerX());
        setPivotY(drawBounds.centerY());
    }

    /**
     * Returns the field itself; changing it moves the draw rect but not the pivot.
     */
    public Rect getDrawBounds() {
        return drawBounds;
    }

    /** The largest square centered in rect. */
    protected Rect clipSquare(Rect rect) {
        int side = Math.min(rect.width(), rect.height());
        // A 100 by 60 rect at 0, 0 gives side 60 and left 50 - 30 = 20, so 20, 0, 80, 60.
        int left = rect.centerX() - side / 2;
        int top = rect.centerY() - side / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        setDrawBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.save();
        // Uses getBounds, not the draw rect, and comes first, so scale and rotation still turn
        // about the pivot inside the shifted frame.
        canvas.translate(getBounds().width() * translateXPercentage,
                getBounds().height() * translateYPercentage);
        canvas.scale(scale, scale, pivotX, pivotY);
        canvas.rotate(rotate, pivotX, pivotY);
        if (rotateX != 0 || rotateY != 0) {
            // The Camera is kept across draws, so save and restore stop the angles adding up frame
            // after frame.
            camera.save();
            camera.rotateX(rotateX);
            camera.rotateY(rotateY);
            camera.getMatrix(matrix);
            camera.restore();
            // The camera matrix turns about the origin; shifting by minus the pivot before and
            // plus it after makes it turn about the pivot.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
            canvas.concat(matrix);
        }
        drawSelf(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void start() {
        if (animator == null) {
            animator = onCreateAnimation();
            // With no animator nothing starts, and the next start asks onCreateAnimation again.
            if (animator == null) {
                return;
            }
            animator.addUpdateListener(this);
        }
        // An animator already started, even one still in its delay, is not restarted.
        if (!animator.isStarted()) {
            animator.setStartDelay(animationDelay);
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            // end jumps to the final values; the animator is kept for the next start.
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidateSelf();
    }
}
