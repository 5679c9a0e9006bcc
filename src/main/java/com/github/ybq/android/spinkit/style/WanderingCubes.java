/*
 * Draws a two-cube loading spinner: each cube is a quarter of the clipped square's side, starts at
 * its top left and travels a square path, turning through -360 degrees and shrinking to half size
 * at alternate corners; the two cubes run half a cycle apart.
 */
package com.github.ybq.android.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;

import com.github.ybq.android.spinkit.animation.SpriteAnimatorBuilder;
import com.github.ybq.android.spinkit.sprite.RectSprite;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.sprite.SpriteContainer;

public class WanderingCubes extends SpriteContainer {

    @Override
    public void onChildCreated(Sprite... children) {
        super.onChildCreated(children);

        // Before N the second child gets -900 through setAnimationDelay; from N on its start frame
        // of 3 goes through builder.startFrame instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            children[1].setAnimationDelay(-900);
        }
    }

    @Override
    public Sprite[] onCreateChild() {
        return new Sprite[]{
            new Cube(0),
            new Cube(3)
        };
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        Rect rect = clipSquare(bounds);
        super.onBoundsChange(rect);
        for (int i = 0; i < getChildCount(); i++) {
            Sprite sprite = getChildAt(i);
            int left = rect.left;
            // Every child gets the same top-left bounds, so the bounds set only the size and
            // starting point; the animation moves each cube from there.
            sprite.setDrawBounds(left, rect.top, left + rect.width() / 4,
                    rect.top + rect.height() / 4);
        }
    }

    private class Cube extends RectSprite {
        int startFrame;

        public Cube(int startFrame) {
            this.startFrame = startFrame;
        }

        @Override
        public ValueAnimator onCreateAnimation() {
            float duration = 1800;
            // Keyframe times as fractions of the 1800 ms cycle; each builder call below gives one
            // value per time, so every value list needs six entries.
            float[] delays = new float[]{0f, 0.25f, 0.5f, 0.51f, 0.75f, 1.0f};
            SpriteAnimatorBuilder builder = new SpriteAnimatorBuilder(this);

            builder.rotate(delays, 0, -90, -179, -180, -270, -360);

            // With the Y values below, the cube goes right, down, left, then up: (0.75, 0) at
            // 0.25, (0.75, 0.75) at 0.5, (0, 0.75) at 0.75.
            builder.translateXPercentage(delays, 0f, 0.75f, 0.75f, 0.75f, 0f, 0f);

            builder.translateYPercentage(delays, 0f, 0f, 0.75f, 0.75f, 0.75f, 0f);
            builder.scale(delays, 1f, 0.5f, 1f, 1f, 0.5f, 1f);

            builder.duration((long) duration);
            builder.easeInOut(delays);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.startFrame(startFrame);
            }

            return builder.build();
        }
    }
}
