/*
 * Builds a result screen for the current VPN profile: the server's flag and labelled name, a
 * stored coin counter, four tappable action items, a native ad card and a five-star rating row.
 * onCreate calls initViews to assemble the sections, starts the automatic star intro through
 * animateStars, then preloads the ad loaders for users whose is_vip preference is false. A native
 * ad is shown right away when AdManager already holds one; otherwise this activity registers as
 * listener on both native loaders and shows the ad later in onAdLoaded. The click flags decide
 * which item pulses, and the rated flag stops the star intro once the user picks a rating. Leaving
 * through back or the close button may show an interstitial, with finish deferred until it is
 * dismissed or fails.
 */
package com.free.vpn.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import app.ads.loader.AdClickListener;
import app.ads.loader.AppOpenAdLoader;
import app.ads.loader.InterstitialAdLoader;
import app.ads.loader.NativeAdCallback;
import app.ads.loader.NativeAdLoader;
import app.ads.loader.RewardedAdLoader;
import app.ads.loader.SecondaryNativeAdLoader;
import app.proxy.apps.AppPrefs;

import com.free.vpn.base.BaseActivity;
import com.free.vpn.base.BaseApplication;
import com.free.vpn.utils.AdManager;
import com.free.vpn.utils.AdViewUtils;
import com.free.vpn.utils.AnalyticsLogger;
import com.free.vpn.utils.AppUtils;
import com.free.vpn.utils.DrawableUtils;
import com.free.vpn.utils.ServerProfile;
import com.free.vpn.utils.VpnController;
import com.free.vpn.view.EarnDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.secure.proxy.freevpn.R;

import java.util.Random;

/**
 * Serves as click listener for the stars and the speed and IP items, as native ad callback for the
 * loaders, and as their click listener so a clicked ad can be removed.
 */
public class ConSuccA extends BaseActivity implements View.OnClickListener, NativeAdCallback, AdClickListener {
	private ImageView star1, star2, star3, star4, star5;
	private RelativeLayout adLayout;
	private CardView adCard;
	private EarnDialog rewardDialog;
	private AppCompatImageView serverIcon;
	/**
	 * Reset to false at the start of showRewardedAd, set by the reward listener while the ad
	 * plays, and read only when the ad is dismissed.
	 */
	private boolean rewardEarned;
	private NativeAdView nativeAdView;
	/**
	 * Once true, later onAdLoaded callbacks do nothing, so a late loader result never replaces an
	 * ad already on screen.
	 */
	private boolean nativeAdShown = false;
	/**
	 * Set by a user star tap; the intro chain in animateStars checks it and stops, so the chosen
	 * rating is not overwritten.
	 */
	private boolean rated;

	@Override
	public void onAdLoaded(NativeAd nativeAd) {
		// The ad passed in is not used; the one AdManager currently holds is shown instead.
		if (!nativeAdShown) {
			showNativeAd(AdManager.getInstance().getNativeAd());
			AnalyticsLogger.logEvent("ConSuccA_NativeRealTimeAd", null, null);
		}
	}

	@Override
	public void onAdClicked() {
		// The null check makes repeated clicks harmless: the first click clears and hides the card
		// and destroys the view, and later clicks find nativeAdView null.
		if (nativeAdView != null) {
			adCard.removeAllViews();
			adCard.setVisibility(View.GONE);
			nativeAdView.destroy();
			nativeAdView = null;
		}
	}

	/**
	 * Shows an ad only when con_page_enable (default true) holds, AdViewUtils.canShowAd allows it
	 * and is_vip is false; relies on adCard having been looked up first.
	 */
	private void loadNativeAd() {
		if (AppPrefs.getBoolean("con_page_enable", true)) {
			if (!AdViewUtils.canShowAd()) {
				return;
			}
			if (!AppPrefs.getBoolean("is_vip", false)) {
				if (AdManager.getInstance().ensureNativeLoaded()) {
					showNativeAd(AdManager.getInstance().getNativeAd());
					AnalyticsLogger.logEvent("ConSuccA_NativeHasAd", null, null);
				} else {
					// The loaders are singletons, so this activity stays referenced here until
					// onBackPressed clears the listeners or onDestroy releases them.
					NativeAdLoader.getInstance().listener = this;
					SecondaryNativeAdLoader.getInstance().listener = this;
					AnalyticsLogger.logEvent("ConSuccA_NativeNoAd", null, null);
				}
			}
		}
	}

