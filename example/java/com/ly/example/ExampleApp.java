/*
 * Example host app that starts the SDK by handing itself to SdkManager at launch.
 */
package com.ly.example;

import android.app.Application;

import com.ly.core.SdkManager;

public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SdkManager.getInstance().init(this);
    }
}
