/*
 * Draws four square sprites that fold in one after another. onBoundsChange places every cube in
 * the top-left quarter with its pivot at the center corner. drawChild then rotates the canvas for
 * each cube so that the copies fill all four quarters.
 */
package com.github.ybq.android.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.view.animation.LinearInterpolator;

import com.github.ybq.android.spinkit.animation.SpriteAnimatorBuilder;
import com.github.ybq.android.spinkit.sprite.RectSprite;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.sprite.SpriteContainer;

public class FoldingCube extends SpriteContainer {
    private boolean wrapContent = false;

    @Override
    public void drawChild(Canvas canvas) {
        Rect rect = clipSquare(getBounds());
        for (int i = 0; i < getChildCount(); i++) {
            int saveCount = canvas.save();
            // Each cube is turned 90 degrees further about the center than the previous one,
            // starting from 45, so the set forms a diamond.
            canvas.rotate(45 + i * 90, rect.centerX(), rect.centerY());
            Sprite sprite = getChildAt(i);
            sprite.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public Sprite[] onCreateChild() {
        Cube[] rotatingSprites = new Cube[4];
        for (int i = 0; i < rotatingSprites.length; i++) {
            rotatingSprites[i] = new Cube();
            // Delays are 0, 300, 600 and 900 ms from Android N on; earlier versions get the same
            // 300 ms stagger shifted by -1200 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                rotatingSprites[i].setAnimationDelay(i * 300);
            } else {
                rotatingSprites[i].setAnimationDelay(i * 300 - 1200);
            }
        }
        return rotatingSprites;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        Rect rect = clipSquare(bounds);
        int width = Math.min(rect.width(), rect.height());
        if (wrapContent) {
            // A side of 100 shrinks to 70, and the rect is inset by 15 on each edge.
            width = (int) Math.sqrt(width * width / 2);
            int dw = (rect.width() - width) / 2;
            int dh = (rect.height() - width) / 2;
            rect = new Rect(rect.left + dw, rect.top + dh, rect.right - dw, rect.bottom - dh);
        }
        // With a side of 100, each cube spans 51 pixels, so neighbouring quarters overlap by one
        // pixel at the center.
        int bitmapLeft = rect.left + width / 2 + 1;
        int bitmapTop = rect.top + width / 2 + 1;
        for (int i = 0; i < getChildCount(); i++) {
            Sprite sprite = getChildAt(i);
            sprite.setDrawBounds(rect.left, rect.top, bitmapLeft, bitmapTop);
            sprite.setPivotX(sprite.getDrawBounds().right);
            sprite.setPivotY(sprite.getDrawBounds().bottom);
        }
    }

    private class Cube extends RectSprite {
        Cube() {
            setAlpha(0);
            setRotateX(-180);
        }

        @Override
        public ValueAnimator onCreateAnimation() {
            float duration = 2400f;
            // Over 2400 ms a cube fades in while unfolding on X between 240 and 600 ms, holds
            // until 1800 ms, then fades out while folding on Y until 2160 ms.
            float[] delays = new float[]{0f, 0.1f, 0.25f, 0.75f, 0.9f, 1.0f};

            SpriteAnimatorBuilder builder = new SpriteAnimatorBuilder(this);
            builder.alpha(delays, 0, 0, 255, 255, 0, 0);
            builder.rotateX(delays, -180, -180, 0, 0, 0, 0);
            builder.rotateY(delays, 0, 0, 0, 0, 180, 180);
            builder.duration((long) duration);
            builder.interpolator(new LinearInterpolator());

            return builder.build();
        }
    }
}
