/*
 * Runs the app's home screen: it shows the selected server, starts and stops the VPN through the
 * VpnController singleton, and puts interstitial, rewarded and native ads around those steps. A
 * connect tap goes through a chain of checks and may show an ad before prepareAndConnect. The
 * controller then calls back into onConnecting, onConnected, onDisconnected, onTimeout and
 * onProfileUpdated, which decide whether to show a bonus dialog, a rewarded ad, an interstitial or
 * a countdown view before opening the connected or report page. The fields inPostConnectAdFlow,
 * loadingEnabled, rewardEarned, homeAdShown and resumed carry state between these callbacks and
 * the ad callbacks.
 */
package com.free.vpn.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ads.loader.AppOpenAdLoader;
import app.ads.loader.InterstitialAdLoader;
import app.ads.loader.NativeAdCallback;
import app.ads.loader.AdClickListener;
import app.ads.loader.NativeAdLoader;
import app.ads.loader.RewardedAdLoader;
import app.ads.loader.SecondaryNativeAdLoader;
import app.proxy.apps.AppListStore;
import app.proxy.apps.AppPrefs;
import app.proxy.model.BackgroundEvent;

import com.android.facebook.ads;
import com.dd.CircularProgressButton;
import com.free.vpn.adapter.NavigationMenuAdapter;
import com.free.vpn.base.BaseActivity;
import com.free.vpn.base.BaseApplication;
import com.free.vpn.utils.AdManager;
import com.free.vpn.utils.AdViewUtils;
import com.free.vpn.utils.AnalyticsLogger;
import com.free.vpn.utils.AppUtils;
import com.free.vpn.utils.DrawableUtils;
import com.free.vpn.utils.NotificationHelper;
import com.free.vpn.utils.ServerProfile;
import com.free.vpn.utils.VpnController;
import com.free.vpn.view.RewardedAdLoadingView;
import com.free.vpn.view.ChinaUnavailableDialog;
import com.free.vpn.view.DisconnectDialog;
import com.free.vpn.view.AnnouncementDialog;
import com.free.vpn.view.RewardDialog;
import com.free.vpn.view.FlipAnimation;
import com.free.vpn.view.IdKey;
import com.free.vpn.view.BonusDialog;
import com.free.vpn.view.UpdateDialog;
import com.free.vpn.view.VpnFailedDialog;
import com.free.vpn.view.SwitchFastDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.secure.proxy.freevpn.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainA extends BaseActivity implements View.OnClickListener, VpnController.StateListener, NativeAdCallback, AdClickListener {
    /**
     * Checked only by the back-key handler: while true, Back hides adLayout, clears this flag and
     * lifts the app-wide ad suppression instead of leaving the screen.
     */
    private boolean secondaryPanelOpen = false;

    /**
     * Returns true only when the bonus dialog was actually shown, so a caller that gets false goes
     * straight to openConnectedPage itself. The dialog needs the SHOW_BONUS preference (default
     * true), a non-null non-VIP profile and a rewarded ad that AdManager reports as ready. That
     * last check is what lets showRewardedAd rely on a ready ad later.
     */
    private boolean tryShowBonus() {
        if (AppPrefs.getBoolean("SHOW_BONUS", true)
                && VpnController.getInstance().getProfile() != null
                && !VpnController.getInstance().getProfile().vip
                && AdManager.getInstance().ensureRewardLoaded()) {
            showBonusDialog();
            return true;
        }
        return false;
    }

    /**
     * The dialog is built once and kept, but both button listeners are set again on every call, so
     * each showing replaces the previous handlers. The positive button opens the connected page
     * without a bonus. The negative button plays the rewarded ad, whose dismissal later decides
     * whether the bonus is granted.
     */
    private void showBonusDialog() {
        if (bonusDialog == null)
            bonusDialog = new BonusDialog(MainA.this);
        bonusDialog.dialog.findViewById(R.id.snap_alert_positive_button).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bonusDialog.dialog.dismiss();

                        AnalyticsLogger.logEvent("no_need", "mix", AppUtils.getCountryCode());
                        openConnectedPage(false);

                    }
                }
        );
        bonusDialog.dialog.findViewById(R.id.snap_alert_negative_button).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bonusDialog.dialog.dismiss();

                        AnalyticsLogger.logEvent("show_ad", "mix", AppUtils.getCountryCode());

                        showRewardedAd();
                    }
                }
        );
        bonusDialog.show();
    }

    /**
     * Called once the user clicks the home native ad (showNativeAd registers this activity as
     * click listener on both native loaders). The clicked view is removed and destroyed, and the
     * field is nulled so refreshHomeAd does not touch a destroyed view; a new ad appears on the
     * next refresh.
     */
    @Override
    public void onAdClicked() {
        if (nativeAdView != null) {
            homeAdContainer.removeView(nativeAdView);
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }

    /**
     * Maps drawer rows to actions by the icon resource id stored in each IdKey, not by row
     * position. Hiding or reordering menu entries therefore does not change which action a given
     * icon runs.
     */
    private class NavigationMenuListener implements AdapterView.OnItemClickListener {

        private List<IdKey> menuItems;
        private DrawerLayout drawerLayout;
        private Activity activity;

        public NavigationMenuListener(Activity activity, List<IdKey> menuItems, DrawerLayout drawerLayout) {
            this.menuItems = menuItems;
            this.drawerLayout = drawerLayout;
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The drawer closes on every tap, including one on a row past the end of the list.
            drawerLayout.closeDrawers();

            // Guards against a position beyond the list, such as a header or footer row the
            // ListView may count.
            if (position >= menuItems.size()) {
                return;
            }

            // The code is the drawable id read from snap_menu_icon_array in initDrawerMenu, so an
            // icon that is not listed in the switch does nothing.
            int code = menuItems.get(position).getCode();
            switch (code) {

                case R.drawable.about:
                    Intent aboutIntent = new Intent(this.activity, AboutA.class);
                    activity.startActivity(aboutIntent);
                    break;
                case R.drawable.ic_feedback_about:
                    AppUtils.openFeedback();
                    break;
                case R.drawable.ic_rate:
                    AppUtils.openAppStorePage();
                    break;
                case R.drawable.ic_share:
                    AppUtils.shareApp(activity);
                    break;
                case R.drawable.ic_faq:
                    AppUtils.openFaq();
                    break;
                case R.drawable.vip_icon:
                    Intent intent = new Intent(MainA.this, VipA.class);
                    MainA.this.startActivity(intent);
                    break;
                case R.drawable.ic_speed:
                    MainA.this.startActivity(new Intent(MainA.this, SpeedTestActivity.class));
                    AnalyticsLogger.logEvent("MainA_SpeedClick", null, null);
                    break;
                case R.drawable.ip_checker:
                    MainA.this.startActivity(new Intent(MainA.this, IpA.class));
                    AnalyticsLogger.logEvent("MainA_IpClick", null, null);
                    break;
            }
        }
    }

    private DisconnectDialog disconnectDialog;

    /**
     * Created lazily and reused, so repeated taps on the connect button while connected show the
     * same dialog instance.
     */
    private DisconnectDialog getDisconnectDialog() {
        if (disconnectDialog == null) {
            disconnectDialog = new DisconnectDialog(MainA.this);
        }
        return disconnectDialog;
    }

    private UpdateDialog updateDialog;

    /**
     * Lazy and reused like the disconnect dialog; onResume may call show() on it many times over
     * the activity's life.
     */
    private UpdateDialog getUpdateDialog() {
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(MainA.this);
        }
        return updateDialog;
    }

    private Chronometer connectionTimer;
    private TextView serverNameText;
    private ImageView serverIcon;
    private CircularProgressButton connectButton;
    private DrawerLayout drawerLayout;
    private ImageView countryImage;
    private RelativeLayout noQuitLayout;

    private LinearLayout connectedTextLayout;

    /**
     * Set in onDestroy and used by isDestroyed on platform levels below JELLY_BEAN_MR1, where the
     * framework's own flag is not used.
     */
    private boolean destroyed = false;

    /**
     * True from onStart/onResume until onStop; onAdLoaded shows a native ad that arrives late only
     * while this is true.
     */
    private boolean resumed = true;

    /**
     * When false, onConnecting leaves the spinner and the no-quit layout hidden, and onConnected
     * for a new connection takes the rewarded-ad branch instead of the interstitial one.
     * showAdThenConnect clears it while a rewarded ad is still loading; the rewarded dismissal
     * path and showAdThenConnect set it back to true.
     */
    private boolean loadingEnabled = true;

    private RewardDialog rewardDialog;
    private VpnFailedDialog failedDialog;
    private BonusDialog bonusDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ads.get(this);
        // The layout must be set before initViews, which looks up every view used by the rest of
        // the activity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Records this activity as the app's current one; onNewIntent does the same when the
        // existing instance is brought back.
        BaseApplication.getInstance().currentActivity = this;
        // Subscribes onBackground to BackgroundEvent; onDestroy unregisters so the bus does not
        // keep a destroyed activity.
        EventBus.getDefault().register(this);
        // From here on, VpnController state changes arrive in the StateListener methods below.
        VpnController.getInstance().setListener(this);
        initViews();
        initHomeState();
        // Non-VIP users get every ad type requested at start-up, so that ads are more likely to be
        // ready by the time the user taps connect.
        if (!AppPrefs.getBoolean("is_vip", false)) {
            InterstitialAdLoader.getInstance().load(null, false, false);
            NativeAdLoader.getInstance().load(null, false, false);
            RewardedAdLoader.getInstance().load(null, false, false);
            AppOpenAdLoader.getInstance().preload();
            SecondaryNativeAdLoader.getInstance().load(null, false, false);
        }
    }

    /**
     * Called once from onCreate after initViews, because it needs drawerLayout and the server
     * views to be looked up already.
     */
    private void initHomeState() {
        if (AppUtils.isAndroidLollipopOrLater()) {
            AppListStore.getInstance(this);
        }

        initDrawerMenu();

        // If the VPN is already up when the screen is created, the connected UI is restored after
        // 200 ms with newConnection false. That argument makes onConnected only redraw the state
        // and skip the post-connect ad flow.
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (VpnController.getInstance().isConnected()) {
                    onConnected(false);
                }
            }
        }, 200);
        updateServerInfo();
    }


    /**
     * True from the moment a new connection is reported until showConnectedState, onDisconnected
     * or onTimeout clears it; while true, connect-button taps are ignored so the ad flow is not
     * started twice.
     */
    private boolean inPostConnectAdFlow = false;

    /**
     * Server names may contain HTML because a coloured suffix is appended. For example, a fast
     * server named Tokyo becomes "Tokyo - <font color='#EF5350'>Fast</font>", using the localized
     * word. When a server is both fast and VIP, the Fast label takes priority.
     */
    private void updateServerInfo() {
        ServerProfile profile = VpnController.getInstance().getProfile();

        if (profile != null) {
            String name = profile.name;
            Drawable icon;

            // A profile whose name equals the localized default name gets the generic icon instead
            // of a country flag.
            if (name.equals(getString(R.string.server_name_default))) {
                name = profile.name = getString(R.string.server_name_default);
                icon = DrawableUtils.getDrawableById(getApplicationContext(), R.drawable.icon_default);
            } else {
                icon = DrawableUtils.getFlagDrawable(getApplicationContext(), profile.countryCode);
            }
            if (profile.fast)
                name += " - <font color='#EF5350'>" + getString(R.string.fast) + "</font>";
            else if (profile.vip)
                name += " - <font color='#FFC400'>VIP</font>";
            // The flags form of Html.fromHtml exists only from API level N; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                serverNameText.setText(Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY));
            else serverNameText.setText(Html.fromHtml(name));
            serverIcon.setImageDrawable(icon);
        } else {
            Drawable icon = DrawableUtils.getDrawableById(getApplicationContext(), R.drawable.icon_default);
            String name = getString(R.string.server_name_default);
            serverNameText.setText(name);
            serverIcon.setImageDrawable(icon);
        }
    }

    /**
     * Set when a native ad view is put on screen and cleared in onStop, so after each return to
     * the foreground one more late-loading ad may be shown.
     */
    private boolean homeAdShown;

    /**
     * Always drops the current ad view first, then either shows a ready native ad or registers
     * this activity as listener on both native loaders so onAdLoaded can show one when it arrives.
     * Home ads need the home_enable preference (default true), AdViewUtils.canShowAd() and a
     * non-VIP user.
     */
    private void refreshHomeAd() {
        if (nativeAdView != null) {
            homeAdContainer.removeView(nativeAdView);
            nativeAdView.destroy();
        }
        AnalyticsLogger.logEvent("MainA_ToShow_HomeAd", null, null);
        if (AppPrefs.getBoolean("home_enable", true) && AdViewUtils.canShowAd() && !AppPrefs.getBoolean("is_vip", false)) {
            if (AdManager.getInstance().ensureNativeLoaded()) {
                showNativeAd(AdManager.getInstance().getNativeAd());
                AnalyticsLogger.logEvent("MainA_HomeHasAd", null, null);
            } else {
                NativeAdLoader.getInstance().listener = this;
                SecondaryNativeAdLoader.getInstance().listener = this;
                AnalyticsLogger.logEvent("MainA_HomeNoAd", null, null);
            }
        } else {
            AnalyticsLogger.logEvent("MainA_HomeAd_Dissatisfied", null, null);
        }
    }

    private RelativeLayout adLayout;
    private RelativeLayout homeAdContainer;
    private NativeAdView nativeAdView;

    /**
     * Called once from onCreate; every click target on the screen sends its taps to onClick, which
     * switches on the view id.
     */
    private void initViews() {
        homeAdContainer = findViewById(R.id.home_ad_view);
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setOnClickListener(this);

        serverNameText = findViewById(R.id.country_name);
        serverIcon = findViewById(R.id.icon);
        connectionTimer = findViewById(R.id.timer);
        connectedTextLayout = findViewById(R.id.connected_text_layout);
        countryImage = findViewById(R.id.country_image);
        drawerLayout = findViewById(R.id.main_drawer);
        findViewById(R.id.home_indicate).setOnClickListener(this);
        findViewById(R.id.home_vip).setOnClickListener(this);
        findViewById(R.id.zhuanpan).setOnClickListener(this);
        findViewById(R.id.speed).setOnClickListener(this);
        // The VIP badge flips around axis 1 forever, one 2-second cycle at a time, eased at both
        // ends.
        FlipAnimation mFlipAnimation = new FlipAnimation();
        mFlipAnimation.forward = true;
        mFlipAnimation.rotationAxis = 1;
        mFlipAnimation.setRepeatMode(Animation.RESTART);
        mFlipAnimation.setRepeatCount(Animation.INFINITE);
        mFlipAnimation.setDuration(2000);
        mFlipAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        findViewById(R.id.home_vip).startAnimation(mFlipAnimation);
        connectButton = findViewById(R.id.connect);
        connectButton.setOnClickListener(this);
        // Indeterminate mode is needed so that setting INDETERMINATE_STATE_PROGRESS in
        // onConnecting shows a spinning ring rather than a fixed progress value.
        connectButton.setIndeterminateProgressMode(true);
        findViewById(R.id.change_location).setOnClickListener(this);
        noQuitLayout = findViewById(R.id.no_quit_layout);
        // Runs last, after connectButton has been looked up, because the guide measures and clicks
        // it.
        showGuideHand();
    }

    /**
     * The nested post calls wait until both the button and the hand have been laid out, since
     * getBottom and getTop are 0 before layout. With buttonBottom 900, handTop 500 and a button
     * height of 200, the hand slides 900 - 500 - 100 = 300 px down, so its top ends at the
     * button's vertical centre. It fades in during the slide, then shrinks and springs back in 300
     * ms. onAnimationEnd restarts the set, which makes the gesture loop.
     */
    private void showGuideHand() {
        // The guide is skipped once handGuideUsed is true; tapping the guide sets it.
        if (BaseApplication.getInstance().handGuideUsed) return;
        findViewById(R.id.guide_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.hand).setVisibility(View.VISIBLE);
        connectButton.post(new Runnable() {
            @Override
            public void run() {
                final int buttonBottom = connectButton.getBottom();
                findViewById(R.id.hand).post(new Runnable() {
                    @Override
                    public void run() {
                        int handTop = findViewById(R.id.hand).getTop();
                        final AnimatorSet set = new AnimatorSet();
                        ObjectAnimator anim1 = ObjectAnimator.ofFloat(
                                findViewById(R.id.hand),
                                "translationY", 0, (buttonBottom - handTop - connectButton.getHeight() / 2));
                        anim1.setDuration(1000);
                        ObjectAnimator anim2 = ObjectAnimator.ofFloat(
                                findViewById(R.id.hand),
                                "scaleY", 1.0f, 0.75f, 0.9f);
                        anim2.setDuration(300);
                        ObjectAnimator anim3 = ObjectAnimator.ofFloat(
                                findViewById(R.id.hand),
                                "scaleX", 1.0f, 0.75f, 0.9f);
                        anim3.setDuration(300);
                        ObjectAnimator anim4 = ObjectAnimator.ofFloat(
                                findViewById(R.id.hand),
                                "alpha", 0.4f, 1f);
                        anim4.setDuration(500);
                        // The slide (1000 ms) and the fade (500 ms) start together. Both scale
                        // pulses start only after the slide ends, and they run alongside each
                        // other.
                        set.play(anim1).with(anim4).before(anim2).before(anim3);
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                set.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        set.start();
                        // Tapping anywhere on the guide overlay counts as a real connect tap. It
                        // marks the guide as used, so showGuideHand returns early from then on,
                        // and hides the overlay, which also stops onKeyDown from swallowing Back.
                        findViewById(R.id.guide_layout).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                connectButton.performClick();
                                BaseApplication.getInstance().handGuideUsed = true;
                                findViewById(R.id.guide_layout).setVisibility(View.GONE);
                                findViewById(R.id.hand).setVisibility(View.GONE);
                                set.cancel();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Kept for the pre-JELLY_BEAN_MR1 branch of isDestroyed.
        destroyed = true;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Precondition: a profile must be selected, because its country code is read for the
     * background image. Clearing inPostConnectAdFlow here is what lets the connect button respond
     * again after a connection succeeds.
     */
    private void showConnectedState() {
        inPostConnectAdFlow = false;
        // The tick listener overwrites the chronometer's own text with its own format. Elapsed
        // milliseconds are treated as a UTC date, so 3,725,000 ms shows as "01 : 02 : 05". Because
        // HH is an hour of the day, 25 hours of connection would show as "01 : 00 : 00".
        connectionTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {

                long time = System.currentTimeMillis() - chronometer.getBase();
                Date date = new Date(time);
                SimpleDateFormat sdf = new SimpleDateFormat("HH : mm : ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String timeText = sdf.format(date);

                connectionTimer.setText(timeText);
            }
        });
        // The base is wall-clock time, matching the System.currentTimeMillis() subtraction in the
        // tick listener above; the two have to use the same clock or the shown time would be
        // wrong.
        connectionTimer.setBase(System.currentTimeMillis());
        connectionTimer.start();
        noQuitLayout.setVisibility(View.GONE);
        countryImage.setImageDrawable(DrawableUtils.getCountryBackground(this, VpnController.getInstance().getProfile().countryCode));
        // The success state is set after 500 ms, giving the indeterminate spinner from
        // onConnecting time to give way.
        connectButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectButton.setProgress(CircularProgressButton.SUCCESS_STATE_PROGRESS);
            }
        }, 500);
        // Cancels any running animation and starts from full visibility; onDisconnected sets the
        // alpha back to 0.
        connectedTextLayout.clearAnimation();
        connectedTextLayout.setVisibility(View.VISIBLE);
        connectedTextLayout.animate().alpha(1.0f).setDuration(1000).start();
        countryImage.animate().alpha(1.0f).setDuration(1200).start();
        // Removes the app's notification while the home screen shows the connected state;
        // onDisconnected with a report shows it again.
        NotificationHelper.cancelNotification(this);
    }

    /**
     * snap_menu_icon_array and snap_menu_array are read in parallel by index, so the name array
     * must be at least as long as the icon array. For VIP users, the VIP row's label becomes the
     * VIP-centre string.
     */
    private void initDrawerMenu() {
        Activity activity = this;

        NavigationMenuAdapter adapter = new NavigationMenuAdapter(activity);
        final List<IdKey> menuItems = new ArrayList<IdKey>();

        ListView listView = findViewById(R.id.snap_navigation_menu_list);

        TypedArray iconArray = getResources().obtainTypedArray(R.array.snap_menu_icon_array);
        int iconArrayLen = iconArray.length();
        int[] resIds = new int[iconArrayLen];
        for (int index = 0; index < iconArray.length(); index++) {
            resIds[index] = iconArray.getResourceId(index, 0);
        }

        // The TypedArray is released once all ids have been copied into resIds, so it is not used
        // after this line.
        iconArray.recycle();

        String[] menuNames = getResources().getStringArray(R.array.snap_menu_array);

        for (int index = 0; index < iconArrayLen; index++) {
            if (resIds[index] == R.drawable.vip_icon && AppPrefs.getBoolean("is_vip", false))
                menuItems.add(new IdKey(resIds[index], getString(R.string.vip_centre)));
            else
                menuItems.add(new IdKey(resIds[index], menuNames[index]));
        }
        // Non-VIP users do not get the first menu entry
        if (!AppPrefs.getBoolean("is_vip", false))
            menuItems.remove(0);

        // The cast is valid because menuItems was created as an ArrayList. The same list goes to
        // both the adapter and NavigationMenuListener, so list positions and clicked positions
        // stay aligned after the removal above.
        adapter.setItems((ArrayList<IdKey>) menuItems);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new NavigationMenuListener(activity, menuItems, drawerLayout));

    }


    /**
     * For the connect button the checks run in a fixed order: ignore taps while connecting or
     * during the post-connect ad flow; offer to disconnect when connected; send the user to the
     * server list when no profile is selected; block Chinese locales unless available_in_china is
     * set; then choose by server type. Fast servers for non-VIP users go through the reward dialog
     * or showAdThenConnect, VIP users connect at once, and everyone else sees an interstitial
     * first when one is ready.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.connect:
                AnalyticsLogger.logEvent("MainA_ConnectClick", null, null);
                if (VpnController.getInstance().isConnecting())
                    return;

                if (inPostConnectAdFlow) return;
                if (VpnController.getInstance().isConnected()) {
                    getDisconnectDialog().show();
                } else {
                    if (VpnController.getInstance().getProfile() != null) {
                        if (!AppPrefs.getBoolean("available_in_china", false) && AppUtils.isChineseLocale()) {
                            if (regionDialog == null)
                                regionDialog = new ChinaUnavailableDialog(this);
                            if (!regionDialog.isShowing())
                                regionDialog.show();
                        } else if (VpnController.getInstance().getProfile().fast && !AppPrefs.getBoolean("is_vip", false)) {
                            if (rewardDialog == null)
                                rewardDialog = new RewardDialog(this);
                            // When the fast-server allowance has run out, the reward dialog asks
                            // the user to watch an ad or earn coins; otherwise the ad-then-connect
                            // flow starts without the dialog.
                            if (!AppPrefs.getBoolean("is_vip", false) && AppUtils.isFastServerExpired()) {
                                // Listeners are set again on each tap because the dialog instance
                                // is reused.
                                rewardDialog.dialog.findViewById(R.id.snap_alert_negative_button).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        rewardDialog.dialog.dismiss();
                                        showAdThenConnect();
                                    }
                                });
                                rewardDialog.dialog.findViewById(R.id.get_more).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        rewardDialog.dialog.dismiss();
                                        Intent intent = new Intent(MainA.this, CoinRewardA.class);
                                        startActivity(intent);
                                    }
                                });
                                rewardDialog.show();
                            } else showAdThenConnect();
                        } else if (AppPrefs.getBoolean("is_vip", false))
                            VpnController.getInstance().prepareAndConnect(this);
                        else if (AdManager.getInstance().ensureInterstitialLoaded()) {
                            InterstitialAd mInterstitialAd = AdManager.getInstance().getInterstitialAd();
                            // The connection starts when this interstitial is dismissed or fails
                            // to show.
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    AdViewUtils.incrementAdClickCount();
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    VpnController.getInstance().prepareAndConnect(MainA.this);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    VpnController.getInstance().prepareAndConnect(MainA.this);
                                }

                                @Override
                                public void onAdImpression() {
                                    super.onAdImpression();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                }
                            });
                            // The connection starts from the dismissal or show-failure callback
                            // above, not from this call.
                            mInterstitialAd.show(MainA.this);
                        } else
                            VpnController.getInstance().prepareAndConnect(this);
                    } else {
                        // With no profile there is nothing to connect to, so the user is told and
                        // sent to the server list.
                        Toast.makeText(this, getString(R.string.config_init), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(this, ServerA.class));
                        AnalyticsLogger.logEvent("MainA_NoServer", null, null);
                    }
                }
                break;
            case R.id.change_location:
                startActivity(new Intent(this, ServerA.class));
                AnalyticsLogger.logEvent("MainA_ServerClick", null, null);
                break;
            case R.id.home_indicate:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.home_vip:
                Intent intent = new Intent(MainA.this, CoinRewardA.class);
                startActivity(intent);
                AnalyticsLogger.logEvent("MainA_CoinClick", null, null);
                break;
            case R.id.speed:
                startActivity(new Intent(MainA.this, SpeedTestActivity.class));
                AnalyticsLogger.logEvent("MainA_SpeedClick", null, null);
                break;
            case R.id.zhuanpan:
                startActivity(new Intent(MainA.this, IpA.class));
                AnalyticsLogger.logEvent("MainA_IpClick", null, null);
                break;
        }
    }

    /**
     * The connected UI is drawn first, then the user reaches ConSuccA either through an
     * interstitial (after it is dismissed or fails to show) or directly. The "bonus" extra carries
     * the reward argument in every path. The interstitial needs the connected_enable preference
     * (default true), canShowAd() and a non-VIP user; each exit logs a different analytics event.
     */
    private void openConnectedPage(boolean reward) {
        AnalyticsLogger.logEvent("MainA_ToConnectedPage_ToShowAd", null, null);
        showConnectedState();
        if (AppPrefs.getBoolean("connected_enable", true) && AdViewUtils.canShowAd() && !AppPrefs.getBoolean("is_vip", false)) {
            if (AdManager.getInstance().ensureInterstitialLoaded()) {
                InterstitialAd mInterstitialAd = AdManager.getInstance().getInterstitialAd();
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdViewUtils.incrementAdClickCount();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        Intent intent = new Intent(MainA.this, ConSuccA.class);
                        intent.putExtra("bonus", reward);
                        startActivity(intent);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        Intent intent = new Intent(MainA.this, ConSuccA.class);
                        intent.putExtra("bonus", reward);
                        startActivity(intent);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }
                });
                mInterstitialAd.show(MainA.this);
                AnalyticsLogger.logEvent("MainA_ToConnectedPage_ShowAd", null, null);
            } else {
                Intent intent = new Intent(MainA.this, ConSuccA.class);
                intent.putExtra("bonus", reward);
                startActivity(intent);
                AnalyticsLogger.logEvent("MainA_ToConnectedPage_NoAd", null, null);
            }
        } else {
            Intent intent = new Intent(MainA.this, ConSuccA.class);
            intent.putExtra("bonus", reward);
            startActivity(intent);
            AnalyticsLogger.logEvent("MainA_ToConnectedPage_Dissatisfied", null, null);
        }
    }

    @Override
    public void onConnecting() {
        // When loadingEnabled is false, the connection runs with no spinner because the
        // rewarded-ad countdown view is on screen instead.
        if (loadingEnabled) {
            noQuitLayout.setVisibility(View.VISIBLE);
            connectButton.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
        }
    }

    /**
     * A re-sync (newConnection false) only redraws the connected state. For a new connection with
     * loadingEnabled true, the flow shows the bonus dialog or the connected page, waiting first
     * for an interstitial if none is ready. With loadingEnabled false, the connection was started
     * before its required rewarded ad was ready, and that ad is shown now. Every path ends by
     * refreshing the home ad and, for non-VIP users, requesting new ads.
     */
    @Override
    public void onConnected(boolean newConnection) {
        NativeAdCallback callback = null;
        if (newConnection) {
            if (loadingEnabled) {
                // Locks the connect button until showConnectedState runs at the end of the ad
                // flow.
                inPostConnectAdFlow = true;
                if (AppPrefs.getBoolean("connected_enable", true) && AdViewUtils.canShowAd() && !AppPrefs.getBoolean("is_vip", false)) {
                    // When bonuses are on, the rewarded ad is checked early so tryShowBonus is
                    // more likely to find it ready.
                    if (AppPrefs.getBoolean("SHOW_BONUS", true))
                        AdManager.getInstance().ensureRewardLoaded();
                    // With no interstitial ready, a countdown view waits up to
                    // connected_ad_wait_time, in milliseconds, divided by 1000. For example, 5000
                    // ms gives 5 seconds. The flow moves on when the countdown ends or when the
                    // interstitial load succeeds or fails, whichever comes first.
                    if (!AdManager.getInstance().ensureInterstitialLoaded()) {
                        ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).countdownSeconds = AppPrefs.getConnectedAdWaitTime() / 1000;
                        ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).finishListener = new RewardedAdLoadingView.FinishListener() {
                            @Override
                            public void onFinish() {
                                // Clears the interstitial loader's listener field, which
                                // load(callback, ...) was given below, before moving on when the
                                // countdown ends first.
                                InterstitialAdLoader.getInstance().listener = null;
                                if (!tryShowBonus())
                                    openConnectedPage(false);
                            }
                        };
                        ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).start();
                        // Kept in the outer variable as well, so the reload at the end of this
                        // method passes the same callback.
                        callback = new NativeAdCallback() {
                            @Override
                            public void onAdFailed() {
                                ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).stop();
                                if (!tryShowBonus())
                                    openConnectedPage(false);
                            }

                            @Override
                            public void onAdLoaded(NativeAd ad) {
                                ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).stop();
                                if (!tryShowBonus())
                                    openConnectedPage(false);
                            }
                        };
                        InterstitialAdLoader.getInstance().load(callback, false, false);
                    } else if (!tryShowBonus())
                        openConnectedPage(false);
                } else {
                    AnalyticsLogger.logEvent("MainA_ToConnectedPage_Dissatisfied", null, null);
                    openConnectedPage(false);
                }
            } else {
                // This branch means showAdThenConnect started the connection without the rewarded
                // ad it needed. The ad is shown now if ready; otherwise it is requested.
                InterstitialAdLoader.getInstance().load(null, false, false);
                if (AdManager.getInstance().ensureRewardLoaded())
                    showRewardAdThenConnect(false);
                else
                    RewardedAdLoader.getInstance().load(new NativeAdCallback() {
                        @Override
                        public void onAdLoaded(NativeAd ad) {
                            // A rewarded ad that loads while the app is in the background is not
                            // shown. Instead, the countdown view is stopped and auto-connect is
                            // turned off.
                            if (BaseApplication.getInstance().isAppForeground())
                                showRewardAdThenConnect(false);
                            else {
                                ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).stop();
                                VpnController.getInstance().setAutoConnect(false);
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).stop();
                            VpnController.getInstance().setAutoConnect(false);
                            Toast.makeText(MainA.this, R.string.reward_failed, Toast.LENGTH_LONG).show();
                        }
                    }, false, false);
            }
        } else {
            // Only the UI is redrawn; no ad is shown on this path.
            showConnectedState();
        }
        // Runs after every path, so the home native ad is refreshed on both new connections and
        // re-syncs.
        refreshHomeAd();
        if (!AppPrefs.getBoolean("is_vip", false)) {
            InterstitialAdLoader.getInstance().load(callback, false, false);
            NativeAdLoader.getInstance().load(null, false, false);
            RewardedAdLoader.getInstance().load(null, false, false);
            AppOpenAdLoader.getInstance().preload();
            SecondaryNativeAdLoader.getInstance().load(null, false, false);
        }
    }

    /**
     * Cleared before each rewarded ad is shown, set by the earned-reward callback, and read on
     * dismissal to decide whether the bonus was earned.
     */
    private boolean rewardEarned = false;

    /**
     * Reached only from the bonus dialog, after tryShowBonus confirmed a rewarded ad was ready, so
     * getRewardedAd is expected to return an ad. The rewardedAdShowing flag in BaseApplication is
     * true only while the ad is on screen.
     */
    private void showRewardedAd() {
        rewardEarned = false;
        RewardedAd mRewardedAd = RewardedAdLoader.getInstance().getRewardedAd();
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdViewUtils.incrementAdClickCount();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                BaseApplication.getInstance().rewardedAdShowing = false;
                // When no interstitial is ready, the connected page opens at once. Otherwise a 2-
                // or 3-second countdown runs first (nextInt(2) returns 0 or 1, plus 2), and
                // openConnectedPage then shows the interstitial. Both paths pass true only if the
                // reward was earned.
                if (!AdManager.getInstance().ensureInterstitialLoaded()) {
                    if (rewardEarned)
                        openConnectedPage(true);
                    else openConnectedPage(false);
                } else {
                    ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).countdownSeconds = new Random().nextInt(2) + 2;
                    ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).finishListener = new RewardedAdLoadingView.FinishListener() {
                        @Override
                        public void onFinish() {
                            if (rewardEarned)
                                openConnectedPage(true);
                            else openConnectedPage(false);
                        }
                    };
                    ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).start();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // A rewarded ad that cannot be shown still reaches the connected page, without a
                // bonus.
                openConnectedPage(false);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                BaseApplication.getInstance().rewardedAdShowing = true;
            }
        });
        // Once shown, the ad is consumed; the earned-reward callback may run before the dismissal
        // callback reads rewardEarned.
        mRewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                rewardEarned = true;
            }
        });
    }

    /**
     * Always resets the button, hides the connected text, fades out the country image, stops any
     * countdown and unlocks the connect button. Only when showReport is true does it open
     * ConReportA, with an interstitial first if allowed. It then shows the notification for the
     * current connection state.
     */
    @Override
    public void onDisconnected(boolean showReport) {
        noQuitLayout.setVisibility(View.GONE);
        connectButton.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
        connectedTextLayout.clearAnimation();
        connectedTextLayout.setAlpha(0.0f);
        connectedTextLayout.setVisibility(View.GONE);
        countryImage.animate().alpha(0.0f).setDuration(1200).start();
        ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).stop();
        inPostConnectAdFlow = false;
        if (showReport) {
            if (AppPrefs.getBoolean("disconnected_enable", true) && AdViewUtils.canShowAd() && !AppPrefs.getBoolean("is_vip", false)) {
                if (AdManager.getInstance().ensureInterstitialLoaded()) {
                    InterstitialAd mInterstitialAd = AdManager.getInstance().getInterstitialAd();
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            AdViewUtils.incrementAdClickCount();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            Intent intent = new Intent(MainA.this, ConReportA.class);
                            // The elapsed time is passed only when the timer view is not GONE and
                            // has text. The timer is not stopped before this, so its last ticked
                            // text is what gets sent.
                            if (connectionTimer.getVisibility() != View.GONE) {
                                if (!TextUtils.isEmpty(connectionTimer.getText()))
                                    intent.putExtra("time", connectionTimer.getText());
                            }
                            // hasShowAd is true whenever the interstitial path was taken, even if
                            // the ad failed to show; it is false on the two direct paths.
                            intent.putExtra("hasShowAd", true);
                            startActivity(intent);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            Intent intent = new Intent(MainA.this, ConReportA.class);
                            if (connectionTimer.getVisibility() != View.GONE) {
                                if (!TextUtils.isEmpty(connectionTimer.getText()))
                                    intent.putExtra("time", connectionTimer.getText());
                            }
                            intent.putExtra("hasShowAd", true);
                            startActivity(intent);
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });
                    mInterstitialAd.show(MainA.this);
                } else {
                    Intent intent = new Intent(MainA.this, ConReportA.class);
                    if (connectionTimer.getVisibility() != View.GONE) {
                        if (!TextUtils.isEmpty(connectionTimer.getText()))
                            intent.putExtra("time", connectionTimer.getText());
                    }
                    intent.putExtra("hasShowAd", false);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(MainA.this, ConReportA.class);
                if (connectionTimer.getVisibility() != View.GONE) {
                    if (!TextUtils.isEmpty(connectionTimer.getText()))
                        intent.putExtra("time", connectionTimer.getText());
                }
                intent.putExtra("hasShowAd", false);
                startActivity(intent);
            }
            // Runs right after startActivity, without waiting for the report page or the
            // interstitial.
            NotificationHelper.showNotification(this, VpnController.getInstance().isConnected());
        }
    }

    /**
     * Precondition: a profile is selected, because its vip and fast flags are read without a null
     * check. Paid or fast servers get a plain failure dialog. Other servers get an offer to switch
     * to a fast server, which loads the fast server, connects through the ad flow and updates the
     * server label.
     */
    @Override
    public void onTimeout() {
        noQuitLayout.setVisibility(View.GONE);
        connectButton.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
        ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).stop();
        inPostConnectAdFlow = false;
        if (VpnController.getInstance().getProfile().vip || VpnController.getInstance().getProfile().fast) {
            if (failedDialog == null)
                failedDialog = new VpnFailedDialog(MainA.this);
            failedDialog.show();
        } else {
            // A new dialog is built on every timeout, unlike failedDialog, which is cached.
            SwitchFastDialog dialog = new SwitchFastDialog(MainA.this);
            dialog.dialog.findViewById(R.id.snap_alert_negative_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VpnController.getInstance().loadFastServer();
                    dialog.dialog.dismiss();
                    showAdThenConnect();
                    updateServerInfo();
                }
            });
            dialog.show();
        }
    }

    /**
     * Chooses the ad to show before connecting. An expired fast server for a non-VIP user needs a
     * rewarded ad: shown at once if ready, otherwise a 30-second countdown runs while the
     * connection starts with loadingEnabled false. In that case onConnected(true) takes the
     * rewarded-ad branch. Other profiles see an interstitial first if one is ready, or connect
     * directly.
     */
    private void showAdThenConnect() {
        // Reset at the start so only the rewarded-ad-still-loading path below leaves it false.
        loadingEnabled = true;
        if (VpnController.getInstance().getProfile() != null && VpnController.getInstance().getProfile().fast && !AppPrefs.getBoolean("is_vip", false)
                && AppUtils.isFastServerExpired()) {
            if (AdManager.getInstance().ensureRewardLoaded())
                showRewardAdThenConnect(true);
            else {
                ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).countdownSeconds = 30;
                ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).finishListener = new RewardedAdLoadingView.FinishListener() {
                    @Override
                    public void onFinish() {
                        // Reached only if the countdown ends before the rewarded ad is shown;
                        // auto-connect is turned off and the user is told the reward failed.
                        VpnController.getInstance().setAutoConnect(false);
                        Toast.makeText(MainA.this, R.string.reward_failed, Toast.LENGTH_LONG).show();
                    }
                };
                ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).start();
                // Must be cleared before prepareAndConnect, so the onConnecting and onConnected
                // calls for this connection see the rewarded-ad mode.
                loadingEnabled = false;
                VpnController.getInstance().prepareAndConnect(this);
            }
        } else if (AdManager.getInstance().ensureInterstitialLoaded()) {
            InterstitialAd mInterstitialAd = AdManager.getInstance().getInterstitialAd();
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdViewUtils.incrementAdClickCount();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    VpnController.getInstance().prepareAndConnect(MainA.this);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    VpnController.getInstance().prepareAndConnect(MainA.this);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }
            });
            mInterstitialAd.show(MainA.this);
        } else
            VpnController.getInstance().prepareAndConnect(this);
    }

    /**
     * Stops any running countdown, then shows the rewarded ad. On dismissal, the reward decides
     * the next step. With the reward earned and the VPN connected, the connected page opens, after
     * a 2000 or 3000 ms spinner if an interstitial is ready. If the VPN is still connecting, only
     * the spinner is shown, and if it is idle, a connection starts. Without the reward, or if the
     * ad fails to show, auto-connect is turned off and a message explains why.
     */
    private void showRewardAdThenConnect(final boolean connect) {
        ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).stop();
        rewardEarned = false;
        RewardedAd mRewardedAd = RewardedAdLoader.getInstance().getRewardedAd();
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdViewUtils.incrementAdClickCount();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                BaseApplication.getInstance().rewardedAdShowing = false;
                if (rewardEarned) {
                    if (VpnController.getInstance().isConnected()) {
                        if (!AdManager.getInstance().ensureInterstitialLoaded()) {
                            openConnectedPage(false);
                        } else {
                            // loadingEnabled is set back to true so onConnecting draws the spinner
                            // and later connection callbacks take the normal path.
                            loadingEnabled = true;
                            onConnecting();
                            drawerLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openConnectedPage(false);
                                }
                            }, (new Random().nextInt(2) + 2) * 1000);
                        }
                    } else if (VpnController.getInstance().isConnecting()) {
                        loadingEnabled = true;
                        onConnecting();
                    } else {
                        loadingEnabled = true;
                        VpnController.getInstance().prepareAndConnect(MainA.this);
                    }
                } else {
                    // Closing the ad early gives no reward, so no connection is kept or started
                    // automatically.
                    VpnController.getInstance().setAutoConnect(false);
                    Toast.makeText(MainA.this, R.string.reward_note, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                VpnController.getInstance().setAutoConnect(false);
                Toast.makeText(MainA.this, R.string.reward_failed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                BaseApplication.getInstance().rewardedAdShowing = true;
            }
        });
        mRewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                rewardEarned = true;
            }
        });
    }

    /**
     * The 200 ms delay defers the work to a later main-thread pass. A Chinese locale without
     * available_in_china gets the region dialog; otherwise the new server connects through the ad
     * flow and its label is updated.
     */
    @Override
    public void onProfileUpdated() {
        AnalyticsLogger.logEvent("MainA_ChangeRegion", null, null);
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppPrefs.getBoolean("available_in_china", false) && AppUtils.isChineseLocale()) {
                    if (regionDialog == null)
                        regionDialog = new ChinaUnavailableDialog(MainA.this);
                    if (!regionDialog.isShowing())
                        regionDialog.show();
                } else {
                    showAdThenConnect();
                    updateServerInfo();
                }
            }
        }, 200);
    }

    /**
     * From JELLY_BEAN_MR1 the framework's flag is used; below it, the flag set in onDestroy is
     * returned instead.
     */
    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return super.isDestroyed();
        else {
            return destroyed;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BaseApplication.getInstance().currentActivity = this;
    }

    /**
     * Delivered on the main thread when the app goes to the background. If the countdown view is
     * on screen, auto-connect is turned off, and the listener fields of the interstitial and
     * rewarded loaders are cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackground(BackgroundEvent event) {
        if (((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).getVisibility() == View.VISIBLE)
            VpnController.getInstance().setAutoConnect(false);
        InterstitialAdLoader.getInstance().listener = null;
        RewardedAdLoader.getInstance().listener = null;
    }

    /**
     * Each return to the foreground refreshes the home ad. It also shows the announcement once a
     * message body exists, its version is not -1 and it has not been shown yet.
     */
    @Override
    protected void onStart() {
        super.onStart();
        resumed = true;
        refreshHomeAd();
        if (!AppPrefs.hasShowMessage() && !TextUtils.isEmpty(AppPrefs.getMessageBody()) && AppPrefs.getMessageVersion() != -1) {
            if (announcementDialog == null) {
                announcementDialog = new AnnouncementDialog(this);
            }
            if (!announcementDialog.isShowing())
                announcementDialog.show();
        }
    }

    private AnnouncementDialog announcementDialog;
    private ChinaUnavailableDialog regionDialog;

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        // Cleared so the next ad that arrives after the screen comes back can be shown.
        homeAdShown = false;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent intent) {
        // Only request code 1002 is handled here: on RESULT_OK the controller connects, on any
        // other result the countdown view is stopped. Every other request goes to the superclass.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                VpnController.getInstance().connect();
            } else {
                ((RewardedAdLoadingView) findViewById(R.id.reward_loading_layout)).stop();
            }
        } else
            super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Back never closes this screen. It is swallowed while the countdown view, the hand guide or
     * the ad layout is visible, and it closes the primary or secondary panel if one is open.
     * Otherwise it moves the task to the background with moveTaskToBack, so the activity and its
     * state stay alive.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById(R.id.reward_loading_layout).getVisibility() == View.VISIBLE) {
                return true;
            }
            if (findViewById(R.id.guide_layout).getVisibility() == View.VISIBLE) {
                return true;
            }
            if (primaryPanelOpen) {
                adLayout.setVisibility(View.GONE);
                primaryPanelOpen = false;
                // Closing the primary panel also starts a connection, unlike the secondary panel.
                VpnController.getInstance().prepareAndConnect(this);
                BaseApplication.getInstance().setAdShowSuppressed(false);
                return true;
            }
            if (secondaryPanelOpen) {
                adLayout.setVisibility(View.GONE);
                secondaryPanelOpen = false;
                BaseApplication.getInstance().setAdShowSuppressed(false);
                return true;
            }
            if (adLayout != null && adLayout.getVisibility() == View.VISIBLE)
                return true;
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Checked by the back-key handler: while true, Back hides adLayout, starts a connection and
     * lifts the ad suppression.
     */
    private boolean primaryPanelOpen = false;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Re-registered on each resume, since refreshHomeAd and other screens may change these
        // listener fields.
        NativeAdLoader.getInstance().listener = this;
        SecondaryNativeAdLoader.getInstance().listener = this;
        // remote_version defaults to the installed version code, so no update dialog appears until
        // a newer version has been stored. A forced update shows the dialog on every resume;
        // otherwise it appears at most once every 24 × 60 × 60 × 1000 = 86,400,000 ms, and the
        // time it was shown is saved.
        if (AppUtils.getVersionCode(BaseApplication.getInstance()) < AppPrefs.getInt("remote_version", AppUtils.getVersionCode(BaseApplication.getInstance()))) {
            if (AppPrefs.getBoolean("is_force", false)) {
                getUpdateDialog().show();
            } else if (System.currentTimeMillis() - AppPrefs.getLong("update_dialog_show_time", 0L) >= 24 * 60 * 60 * 1000) {
                getUpdateDialog().show();
                AppPrefs.putLong("update_dialog_show_time", System.currentTimeMillis());
            }
        }
    }

    /**
     * The ad shown is taken from AdManager rather than the parameter. It is shown only if no home
     * ad is on screen yet during this foreground period and the activity is between onStart and
     * onStop.
     */
    @Override
    public void onAdLoaded(NativeAd ad) {
        if (!homeAdShown && resumed) {
            showNativeAd(AdManager.getInstance().getNativeAd());
            AnalyticsLogger.logEvent("MainA_HomeRealTimeAd", null, null);
        }
    }

    /**
     * Nothing happens when a native ad fails; the ad space stays empty until the next refresh.
     */
    @Override
    public void onAdFailed() {

    }

    /**
     * A null ad is ignored and homeAdShown stays false. Otherwise this activity becomes the click
     * listener on both native loaders, so a click removes the view through onAdClicked. A fresh
     * view is inflated, filled with the ad's assets and added to the home container.
     */
    private void showNativeAd(NativeAd nativeAd) {
        if (nativeAd != null) {
            NativeAdLoader.getInstance().clickListener = this;
            SecondaryNativeAdLoader.getInstance().clickListener = this;
            homeAdShown = true;
            nativeAdView = (NativeAdView) LayoutInflater.from(this).inflate(R.layout.home_nativead_layout_new, null);
            if (nativeAdView.getParent() != null) {
                ViewGroup parent = (ViewGroup) nativeAdView.getParent();
                parent.removeView(nativeAdView);
            }
            AdViewUtils.populateNativeAdView(nativeAd, nativeAdView);
            homeAdContainer.addView(nativeAdView);
            AnalyticsLogger.logEvent("MainA_HomeShowAd", null, null);
        }
    }
}
