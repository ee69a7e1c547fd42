/*
 * Adapts the HMS Ads library to the AdBase contract the game uses: a splash ad in its own layout,
 * a banner in the game layout, and one reward ad that is loaded again after each close. Calls must
 * come in order. initAtApp initializes the library. initAtActivity stores the activity that
 * loadRewardAd later uses to build the RewardAd. loadAd must run before any updateBaner call,
 * because updateBaner reads bannerView. The splash ends through jump, which tells the
 * SplashCallback once, whether a load failure or the five-second timer reaches it first.
 */
package com.ralrevan.flybox;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.huawei.hms.ads.splash.SplashView;

public class AdHuawei extends AdBase {

    /**
     * Created in loadAd and null until then, so updateBaner must not be called earlier.
     */
    private BannerView bannerView;
    /**
     * Created once by loadRewardAd and reused for every later load, so it shows whether the object
     * exists, not whether an ad is ready.
     */
    private RewardAd rewardAd;
    private static final String BANNER_AD_ID = "YOUR_BANNER_AD_ID";
    private static final String REWARD_AD_ID = "YOUR_REWARD_AD_ID";
    private static final String SPLASH_AD_ID = "YOUR_SPLASH_AD_ID";
    /**
     * Set by showSplash and cleared by jump; a null value means the splash has already finished.
     */
    private SplashCallback splashCallback;
    /**
     * Container from the splash layout that holds the SplashView; it is cleared together with
     * splashCallback.
     */
    private ViewGroup mSplashContainer;
    /**
     * Activity stored by initAtActivity; loadRewardAd builds the RewardAd from this field, not
     * from the activity passed to loadAd.
     */
    private Activity activity;
    private boolean isGotoGame = false;

    @Override
    public void initAtApp(Application application) {
        HwAds.init(application);
    }

    @Override
    public void initAtActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showSplash(Activity activity, SplashCallback callback) {
        // Stored before loading so both exits, a load failure or the timer, can reach it through
        // jump.
        this.splashCallback = callback;
        // Replaces the activity's content with the splash layout; the game layout replaces it
        // again once splashFinish runs.
        activity.setContentView(R.layout.activity_splash1);
        mSplashContainer = activity.findViewById(R.id.splashContainer);
        loadSplashAd(activity);
    }

    private void loadSplashAd(final Activity activity) {
        SplashView splashView = new SplashView(activity);
        AdParam adParam = new AdParam.Builder().build();
        SplashView.SplashAdLoadListener listener = new SplashView.SplashAdLoadListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load ends the splash at once instead of waiting for the timer.
                jump();
            }

            @Override
            public void onAdDismissed() {
            }
        };
        splashView.setSloganResId(R.mipmap.ic_launcher);
        splashView.setAudioFocusType(1);

        // Loads in portrait; the view is added to the container right after, so the ad appears
        // there once loaded.
        splashView.load(SPLASH_AD_ID, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, adParam, listener);
        mSplashContainer.addView(splashView);

        // Leave the splash after 5 seconds whatever the ad does
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sleeps on a background thread so the UI thread stays free; an interrupt is
                    // only logged and still leads to ending the splash.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // jump runs on the UI thread. If a load failure already ended the splash, the
                // callback is null by now and this call does nothing.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jump();
                    }
                });
            }
        }).start();
    }

    /**
     * The first call notifies the callback and clears both fields; any later call finds the
     * callback null and returns without effect.
     */
    private void jump() {
        if (splashCallback != null) {
            splashCallback.splashFinish();
            splashCallback = null;
            mSplashContainer = null;
        }
    }

    @Override
    public void loadAd(Activity activity) {

        bannerView = new BannerView(activity);
        bannerView.setAdId(BANNER_AD_ID);
        // 360x57 dp matches the layout size that updateBaner gives the view.
        bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57);

        RelativeLayout bannerLayout = activity.findViewById(R.id.bannerLayout);
        // Sets layout params before the view is added, so the banner starts at the top; this needs
        // bannerView, which was assigned just above.
        updateBaner(0);
        // The current content view must contain bannerLayout; otherwise findViewById returns null
        // and addView throws a NullPointerException.
        bannerLayout.addView(bannerView);

        AdParam adParam = new AdParam.Builder().build();
        bannerView.loadAd(adParam);

        // Starts fetching the reward ad together with the banner, so one may be ready when the
        // game first asks.
        loadRewardAd();
    }

    private void loadRewardAd() {
        if (rewardAd == null) {
            rewardAd = new RewardAd(activity, REWARD_AD_ID);
        }

        // Both outcomes are ignored; readiness is checked later through isLoaded.
        RewardAdLoadListener loadListener = new RewardAdLoadListener() {

            @Override
            public void onRewardedLoaded() {
            }

            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
            }
        };
        rewardAd.loadAd(new AdParam.Builder().build(), loadListener);
    }

    @Override
    public void showRewardAd(Activity activity, final RewardCallback callback) {
        // With no loaded ad this returns without showing anything and without calling the
        // callback, so callers check isLoadRewardAd first.
        if (rewardAd == null || !rewardAd.isLoaded()) {
            return;
        }

        rewardAd.show(activity, new RewardAdStatusListener() {
            @Override
            public void onRewardAdOpened() {
            }

            @Override
            public void onRewarded(Reward reward) {
                // The callback fires only when a reward is granted, not on close or on a failed
                // show.
                callback.success();
            }

            @Override
            public void onRewardAdClosed() {
                // Each close fetches the next ad; a failed show does not start a reload.
                loadRewardAd();
            }

            @Override
            public void onRewardAdFailedToShow(int errorCode) {
            }
        });
    }

    @Override
    public boolean isCreateReardAd() {
        // True once loadRewardAd has created the object, even before any ad has loaded.
        return rewardAd != null;
    }

    @Override
    public boolean isLoadRewardAd() {
        return rewardAd != null && rewardAd.isLoaded();
    }

    @Override
    public void updateBaner(int index) {
        // Sizes are in dp and converted to pixels. For example, density 3.0 gives 1080x171 px.
        float density = bannerView.getResources().getDisplayMetrics().density;
        // Index 0 pins the banner to the top centre; every other value pins it to the bottom
        // centre.
        if (index == 0) {
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams((int) (360 * density), (int) (57 * density));
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerView.setLayoutParams(mLayoutParams);
        } else {
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams((int) (360 * density), (int) (57 * density));
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerView.setLayoutParams(mLayoutParams);
        }
    }

    @Override
    public boolean needSplash() {
        // Always true, so GameActivity always goes through showSplash before the game starts.
        return true;
    }
}
