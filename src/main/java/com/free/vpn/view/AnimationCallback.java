package com.free.vpn.view;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/**
 * Receives a wheel's animator ticks, the slot it stopped on with its label, and start-button taps.
 */
public interface AnimationCallback {
    void onAnimationUpdate(ValueAnimator valueAnimator);
    void onResult(int index, String label);
    void onStartClick(ImageView startButton);
}
