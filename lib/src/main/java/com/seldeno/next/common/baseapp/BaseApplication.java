package com.seldeno.next.common.baseapp;

import android.app.Application;
import android.content.Context;

/**
 * Application 基类，任何地方都可以通过 getAppContext() 拿到全局 Context
 */
public class BaseApplication extends Application {
    private static Application baseApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        baseApplication = this;
    }

    public static void initApplication(Application application) {
        baseApplication = application;
    }

    public static Context getAppContext() {
        return baseApplication;
    }
}
