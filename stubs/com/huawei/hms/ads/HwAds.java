// Stand-in for the Huawei HMS Ads SDK, which no registry here serves: it serves blank ads, with no network.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {

    public static void init(Context context) {
        // no ad service to reach: blank ads need no set-up
    }
}
