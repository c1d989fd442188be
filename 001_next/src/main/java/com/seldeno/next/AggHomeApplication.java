/*
 * Application subclass that wires up app-wide services at startup, keeping the application in
 * static fields for other code to read. In the app's main process only, it sets up the context
 * holder, logging and preferences, then starts ad configuration, history storage, the X5 web core
 * and the switch-state request. Push registration and the custom-message handler are installed in
 * whichever process runs initApplication. Ad configuration is cached as JSON in preferences and
 * compared with each fresh result to decide whether AdManager2 must be told. Custom push payloads
 * are parsed on the main thread, and type 1 messages are shown as a drag view.
 */
package com.seldeno.next;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.seldeno.next.ad.AdManager2;
import com.seldeno.next.ad.config.contract.AdConfigContract;
import com.seldeno.next.ad.config.model.AdConfigModel;
import com.seldeno.next.ad.config.presenter.AdConfigPresenter;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.callback.AppInitParams;
import com.seldeno.next.common.baseapp.BaseApplication;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.database.NewsHistoryManager;
import com.seldeno.next.push.DragView;
import com.seldeno.next.push.HNUmengPushDragView;
import com.seldeno.next.push.UmengPushMessageBean;
import com.seldeno.next.ui.init.contract.InitContract;
import com.seldeno.next.ui.init.model.InitModel;
import com.seldeno.next.ui.init.presenter.InitPresenter;
import com.seldeno.next.util.AppInstallUtil;
import com.seldeno.next.util.ContextHolder;
import com.seldeno.next.util.EventTracker;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.baidu.mobads.h_2;
import com.google.gson.reflect.TypeToken;
import com.silence.queen.c_2;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AggHomeApplication extends BaseApplication {
    public static final String CLASS_NAME = AggHomeApplication.class.getName();
    /**
     * Set by initApplication; getInstance returns null until that has run.
     */
    private static Application sApplication;
    private static AdConfigPresenter adConfigPresenter;
    /**
     * Holds the most recently shown push drag view; each type 1 message replaces it.
     */
    private static DragView dragView = null;
    /**
     * Filled lazily by getAm, so the first Application passed in supplies the service for the
     * whole process.
     */
    private static ActivityManager activityManager = null;

    public static Application getInstance() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initApplication(this);
    }

    /**
     * Runs when the Application is instantiated, before attachBaseContext and onCreate.
     */
    public AggHomeApplication() {
        //友盟分享相关配置信息
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * 初始化Application相关服务
     *
     * @param application
     */
    public static void initApplication(Application application) {
        initApplication(application, null);
    }

    /**
     * Scans the running processes for a matching pid. It returns null when the system gives no
     * list or no entry matches, and callers then treat the process as not the main one.
     */
    public static String getProcessName(int pid, Application application) {
        List<ActivityManager.RunningAppProcessInfo> processInfoList = getAm(application).getRunningAppProcesses();
        if (processInfoList == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }

        return null;
    }

    public static ActivityManager getAm(Application application) {
        if (activityManager == null) {
            activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager;
    }

  /**
   * 初始化Application相关服务
   *  @param application
   * @param appInitParams
   */
  public static void initApplication(Application application, AppInitParams appInitParams) {
      // Assigned before anything else, because the helpers below and the async work all read
      // sApplication instead of the parameter.
      sApplication = application;
     BaseApplication.initApplication(sApplication);
     String currentProcessName = getProcessName(android.os.Process.myPid(), application);
      // The main process is the one named exactly after the package; any other process skips these
      // steps.
      if (currentProcessName != null && currentProcessName.equals(application.getPackageName())) {
          ContextHolder.init(application);
          LogUtils.logInit(BuildInfo.DEBUG);
          // Must run before initThirdServiceAsync, whose worker thread reads PrefsUtil inside
          // initAdConfig.
          PrefsUtil.init(sApplication, "search_pref", Context.MODE_PRIVATE);
          initThirdServiceAsync();
      }

        //注册Push
        registerPush();
        //设置从push拿数据的逻辑
        initPushMessageHandler(appInitParams);
        //关闭默认的activity统计
      MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * 仅在主进程中初始化第三方服务sdk，部分在子线程中完成
     */
    public static void initThirdServiceAsync() {

        // 所有后台服务启动前请一定判断进程名字,不然你的服务会在所有进程中启动
        String currentProcessName = AppInstallUtil.getProcessName(sApplication, android.os.Process.myPid());
        // The process check is repeated with its own lookup, so a direct call from outside
        // initApplication is also limited to the main process.
        if (sApplication.getPackageName().equals(currentProcessName)) {
            // 没有特殊需求 子线程中初始化即可
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread, so the ad request starts without blocking the
                    // caller.
                    initAdConfig(true);//获取广告配置

                    //初始化新闻的历史记录db
                    NewsHistoryManager.init(sApplication);

                    // baidu
                    h_2.init(sApplication);
                    // 初始化X5内核
                    initX5Core();
                }
            }).start();

            c_2.getInstance(sApplication).init(sApplication);
            c_2.sendRealTimeClickAppValueData(sApplication.getPackageName());

            //获取开关配置（分享开关）
            InitPresenter initPresenter = new InitPresenter();
            // The context is set directly before setVM. The anonymous View overrides no methods,
            // so no view-side handling of the switch result happens here.
            initPresenter.mContext = sApplication;
            initPresenter.setVM(new InitContract.View() {
            }, new InitModel());
            initPresenter.requestSwitchState(sApplication.getPackageName());
        }
    }

    /**
     * The firstLoad argument is not read; what reaches the presenter depends only on whether a
     * cached config exists.
     */
    public static void initAdConfig(final boolean firstLoad) {
        final String lastAdConfig = PrefsUtil.getInstance().getString("hot_news_ad_config_key", "");
        // The presenter and its view are built once and reused, so later calls only issue a new
        // request.
        if (adConfigPresenter == null) {
            adConfigPresenter = new AdConfigPresenter();
            adConfigPresenter.mContext = sApplication;
            adConfigPresenter.setVM(new AdConfigContract.View() {
                @Override
                public void saveAdConfigInfo(List<AdConfigBean> data) {
                    // A success clears the failure flag and stores the time of this success in
                    // milliseconds.
                    PrefsUtil.getInstance().putBoolean("last_request_ad_config_fail", false);
                    PrefsUtil.getInstance().putLong("request_ad_config_interval_key", System.currentTimeMillis());
                    String newsConfig = JsonUtils.toJson(data);
                    // The fresh list is compared as serialized JSON with the cached string. On the
                    // first run the cache is "" and never matches, so the list is stored and
                    // AdManager2 is notified; an identical result only notifies when the manager
                    // holds nothing.
                    if (!PrefsUtil.getInstance().getString("hot_news_ad_config_key", "").equals(newsConfig)) {
                        PrefsUtil.getInstance().putString("hot_news_ad_config_key", newsConfig);
                        AdManager2.getInstance().notifyAdConfigChanged(data);
                    } else {
                        if (AdManager2.getInstance().isManagerEmpty()) {
                            AdManager2.getInstance().notifyAdConfigChanged(data);
                        }
                    }
                }

                @Override
                public void getAdConfigFailed(boolean needRetry) {
                    PrefsUtil.getInstance().putBoolean("last_request_ad_config_fail", true);
                    if (needRetry) {
                        // A new Timer is made for each failure, and the task cancels it so its
                        // thread does not stay alive.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                // Checked because the static field is read on the timer thread 200
                                // ms later.
                                if (adConfigPresenter != null) {
                                    // The retry always passes false as the second argument,
                                    // whatever was cached.
                                    adConfigPresenter.requestForAdConfigInfo(null, false);
                                }
                            }
                        }, 200L);
                    } else {
                        // Without a retry, the last cached config is parsed and handed to an empty
                        // manager. With an empty cache the manager is left as it is.
                        String adConfig = PrefsUtil.getInstance().getString("hot_news_ad_config_key", "");
                        if (!TextUtils.isEmpty(adConfig)) {
                            if (AdManager2.getInstance().isManagerEmpty()) {
                                List<AdConfigBean> data = JsonUtils.fromJson(adConfig, new TypeToken<List<AdConfigBean>>() {
                                });
                                AdManager2.getInstance().notifyAdConfigChanged(data);
                            }
                        }
                    }
                }
            }, new AdConfigModel());
        }
        adConfigPresenter.requestForAdConfigInfo(null, TextUtils.isEmpty(lastAdConfig));
    }

    private static void initX5Core() {
        // Both callbacks only log the outcome; success or failure of the X5 core does not change
        // any state here.
        QbSdk.initX5Environment(sApplication, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean success) {
                Log.e("maod", String.format("-----------------------------X5内核启动：%s------------------------------", success ? "成功" : "失败"));
            }

            @Override
            public void onCoreInitFinished() {
                LogUtils.logd("===========================X5内核加载完成============================");
            }
        });
    }

    /**
     * 注册PushAgent到友盟服务器
     */
    private static void registerPush() {
        // A successful registration only logs the device token, and failures are ignored.
        PushAgent.getInstance(sApplication).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.e("token", deviceToken);

            }

            @Override
            public void onFailure(String code, String message) {

            }
        });
    }

    /**
     * 设置友盟自定义消息的处理逻辑
     *
     * @param appInitParams
     */
    private static void initPushMessageHandler(final AppInitParams appInitParams) {
        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Posted to the main looper so the drag view is created and shown on the main
                // thread.
                new Handler(sApplication.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty payload is dropped without tracking. The parse-failure event
                        // fires when parsing yields null or the payload is not valid JSON.
                        if (!TextUtils.isEmpty(msg.custom)) {
                            UmengPushMessageBean pushMessageBean = null;
                            try {
                                // fastjson parses the payload into UmengPushMessageBean; a
                                // JSONException is swallowed so that the bean stays null.
                                pushMessageBean = JSON.parseObject(msg.custom, new TypeReference<UmengPushMessageBean>() {
                                });
                            } catch (JSONException e) {
                                // not JSON: left null, so it counts as a failed parse below
                            }
                            if (pushMessageBean != null) {
                                int message_type = pushMessageBean.getType();
                                // Only type 1 produces visible output; any other type is parsed
                                // and then dropped without tracking.
                                if (message_type == 1) {
                                    // Both listener callbacks are empty, so showing or dismissing
                                    // the view triggers nothing further.
                                    dragView = new HNUmengPushDragView(sApplication, pushMessageBean, msg).setDragViewListener(new DragView.DragListener() {
                                        @Override
                                        public void onDragShow() {
                                        }

                                        @Override
                                        public void onDragDismiss() {
                                        }
                                    });
                                    dragView.showDragView();
                                }
                            } else {
                                EventTracker.onEvent(sApplication, "hotnews_push_json_pares_fail");
                            }
                        }

                    }
                });
            }
        };
        //单例设置
        PushAgent.getInstance(sApplication).setMessageHandler(messageHandler);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, which runs before onCreate, so classes in secondary dex
        // files can be loaded by the initialization that follows.
        MultiDex.install(this);
    }
}
