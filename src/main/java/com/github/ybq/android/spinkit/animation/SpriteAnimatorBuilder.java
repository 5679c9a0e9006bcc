/*
 * Collects one track per sprite property, each holding keyframe fractions with matching values,
 * and builds one ValueAnimator from 0 to 1 that repeats forever. On each frame the animated
 * fraction is shifted by startFrame, reshaped by the optional ease fractions, and turned into a
 * value for each track by linear interpolation, which is then written to the sprite. Duration and
 * interpolator are read only in build(), while tracks, ease fractions and startFrame are read on
 * every frame.
 */
package com.github.ybq.android.spinkit.animation;

import android.animation.ValueAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.github.ybq.android.spinkit.sprite.Sprite;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a repeating animator that moves a sprite's properties through keyframes: each property
 * gets values at fractions of the duration and is interpolated linearly between them.
 */
public class SpriteAnimatorBuilder {

    /**
     * fractions and values must have the same length, since valueAt reads values at each index of
     * fractions. The search assumes the fractions rise.
     */
    private abstract class Track {
        final float[] fractions;
        final float[] values;

        Track(float[] fractions, float[] values) {
            this.fractions = fractions;
            this.values = values;
        }

        abstract void set(float value);

        /**
         * Finds the first keyframe at or past the fraction and blends linearly from the one before
         * it. With fractions {0, 0.5, 1} and values {0, 100, 0}, fraction 0.75 stops at k = 2,
         * gets local = 0.5, and gives 50.
         */
        float valueAt(float fraction) {
            for (int k = 1; k < fractions.length; k++) {
                if (fraction <= fractions[k]) {
                    float span = fractions[k] - fractions[k - 1];
                    // Two keyframes at the same fraction make a jump, because the later value is
                    // used at once.
                    float local = span == 0 ? 1 : (fraction - fractions[k - 1]) / span;
                    return values[k - 1] + (values[k] - values[k - 1]) * local;
                }
            }
            // A fraction past the last keyframe holds the last value.
            return values[values.length - 1];
        }
    }

    private final Sprite sprite;
    private final List<Track> tracks = new ArrayList<>();
    private long duration = 2000;
    private Interpolator interpolator = new LinearInterpolator();
    private float[] easeFractions;
    private int startFrame;

    public SpriteAnimatorBuilder(Sprite sprite) {
        this.sprite = sprite;
    }

    private static float[] toFloats(int... values) {
        float[] result = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    /** Alpha keyframes. */
    public SpriteAnimatorBuilder alpha(float[] fractions, int... alpha) {
        tracks.add(new Track(fractions, toFloats(alpha)) {
            @Override
            void set(float value) {
                // The cast truncates, so 127.9 becomes 127.
                sprite.setAlpha((int) value);
            }
        });
        return this;
    }

    /** Rotation about the x axis, in degrees. */
    public SpriteAnimatorBuilder rotateX(float[] fractions, int... rotateX) {
        tracks.add(new Track(fractions, toFloats(rotateX)) {
            @Override
            void set(float value) {
                sprite.setRotateX((int) value);
            }
        });
        return this;
    }

    /** Rotation about the y axis, in degrees. */
    public SpriteAnimatorBuilder rotateY(float[] fractions, int... rotateY) {
        tracks.add(new Track(fractions, toFloats(rotateY)) {
            @Override
            void set(float value) {
                sprite.setRotateY((int) value);
            }
        });
        return this;
    }

    /** Flat rotation about the pivot, in degrees. */
    public SpriteAnimatorBuilder rotate(float[] fractions, int... rotate) {
        tracks.add(new Track(fractions, toFloats(rotate)) {
            @Override
            void set(float value) {
                sprite.setRotate((int) value);
            }
        });
        return this;
    }

    /** Horizontal shift as a share of the sprite's bounds width. */
    public SpriteAnimatorBuilder translateXPercentage(float[] fractions,
            float... translateXPercentage) {
        tracks.add(new Track(fractions, translateXPercentage) {
            @Override
            void set(float value) {
                sprite.setTranslateXPercentage(value);
            }
        });
        return this;
    }

    /** Vertical shift as a share of the sprite's bounds height. */
    public SpriteAnimatorBuilder translateYPercentage(float[] fractions,
            float... translateYPercentage) {
        tracks.add(new Track(fractions, translateYPercentage) {
            @Override
            void set(float value) {
                sprite.setTranslateYPercentage(value);
            }
        });
        return this;
    }

    public SpriteAnimatorBuilder scale(float[] fractions, float... scale) {
        tracks.add(new Track(fractions, scale) {
            @Override
            void set(float value) {
                sprite.setScale(value);
            }
        });
        return this;
    }

    public SpriteAnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public SpriteAnimatorBuilder interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /** Eases in and out within each span between these fractions instead of moving evenly. */
    public SpriteAnimatorBuilder easeInOut(float[] fractions) {
        this.easeFractions = fractions;
        return this;
    }

    /** The animation starts at this keyframe and wraps round to it. */
    public SpriteAnimatorBuilder startFrame(int startFrame) {
        this.startFrame = startFrame;
        return this;
    }

    /**
     * Applies smoothstep within each span: t * t * (3 - 2t) keeps the span ends fixed but moves
     * slowly near them. With ease fractions {0, 0.5, 1}, 0.25 stays 0.25, while 0.125 becomes 0.5
     * * 0.0625 * 2.5 = 0.078125.
     */
    private float ease(float fraction) {
        if (easeFractions == null) {
            return fraction;
        }
        for (int k = 1; k < easeFractions.length; k++) {
            if (fraction <= easeFractions[k]) {
                float span = easeFractions[k] - easeFractions[k - 1];
                // A zero-length span leaves the fraction unchanged rather than dividing by zero.
                if (span == 0) {
                    return fraction;
                }
                float t = (fraction - easeFractions[k - 1]) / span;
                return easeFractions[k - 1] + span * t * t * (3 - 2 * t);
            }
        }
        return fraction;
    }

    private void apply(float fraction) {
        for (Track track : tracks) {
            float shifted = fraction;
            if (startFrame > 0) {
                // Each track shifts by its own fraction at startFrame, so startFrame must be a
                // valid index into every track's fractions. With fractions {0, 0.5, 1} and
                // startFrame 1, fraction 0.7 becomes 0.2, as the modulo wraps the tail back to the
                // start.
                shifted = (fraction + track.fractions[startFrame]) % 1f;
            }
            // Easing runs after the shift, so it follows the ease fractions, not the track's own
            // keyframes.
            track.set(track.valueAt(ease(shifted)));
        }
    }

    public ValueAnimator build() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // This interpolator reshapes the 0 to 1 value before apply, so it acts on top of the
        // per-span easing.
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                apply((float) animation.getAnimatedValue());
            }
        });
        return animator;
    }
}
