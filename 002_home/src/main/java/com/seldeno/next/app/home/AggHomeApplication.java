/*
 * Application subclass that, when created, turns on logging only for debuggable builds, starts the
 * X5 web engine, and sets up the search database and a private "search_pref" preferences file. It
 * then stores itself as the shared instance, and a static field also holds the current search home
 * activity.
 */
package com.seldeno.next.app.home;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.seldeno.next.app.home.search.db.SearchDao;
import com.seldeno.next.app.home.ui.SearchMainActivity;
import com.seldeno.next.common.baseapp.BaseApplication;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.tencent.smtt.sdk.QbSdk;

public class AggHomeApplication extends BaseApplication {
    public static final String CLASS_NAME = AggHomeApplication.class.getName();

    private static AggHomeApplication instance = null;
    private static SearchMainActivity searchMain = null;

    /**
     * If called before onCreate has run, this creates a separate, uninitialized object. onCreate
     * later replaces that object with the running application.
     */
    public static AggHomeApplication getInstance() {
        if (instance == null) {
            instance = new AggHomeApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 只在可调试（debug）包里写日志：请求的查询串带着设备号和签名
        LogUtils.logInit((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        LogUtils.logi("init_application...");
        // 初始化 X5 WebView 内核
        QbSdk.initX5Environment(this, null);
        SearchDao.init(this);
        PrefsUtil.init(this, "search_pref", Context.MODE_PRIVATE);
        // Assigned only after every setup call, so getInstance returns the fully prepared
        // application from then on.
        instance = this;
    }

    public static SearchMainActivity getSearchMain() {
        return searchMain;
    }

    /**
     * SearchMainActivity sets itself when created and null when destroyed, so getSearchMain
     * returns null while no home screen lives.
     */
    public static void setSearchMain(SearchMainActivity searchMain) {
        AggHomeApplication.searchMain = searchMain;
    }
}
