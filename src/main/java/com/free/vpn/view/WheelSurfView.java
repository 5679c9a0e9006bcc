/*
 * Draws the wheel and the start button as two child views: the wheel fills the frame and the
 * button is an 80 dp square centred on it. Only the wheel view is rotated, so the pointer stays
 * fixed at the top while the slots turn under it. A spin goes from a button tap, through the
 * listener, back into startRotate. The rotating flag they share blocks new taps until the
 * animation ends. Progress updates and the final slot go to the same listener.
 */
package com.free.vpn.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A wheel of eight labelled slots, slot 0 at the top and the rest clockwise, with a start button
 * in the middle whose pointer marks the top. A tap on the button goes to the listener's onStartClick;
 * startRotate turns the wheel until the given slot is under the pointer and then reports
 * onResult(index, label).
 */
public class WheelSurfView extends FrameLayout {

    // Coin prizes per slot; GCoinsWheelA credits the reported label.
    private final String[] labels = {"50", "100", "80", "150", "0", "200", "0", "20"};

    public ImageView startButton;

    private AnimationCallback rotateListener;
    private final View wheel;
    private boolean rotating;

    public WheelSurfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both child views use this one paint, so each onDraw sets its own color and text size
        // before drawing.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);

        wheel = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                float radius = Math.min(getWidth(), getHeight()) / 2f;
                float cx = getWidth() / 2f;
                float cy = getHeight() / 2f;
                RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
                float sweep = 360f / labels.length;
                paint.setTextSize(radius / 6);
                for (int i = 0; i < labels.length; i++) {
                    paint.setColor(i % 2 == 0 ? 0xFFFFC107 : 0xFFFF7043);
                    // Canvas angles run clockwise from three o'clock, so -90 is the top, and
                    // subtracting half a sweep centres slot 0 there. With eight slots the sweep is
                    // 45, and slot 0 spans -112.5 to -67.5.
                    canvas.drawArc(oval, -90 - sweep / 2 + i * sweep, sweep, true, paint);
                    int saveCount = canvas.save();
                    // Turning the canvas by the slot's angle lets the label be drawn straight
                    // above the centre and still land in its own slot.
                    canvas.rotate(i * sweep, cx, cy);
                    paint.setColor(Color.WHITE);
                    canvas.drawText(labels[i], cx, cy - radius * 0.65f, paint);
                    canvas.restoreToCount(saveCount);
                }
            }
        };
        addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        startButton = new ImageView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                float w = getWidth();
                float h = getHeight();
                Path pointer = new Path();
                pointer.moveTo(w / 2, 0);
                pointer.lineTo(w * 0.3f, h * 0.35f);
                pointer.lineTo(w * 0.7f, h * 0.35f);
                pointer.close();
                paint.setColor(0xFFE53935);
                canvas.drawPath(pointer, paint);
                canvas.drawCircle(w / 2, h * 0.6f, w * 0.4f, paint);
                paint.setColor(Color.WHITE);
                paint.setTextSize(w / 5);
                canvas.drawText("GO", w / 2, h * 0.6f + w / 14, paint);
            }
        };
        // This converts 80 dp to pixels, so at a density of 2 the button is 160 px square.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        addView(startButton, new LayoutParams(size, size, Gravity.CENTER));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rotating && rotateListener != null) {
                    rotateListener.onStartClick(startButton);
                }
            }
        });
    }

    public void setRotateListener(AnimationCallback rotateListener) {
        this.rotateListener = rotateListener;
    }

    /** Turns five full rounds and on until slot index is under the pointer. */
    public void startRotate(final int index) {
        rotating = true;
        float sweep = 360f / labels.length;
        // The view's rotation keeps growing across spins, so it is reduced below 360 and the next
        // spin starts from the same visual angle without a jump.
        float from = wheel.getRotation() % 360;
        // The target is five full turns plus the clockwise turn that brings slot index to the top.
        // For index 2 with a 45 degree sweep, (360 - 90) % 360 = 270, so to is 2070, and slot 2,
        // 90 degrees clockwise of the top, ends at 360. index must lie in 0 to 7, because
        // labels[index] is read at the end.
        float to = 360 * 5 + (360 - index * sweep) % 360;
        ObjectAnimator animator = ObjectAnimator.ofFloat(wheel, View.ROTATION, from, to);
        animator.setDuration(4000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (rotateListener != null) {
                    rotateListener.onAnimationUpdate(animation);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is cleared before onResult, so the button accepts taps again by the
                // time the result is reported.
                rotating = false;
                if (rotateListener != null) {
                    rotateListener.onResult(index, labels[index]);
                }
            }
        });
        animator.start();
    }
}
