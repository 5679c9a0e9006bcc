package com.free.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.vpn.activity.MainA;
import com.free.vpn.activity.SplashA;
import com.secure.proxy.freevpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app from its launcher activity with the stub backend running, and prints what the
 * first screens show (the README's start command runs this class alone).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsSplashThenMain() {
        ActivityController<SplashA> splash = Robolectric.buildActivity(SplashA.class).setup();
        print("SplashA", splash.get());
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.guide_policy).getVisibility());

        splash.get().findViewById(R.id.accept_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainA.class.getName(), next.getComponent().getClassName());

        // Not made visible: the first-run hand guide restarts its animation whenever it ends, and
        // Robolectric's idle() runs animation frames until none is left.
        MainA main = Robolectric.buildActivity(MainA.class, next).create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        print("MainA", main);
        assertTrue(((TextView) main.findViewById(R.id.country_name)).getText().length() > 0);
    }

    private static void print(String screen, Activity activity) {
        StringBuilder out = new StringBuilder("== " + screen + " ==\n");
        collect(activity.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
