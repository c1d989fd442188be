/*
 * Runs the launch screen: it records a finished self-update, rechecks the ad configuration, asks
 * for the phone-state permission and then starts a skip countdown while the presenter loads a
 * splash ad. The countdown, held in countdownDisposable, leads to HomeActivity when it ends or
 * when its text is tapped, unless an ad click has already opened WebSearchActivity. The presenter
 * calls back through the view interface to show an image ad, to restart the countdown with its own
 * length, to stop it, or to go home directly. countDown starts at 2 and is raised to 3 when the ad
 * configuration is fetched again.
 */
package com.seldeno.next.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeno.next.AggHomeApplication;
import com.seldeno.next.R;
import com.seldeno.next.ad.AdManager2;
import com.seldeno.next.ad.splash.contract.SplashAdContract;
import com.seldeno.next.ad.splash.model.SplashAdModelImpl;
import com.seldeno.next.ad.splash.presenter.SplashAdPresenterImpl;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.SplashAdBean;
import com.seldeno.next.bean.SplashApiParamData;
import com.seldeno.next.callback.SafeClickListener;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.download.DownloadReporter;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.util.AdTimeUtils;
import com.seldeno.next.util.BaseHttpParamUtils;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.ReportUtils;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 首页（启动页面）
 *
 */
public class MainActivity extends BaseActivity<SplashAdPresenterImpl,SplashAdModelImpl>  implements SplashAdContract.view {
    /**
     * Length in seconds of the startup countdown. checkAdTimeout raises it to 3, and showCountDown
     * overwrites it with whatever length the presenter passes.
     */
    private int countDown=2;
    /**
     * Set once an image-ad click has opened the detail page, so a countdown that later ends or
     * fails does not also open HomeActivity.
     */
    private boolean adClick = false;
    private TextView countdownView;
    private ImageView splashImage;
    private ViewGroup splashContainer;
    /**
     * Subscription of the running countdown, or null when none runs. It is disposed before a new
     * one starts, on an ad click and in onDestroy.
     */
    private Disposable countdownDisposable;

  @Override
  public void doAfterCreate() {
    checkAdTimeout();
    setSwipeBackEnable(false);
    // Detects a completed self-update. The stored version code is positive only after an earlier
    // launch saved it, and a larger current code means a newer build is now installed. Example:
    // stored 12 and current 13 reports install and open; on first launch the default -1 skips the
    // block.
    if (PrefsUtil.getInstance().getInt("version_for_upgrade_download", -1) > 0 &&
                Integer.valueOf(BaseHttpParamUtils.getAppVersionCode())> PrefsUtil.getInstance().getInt(
                "version_for_upgrade_download", -1)) {
      LogUtils.loge("self app report install complete");
            //上报app更新完成事件
            DownloadReporter.getInstance(getApplicationContext()).completeInstallReport("local", getApplicationContext().getPackageName(),
                    getApplicationContext().getResources().getString(R.string.app_name), "update_App", "");
            DownloadReporter.getInstance(getApplicationContext()).openReport("local", getApplicationContext().getPackageName(),
                    getApplicationContext().getResources().getString(R.string.app_name), "update_App");
            PrefsUtil.getInstance().putBoolean("show_new_version_badge", false);
            PrefsUtil.getInstance().putBoolean("sp_had_guide_choose_channel", true);
    }
    // Saved on every launch so the next launch compares against this build. The version code
    // string must parse as an int, or valueOf throws NumberFormatException.
    PrefsUtil.getInstance().putInt("version_for_upgrade_download", Integer.valueOf(BaseHttpParamUtils.getAppVersionCode()));

  }


  @Override
  public int getLayoutId() {
        return R.layout.activity_splash;
  }

  @Override
  public void initPresenter() {
        mPresenter.setVM(this, mModel);
  }

