// Stand-in for the Umeng analytics SDK, which no registry here serves: it reports nothing, anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
