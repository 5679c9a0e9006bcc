/*
 * Shows the device's public IP lookup. onCreate wires the views, then loadIpInfo fetches a geo-IP
 * JSON on a background thread and posts the results back to the UI thread: the IP, coordinates,
 * place names, a country flag and a map centred on the coordinates. Alongside, a native ad is
 * shown either at once or later, through the loader callbacks onAdLoaded and onAdClicked. Leaving
 * by back or the close button goes through showInterstitialAd, which finishes the screen either
 * right away or once a shown interstitial closes or fails. The fields loading and hasNativeAd are
 * shared by the fetch, the refresh button and the ad callbacks.
 */
package com.free.vpn.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.loader.AdClickListener;
import app.ads.loader.NativeAdCallback;
import app.ads.loader.NativeAdLoader;
import app.ads.loader.SecondaryNativeAdLoader;
import app.proxy.apps.AppPrefs;

import com.free.vpn.base.BaseActivity;
import com.free.vpn.utils.AdManager;
import com.free.vpn.utils.AdViewUtils;
import com.free.vpn.utils.AnalyticsLogger;
import com.free.vpn.utils.DrawableUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.secure.proxy.freevpn.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * IP查看界面
 *
 */
public class IpA extends BaseActivity implements NativeAdCallback, AdClickListener {
    private ImageView closeButton;
    private WebView webView;
    /**
     * True from the start of loadIpInfo until its worker thread's finally block. The refresh
     * button does nothing while it is set, so only one lookup runs at a time.
     */
    private boolean loading;
    private NativeAdView nativeAdView;
    /**
     * Set by showNativeAd and cleared at each loadIpInfo. onAdLoaded checks it so that an ad
     * arriving late does not replace one already on screen.
     */
    private boolean hasNativeAd;

