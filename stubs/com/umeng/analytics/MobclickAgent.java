// Stand-in for the Umeng analytics SDK, which no registry here serves: it reports nothing, anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
