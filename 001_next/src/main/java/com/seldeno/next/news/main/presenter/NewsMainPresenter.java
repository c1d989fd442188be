/*
 * Presenter for the news main screen: it fetches the server's channel list, keeps it in the local
 * store, and passes channels, home widget data and errors to the view. A channel response flows
 * from requestLatestNewsChannels into saveServerNewsChannels. Whether that save runs, and whether
 * its result replaces the view's channels or is only announced with a NEWS_CHANNEL_UPDATE post,
 * depends on the stored update time in PrefsUtil and on the local channel count. The retried flag
 * links a failed request to its single repeat. Every subscription goes into mRxManage, which the
 * calls here use to hold them.
 */
package com.seldeno.next.news.main.presenter;

import android.text.TextUtils;

import com.seldeno.next.R;
import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.bean.WidgetDataBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.news.main.contract.NewsMainContract;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.EventTracker;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class NewsMainPresenter extends NewsMainContract.Presenter {
    /**
     * Set while the one retry of a failed channel request is on its way.
     */
    private boolean retried = false;

    @Override
    public void requestLatestNewsChannels() {

        // Loading is shown when the subscription starts, and every branch of _onNext below ends
        // it, either directly or through the save's onNext.
        mRxManage.add(mModel.requestLatestNewsChannels().subscribeWith(new RxSubscriber<NewsChannelBean>(mContext, false) {

            @Override
            protected void onStart() {
                super.onStart();
                mView.showLoading(mContext.getString(R.string.loading));
            }

            @Override
            protected void _onNext(NewsChannelBean newsChannelBean) {
                // A success clears the flag, so a later failure in this presenter's life can retry
                // once again.
                retried = false;
                String keyTime = PrefsUtil.getInstance().getString("channel_updata_time_key", "");
                String updateDT = newsChannelBean.getUpdateDT();
                List<NewsChannelBean.ChannelBean> channelBeanList = newsChannelBean.getGroup();
                // A response without a time or without channels ends loading without touching the
                // stored time, the red-dot flag or the local table.
                if (TextUtils.isEmpty(updateDT) || channelBeanList == null || channelBeanList.size() == 0) {
                    mView.stopLoading();
                    return;
                }
                // The number of locally stored channels decides whether the saved list is shown at
                // once or the view keeps what it already has.
                long count = mModel.queryNewsChannelCount();

                // Only a changed updateDT counts as new channels. With an unchanged time, a save
                // happens only when the local table is empty; a failed save drops the stored time,
                // so it is retried on a later response.
                if (keyTime.equals(updateDT)) {
                    if (count == 0) {

                        LogUtils.loge("本地数据库数据异常清空，保存最新频道数据~");
                        // Passing true makes the save's onNext hand the stored group straight to
                        // the view.
                        saveServerNewsChannels(newsChannelBean, true);
                    } else {
                        mView.stopLoading();
                    }
                } else {

                    // The time and the red-dot flag are written before the save finishes; a failed
                    // save clears the time again.
                    PrefsUtil.getInstance().putString("channel_updata_time_key", updateDT);
                    PrefsUtil.getInstance().putBoolean("channel_reddot_key", true);


                    if (count == 0) {
                        saveServerNewsChannels(newsChannelBean, true);
                    } else {

                        // With channels already stored, the view keeps its list and loading ends
                        // now. The new set is saved in the background, and its success is only
                        // posted as NEWS_CHANNEL_UPDATE.
                        mView.stopLoading();
                        saveServerNewsChannels(newsChannelBean, false);
                    }

                }




            }

            @Override
            protected void _onError(String errorMessage) {
                LogUtils.loge("error message:"+errorMessage);
                mView.stopLoading();
                Long count = mModel.queryNewsChannelCount();
                // This only retries when nothing is cached and a network exists. A failed request
                // is retried once, a failed retry is not, and the fail event is tracked only in
                // the empty case.
                if (count == 0) {
                    // Example with an empty table and a network: the first failure turns false
                    // into true and requests again. If that request fails too, true turns into
                    // false and no third request follows. Without a network the flag stays false.
                    retried = !retried && NetWorkUtils.hasNetwork(ContextUtils.getContext());
                    if (retried) {
                        requestLatestNewsChannels();
                    }
                    EventTracker.onEvent("hotnews_channel_get_fail");
                }
            }
        }));

    }

    @Override
    protected void saveServerNewsChannels(NewsChannelBean newsChannelBean, final boolean loadImmediately) {
        // The save is subscribed with a plain Observer, and onSubscribe hands its Disposable to
        // mRxManage.
        mModel.saveLatestNewsChannels(newsChannelBean.getGroup()).subscribe(new Observer<List<NewsChannelBean.ChannelBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mRxManage.add(d);
            }

            @Override
            public void onNext(List<NewsChannelBean.ChannelBean> group) {
                // The badge is set after every successful save, whichever way the group is
                // delivered.
                mView.addNewsChannelBadge(true);
                if (loadImmediately) {
                    mView.returnMineNewsChannels(group);

                } else {
                    mRxManage.post("NEWS_CHANNEL_UPDATE", true);
                }
                // In the background case loading was already stopped before the save, so it is
                // stopped a second time here.
                mView.stopLoading();
            }

            @Override
            public void onError(Throwable e) {
                // The time is dropped again, so a later response saves the channels once more.
                PrefsUtil.getInstance().putString("channel_updata_time_key", "");
                // On this path the view receives only the error tip, and stopLoading is not
                // called.
                mView.showErrorTip(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void loadMineChannelsData() {
        // Reads the channels already held locally. A failure shows the fixed tip "cache" rather
        // than the error message.
        mRxManage.add(mModel.loadMineNewsChannels().subscribeWith(new RxSubscriber<List<NewsChannelBean.ChannelBean>>(mContext, false) {
            @Override
            protected void onStart() {
                super.onStart();
                mView.showLoading("");
            }

            @Override
            protected void _onNext(List<NewsChannelBean.ChannelBean> channelBeen) {
                //本地有缓数据
                mView.returnMineNewsChannels(channelBeen);
            }

            @Override
            protected void _onError(String message) {
                mView.showErrorTip("cache");
            }
        }));

    }

    @Override
    public void getHomeActiveDataRequest(String place) {
        // The place string goes to the model unchanged, and both the result list and the error
        // message go straight to the view.
        mRxManage.add(mModel.getHomeActiveData(place).subscribeWith(new RxSubscriber<List<WidgetDataBean>>(mContext, false) {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void _onNext(List<WidgetDataBean> widgetDataBeans) {
                mView.returnHomeActiveData(widgetDataBeans);
            }

            @Override
            protected void _onError(String message) {
                mView.showHomeActiveError(message);
            }
        }));
    }

    @Override
    public void homeActiveReportRequest(int functionId, String adId, int status) {

        // The report goes to the model, and neither its success nor its failure reaches the view.
        mRxManage.add(mModel.homeActiveReport(functionId,adId,status).subscribeWith(new RxSubscriber<BaseResponseInfo>(mContext, false) {
            @Override
            protected void _onNext(BaseResponseInfo baseResponseInfo) {
                if(baseResponseInfo.getStatus() == 200){
                }
            }

            @Override
            protected void _onError(String message) {
            }
        }));
    }
}
