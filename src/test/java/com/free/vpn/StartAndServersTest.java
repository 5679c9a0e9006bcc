/*
 * Follows the app from SplashA's privacy gate to MainA, and through the return from background via
 * SplashA with an app-open ad. It also covers the server list: its download, the retry on failure,
 * the parsing, and choosing a server on ServerA. waitFor and waitForServerList, which the other
 * tests import, handle work that ends outside the main looper by sleeping and idling in turns
 * until a condition holds. Events is an EventBus subscriber that collects the BackgroundEvents and
 * Integers the app posts so that tests can assert on them.
 */
package com.free.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.free.vpn.activity.MainA;
import com.free.vpn.activity.PolicyA;
import com.free.vpn.activity.ServerA;
import com.free.vpn.activity.SplashA;
import com.free.vpn.adapter.ServerViewPagerAdapter;
import com.free.vpn.base.BaseApplication;
import com.free.vpn.bean.ServerListHolder;
import com.free.vpn.utils.AppUtils;
import com.free.vpn.utils.ServerFetcher;
import com.free.vpn.utils.ServerProfile;
import com.free.vpn.utils.VpnManager;
import com.free.vpn.utils.VpnController;
import com.secure.proxy.freevpn.R;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.ads.loader.AppOpenAdLoader;
import app.proxy.apps.AppPrefs;
import app.proxy.model.BackgroundEvent;

