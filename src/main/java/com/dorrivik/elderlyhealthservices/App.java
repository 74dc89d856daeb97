/*
 * Application subclass that stores itself in a static field for getContext and, at process start,
 * marks the location and search privacy notices as shown and agreed before any map client is
 * created.
 */
package com.dorrivik.elderlyhealthservices;

import android.app.Application;
import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.ServiceSettings;

public class App extends Application {
    private static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // 高德隐私合规：未调用前定位与搜索都无法创建
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        ServiceSettings.updatePrivacyShow(this, true, true);
        ServiceSettings.updatePrivacyAgree(this, true);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return app;
    }
}
