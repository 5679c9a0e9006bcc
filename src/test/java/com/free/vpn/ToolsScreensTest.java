/*
 * Drives each tool screen under Robolectric: it builds the activity, then either idles the paused
 * main looper or polls with await until background work has posted its result, and checks views,
 * started intents, toasts, dialogs and shared preferences. Network answers come from the loopback
 * stub backend that the application wires into the URL settings before each start. Each test
 * builds its own activities, so none depends on another's screens. Small helpers find drawer
 * items, register fake launcher apps and read the stored per-app selection.
 */
package com.free.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.SpannableString;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.vpn.activity.AboutA;
import com.free.vpn.activity.FaqA;
import com.free.vpn.activity.FeedBackA;
import com.free.vpn.activity.IpA;
import com.free.vpn.activity.MainA;
import com.free.vpn.activity.SpeedTestActivity;
import com.free.vpn.activity.UsingVpnA;
import com.free.vpn.base.BaseApplication;
import com.free.vpn.utils.AdManager;
import com.free.vpn.utils.VpnManager;
import com.free.vpn.view.IdKey;
import com.secure.proxy.freevpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import app.proxy.apps.AppPrefs;
import stub.backend.StubBackend;

/** IP check, speed test, feedback, FAQ, about / rate / share, per-app selection. */
@RunWith(RobolectricTestRunner.class)
public class ToolsScreensTest {

    /**
     * Runs every task queued on the main looper, so click handlers and UI updates posted by the
     * code under test finish before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on background threads (OkHttp, downloads, Rx io) and runs what it posts. */
    private static void await(BooleanSupplier done, int seconds) throws InterruptedException {
        // Polls every 50 ms for up to seconds × 20 rounds, so 10 gives 200 rounds or about 10 s of
        // sleep. Idling after each sleep delivers results that background threads posted to the
        // main thread; without it the condition could never turn true.
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // If time runs out, this fails with no message; the caller's condition tells what was
        // awaited.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * activity has no such view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ipCheckShowsStubAnswerRefreshesAndBackShowsInterstitialFirst() throws Exception {
        // An interstitial is loaded before the page opens so that the close click at the end has
        // an ad to show; the idle lets the load callback finish.
        AdManager.getInstance().ensureInterstitialLoaded();
        idle();
        IpA ip = Robolectric.buildActivity(IpA.class).setup().get();
        // The layout only turns visible once the geo answer is drawn; the expected values are the
        // stub backend's answer, and the IP is shown in the country_name view.
        await(() -> ip.findViewById(R.id.ip_layout).getVisibility() == View.VISIBLE, 10);
        assertEquals("127.0.0.1", text(ip, R.id.country_name));
        assertEquals("Latitude: 37.7749", text(ip, R.id.lat));
        assertEquals("Longitude: -122.4194", text(ip, R.id.lon));
        assertEquals("City: San Francisco", text(ip, R.id.city));
        assertEquals("Region: California", text(ip, R.id.region));
        assertEquals("Country: United States", text(ip, R.id.country));
        assertEquals(View.GONE, ip.findViewById(R.id.loading_ip).getVisibility());
        assertTrue(shadowOf((WebView) ip.findViewById(R.id.ip_web_view))
                .getLastLoadedUrl().endsWith("center=37.7749,-122.4194"));

        ((TextView) ip.findViewById(R.id.city)).setText("");
        // The city was blanked just before, so the later "San Francisco" proves the refresh drew a
        // new answer. The click swaps the layout for the loading view synchronously, before any
        // answer arrives.
        ip.findViewById(R.id.refreshView).performClick();
        assertEquals(View.GONE, ip.findViewById(R.id.ip_layout).getVisibility());
        assertEquals(View.VISIBLE, ip.findViewById(R.id.loading_ip).getVisibility());
        await(() -> ip.findViewById(R.id.ip_layout).getVisibility() == View.VISIBLE, 10);
        assertEquals("City: San Francisco", text(ip, R.id.city));

        // The interstitial is on screen: the page closes only when the ad is dismissed.
        ip.findViewById(R.id.close).performClick();
        assertFalse(ip.isFinishing());
        idle();
        assertTrue(ip.isFinishing());
    }

