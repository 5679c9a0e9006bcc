package com.github.ybq.android.spinkit.g;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;

import com.github.ybq.android.spinkit.e.d_2;
import com.github.ybq.android.spinkit.f.c_2;
import com.github.ybq.android.spinkit.f.f_2;
import com.github.ybq.android.spinkit.f.g_2;

public class n extends g_2 {

    @Override
    public void N(f_2... children) {
        super.N(children);

        // Before N the second child gets -900 through t; from N on its delay of 3 goes through
        // builder.n instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            children[1].t(-900);
        }
    }

    @Override
    public f_2[] O() {
        return new f_2[]{
            new a(0),
            new a(3)
        };
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        Rect rect = a(bounds);
        // The parent receives the adjusted rect, not the raw bounds.
        super.onBoundsChange(rect);
        for (int i = 0; i < L(); i++) {
            f_2 sprite = K(i);
            int left = rect.left;
            // Every sprite gets the same values; a 200 by 200 rect at 0, 0 gives 0, 0, 50, 50.
            sprite.v(left, rect.top, left + rect.width() / 4, rect.top + rect.height() / 4);
        }
    }

    private class a extends c_2 {
        int E;

        public a(int delay) {
            this.E = delay;
        }

        @Override
        public ValueAnimator r() {
            float duration = 1800;
            // Fractions of 1800: 0, 450, 900, 918, 1350, 1800; the 0.5 and 0.51 entries hold -179
            // and -180 only 18 apart.
            float[] delays = new float[]{0f, 0.25f, 0.5f, 0.51f, 0.75f, 1.0f};
            d_2 builder = new d_2(this);

            builder.i(delays, 0, -90, -179, -180, -270, -360);

            builder.o(delays, 0f, 0.75f, 0.75f, 0.75f, 0f, 0f);

            builder.p(delays, 0f, 0f, 0.75f, 0.75f, 0.75f, 0f);
            builder.l(delays, 1f, 0.5f, 1f, 1f, 0.5f, 1f);

            builder.c((long) duration);
            builder.d(delays);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.n(E);
            }

            return builder.b();
        }
    }
}
