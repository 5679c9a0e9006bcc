package com.free.vpn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Eight prize cells round the edge of a 3 x 3 grid, slot 0 at the top left and the rest clockwise;
 * the middle is left free for the start button. startGame() runs a light round the cells,
 * isGameRunning() tells whether it runs, stopAt(index) stops the light on that slot.
 */
public class LuckyMonkeyPanelView extends View {

    // Coin prizes per slot, the same as LuckyWheelA's prize table.
    private final String[] labels = {"50", "100", "80", "150", "0", "200", "0", "20"};
    // Row and column of each slot, clockwise from the top left.
    private final int[][] cells = {{0, 0}, {0, 1}, {0, 2}, {1, 2}, {2, 2}, {2, 1}, {2, 0}, {1, 0}};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lit = -1;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            lit = (lit + 1) % labels.length;
            invalidate();
            postDelayed(this, 100);
        }
    };

    public LuckyMonkeyPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void startGame() {
        if (running) {
            return;
        }
        running = true;
        post(step);
    }

    public boolean isGameRunning() {
        return running;
    }

    public void stopAt(int index) {
        removeCallbacks(step);
        running = false;
        lit = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float gap = cell / 20;
        paint.setTextSize(cell / 3);
        for (int i = 0; i < labels.length; i++) {
            float left = cells[i][1] * cell;
            float top = cells[i][0] * cell;
            paint.setColor(i == lit ? 0xFFFFC107 : 0xFF7E57C2);
            canvas.drawRoundRect(left + gap, top + gap, left + cell - gap, top + cell - gap,
                    gap * 2, gap * 2, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(labels[i], left + cell / 2, top + cell / 2 + cell / 9, paint);
        }
    }
}