    @Test
    public void speedTestShowsSpeedOfStubDownload() throws Exception {
        // The stub's default 512 KiB on loopback ends well inside one 100 ms sampling interval.
        AppPrefs.putString("speed_test_url", StubbedApp.BACKEND.downloadUrl());
        // The start time is taken before the activity is built, so the elapsed time covers the
        // whole test and the derived rate is a lower bound.
        long start = System.currentTimeMillis();
        SpeedTestActivity speed = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        await(() -> text(speed, R.id.speed_state).equals("Test complete"), 30);
        // Bytes per second over the whole run; for example, 524288 bytes over 2000 ms gives 262144
        // B/s.
        long slowest = StubBackend.DEFAULT_DOWNLOAD_SIZE * 1000L / (System.currentTimeMillis() - start);
        String shown = text(speed, R.id.speed_value);
        // Accepts text such as "3.25 MB/s": digits, exactly two decimals, a space, then K, M or G.
        assertTrue(shown, shown.matches("\\d+\\.\\d\\d [KMG]B/s"));
        // The unit letter is always four characters from the end; in "3.25 MB/s" (length 9) index
        // 5 is 'M', so indexOf gives 1 and unit is 2.
        int unit = "KMG".indexOf(shown.charAt(shown.length() - 4)) + 1;
        // Scales the number before the space back to bytes; 3.25 × 1024² = 3407872 B/s.
        double bytesPerSecond = Double.parseDouble(shown.substring(0, shown.indexOf(' '))) * Math.pow(1024, unit);
        // The screen's speed is measured over the download alone, so it can never be below the
        // average over the longer test time.
        assertTrue(shown + " is below all bytes over the test's whole time", bytesPerSecond >= slowest);
    }

