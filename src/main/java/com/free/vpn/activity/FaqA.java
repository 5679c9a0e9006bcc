/*
 * Shows a list of expandable FAQ entries and handles leaving the screen. The toolbar up arrow and
 * the back key both call goBack, which calls finishWithAd. That method shows an interstitial first
 * only when is_vip is false, faq_back_enable is true (default false) and AdManager has one ready,
 * and then finishes once the ad is dismissed or fails to show. Otherwise it finishes at once.
 */
package com.free.vpn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import app.proxy.apps.AppPrefs;

import com.free.vpn.adapter.FaqExpandableAdapter;
import com.free.vpn.base.BaseActivity;
import com.free.vpn.utils.AdManager;
import com.free.vpn.utils.AdViewUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.secure.proxy.freevpn.R;

public class FaqA extends BaseActivity {
	private FaqExpandableAdapter faqAdapter;
	private ExpandableListView expandableList;
	 
	private void goBack() {
		finishWithAd(); 
	}

	private void finishWithAd() {
		if (!AppPrefs.getBoolean("is_vip", false)) {
			if (AppPrefs.getBoolean("faq_back_enable", false)) {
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
								finish();
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								super.onAdFailedToShowFullScreenContent(adError);
								finish();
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
					interstitialAd.show(this);
			 		// Returning skips the immediate finish below; the callbacks above finish
			 		// instead.
			 		return;
				}
			}
		}
		finish();
	}

	private void initViews() {
		Toolbar toolbar = findViewById(R.id.faq_toolbar);
		setSupportActionBar(toolbar);
		// getSupportActionBar is non-null here because setSupportActionBar was just called with
		// the toolbar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		expandableList = findViewById(R.id.list);
		// Passing null removes the default expand indicator on each group.
		expandableList.setGroupIndicator(null);
		faqAdapter = new FaqExpandableAdapter();
		// The texts are loaded before the adapter is attached, so the list has its entries at
		// first draw.
		faqAdapter.loadTexts();
		expandableList.setAdapter(faqAdapter);
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		initViews(); 
	}
}
