// Stand-in for the Huawei HMS Ads SDK, which no registry here serves: it serves blank ads, with no network.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdParam;

public class SplashView extends FrameLayout {

    private int sloganResId;

    public SplashView(Context context) {
        super(context);
    }

    public void setSloganResId(int sloganResId) {
        this.sloganResId = sloganResId;
    }

    // a blank ad plays no sound
    public void setAudioFocusType(int audioFocusType) {
    }

    public void load(String adId, int orientation, AdParam adParam, SplashAdLoadListener listener) {
        // the blank ad shows the app's slogan
        setBackgroundResource(sloganResId);
        listener.onAdLoaded();
    }

    public interface SplashAdLoadListener {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdDismissed();
    }
}