    @Test
    public void feedbackMailsCheckedOptionsAndTextElseToasts() {
        // Checks the first and third options and types a message; the mail body is expected to
        // join the checked option texts and the message in the form asserted below.
        FeedBackA feed = Robolectric.buildActivity(FeedBackA.class).setup().get();
        feed.findViewById(R.id.feed_problem_group_q1).performClick();
        feed.findViewById(R.id.feed_problem_group_q3).performClick();
        ((EditText) feed.findViewById(R.id.feed_problem_message)).setText("slow");
        shadowOf(feed).clickMenuItem(R.id.feedback_submit);
        // Pops the intent the submit started, so a later call sees only newer starts.
        Intent mail = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Cannot connect&Disconnects often&&others:slow", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Feedback for Free VPN", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A fresh activity with nothing checked and no message; the submit only toasts.
        FeedBackA empty = Robolectric.buildActivity(FeedBackA.class).setup().get();
        shadowOf(empty).clickMenuItem(R.id.feedback_submit);
        assertEquals("Please choose a problem or write a message", ShadowToast.getTextOfLatestToast());
        // With no active network and still nothing chosen, the toast now reports the network, so
        // the network check comes before the empty check.
        shadowOf((ConnectivityManager) empty.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(empty).clickMenuItem(R.id.feedback_submit);
        assertEquals("No network connection, please try again later", ShadowToast.getTextOfLatestToast());
        // Neither failed submit started the mail app.
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void faqListsThreeQuestionsAndExpandsOne() {
        FaqA faq = Robolectric.buildActivity(FaqA.class).setup().get();
        idle();
        ExpandableListView list = faq.findViewById(R.id.list);
        // Three collapsed groups give three child views.
        assertEquals(3, list.getChildCount());
        assertEquals("Is Free VPN free to use?",
                ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
        // Clicking group 1 expands it, which inserts one child row after it: four views, with the
        // answer at position 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertTrue(list.isGroupExpanded(1));
        assertEquals(4, list.getChildCount());
        assertEquals(faq.getString(R.string.faq_sumary_4),
                ((TextView) list.getChildAt(2).findViewById(R.id.item_summary)).getText().toString());
    }

    @Test
    public void drawerOpensScreensAboutShowsVersionRateOpensStoreShareOpensChooser() {
        BaseApplication.getInstance().handGuideUsed = true;
        MainA main = Robolectric.buildActivity(MainA.class).setup().get();
        idle();
        // Drops activities started while MainA was set up, so the first getNextStartedActivity
        // below returns the drawer's intent.
        shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        String[] labels = {"Speed Test", "IP Checker", "FAQ", "Feedback", "About"};
        Class<?>[] screens = {SpeedTestActivity.class, IpA.class, FaqA.class, FeedBackA.class, AboutA.class};
        Intent opened = null;
        // Labels and screens pair up by index, so the two arrays must stay the same length and
        // order. The loop leaves opened holding About's intent, which builds AboutA next.
        for (int i = 0; i < labels.length; i++) {
            tapDrawerItem(main, labels[i]);
            opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        AboutA about = Robolectric.buildActivity(AboutA.class, opened).setup().get();
        assertEquals("Version 1.0", text(about, R.id.about_version));

        tapDrawerItem(main, "Rate Us");
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent targets the Play Store package directly.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.secure.proxy.freevpn", store.getDataString());

        tapDrawerItem(main, "Share");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text travels inside the chooser, under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.secure.proxy.freevpn"));
    }

    /**
     * Finds the item by the label of the adapter's IdKey entry rather than by position, and builds
     * its view with getView because the row may not exist as a child yet. It idles so the click
     * handler finishes, and throws AssertionError if no item has that label.
     */
    private static void tapDrawerItem(MainA main, String label) {
        ListView menu = main.findViewById(R.id.snap_navigation_menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(((IdKey) menu.getAdapter().getItem(i)).getLabel())) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + label);
    }

    /**
     * Registers a fake activity pkg + ".Main" with the given label and a MAIN/LAUNCHER filter, so
     * queries for launcher apps return that package.
     */
    private static void installLauncherApp(String pkg, String label) {
        PackageManager pm = BaseApplication.getInstance().getPackageManager();
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void appSelectionListsAnAppWithAStyledLabel() throws Exception {
        // A label held as a SpannableString instead of a String, to check that the list shows its
        // plain text.
        ResolveInfo styled = new ResolveInfo();
        styled.activityInfo = new ActivityInfo();
        styled.activityInfo.packageName = "com.example.styled";
        styled.activityInfo.applicationInfo = new ApplicationInfo();
        styled.nonLocalizedLabel = new SpannableString("Styled");
        // Added straight as a result for the launcher query, bypassing the component setup that
        // installLauncherApp uses.
        shadowOf(BaseApplication.getInstance().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), styled);
        UsingVpnA apps = Robolectric.buildActivity(UsingVpnA.class).setup().get();
        RecyclerView list = apps.findViewById(R.id.list);
        // Waits until the adapter is set and at least one row is bound; apps are loaded off the
        // main thread.
        await(() -> list.getAdapter() != null && list.getChildCount() > 0, 5);
        assertEquals("Styled", ((TextView) list.getChildAt(0).findViewById(R.id.tv_app_label)).getText().toString());
    }

    /**
     * The selection is stored as a JSON array of label/pkg objects; the result is "" when nothing
     * was ever saved.
     */
    private static String storedSelection() {
        return BaseApplication.getInstance().getSharedPreferences("shadowsocksProxyUrl", Context.MODE_PRIVATE)
                .getString("DISPROXY_APPS", "");
    }

    @Test
    public void appSelectionListsOtherLauncherAppsTapPersistsHeaderTogglesAll() throws Exception {
        installLauncherApp("com.example.mail", "Mail");
        installLauncherApp("com.example.browser", "Browser");
        // Mail is stored as selected before the screen opens, so the list must start with it
        // checked.
        BaseApplication.getInstance().getSharedPreferences("shadowsocksProxyUrl", Context.MODE_PRIVATE).edit()
                .putString("DISPROXY_APPS", "[{\"label\":\"Mail\",\"pkg\":\"com.example.mail\"}]").commit();
        UsingVpnA apps = Robolectric.buildActivity(UsingVpnA.class).setup().get();
        RecyclerView list = apps.findViewById(R.id.list);
        // Exactly two rows: the two fake apps.
        await(() -> list.getAdapter() != null && list.getChildCount() == 2, 10);
        // Sorted by label; the app's own launcher activity (SplashA) is left out.
        assertEquals("Browser", ((TextView) list.getChildAt(0).findViewById(R.id.tv_app_label)).getText());
        assertEquals("Mail", ((TextView) list.getChildAt(1).findViewById(R.id.tv_app_label)).getText());

        // Mail was kept selected from before: a tap clears it, another tap selects Browser.
        list.getChildAt(1).performClick();
        assertEquals("[]", storedSelection());
        list.getChildAt(0).performClick();
        assertEquals("[{\"label\":\"Browser\",\"pkg\":\"com.example.browser\"}]", storedSelection());
        // With Browser selected, the first header tap clears every app and the second selects
        // every listed app.
        apps.findViewById(R.id.proxy_all).performClick();
        assertEquals("[]", storedSelection());
        apps.findViewById(R.id.proxy_all).performClick();
        assertTrue(storedSelection().contains("com.example.browser") && storedSelection().contains("com.example.mail"));

        // Leaving while connected with a changed selection asks to apply it.
        VpnManager.getInstance();
        // A listening socket on loopback with a backlog of 1 gives the config's remote line a port
        // to reach; try-with-resources closes it afterwards.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            de.blinkt.openvpn.OpenVpnApi.startVpn(apps, "remote 127.0.0.1 " + server.getLocalPort() + "\n", "t", "u", "p");
            await(() -> VpnManager.getInstance().isConnected(), 10);
            // With the VPN connected and the selection changed, going back shows a dialog and
            // keeps the page open; the positive button finishes it.
            apps.onBackPressed();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(apps.isFinishing());
            ShadowDialog.getLatestDialog().findViewById(R.id.snap_alert_positive_button).performClick();
            assertTrue(apps.isFinishing());
        } finally {
            // Runs even when an assertion fails, so no VPN thread outlives the test; the idle
            // delivers the resulting state change that the last assertion checks.
            de.blinkt.openvpn.core.OpenVPNThread.stop();
            idle();
        }
        assertFalse(VpnManager.getInstance().isConnected());
    }
}