/** Privacy gate, return from background, server list, choosing a server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndServersTest {

    /** Records what the app posts on EventBus. */
    public static class Events {
        /**
         * A thread-safe list, since posts may arrive from another thread while the test reads it.
         */
        public final List<Object> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(BackgroundEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(Integer e) {
            got.add(e);
        }
    }

    /**
     * Up to 200 rounds of 25 ms, about 5 s of real time; each round idles the main looper so that
     * results posted there run, and the final assert fails the test if the condition still does
     * not hold.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The app-start download of the server list has ended. */
    static void waitForServerList() throws InterruptedException {
        // Waits until the fetcher's refreshing flag turns false.
        waitFor(() -> !ServerFetcher.getInstance().refreshing);
    }

    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void firstStartShowsPolicyGateThenMain() {
        SplashA splash = Robolectric.buildActivity(SplashA.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.guide_policy).getVisibility());

        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back on the gate is swallowed, so the splash does not finish.
        assertFalse(splash.isFinishing());

        splash.findViewById(R.id.policy_text).performClick();
        assertEquals(PolicyA.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        splash.findViewById(R.id.accept_layout).performClick();
        assertTrue(AppPrefs.getBoolean("privacy_policy", false));
        assertEquals(View.GONE, splash.findViewById(R.id.guide_policy).getVisibility());
        // After accepting, one second of looper time fills the progress bar to 1000 and opens
        // MainA.
        idleFor(1000);
        assertEquals(1000, ((ProgressBar) splash.findViewById(R.id.progress)).getProgress());
        assertEquals(MainA.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartWithoutSplashAdStillWaitsForThePolicy() {
        // As a VIP there is no splash ad, yet after 3 s nothing has opened, because the policy is
        // still not accepted.
        AppPrefs.putBoolean("is_vip", true);
        SplashA splash = Robolectric.buildActivity(SplashA.class).setup().get();
        idleFor(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        splash.findViewById(R.id.accept_layout).performClick();
        idleFor(2000);
        assertEquals(MainA.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returnFromBackgroundShowsAppOpenAdThenFinishes() {
        AppPrefs.putBoolean("privacy_policy", true);
        BaseApplication.getInstance().handGuideUsed = true;
        ActivityController<MainA> main = Robolectric.buildActivity(MainA.class).setup();
        Events events = new Events();
        EventBus.getDefault().register(events);

        // Stopping posts a BackgroundEvent; the restart then makes MainA start SplashA with
        // fromRelive set.
        main.pause().stop();
        assertTrue(events.got.stream().anyMatch(e -> e instanceof BackgroundEvent));
        main.restart().resume();
        Intent relive = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SplashA.class.getName(), relive.getComponent().getClassName());
        assertTrue(relive.getBooleanExtra("fromRelive", false));

        // The app-open ad must be loaded before the relive splash, so that using it up can be seen
        // below.
        assertTrue(AppOpenAdLoader.getInstance().isAdAvailable());
        SplashA splash = Robolectric.buildActivity(SplashA.class, relive).setup().get();
        idleFor(1000);
        // The app-open ad was shown (and so used up), then the screen left without opening MainA.
        assertFalse(AppOpenAdLoader.getInstance().isAdAvailable());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void serverListDownloadMakesDefaultServerTheProfile() throws Exception {
        waitForServerList();
        // The backend records the form of the last server list request, which carries the package
        // name and language.
        Map<String, String> form = StubbedApp.BACKEND.getLastServerListForm();
        assertEquals("com.secure.proxy.freevpn", form.get("pkn"));
        assertEquals("en", form.get("hl"));
        // The downloaded JSON is kept in prefs; this only checks that it holds a fast array.
        assertTrue(AppPrefs.getString("server_data_key_new", "").contains("\"fast\""));
        shadowOf(Looper.getMainLooper()).idle();

        ServerProfile profile = VpnController.getInstance().getProfile();
        assertEquals("Optimal Server", profile.name);
        assertEquals("127.0.0.1", profile.serverAddress);
        assertEquals("US", profile.countryCode);
        assertEquals(1194, profile.port);
        assertFalse(profile.vip || profile.fast);
    }

    @Test
    public void failedServerListRequestRetriesOnceThenPosts2() throws Exception {
        waitForServerList();
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, which getAddress reads back for the URL.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            hits.incrementAndGet();
            // A length of -1 sends no body, so every request fails with 500.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            AppPrefs.putString("server_list_url",
                    "http://127.0.0.1:" + failing.getAddress().getPort() + "/getServerApi");
            Events events = new Events();
            EventBus.getDefault().register(events);
            // The fetch should post 2 after the first request and one retry, which makes exactly 2
            // hits.
            ServerFetcher.getInstance().refreshServers(false);
            waitFor(() -> events.got.contains(2));
            assertEquals(2, hits.get());
        } finally {
            // Stops at once, even when an assertion above failed.
            failing.stop(0);
        }
    }

    @Test
    public void chosenServersBecomeTheProfileAndAreConnected() throws Exception {
        waitForServerList();
        AppPrefs.putBoolean("privacy_policy", true);
        BaseApplication.getInstance().handGuideUsed = true;
        ShadowVpnService.setPrepareResult(null); // VPN permission granted before
        MainA main = Robolectric.buildActivity(MainA.class).setup().get();

        for (String pick : new String[] {"Germany", "Japan 1"}) {
            ViewPager pager = openServerList(main);
            assertEquals(Arrays.asList("Fast", "Free"), titles(pager));
            // Page 1 is the Free tab, whose ListView comes straight from the adapter's page views.
            ListView free = (ListView) ((ServerViewPagerAdapter) pager.getAdapter()).pageViews.get(1);
            int position = -1;
            for (int i = 0; i < free.getAdapter().getCount(); i++) {
                View row = free.getAdapter().getView(i, null, free);
                // Compares every row, so the last row with a matching label wins.
                if (pick.equals(((TextView) row.findViewById(R.id.server_name)).getText().toString())) {
                    position = i;
                }
            }
            free.performItemClick(free.getAdapter().getView(position, null, free), position, position);
            // Picking a row finishes ServerA.
            assertTrue(((Activity) pager.getContext()).isFinishing());
            // 500 ms of looper time lets MainA apply the choice and start connecting.
            idleFor(500);

            assertEquals(pick, VpnController.getInstance().getProfile().name);
            assertEquals(pick, ((TextView) main.findViewById(R.id.country_name)).getText().toString());
            // The choice reaches the profile, the home label and VpnManager's serverConfig alike.
            assertEquals(pick, VpnManager.getInstance().serverConfig.name);
            assertTrue(VpnController.getInstance().isConnecting());
        }
        // With is_vip set, a VIP tab is added in front of the other two.
        AppPrefs.putBoolean("is_vip", true);
        assertEquals(Arrays.asList("VIP", "Fast", "Free"), titles(openServerList(main)));
    }

    private static ViewPager openServerList(MainA main) {
        main.findViewById(R.id.change_location).performClick();
        // Builds ServerA from the intent MainA started, just as the system would deliver it.
        Intent toList = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ServerA.class, toList).setup().get().findViewById(R.id.server_pager);
    }

    private static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    @Test
    public void parseServerListNamesEntriesAndStoresTheDefault() throws Exception {
        // The app-start download stores its own default when it ends: let it end first.
        waitForServerList();
        ServerListHolder holder = AppUtils.parseServerList("{\"free\":["
                + "{\"id\":\"a\",\"ip\":\"127.0.0.2\",\"port\":1,\"country_code\":\"JP\",\"index\":\"2\"},"
                + "{\"id\":\"b\",\"ip\":\"127.0.0.3\",\"port\":2,\"country_code\":\"DE\",\"index\":\"NA\"},"
                + "{\"id\":\"c\",\"ip\":\"127.0.0.4\",\"port\":3,\"country_code\":\"US\",\"index\":\"DEFAULT\"}],"
                + "\"fast\":[{\"id\":\"d\",\"ip\":\"127.0.0.5\",\"port\":4,\"country_code\":\"FR\",\"index\":\"1\"}]}");
        // The DEFAULT entry leads the list under the default name and is stored for the next start.
        assertEquals("Optimal Server", holder.getAllServers().get(0).getDisplayName());
        // JP with index 2 becomes Japan 2, while DE with index NA keeps the plain country name.
        assertEquals("Japan 2", holder.getAllServers().get(1).getDisplayName());
        assertEquals("Germany", holder.getAllServers().get(2).getDisplayName());
        // The DEFAULT entry's ip, country, port and id are each stored in prefs.
        assertEquals("127.0.0.4", AppPrefs.getString("default_server", ""));
        assertEquals("US", AppPrefs.getString("default_server_country_code", ""));
        assertEquals(3, AppPrefs.getInt("DEFAULT_PORT", 0));
        assertEquals("c", AppPrefs.getString("DEFAULT_ID", ""));
        // No "vip" array: parsing stops there, the free list is kept, the fast list stays empty.
        assertEquals(0, holder.getPremiumServers().size());
        assertEquals(0, holder.getRecommendedServers().size());

        // A null input gives an empty holder, not an exception.
        ServerListHolder none = AppUtils.parseServerList(null);
        assertEquals(0, none.getAllServers().size() + none.getPremiumServers().size()
                + none.getRecommendedServers().size());
    }
}