    /**
     * Every path ends the screen. When an interstitial is shown, finish waits for its dismiss or
     * failure callback; otherwise it finishes at once, whether the remote switch is off, ads are
     * not allowed, the user is VIP or no ad is loaded.
     */
    private void showInterstitialAd() {
        AnalyticsLogger.logEvent("IpA_InAd_ToShowAd", null, null);
        if (AppPrefs.getBoolean("SHOW_IP_CHECK_IN_AD", true)
                && AdViewUtils.canShowAd()
                && !AppPrefs.getBoolean("is_vip", false)) {
            if (AdManager.getInstance().ensureInterstitialLoaded()) {
                InterstitialAd interstitialAd = AdManager.getInstance().getInterstitialAd();
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdViewUtils.incrementAdClickCount();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Finishing here rather than right after show keeps the activity alive
                        // behind the full-screen ad.
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        finish();
                    }

                    // Impression and showed events only call super; only clicks are counted.
                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }
                });
                // The callback is set before show so that both dismissal and failure are caught.
                interstitialAd.show(this);
                AnalyticsLogger.logEvent("IpA_InAd_ShowAd", null, null);
            } else {
                finish();
                AnalyticsLogger.logEvent("IpA_NativeAd_NoAd", null, null);
            }
        } else {
            finish();
            AnalyticsLogger.logEvent("IpA_NativeAd_Dissatisfied", null, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Loader listeners are cleared first so that a native ad finishing while the screen leaves
        // does not reach onAdLoaded. super.onBackPressed is not called, so showInterstitialAd
        // alone decides when the activity finishes.
        NativeAdLoader.getInstance().listener = null;
        SecondaryNativeAdLoader.getInstance().listener = null;
        showInterstitialAd();
    }

    private void loadIpInfo() {
        // Reset so that the native ad requested just below can be shown even if an earlier lookup
        // already showed one.
        hasNativeAd = false;
        loading = true;
        // The native ad is requested only for non-VIP users, with the remote switch on (default
        // true) and AdViewUtils.canShowAd allowing it.
        if (!AppPrefs.getBoolean("is_vip", false) && AppPrefs.getBoolean("SHOW_IP_CHECK_NA_AD", true)) {
            if (AdViewUtils.canShowAd()) {
                loadNativeAd();
            }
        }
        new Thread() {
            @Override
            public void run() {
                // Network work runs off the UI thread, and every view update goes through
                // closeButton.post, which runs on the UI thread.
                OkHttpClient okHttpClient = new OkHttpClient();
                // The lookup address comes from the "geo_ip_url" preference, with a built-in
                // default when that is unset.
                Request.Builder builder = new Request.Builder()
                        .url(AppPrefs.getString("geo_ip_url", "https://api.ip.sb/geoip"))
                        .get();
                Request request = builder.build();
                Response response = null;
                try {
                    response = okHttpClient.newCall(request).execute();
                    // A non-2xx reply shows no fields and no toast; only the finally block runs,
                    // hiding the spinner.
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        JSONObject jsonObject = new JSONObject(body.string());
                        // Missing fields fall back to 0 for coordinates and an empty string for
                        // names, so a reply with no location centres the map on 0,0.
                        double lat = jsonObject.optDouble("latitude", 0);
                        double lon = jsonObject.optDouble("longitude", 0);
                        String city = jsonObject.optString("city", "");
                        String region = jsonObject.optString("region", "");
                        String country = jsonObject.optString("country", "");
                        // The runnable also reads jsonObject again, for the IP and the country
                        // code.
                        closeButton.post(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) findViewById(R.id.lat)).setText(getString(R.string.latitude) + " " + lat);
                                ((TextView) findViewById(R.id.lon)).setText(getString(R.string.longitude) + " " + lon);
                                ((TextView) findViewById(R.id.city)).setText(getString(R.string.city) + " " + city);
                                ((TextView) findViewById(R.id.region)).setText(getString(R.string.region) + " " + region);
                                ((TextView) findViewById(R.id.country)).setText(getString(R.string.country) + " " + country);
                                findViewById(R.id.ip_layout).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.country_name)).setText(jsonObject.optString("ip", ""));
                                // A missing country code falls back to "US", so
                                // DrawableUtils.getFlagDrawable always gets a code.
                                String countryCode = jsonObject.optString("country_code", "US");
                                Drawable drawable = DrawableUtils.getFlagDrawable(IpA.this, countryCode);
                                findViewById(R.id.icon).setBackground(drawable);
                                // The coordinates go straight into the map query; for example, lat
                                // 51.5 and lon -0.12 give center=51.5,-0.12.
                                webView.loadUrl("https://www.google.com/maps/@?api=1&map_action=map&center=" + lat + "," + lon);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network errors, parse errors and a missing body all end here, and the user
                    // is told that the check failed.
                    e.printStackTrace();
                    closeButton.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(IpA.this, R.string.ip_check_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // The response is closed on every path, including a failed parse, to release
                    // its connection.
                    if (response != null) {
                        response.close();
                    }
                    closeButton.post(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.loading_ip).setVisibility(View.GONE);
                        }
                    });
                    // Cleared on the worker thread after the spinner-hiding post is queued, which
                    // makes the refresh button usable again.
                    loading = false;
                }
            }
        }.start();
    }

    private void initViews() {
        webView = findViewById(R.id.ip_web_view);
        // Returning true consumes every touch, so the map can be viewed but not panned or zoomed.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 设置默认的文本编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 关闭webView中缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置是否支持js
        webSettings.setJavaScriptEnabled(true);

        // With this client set, pages and links load inside this WebView instead of being handed
        // to another app.
        webView.setWebViewClient(new WebClient());

        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button takes the same path as back, including the interstitial.
                onBackPressed();
            }
        });
        findViewById(R.id.refreshView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old result is hidden and the spinner shown first; the worker thread's
                // finally block hides the spinner again.
                if (!loading) {
                    findViewById(R.id.ip_layout).setVisibility(View.GONE);
                    findViewById(R.id.loading_ip).setVisibility(View.VISIBLE);
                    loadIpInfo();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ip_hider_activity);
        AnalyticsLogger.logEvent("IpA", null, null);

        // initViews must run before loadIpInfo, because the worker thread posts through
        // closeButton and loads the map into webView, and initViews assigns both.
        initViews();

        loadIpInfo();
    }

    /**
     * Each override only calls super, so this client behaves as a plain WebViewClient apart from
     * keeping navigation in this WebView.
     */
    class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(webView, request);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loaders outlive this screen, so it lets go of them and of its ad view.
        AdManager.getInstance().releaseNativeListeners(this);
        if (nativeAdView != null) nativeAdView.destroy();
    }

    /**
     * A ready ad is shown now. Otherwise this activity registers with both loaders so that
     * onAdLoaded can show one when it arrives.
     */
    private void loadNativeAd() {
        AnalyticsLogger.logEvent("IpA_NativeAd_ToShowAd", null, null);
        if (AdManager.getInstance().ensureNativeLoaded()) {
            showNativeAd(AdManager.getInstance().getNativeAd());
            AnalyticsLogger.logEvent("IpA_NativeAd_HasAd", null, null);
        } else {
            NativeAdLoader.getInstance().listener = this;
            SecondaryNativeAdLoader.getInstance().listener = this;
            AnalyticsLogger.logEvent("IpA_NativeAd_NoAd", null, null);
        }
    }

    /**
     * A null ad is ignored. Otherwise the activity becomes the click listener of both loaders, and
     * the inflated view replaces whatever ad_layout held before it is made visible.
     */
    private void showNativeAd(NativeAd nativeAd) {
        if (nativeAd != null) {
            NativeAdLoader.getInstance().clickListener = this;
            SecondaryNativeAdLoader.getInstance().clickListener = this;
            hasNativeAd = true;
            nativeAdView = (NativeAdView) LayoutInflater
                    .from(IpA.this)
                    .inflate(R.layout.ip_check_nativead_layout, null);
            AdViewUtils.populateNativeAdView(nativeAd, nativeAdView);
            ((RelativeLayout) findViewById(R.id.ad_layout)).removeAllViews();
            ((RelativeLayout) findViewById(R.id.ad_layout)).addView(nativeAdView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
            AnalyticsLogger.logEvent("IpA_NativeAd_ShowAd", null, null);
        }
    }

    /**
     * A failed load leaves ad_layout as it was; nothing else here waits on the ad.
     */
    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdLoaded(NativeAd nativeAd) {
        // The ad passed in is not used. The current one is taken from AdManager, and only when
        // none is on screen yet.
        if (!hasNativeAd) {
            showNativeAd(AdManager.getInstance().getNativeAd());
            AnalyticsLogger.logEvent("IpA_NativeAd_RealTimeAd", null, null);
        }
    }

    @Override
    public void onAdClicked() {
        // After a click the ad is removed and destroyed. Setting the field to null keeps onDestroy
        // from destroying it a second time.
        if (nativeAdView != null) {
            ((RelativeLayout) findViewById(R.id.ad_layout)).removeAllViews();
            findViewById(R.id.ad_layout).setVisibility(View.GONE);
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }
}
