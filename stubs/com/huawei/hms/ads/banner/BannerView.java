// Stand-in for the Huawei HMS Ads SDK, which no registry here serves: it serves blank ads, with no network.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

public class BannerView extends View {

    public BannerView(Context context) {
        super(context);
    }

    // blank ads need no unit id and take the view's own size
    public void setAdId(String adId) {
    }

    public void setBannerAdSize(BannerAdSize adSize) {
    }

    public void loadAd(AdParam adParam) {
        // the blank ad: a plain grey strip
        setBackgroundColor(Color.LTGRAY);
    }
}