  @Override
  public void initView() {
        countdownView = (TextView) findViewById(R.id.countdown_tv);
        splashImage = (ImageView) findViewById(R.id.splash_img);
        splashContainer = (ViewGroup) findViewById(R.id.splash_container);
        // Tapping the countdown text is the skip action and goes home at once. The countdown keeps
        // running until onDestroy, and goToHome's isFinishing check stops it from opening a second
        // HomeActivity.
        countdownView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToHome();
            }
        });

        // The ad request and the countdown start only after the permission step in
        // requestPhonePermission.
        requestPhonePermission();
  }

    @Override
    public void returnSplashApiData(final SplashAdBean.DataBean dataBean, final SplashApiParamData paramData) {
        // Without an image URL nothing is shown, and the running countdown alone leads home.
        if (dataBean != null && !TextUtils.isEmpty(dataBean.getImageUrl())) {
            splashImage.setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(dataBean.getImageUrl())
                    .crossFade()
                    .into(splashImage);

            // Only action 0 with a detail URL reacts to a tap. The countdown is stopped first, so
            // it cannot send the user home while the detail page opens.
            splashImage.setOnClickListener(new SafeClickListener() {

                @Override
                protected void onSafeClick(View v) {
                    if(paramData != null && dataBean != null) {
                        if (dataBean.getAction() == 0 && !TextUtils.isEmpty(dataBean.getDetailUrl())) {
                            adClick = true;

                            if (countdownDisposable != null) {
                                countdownDisposable.dispose();
                                countdownDisposable = null;
                            }
                            ReportUtils.reportSplashAdvertStatistics(paramData, dataBean.getCallbackExtra(), "click");

                            Intent intent = new Intent(mContext, WebSearchActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intent.putExtra("fromUM", true);
                            intent.putExtra("webUrl", dataBean.getDetailUrl());
                            intent.putExtra("to_detail_description", dataBean.getDescription());
                            intent.putExtra("to_detail_icon_url", dataBean.getImageUrl());
                            mContext.startActivity(intent);
                            // The launch screen is finished rather than kept in the back stack, so
                            // going back from the detail page does not return here.
                            finish();

                        } else if (dataBean.getAction() == 2) {
                        }
                    }
                }
            });
        }
    }

    private void requestPhonePermission() {
        // From Android 6.0 the permission is asked at run time. A denial kills the app's own
        // process, and the countdown starts only after the answer arrives. Earlier versions grant
        // it at install, so the countdown starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(getApplication())
                    .request(Manifest.permission.READ_PHONE_STATE)
                    .doOnNext(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (!granted) {
                                Process.killProcess(Process.myPid());
                            }
                        }
                    })
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            startCountDown();
                        }
                    });
        } else {
            startCountDown();
        }
    }

    private void startCountDown() {
        // 开屏广告按 splash_ad_config 依次请求，展示时以广告倒计时接替；无广告时这里的倒计时回首页
        mPresenter.requestSplashAd(splashContainer, countdownView);
        showCountDown(countDown);
    }

    @Override
    public void showCountDown(int time) {
        countDown = time;
        // 先停掉正在走的倒计时（onClickSplashAd 只做这件事），广告倒计时替换启动倒计时
        onClickSplashAd();

        countdownView.setEnabled(true);
        // 倒计时即“跳过”按钮，要显示出来才能点
        countdownView.setVisibility(View.VISIBLE);
        // Completion and error both lead home unless an ad was clicked. Each tick shows the
        // remaining seconds, e.g. "2S | 跳过" and then "1S | 跳过".
        countdown(countDown).subscribe(new Observer<Integer>() {
            @Override
            public void onError(Throwable e) {
                if(!adClick)
                    goToHome();
            }

            @Override
            public void onComplete() {
                if(!adClick)
                    goToHome();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // Kept so that onClickSplashAd, the ad click and onDestroy can stop this run.
                countdownDisposable = disposable;
            }

            @Override
            public void onNext(Integer second) {
                String text = second + "S | 跳过";
                countdownView.setText(text);
            }
        });
    }

    @Override
    public void goHome() {
        goToHome();
    }

    @Override
    public void onClickSplashAd() {
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    /**
     * Emits time, time-1, down to 1, a second apart and starting immediately, then completes right
     * after the last item. Example: time 2 gives 2 at 0s and 1 at 1s and completes at 1s, so the
     * screen lasts about one second, not two. Time 0 completes at once, and a negative value makes
     * take throw IllegalArgumentException.
     */
    public Observable<Integer> countdown(final int time) {
        // Items are observed on the main thread because onNext writes to countdownView.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long increaseTime) throws Exception {
                        return time - increaseTime.intValue();
                    }
                })
                .take(time);
    }

    private void goToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // 倒计时与广告超时都可能回首页，只走一次
        if (!isFinishing()) {
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so it does not close the launch screen while the countdown or ad is
        // showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its completion cannot call goToHome after the activity is gone.
        if(countdownDisposable !=null) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    /**
     * If the last config request failed, the config is requested again. Otherwise, when the
     * timeout check reports expiry and a cached config string exists, the cached list is parsed
     * and pushed to AdManager2 again. Either path sets the countdown to 3 seconds. An empty cache
     * skips the refresh and leaves the countdown at its starting value.
     */
    private void checkAdTimeout() {

        //上次拉取广告配置信息失败，则重新获取一次；否则广告配置超时时重新通知
        if(PrefsUtil.getInstance().getBoolean("last_request_ad_config_fail", false)) {
            LogUtils.loge("checkAdTimeOut requestAdConfig 第一次请求失败 欢迎页重新请求广告配置");
            AggHomeApplication.initAdConfig(true);
            countDown = 3;
        }else if (AdTimeUtils.isTimeOutCheckForBaiduAd(false)) {
            String adConfigJson = PrefsUtil.getInstance().getString("hot_news_ad_config_key", "");
            if((!TextUtils.isEmpty(adConfigJson))) {
                List<AdConfigBean> adConfigBeanList = JSON.parseArray(adConfigJson, AdConfigBean.class);

                //广告超时统计
                EventTracker.onEvent(mContext, "hotnews_ad_timeout_notify");
                LogUtils.loge("checkAdTimeOut 广告超时重新获取");
                AdManager2.getInstance().notifyAdConfigChanged(adConfigBeanList);
                countDown = 3;
            }
        }
    }
}