	private void showNativeAd(NativeAd nativeAd) {
		if (nativeAd != null) {
			// Routes clicks on the ad back to onAdClicked on this screen.
			NativeAdLoader.getInstance().clickListener = this;
			SecondaryNativeAdLoader.getInstance().clickListener = this;
			nativeAdShown = true;
			// Inflated with no parent, so explicit MATCH_PARENT by WRAP_CONTENT layout params are
			// supplied when it is added below.
			nativeAdView = (NativeAdView) LayoutInflater.from(this).inflate(R.layout.result_nativead_layout, null);
			AdViewUtils.populateNativeAdView(nativeAd, nativeAdView);
			// Clears the card first so it never holds more than one ad view.
			adCard.removeAllViews();
			adCard.addView(nativeAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			AnalyticsLogger.logEvent("ConSuccA_NativeAdShow", null, null);
			adCard.setVisibility(View.VISIBLE);
		}
	}

	private void findStarViews() {
		star1 = findViewById(R.id.iv_score1);
		star2 = findViewById(R.id.iv_score2);
		star3 = findViewById(R.id.iv_score3);
		star4 = findViewById(R.id.iv_score4);
		star5 = findViewById(R.id.iv_score5);
	}

	private void showServerInfo() {
		serverIcon = findViewById(R.id.server_icon);

		Drawable flag = DrawableUtils.getFlagDrawable(ConSuccA.this, VpnController.getInstance().getProfile().countryCode);
		// Falls back to the default icon when no flag exists for the country code or when the
		// profile carries the default server name.
		if (flag == null || VpnController.getInstance().getProfile().name.equals(BaseApplication.getInstance().getString(R.string.server_name_default)))
			serverIcon.setImageDrawable(DrawableUtils.getDrawableById(ConSuccA.this, R.drawable.icon_default));
		else serverIcon.setImageDrawable(flag);

		String cName = "";
		ServerProfile profile = VpnController.getInstance().getProfile(); 
		// Only one tag is appended, in the order fast, then VIP, then the bonus extra; a fast
		// profile named X becomes "X - " followed by the red fast text, and a plain profile shows
		// just its name.
		if (profile.fast) {
			cName = profile.name + " - <font color='#EF5350'>" + getString(R.string.fast) + "</font>";
		} else if (profile.vip) {
			cName = profile.name + " - <font color='#FFC400'>" + "VIP" + "</font>";
		} else if (getIntent().getBooleanExtra("bonus", false)) {
			cName = profile.name + " - <font color='#EF5350'>" + getString(R.string.bonus_text) + "</font>";
		} else cName = profile.name;
		// The two-argument Html.fromHtml exists only from API 24, so older devices use the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			((TextView) findViewById(R.id.country_name)).setText(Html.fromHtml(cName, Html.FROM_HTML_MODE_LEGACY));
		} else {
			((TextView) findViewById(R.id.country_name)).setText(Html.fromHtml(cName));
		}
	}

