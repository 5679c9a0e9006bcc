/*
 * Exercises small pieces of the app that need no activity: two SpinKit loading drawables, the
 * speed and duration formatters, a list comparison, a country name lookup and ad request
 * priorities. The drawables are checked by posing each child sprite's animation at a chosen play
 * time. Each is then drawn onto RecordingCanvas, and the alpha and shift of every square it fills
 * are read back.
 */
package com.free.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.free.vpn.utils.AppUtils;
import com.free.vpn.utils.CountryNames;
import com.free.vpn.utils.NetworkUtils;
import com.github.ybq.android.spinkit.sprite.SpriteContainer;
import com.github.ybq.android.spinkit.style.FoldingCube;
import com.github.ybq.android.spinkit.style.WanderingCubes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.request.PrioritizedItem;
import app.ads.request.Priority;

/** The SpinKit drawables, the network and time formatters, country names and ad priorities. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /**
     * Records each square a sprite fills: the paint's alpha and the sprite's shift, which
     * Sprite.draw applies as the first translate after its save (Robolectric's canvas keeps no
     * matrix here).
     */
    private static class RecordingCanvas extends Canvas {
        /**
         * There is one entry per drawRect in draw order, so index i belongs to the i-th square
         * drawn.
         */
        final List<Integer> alphas = new ArrayList<>();
        final List<float[]> shifts = new ArrayList<>();
        /**
         * Set by save and cleared by the first translate after it, so only that translate counts
         * as the sprite's shift, and later translates leave shift alone.
         */
        private boolean saved;
        /**
         * Stays at 0,0 for a square drawn before any save and translate pair.
         */
        private float[] shift = {0, 0};

        RecordingCanvas() {
            // A 200 by 200 bitmap covers the largest bounds used below.
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public int save() {
            saved = true;
            return super.save();
        }

        @Override
        public void translate(float dx, float dy) {
            if (saved) {
                shift = new float[]{dx, dy};
                saved = false;
            }
            super.translate(dx, dy);
        }

        @Override
        public void drawRect(Rect r, Paint paint) {
            alphas.add(Color.alpha(paint.getColor()));
            // The array is stored by reference; translate replaces shift with a new array rather
            // than editing it, so earlier entries keep their values.
            shifts.add(shift);
            super.drawRect(r, paint);
        }
    }

    /**
     * Sets each child's animation to playTime by hand, so the frame drawn does not depend on real
     * time.
     */
    private static RecordingCanvas drawAt(SpriteContainer drawable, long playTime) {
        for (int i = 0; i < drawable.getChildCount(); i++) {
            drawable.getChildAt(i).onCreateAnimation().setCurrentPlayTime(playTime);
        }
        RecordingCanvas canvas = new RecordingCanvas();
        drawable.draw(canvas);
        return canvas;
    }

    @Test
    public void spinKitDrawablesAnimateAndDraw() {
        // Folding cube: four squares, hidden at the start of the cycle, opaque at its middle.
        FoldingCube cube = new FoldingCube();
        cube.setBounds(0, 0, 100, 100);
        cube.start();
        assertTrue(cube.isRunning());
        assertEquals(Arrays.asList(0, 0, 0, 0), drawAt(cube, 0).alphas);
        assertEquals(Arrays.asList(255, 255, 255, 255), drawAt(cube, 1200).alphas);
        cube.stop();

        // Wandering cubes: two squares at opposite corners that move round the edge.
        WanderingCubes cubes = new WanderingCubes();
        cubes.setBounds(0, 0, 200, 200);
        RecordingCanvas start = drawAt(cubes, 0);
        assertShift(0, 0, start.shifts.get(0));
        assertShift(150, 150, start.shifts.get(1));
        // At 450 ms each square has moved one edge: the first to 150,0 and the second to 0,150.
        RecordingCanvas quarter = drawAt(cubes, 450);
        assertShift(150, 0, quarter.shifts.get(0));
        assertShift(0, 150, quarter.shifts.get(1));
    }

    private static void assertShift(float x, float y, float[] actual) {
        // A tolerance of 1 allows for rounding in the interpolated position.
        assertEquals(x, actual[0], 1);
        assertEquals(y, actual[1], 1);
    }

    @Test
    public void helpersAndFactoriesKeepTheirRules() {
        // 1023 stays in bytes; 1536/1024 gives 1.50 KB; 2<<20 is 2 MB and 1<<30 is 1 GB, so the
        // unit steps every 1024, with two decimals above bytes.
        assertEquals("1023 B/s", NetworkUtils.formatSpeed(1023));
        assertEquals("1.50 KB/s", NetworkUtils.formatSpeed(1536));
        assertEquals("2.00 MB/s", NetworkUtils.formatSpeed(2L << 20));
        assertEquals("1.00 GB/s", NetworkUtils.formatSpeed(1L << 30));

        // 3725 s is 1 h 2 min 5 s and shows hours, while 125 s gives only 02:05.
        assertEquals("00:00", AppUtils.formatDuration(0));
        assertEquals("00:45", AppUtils.formatDuration(45));
        assertEquals("02:05", AppUtils.formatDuration(125));
        assertEquals("01:02:05", AppUtils.formatDuration(3725));

        // Order does not matter but counts do: a,a,b and a,b,b hold the same distinct items, yet
        // they differ.
        assertTrue(AppUtils.containsSameItems(new ArrayList<>(Arrays.asList("b", "a")), new ArrayList<>(Arrays.asList("a", "b"))));
        assertFalse(AppUtils.containsSameItems(new ArrayList<>(Arrays.asList("a", "a", "b")), new ArrayList<>(Arrays.asList("a", "b", "b"))));

        assertEquals("Germany", CountryNames.getCountryName("DE"));

        assertEquals(Priority.HIGHEST, PrioritizedItem.createHighest("x").getPriority());
        assertEquals(Priority.DEFAULT, PrioritizedItem.createDefault("x").getPriority());
    }
}
