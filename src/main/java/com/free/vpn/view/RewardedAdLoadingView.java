package com.free.vpn.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Full-screen countdown overlay shown while an ad loads. It is visible from start() until the
 * count reaches zero, when it hides and calls finishListener, or until stop(), which hides it
 * without the call.
 */
public class RewardedAdLoadingView extends FrameLayout {

    public interface FinishListener {
        void onFinish();
    }

    public int countdownSeconds;
    public FinishListener finishListener;

    private int secondsLeft;
    private final TextView countdownText;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                setVisibility(GONE);
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            } else {
                countdownText.setText(String.valueOf(secondsLeft));
                postDelayed(this, 1000);
            }
        }
    };

    public RewardedAdLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        // Swallows taps on the screen below while visible.
        setClickable(true);
        countdownText = new TextView(context);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setTextSize(48);
        addView(countdownText, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void start() {
        removeCallbacks(tick);
        secondsLeft = countdownSeconds;
        countdownText.setText(String.valueOf(secondsLeft));
        setVisibility(VISIBLE);
        postDelayed(tick, 1000);
    }

    public void stop() {
        removeCallbacks(tick);
        setVisibility(GONE);
    }
}