	private void initViews() {
		// Sections are added to this container before any lookup below, so the later findViewById
		// calls also reach views inside the inflated layouts.
		LinearLayout sections = findViewById(R.id.con_page_parent_child);
		// The bonus extra both adds this card at the top and, in showServerInfo, may add the bonus
		// tag to the server name.
		if (getIntent().getBooleanExtra("bonus", false)) {
			sections.addView(LayoutInflater.from(this).inflate(R.layout.speed_bonus_card, null));
		}
		// An order of 0 puts the ad section above the rating section; any other value swaps them.
		if (AppPrefs.getConpageOrder() == 0) {
			sections.addView(LayoutInflater.from(this).inflate(R.layout.con_page_ad_layout_parent, null));
			sections.addView(LayoutInflater.from(this).inflate(R.layout.con_page_rate_layout_parent, null));
		} else {
			sections.addView(LayoutInflater.from(this).inflate(R.layout.con_page_rate_layout_parent, null));
			sections.addView(LayoutInflater.from(this).inflate(R.layout.con_page_ad_layout_parent, null));
		}
		adLayout = findViewById(R.id.ad_layout);
		adCard = findViewById(R.id.ad);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1) {
					onBackPressed();
				}
			});
		// The coin counter and its icon open the same reward screen and log the same event.
		findViewById(R.id.coins).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1) {
					Intent i = new Intent(ConSuccA.this, CoinRewardA.class);
					startActivity(i);
					AnalyticsLogger.logEvent("ConSuccA_CoinsImageClick", null, null);
				}
			});
		findViewById(R.id.coins_img).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1) {
					Intent i = new Intent(ConSuccA.this, CoinRewardA.class);
					startActivity(i);
					AnalyticsLogger.logEvent("ConSuccA_CoinsImageClick", null, null);
				}
			});
		// Order matters: loadNativeAd needs adCard from above, findStarViews must run before
		// onCreate calls animateStars, and addCoins(0) just draws the current total.
		loadNativeAd(); 
		showServerInfo();
		findStarViews();
		addCoins(0);

		findViewById(R.id.ip_item).setOnClickListener(this);
		findViewById(R.id.speed_item).setOnClickListener(this);
		findViewById(R.id.coins_item).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1) {
					Intent i = new Intent(ConSuccA.this, CoinRewardA.class);
					startActivity(i);
					// Marking the item tapped before restarting the pulse moves the highlight to
					// the next untapped item.
					coinsClicked = true;
					startItemAnimation();
					AnalyticsLogger.logEvent("ConSuccA_CoinsItemClick", null, null);
				}
			});
		((TextView)findViewById(R.id.video_item).findViewById(R.id.desc)).setText(R.string.random_get);
		findViewById(R.id.video_item).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1) {
					// The video item counts as tapped even when no rewarded ad is ready and only a
					// toast is shown.
					if (AdManager.getInstance().ensureRewardLoaded()) {
						showRewardedAd();
						AnalyticsLogger.logEvent("ConSuccA_RewardShowAd", null, null);
					} else {
						AnalyticsLogger.logEvent("ConSuccA_RewardNoAd", null, null);
						Toast.makeText(ConSuccA.this, R.string.no_reward_video, Toast.LENGTH_LONG).show();
					}
					videoClicked = true;
					startItemAnimation();
					AnalyticsLogger.logEvent("ConSuccA_VideoItemClick", null, null);
				}
			});
		// With no item tapped yet, the first pulse lands on the coins item.
		startItemAnimation();
	}

	private void addCoins(int amount) {
		// Adds amount to the stored coin total and shows the new total. Passing 0 just redraws the
		// counter.
		amount += AppPrefs.getInt("COINS", 0); 
		AppPrefs.putInt("COINS", amount);
		((TextView)findViewById(R.id.coins)).setText("" + AppPrefs.getInt("COINS", 0));
	}

	private void showRewardedAd() {
		// Clearing the flag first means a reward from an earlier video cannot grant coins for this
		// one.
		rewardEarned = false;
		if (AdManager.getInstance().ensureRewardLoaded()) {
			RewardedAd rewardedAd = RewardedAdLoader.getInstance().getRewardedAd();
			rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdClicked() {
						super.onAdClicked();
						AdViewUtils.incrementAdClickCount();
					}

					@Override
					public void onAdDismissedFullScreenContent() {
						super.onAdDismissedFullScreenContent();
						// The application-wide flag is true only between the ad being shown and
						// being dismissed.
						BaseApplication.getInstance().rewardedAdShowing = false;
						if (rewardEarned) {
							// nextInt(600) yields 0 to 599, so the bonus ranges from 200 to 799; a
							// draw of 0 gives 200.
							int bonus = new Random().nextInt(600) + 200;
							AppUtils.addCoins(bonus);
							// The dialog is created once and reused for later rewards on this
							// screen.
							if (rewardDialog == null) {
								rewardDialog = new EarnDialog(ConSuccA.this);
								rewardDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										public void onDismiss(DialogInterface p1) {
										}
									});
							}
							rewardDialog.showEarned(bonus, ConSuccA.this);
							// Redraws the counter from the stored value after the bonus has been
							// added.
							addCoins(0);
						} else {
							Toast.makeText(ConSuccA.this, R.string.video_note, Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onAdFailedToShowFullScreenContent(@NonNull AdError p1) {
						super.onAdFailedToShowFullScreenContent(p1);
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
			rewardedAd.show(this, new OnUserEarnedRewardListener() {
					public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
						// Only records the reward; coins are granted when the ad is dismissed.
						rewardEarned = true;
					}
				});
		}
	}

	/**
	 * Tap flags for the four items, checked in the order coins, video, speed, IP; the first unset
	 * one pulses.
	 */
	private boolean coinsClicked;
	private boolean videoClicked;
	private boolean speedClicked;
	private boolean ipClicked;
	private View animatedView = null;
	/**
	 * Holds the running pulse so the next call and onDestroy can cancel it.
	 */
	AnimatorSet animatorSet;

	// Pulses the first item the user has not tapped yet
	private void startItemAnimation() {
		if (animatorSet != null) {
			// Cancelling the old set before starting a new one keeps at most one item pulsing.
			animatorSet.cancel();
			animatorSet = null;
		}
		if (animatedView != null) {
			// Cancel leaves the old item at whatever scale and alpha it had reached, so it is
			// restored and its highlight hidden.
			stopItemAnimation(animatedView);
			animatedView = null;
		}
		View item = null;
		if (!coinsClicked) {
			item = findViewById(R.id.coins_item);
		} else if (!videoClicked) {
			item = findViewById(R.id.video_item);
		} else if (!speedClicked) {
			item = findViewById(R.id.speed_item);
		} else if (!ipClicked) {
			item = findViewById(R.id.ip_item);
		}

		// When all four items have been tapped no item is found and nothing pulses.
		if (item != null) {
			animatedView = item;
			if (item.findViewById(R.id.bg) != null)item.findViewById(R.id.bg).setVisibility(View.VISIBLE);
			// Each cycle shrinks to 90% and fades to 80% over 800 ms, then returns, repeating
			// until cancelled.
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(item, "scaleX", 1, 0.9f, 1);
			ObjectAnimator animator2 = ObjectAnimator.ofFloat(item, "scaleY", 1, 0.9f, 1);
			ObjectAnimator animator3 = ObjectAnimator.ofFloat(item, "alpha", 1, 0.8f, 1);

			animator1.setDuration(800);
			animator2.setDuration(800);
			animator3.setDuration(800);

			animator1.setRepeatCount(ValueAnimator.INFINITE);
			animator2.setRepeatCount(ValueAnimator.INFINITE);
			animator3.setRepeatCount(ValueAnimator.INFINITE);

			animatorSet = new AnimatorSet();
			animatorSet.setInterpolator(new DecelerateInterpolator());

			animatorSet.play(animator1).with(animator2).with(animator3);
			animatorSet.start();
		}
	}

	private void stopItemAnimation(View item) {
		// Animates scale back to 1 over 100 ms while alpha snaps straight to 1.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(item, "scaleX", 1, 1, 1);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(item, "scaleY", 1, 1, 1);
		animator1.setDuration(100);
		animator2.setDuration(100);
		item.setAlpha(1);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.play(animator1).with(animator2);
		animatorSet.start();
		if (item.findViewById(R.id.bg) != null)item.findViewById(R.id.bg).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Star listeners are attached only by animateStars during the intro, so taps on stars
		// reach here only after that delay has passed.
		switch (v.getId()) {
			// Each star case fills every star up to the tapped one and greys the rest; stars 1 to
			// 4 show a thanks toast, while star 5 stores the fivestar preference and opens the
			// store page.
			case R.id.iv_score1:
				star1.setImageResource(R.drawable.vpn_star_yellow);
				star2.setImageResource(R.drawable.vpn_star_grey);
				star3.setImageResource(R.drawable.vpn_star_grey);
				star4.setImageResource(R.drawable.vpn_star_grey);
				star5.setImageResource(R.drawable.vpn_star_grey);
				animateStars(star1, true);
				Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
				break;
			case R.id.iv_score2:
				star1.setImageResource(R.drawable.vpn_star_yellow);
				star2.setImageResource(R.drawable.vpn_star_yellow);
				star3.setImageResource(R.drawable.vpn_star_grey);
				star4.setImageResource(R.drawable.vpn_star_grey);
				star5.setImageResource(R.drawable.vpn_star_grey);
				animateStars(star2, true);
				Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
				break;
			case R.id.iv_score3:
				star1.setImageResource(R.drawable.vpn_star_yellow);
				star2.setImageResource(R.drawable.vpn_star_yellow);
				star3.setImageResource(R.drawable.vpn_star_yellow);
				star4.setImageResource(R.drawable.vpn_star_grey);
				star5.setImageResource(R.drawable.vpn_star_grey);
				animateStars(star3, true);
				Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
				break;
			case R.id.iv_score4:
				star1.setImageResource(R.drawable.vpn_star_yellow);
				star2.setImageResource(R.drawable.vpn_star_yellow);
				star3.setImageResource(R.drawable.vpn_star_yellow);
				star4.setImageResource(R.drawable.vpn_star_yellow);
				star5.setImageResource(R.drawable.vpn_star_grey);
				animateStars(star4, true);
				Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
				break;
			case R.id.iv_score5:
				star1.setImageResource(R.drawable.vpn_star_yellow);
				star2.setImageResource(R.drawable.vpn_star_yellow);
				star3.setImageResource(R.drawable.vpn_star_yellow);
				star4.setImageResource(R.drawable.vpn_star_yellow);
				star5.setImageResource(R.drawable.vpn_star_yellow);
				animateStars(star5, true);
				AppPrefs.putBoolean("fivestar", true);
				AppUtils.openAppStorePage();
				break;

			case R.id.speed_item:
				// The flag is set before the pulse restarts so the highlight moves on.
				speedClicked = true;
				startItemAnimation();
				startActivity(new Intent(this, SpeedTestActivity.class));
				AnalyticsLogger.logEvent("ConSuccA_SpeedItemClick", null, null);
				break;
			case R.id.ip_item:
				ipClicked = true;
				startItemAnimation();
				startActivity(new Intent(this, IpA.class));
				AnalyticsLogger.logEvent("ConSuccA_IpItemClick", null, null);
				break;
		}
	}

	// Lights the stars one after another; a user rating stops the chain
	public void animateStars(final ImageView star, final boolean userClick) {
		// star1 is lit on every call; every rating includes it and the intro chain starts from it.
		star1.setImageResource(R.drawable.vpn_star_yellow);
		// Set before the animation starts, so an intro step already running sees it when it ends
		// and stops the chain.
		if (userClick) rated = true;
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.star_show);
		animation.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation p1) {
				}

				@Override
				public void onAnimationRepeat(Animation p1) {
				}

				@Override
				public void onAnimationEnd(Animation p1) {
					final int id = star.getId();
					// The intro chain lights star1 through star5, then greys all five. A user tap
					// animates only the tapped star, and ends the chain so the rating stays.
					if (!userClick && !rated) {
						if (id == R.id.iv_score1) {
							star2.setImageResource(R.drawable.vpn_star_yellow);
							animateStars(star2, false);
						} else if (id == R.id.iv_score2) {
							star3.setImageResource(R.drawable.vpn_star_yellow);
							animateStars(star3, false);
						} else if (id == R.id.iv_score3) {
							star4.setImageResource(R.drawable.vpn_star_yellow);
							animateStars(star4, false);
						} else if (id == R.id.iv_score4) {
							star5.setImageResource(R.drawable.vpn_star_yellow);
							animateStars(star5, false);
						} else if (id == R.id.iv_score5) {
							star1.setImageResource(R.drawable.vpn_star_grey);
							star2.setImageResource(R.drawable.vpn_star_grey);
							star3.setImageResource(R.drawable.vpn_star_grey);
							star4.setImageResource(R.drawable.vpn_star_grey);
							star5.setImageResource(R.drawable.vpn_star_grey);
						}
					}
				}
			});
		// Intro calls attach the star listeners 1400 ms later, so ratings are accepted only after
		// the intro has begun; user taps skip this, leaving the listeners as they are.
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (!userClick) {
					star1.setOnClickListener(ConSuccA.this);
					star2.setOnClickListener(ConSuccA.this);
					star3.setOnClickListener(ConSuccA.this);
					star4.setOnClickListener(ConSuccA.this);
					star5.setOnClickListener(ConSuccA.this);
				}
			}
		};
		// Posted on adLayout, so initViews must already have assigned it.
		adLayout.postDelayed(runnable, 1400);
		star.startAnimation(animation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, and initViews must finish before animateStars,
		// which needs the star views and adLayout.
		setContentView(R.layout.activity_con_succ);
		AnalyticsLogger.logEvent("ConSuccA", null, null);
		initViews();
		animateStars(star1, false); 
		// Non-VIP users get every loader started here, so ads are ready for later screens and for
		// the back path.
		if (!AppPrefs.getBoolean("is_vip", false)) {
			InterstitialAdLoader.getInstance().load(null, false, false);
			NativeAdLoader.getInstance().load(null, false, false);
			RewardedAdLoader.getInstance().load(null, false, false);
			AppOpenAdLoader.getInstance().preload();
			SecondaryNativeAdLoader.getInstance().load(null, false, false);
		}
	}

	@Override
	protected void onDestroy() { 
		super.onDestroy();
		// The loaders outlive this screen, so it lets go of them and of its ad view.
		AdManager.getInstance().releaseNativeListeners(this);
		// Destroys any ad view still on screen; onAdClicked already destroys and clears it on a
		// click.
		if (nativeAdView != null) nativeAdView.destroy();
		// The item pulse repeats forever, so it would keep the views alive.
		if (animatorSet != null) animatorSet.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while the ad layout is visible is consumed here
			if (adLayout != null && (adLayout.getVisibility() == View.VISIBLE)) {
				// When isAdCanBack is false back is still swallowed, leaving the ad layout
				// visible.
				if (AppPrefs.isAdCanBack()) {
					// Replays the intro; if the user has already rated, only star1 animates
					// because the chain stops at its end.
					animateStars(star1, false);
					adLayout.setVisibility(View.GONE); 
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the counter from the stored total each time the screen returns to the front.
		addCoins(0);
	}

	@Override
	public void onBackPressed() {
		// Dropping the listeners keeps loaders from showing an ad on a screen that is closing.
		NativeAdLoader.getInstance().listener = null;
		SecondaryNativeAdLoader.getInstance().listener = null;
		// An interstitial is tried only when con_page_back_enable (default true) holds, canShowAd
		// allows it, is_vip is false and an ad is ready; every other path logs and finishes at
		// once.
		if (AppPrefs.getBoolean("con_page_back_enable", true)) {
			if (!AdViewUtils.canShowAd()) {
				AnalyticsLogger.logEvent("ConSuccA_InBack_Dissatisfied", null, null);
				finish();
				return;
			}
			if (!AppPrefs.getBoolean("is_vip", false)) {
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
								// finish waits for dismissal or a show failure, so the screen
								// stays under the ad until then.
								finish();
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError p1) {
								super.onAdFailedToShowFullScreenContent(p1);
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
					AnalyticsLogger.logEvent("ConSuccA_InBack_ShowAd", null, null);
					// Returning skips the finish below while the interstitial is on screen.
					return;
				} else {
					AnalyticsLogger.logEvent("ConSuccA_InBack_NoAd", null, null);
				}
			} else {
				AnalyticsLogger.logEvent("ConSuccA_InBack_Dissatisfied", null, null); 
			}
		} else {
			AnalyticsLogger.logEvent("ConSuccA_InBack_Dissatisfied", null, null);
		}
		finish();
	}

	@Override
	public void onAdFailed() {
	}
}
