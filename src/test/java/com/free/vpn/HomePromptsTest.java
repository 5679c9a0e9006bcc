/*
 * Covers what MainA shows by itself: the server label and icon, the first-run hand guide, the
 * drawer menu, the update dialog and the announcement. The prompts follow AppPrefs values that are
 * set before MainA starts or between a pause and a resume, because each resume runs the update
 * check again. updateDialogsShown counts every UpdateDialog shown so far in the test, so a prompt
 * shown twice counts twice.
 */
package com.free.vpn;

import static com.free.vpn.StartAndServersTest.waitForServerList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.free.vpn.activity.MainA;
import com.free.vpn.activity.SpeedTestActivity;
import com.free.vpn.adapter.NavigationMenuAdapter;
import com.free.vpn.base.BaseApplication;
import com.free.vpn.utils.VpnController;
import com.free.vpn.view.AnnouncementDialog;
import com.free.vpn.view.IdKey;
import com.free.vpn.view.UpdateDialog;
import com.secure.proxy.freevpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.proxy.apps.AppPrefs;

/** The home screen, its update prompt and announcement. */
@RunWith(RobolectricTestRunner.class)
public class HomePromptsTest {

    /**
     * Unlike ConnectTest's helper, this one neither waits for the server list nor returns the
     * activity; it returns the controller, so tests can pause and resume.
     */
    private static ActivityController<MainA> startMain() {
        AppPrefs.putBoolean("privacy_policy", true);
        BaseApplication.getInstance().handGuideUsed = true;
        return Robolectric.buildActivity(MainA.class).setup();
    }

    private static long updateDialogsShown() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog).count();
    }

    @Test
    public void homeShowsServerLabelGuideAndDrawerMenu() throws Exception {
        waitForServerList();
        shadowOf(Looper.getMainLooper()).idle();
        // Makes the fast server the profile before MainA starts, so the label reads the default
        // name with the Fast suffix.
        VpnController.getInstance().loadFastServer();
        // Not made visible: the first-run hand guide animates for as long as it is shown.
        MainA main = Robolectric.buildActivity(MainA.class).create().start().resume().get();

        assertEquals("Optimal Server - Fast",
                ((TextView) main.findViewById(R.id.country_name)).getText().toString());
        assertEquals(R.drawable.icon_default, shadowOf(
                ((ImageView) main.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.guide_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.hand).getVisibility());

        // The drawer lists the menu arrays without the VIP-only first entry.
        ListView menu = main.findViewById(R.id.snap_navigation_menu_list);
        String[] expected = {"Get VIP", "Speed Test", "IP Checker", "FAQ", "Feedback", "Rate Us",
                "Share", "About"};
        // The count check catches an extra or missing row before the labels are compared in order.
        assertEquals(expected.length, menu.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            assertEquals(expected[i], ((TextView) row.findViewById(
                    R.id.snap_navigation_menu_item_text)).getText().toString());
        }
        // Row 1 is Speed Test; the click goes through the list's item click handler just as a tap
        // would.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        assertEquals(SpeedTestActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuDividersAndItemsAreRowsOfTheirOwnTypeAndKeysHashByCode() {
        NavigationMenuAdapter adapter = new NavigationMenuAdapter(RuntimeEnvironment.getApplication());
        // One labelled key and one blank key, which stands as a divider row.
        adapter.setItems(new ArrayList<>(Arrays.asList(new IdKey(R.drawable.icon_default, "FAQ"), new IdKey())));
        // The list reuses a scrolled-out row only for a position of the same type.
        assertEquals(2, adapter.getViewTypeCount());
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        // A divider key has no label; keys with one code are equal and hash alike.
        Set<IdKey> keys = new HashSet<>(Arrays.asList(new IdKey(), new IdKey(7, "a"), new IdKey(7, "b")));
        // Three keys, two of them sharing code 7 under different labels, so the set keeps 2.
        assertEquals(2, keys.size());
    }

    @Test
    public void newVersionAndUnseenMessageArePromptedOnHome() {
        // A remote_version of 2 counts as newer than the installed version, as the single update
        // dialog below shows.
        AppPrefs.putInt("remote_version", 2);
        AppPrefs.setHasShowMessage(false);
        AppPrefs.setMessageBody("Servers move on Monday");
        AppPrefs.setMessageVersion(3);
        startMain();

        assertEquals(1, updateDialogsShown());
        Dialog announcement = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AnnouncementDialog).findFirst().get();
        assertTrue(announcement.isShowing());
        assertEquals("Servers move on Monday", ((TextView) announcement.findViewById(
                R.id.announcement_message)).getText().toString());
        // Showing the announcement marks the message as seen.
        assertTrue(AppPrefs.hasShowMessage());
    }

    @Test
    public void updatePromptComesOncePerDayUnlessForced() {
        ActivityController<MainA> main = startMain();
        assertEquals(0, updateDialogsShown()); // no remote_version: nothing newer
        AppPrefs.putInt("remote_version", 2);
        main.pause().resume();
        assertEquals(1, updateDialogsShown());
        // The dialog is dismissed, so the later isShowing checks reveal whether a new prompt
        // appeared.
        ShadowDialog.getLatestDialog().cancel();

        main.pause().resume();
        // No new dialog appears; the latest is still the cancelled one, so it is not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // shown less than 24 h ago
        // Moving the last show time back a full 24 h lets the next resume prompt again.
        AppPrefs.putLong("update_dialog_show_time", System.currentTimeMillis() - 24 * 3600_000L);
        main.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();

        // With is_force set, every resume prompts, with no 24 h gap, as the two resumes in a row
        // show.
        AppPrefs.putBoolean("is_force", true);
        main.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        main.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
