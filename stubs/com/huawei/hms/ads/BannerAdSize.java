// Stand-in for the Huawei HMS Ads SDK, which no registry here serves: it serves blank ads, with no network.
package com.huawei.hms.ads;

public class BannerAdSize {

    // a blank ad takes the size that its view is laid out at
    public static final BannerAdSize BANNER_SIZE_360_57 = new BannerAdSize();
}
