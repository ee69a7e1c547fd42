/*
 * Sets up the AdBase singleton once per process, before any activity asks for it.
 */
package com.ralrevan.flybox;

import android.app.Application;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        //初始化广告
        AdBase.initInstance(this);
        AdBase.getInstance().initAtApp(this);
    }
}
