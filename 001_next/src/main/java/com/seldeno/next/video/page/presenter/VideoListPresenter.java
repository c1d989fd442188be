/*
 * Fetches the video list for a category and mixes configured ad entries into it on a computation
 * thread, then hands the result to the view on the main thread. handleForInsertAd splits the
 * incoming items into local ads, other ads and plain videos. It works out how many ad places the
 * category config defines, falling back to the "video_default" config, and inserts at most one ad
 * per place at that place's 1-based index. Each ad presenter obtained along the way is kept in a
 * shared list so onDestroy can release it.
 */
package com.seldeno.next.video.page.presenter;

import com.seldeno.next.ad.AdManager;
import com.seldeno.next.ad.AdManager2;
import com.seldeno.next.ad.AdPresenter;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.video.page.contract.VideoListContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * video列表数据的请求和处理
 */

public class VideoListPresenter extends VideoListContract.Presenter{

    /**
     * Category of the latest request; handleForInsertAd reads it to look up that category's ad
     * config.
     */
    private String mCategory = null;
    /**
     * Distinct ad presenters handed out during insertion, collected across requests; the contains
     * check keeps duplicates out, and onDestroy releases each one.
     */
    private List<AdPresenter> adPresenters = new CopyOnWriteArrayList<>();

    /**
     * Count of non-ad items before any insertion; compared with the final size to tell whether any
     * ad was added.
     */
    private int videoListSize = 0;
    @Override
    public void getVideoListDataRequest(String category) {
        mCategory = category;
        videoListSize = 0;

        // The subscription is added to mRxManage, and handleForInsertAd runs inside the map step,
        // after mCategory has been set above.
        mRxManage.add(mModel.getVideoListData(category)
                .observeOn(Schedulers.computation())
                .map(
                        new Function<List<NewsMixedListBean.NewsMixedBean>, List<NewsMixedListBean.NewsMixedBean>>() {

                            @Override
                            public List<NewsMixedListBean.NewsMixedBean> apply(List<NewsMixedListBean.NewsMixedBean> newsListBeans) throws Exception {
                                //如果需要插入广告，则获得插入广告后的列表
                                return  handleForInsertAd(newsListBeans);
                            }
                        }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new RxSubscriber<List<NewsMixedListBean.NewsMixedBean>>(mContext,false) {
                    @Override
                    protected void onStart() {
                        super.onStart();
                    }

                    @Override
                    protected void _onNext(List<NewsMixedListBean.NewsMixedBean> videoListBeans) {
                        // 请求成功，返回视频集合
                        mView.returnVideoListData(videoListBeans);
                        // Loading is stopped only on success; the error path shows a tip instead.
                        mView.stopLoading();
                    }

                    @Override
                    protected void _onError(String message) {
                        mView.showErrorTip(message);
                    }
                })
        );
    }

