package com.free.vpn;

import static com.free.vpn.StartAndServersTest.waitFor;
import static com.free.vpn.StartAndServersTest.waitForServerList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.free.vpn.activity.ConReportA;
import com.free.vpn.activity.ConSuccA;
import com.free.vpn.activity.MainA;
import com.free.vpn.base.BaseApplication;
import com.free.vpn.utils.AppUtils;
import com.free.vpn.utils.VpnController;
import com.free.vpn.view.ChinaUnavailableDialog;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.secure.proxy.freevpn.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.proxy.apps.AppPrefs;

/** Connect, connection timeout, disconnect, region notice. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /** Stands for a VPN server: the OpenVPN stand-in reports CONNECTED once 127.0.0.1:1194 accepts. */
    private ServerSocket vpnServer;

    /**
     * Runs after every test so the next test can bind 1194 again; JUnit makes a fresh instance per
     * test, so the field stays null in tests that never listen.
     */
    @After
    public void closeVpnServer() throws IOException {
        if (vpnServer != null) {
            vpnServer.close();
        }
    }

    private void listenOn1194() throws IOException {
        vpnServer = new ServerSocket();
        // Set before bind, so the bind is not refused while the system still holds the address of
        // a socket an earlier test just closed.
        vpnServer.setReuseAddress(true);
        vpnServer.bind(new InetSocketAddress("127.0.0.1", 1194));
    }

    /**
     * The two settings skip the privacy gate and the first-run hand guide, so the connect button
     * can be clicked at once.
     */
    private static MainA startMain() throws InterruptedException {
        waitForServerList();
        AppPrefs.putBoolean("privacy_policy", true);
        BaseApplication.getInstance().handGuideUsed = true;
        MainA main = Robolectric.buildActivity(MainA.class).setup().get();
        // Robolectric never reports the window as shown, so a Chronometer would not tick: tell
        // the timer alone (a shown window would run MainA's endless animations in every idle).
        main.findViewById(R.id.timer).dispatchWindowVisibilityChanged(View.VISIBLE);
        return main;
    }

    /**
     * Moves the looper clock forward by ms and runs every task due by then, so delayed work such
     * as the connect timeout fires without real waiting.
     */
    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Fails with a ClassCastException if the view under id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void connectAsksPermissionThenOpensConnectedPageWithBonus() throws Exception {
        listenOn1194();
        MainA main = startMain();
        main.findViewById(R.id.connect).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the interstitial before connecting

        // The connect click asks for VPN permission through startActivityForResult; receiveResult
        // below is routed back to MainA by the request code that this assertion pins.
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1002, ask.requestCode);
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null); // the user allows
        // waitFor sleeps between idles, which gives work outside the main looper time to finish
        // until the bonus dialog is shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        // Bonus dialog: watch the rewarded video; its reward is the page's bonus extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.snap_alert_negative_button).performClick();
        idleFor(4000);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ConSuccA.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("bonus", false));
        Thread.sleep(1100); // the timer counts wall-clock time
        idleFor(1000);
        // Passing the timer text as the message shows the actual reading if the match fails; 1.1 s
        // of real time plus a looper tick should read 1 to 9 seconds.
        assertTrue(text(main, R.id.timer), text(main, R.id.timer).matches("00 : 00 : 0[1-9]"));
    }

    @Test
    public void adsThatFailToShowStillConnectAndOpenTheConnectedPage() throws Exception {
        listenOn1194();
        // With a null prepare result, VpnService.prepare reports the permission as already
        // granted, so no permission screen is started and the click goes on to connecting.
        ShadowVpnService.setPrepareResult(null);
        // failShow makes ad shows fail; the test checks that neither the interstitial nor the
        // rewarded video can stop ConSuccA from opening.
        FullScreenContentCallback.failShow = true;
        MainA main = startMain();
        main.findViewById(R.id.connect).performClick(); // the interstitial before connecting
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Bonus dialog: the rewarded video fails to show, so there is no bonus.
        ShadowDialog.getLatestDialog().findViewById(R.id.snap_alert_negative_button).performClick();
        idleFor(4000);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ConSuccA.class.getName(), page.getComponent().getClassName());
        // The default of true makes the check fail if the extra is missing, so it proves that
        // bonus was put as false.
        assertFalse(page.getBooleanExtra("bonus", true));
    }

    @Test
    public void fastServerAdThatFailsToShowTellsTheUserOrConnects() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        FullScreenContentCallback.failShow = true;
        MainA main = startMain();
        shadowOf(Looper.getMainLooper()).idle(); // the ads load
        VpnController.getInstance().loadFastServer();
        // Expired fast server: its rewarded video fails to show.
        main.findViewById(R.id.connect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.snap_alert_negative_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The failed rewarded video for an expired fast server ends in the reward_failed toast,
        // and the controller stays idle.
        assertEquals(main.getString(R.string.reward_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(VpnController.getInstance().isConnecting());

        // Unexpired: the interstitial before connecting fails to show.
        AppPrefs.putLong("FAST_SERVER_EXPIRED_DATE", System.currentTimeMillis() + 60000);
        main.findViewById(R.id.connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial failed to show, yet the connection still starts.
        assertTrue(VpnController.getInstance().isConnecting());
    }

    @Test
    public void timeoutOffersTheFastServerThenReportsFailure() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        // With a wait of 3 and nothing on 1194, 3500 ms of looper time goes past the timeout, as
        // the offer dialog below shows.
        AppPrefs.setConnectWaitTime(3);
        MainA main = startMain();
        main.findViewById(R.id.connect).performClick();
        idleFor(3500); // nothing listens on 1194

        Dialog switchFast = ShadowDialog.getLatestDialog();
        assertTrue(switchFast.isShowing());
        // get_more tells the fast-server offer apart from the failure dialog, which has no such
        // view.
        assertNotNull(switchFast.findViewById(R.id.get_more));
        switchFast.findViewById(R.id.snap_alert_negative_button).performClick();
        idleFor(500); // the rewarded video for the fast server, then the connection
        // Accepting the offer swaps the profile for the fast server, relabels the home screen and
        // starts a second attempt.
        assertTrue(VpnController.getInstance().getProfile().fast);
        assertEquals("Optimal Server - Fast", text(main, R.id.country_name));
        assertTrue(VpnController.getInstance().isConnecting());

        // The port is still closed, so the second timeout gives the failure dialog rather than a
        // new offer.
        idleFor(3500);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertNotSame(switchFast, failed);
        assertTrue(failed.isShowing());
        assertNull(failed.findViewById(R.id.get_more)); // VpnFailedDialog
    }

    @Test
    public void confirmedDisconnectShowsReportWithTimeAndOffNotification() throws Exception {
        listenOn1194();
        ShadowVpnService.setPrepareResult(null);
        // With SHOW_BONUS off there is no bonus dialog, so the connect click leads straight to
        // ConSuccA.
        AppPrefs.putBoolean("SHOW_BONUS", false);
        MainA main = startMain();
        main.findViewById(R.id.connect).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ConSuccA.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(1100); // the timer counts wall-clock time
        idleFor(1000);
        String elapsed = text(main, R.id.timer);
        assertTrue(elapsed, elapsed.matches("00 : 00 : 0[1-9]"));

        // A click while connected asks for confirmation; its negative button confirms the
        // disconnect.
        main.findViewById(R.id.connect).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.snap_alert_negative_button).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ConReportA.class.getName(), report.getComponent().getClassName());
        // Exactly one page opens on disconnect: the report.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(VpnController.getInstance().isConnected());
        NotificationManager nm = (NotificationManager)
                main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the title from the standard extras key of the notification posted under id 102.
        assertEquals("VPN disconnected", shadowOf(nm).getNotification(102)
                .extras.getCharSequence("android.title").toString());

        // Builds the report from the same intent MainA started, so the time it shows must equal
        // the timer reading taken before the disconnect.
        ConReportA page = Robolectric.buildActivity(ConReportA.class, report).create().start().resume().get();
        assertEquals(elapsed, text(page, R.id.time));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void connectWithChineseLocaleShowsRegionNotice() throws Exception {
        // The zh-rCN qualifier gives the app a Chinese locale, so the click shows the notice
        // instead of connecting.
        MainA main = startMain();
        main.findViewById(R.id.connect).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChinaUnavailableDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(VpnController.getInstance().isConnecting());
    }

    @Test
    public void storedCountryOrLocaleMakesChina() {
        // With no stored country and the default test locale the check is false; a stored US keeps
        // it false, and only CN turns it true.
        assertFalse(AppUtils.isChineseLocale());
        AppPrefs.setUserCountry("US");
        assertFalse(AppUtils.isChineseLocale());
        AppPrefs.setUserCountry("CN");
        assertTrue(AppUtils.isChineseLocale());
    }

    @Test
    public void vpnEventsCountOnlyInTheirState() throws Exception {
        waitForServerList();
        // The server list and any queued main-thread work finish before the listener is set, so
        // only the posts below add calls.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        VpnController vpn = VpnController.getInstance();
        vpn.setListener(new VpnController.StateListener() {
            public void onConnecting() { calls.add("connecting"); }
            public void onConnected(boolean success) { calls.add("connected"); }
            public void onDisconnected(boolean autoReconnect) { calls.add("disconnected"); }
            public void onTimeout() { calls.add("timeout"); }
            public void onProfileUpdated() { calls.add("profile"); }
        });
        // Trace: connect adds connecting; the first 105 adds connected and the second adds
        // nothing; 104 after that adds nothing; 106 adds disconnected; the next connect adds
        // connecting, and 104 now adds timeout.
        vpn.connect();
        EventBus.getDefault().post(105);
        EventBus.getDefault().post(105); // a repeated CONNECTED counts once
        EventBus.getDefault().post(104); // a timeout after connecting is ignored
        EventBus.getDefault().post(106);
        vpn.connect();
        EventBus.getDefault().post(104);
        // Asserting right after the posts relies on each EventBus post reaching the controller
        // before post returns.
        assertEquals(Arrays.asList("connecting", "connected", "disconnected", "connecting", "timeout"),
                calls);
    }
}
