/*
 * Defines the ad-provider contract that the game calls for splash, banner and reward ads, and
 * holds one shared provider in a static field. getInstance returns null until initInstance has
 * run. Each call to initInstance replaces the provider with a new AdHuawei.
 */
package com.ralrevan.flybox;

import android.app.Activity;
import android.app.Application;

public abstract class AdBase {

    private static AdBase instance = null;

    public static void initInstance(Application application) {
        // The application argument is not used here, because the provider class is fixed.
        instance = new AdHuawei();
    }

    public static AdBase getInstance() {
        return instance;
    }

    public abstract void initAtApp(Application application);

    public abstract void initAtActivity(Activity activity);

    public abstract boolean needSplash();

    public abstract void showSplash(Activity activity, SplashCallback callback);

    public abstract void loadAd(Activity activity);

    public abstract void updateBaner(int index);

    public abstract boolean isCreateReardAd();

    public abstract boolean isLoadRewardAd();

    public abstract void showRewardAd(Activity activity, RewardCallback callback);

    public interface SplashCallback {
        void splashFinish();
    }

    public interface RewardCallback {
        void success();
    }
}
