// Stand-in for the Huawei HMS Ads SDK, which no registry here serves: it serves blank ads, with no network.
package com.huawei.hms.ads;

public class AdParam {

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