    @Override
    public List<NewsMixedListBean.NewsMixedBean> handleForInsertAd(List<NewsMixedListBean.NewsMixedBean> newsListBeans) {
        // An empty list is returned as is, so any ad entries in it are never split out.
        if (newsListBeans.size() <= 0) {
            return newsListBeans;
        }

        // Without a network no ads are inserted, and the list comes back unchanged, ad items
        // included at their original positions.
        if (!NetWorkUtils.hasNetwork(ContextUtils.getContext())) {
            return newsListBeans;
        } else {
            List<NewsMixedListBean.NewsMixedBean> localAdBeans = new ArrayList<>();
            List<NewsMixedListBean.NewsMixedBean> apkAdBeans = new ArrayList<>();
            List<NewsMixedListBean.NewsMixedBean> allAdBeans = new ArrayList<>();
            localAdBeans.clear();
            apkAdBeans.clear();
            allAdBeans.clear();

            AdConfigBean adInfoDefaultBean = AdManager2.getInstance().getAdConfig("video_default");

            // The category config takes precedence; the default config's places are used only when
            // the category yields zero places.
            AdConfigBean adInfoConfigBean = AdManager2.getInstance().getAdConfig(mCategory);
            int placeSize = 0;

            if (adInfoConfigBean != null && adInfoConfigBean.getList() != null) {
                placeSize = adInfoConfigBean.getList().size();
            }

            //如果adPlaceSize==0则取默认视频列表广告位
            if (placeSize == 0 && adInfoDefaultBean != null && adInfoDefaultBean.getList() != null) {
                placeSize = adInfoDefaultBean.getList().size();
            }
            // Example: [video, local_AD ad, other ad, video] gives one local ad, one other ad and
            // two videos; the ad pools only feed getNewsAdBean, so server ad items never keep
            // their original positions.
            for (NewsMixedListBean.NewsMixedBean bean : newsListBeans) {
                if (bean.isAdvert()) {
                    if ("local_AD".equals(bean.getType())) {
                        localAdBeans.add(bean);
                    } else {
                        apkAdBeans.add(bean);
                    }
                } else {
                    allAdBeans.add(bean);
                }
            }
            // With no ad places, the list is returned with every ad item stripped out.
            if (placeSize == 0) {
                LogUtils.loge(" prepareAdInfo adPlaceSize == 0");
                return allAdBeans;
            }
            if (allAdBeans.size() < 1) {
                return allAdBeans;
            }

            videoListSize = allAdBeans.size();
            System.currentTimeMillis();
            // Places are tried in order, and each insertion shifts later items and grows the size
            // passed to isEnableToInsertAd.
            for (int i = 0; i < placeSize; i++) {
                //位置index从1开始
                AdConfigBean.AdPlaceInfo placeInfo = AdManager.getInstance().isEnableToInsertAd(adInfoDefaultBean, adInfoConfigBean,
                        i + 1, allAdBeans.size());
                LogUtils.loge("ADInfo-->NewsListPresenter placeInfo:" + (placeInfo == null ? "null" : ("stub:" + placeInfo.getStub() + "index:" + placeInfo.getIndex())));
                if (placeInfo == null || placeInfo.getList().size() <= 0) {
                    continue;
                }
                /*不符合插入广告规则*/
                if (placeInfo.getIndex() > allAdBeans.size() + 1) {
                    return allAdBeans;
                }
                List<AdSourceBean> bannerAdPlaceList = placeInfo.getList();
                // Sources are tried in configured order until one yields an ad bean, and each
                // failed source logs an event.
                for (AdSourceBean singleAdBean : bannerAdPlaceList) {
                    AdPresenter adPresenter = AdManager2.getInstance().getAdProvider(singleAdBean);
                    if (adPresenter != null && !adPresenters.contains(adPresenter)) {
                        adPresenters.add(adPresenter);
                    }
                    NewsMixedListBean.NewsMixedBean insertNewsMixedBean = AdManager.getInstance().getNewsAdBean(singleAdBean, localAdBeans, apkAdBeans, true);
                    if (insertNewsMixedBean != null) {
                        /*根据广告位置配置是否展示角标和广告标记*/
                        insertNewsMixedBean.setShowAdFlag(placeInfo.getShowFlag() == 1);
                        insertNewsMixedBean.setShowAdFlagBg(placeInfo.getShowFlagBg() == 1);
                        // Converts the 1-based index to a list position, so index 1 puts the ad at
                        // the top.
                        allAdBeans.add(placeInfo.getIndex() - 1, insertNewsMixedBean);
                        // Only one ad is inserted per place.
                        break;
                    } else {
                        EventTracker.onEvent("hotnews_video_list_get_ad_fail", true);
                    }
                }
            }
            // The list did not grow, so no place received an ad.
            if (allAdBeans.size() <= videoListSize) {
                EventTracker.onEvent("hotnews_video_list_getad_fail", true);
            }
            return allAdBeans;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (AdPresenter adPresenter : adPresenters) {
            LogUtils.loge("VideoListPresenter onDestroy to  adPresenter.onAdPresenterDestroy()");
            adPresenter.onAdPresenterDestroy();
        }
    }

}
