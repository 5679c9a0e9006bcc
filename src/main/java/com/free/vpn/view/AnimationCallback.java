package com.free.vpn.view;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/**
 * Receives animator ticks, a result code with an image URL, and an image view.
 */
public interface AnimationCallback {
    void onAnimationUpdate(ValueAnimator valueAnimator);
    void onResult(int resultCode, String imageUrl);
    void bindImage(ImageView iv);
}
