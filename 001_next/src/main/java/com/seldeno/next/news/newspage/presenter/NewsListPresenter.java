/*
 * Fetches a news or video list through the model, then on a computation thread rebuilds it by
 * separating ad items from news and inserting at most one ad per configured slot, and hands the
 * result to the view on the main thread. handleForInsertAd reads the category and video flag that
 * the two request methods store. Ad presenters obtained during insertion are kept until onDestroy
 * releases them.
 */
package com.seldeno.next.news.newspage.presenter;

import com.seldeno.next.ad.AdManager;
import com.seldeno.next.ad.AdPresenter;
import com.seldeno.next.ad.AdManager2;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.news.newspage.contract.NewsListContract;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.EventTracker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewsListPresenter extends NewsListContract.Presenter {
    private boolean mIsVideo = false;
    private String mCategory = null;
    /**
     * Added to from the computation thread during insertion and iterated on the main thread in
     * onDestroy; the copy-on-write list tolerates adds during iteration. Each presenter is held
     * once.
     */
    private CopyOnWriteArrayList<AdPresenter> adPresenters = new CopyOnWriteArrayList<>();
    /**
     * Count of plain news items before any ad was inserted, used at the end of insertion to tell
     * whether an ad got in; each request resets it.
     */
    private int newsListSize = 0;

    @Override
    public void getNewsListDataRequest(String category,boolean isVideo) {
        this.mIsVideo = isVideo;
        this.mCategory = category;
        newsListSize = 0;
        // Insertion runs on a computation thread, and results switch back to the main thread
        // before reaching the view.
        mRxManage.add(mModel.getNewsListData(category).observeOn(Schedulers.computation()).map(new Function<List<NewsMixedBean>, List<NewsMixedBean>>() {
            @Override
            public List<NewsMixedBean> apply(List<NewsMixedBean> newsMixedBeans) throws Exception {
                return handleForInsertAd(newsMixedBeans);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new RxSubscriber<List<NewsMixedBean>>(mContext,false) {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void _onNext(List<NewsMixedBean> newsList) {
                mView.returnNewsListData(newsList);

                mView.stopLoading();
            }

            @Override
            protected void _onError(String message) {
                mView.showErrorTip(message);
            }

        }));
    }

    @Override
    public void getVideoListDataRequest(String category,boolean isVideo) {
        this.mIsVideo = isVideo;
        this.mCategory = category;
        newsListSize = 0;
        // Same pipeline as the news request, but the model takes no category; the stored category
        // still selects the ad configuration.
        mRxManage.add(mModel.getVideoListData().observeOn(Schedulers.computation()).map(new Function<List<NewsMixedBean>, List<NewsMixedBean>>() {
            @Override
            public List<NewsMixedBean> apply(List<NewsMixedBean> newsMixedBeans) throws Exception {
                return handleForInsertAd(newsMixedBeans);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new RxSubscriber<List<NewsMixedBean>>(mContext,false) {
            @Override
            protected void onStart() {
                super.onStart();
                // Only this path shows the loading indicator when the subscription starts.
                mView.showLoading("");
            }

            @Override
            protected void _onNext(List<NewsMixedBean> videoList) {
                mView.returnNewsListData(videoList);
                mView.stopLoading();
            }

            @Override
            protected void _onError(String message) {
                mView.showErrorTip(message);
            }
        }));
    }


    @Override
    public List<NewsMixedBean> handleForInsertAd(List<NewsMixedBean> newsList) {
        // The input is returned untouched, so any ad items it carries stay where they are.
        if (newsList.size() <=0 || !NetWorkUtils.hasNetwork(ContextUtils.getContext())) {
            //无网或者没有数据则不插入广告
         return newsList;
        }
        List<NewsMixedBean> localAdBeans = new ArrayList<>();
        List<NewsMixedBean> otherAdBeans = new ArrayList<>();
        List<NewsMixedBean> normalNewsBeans = new ArrayList<>();
        localAdBeans.clear();
        otherAdBeans.clear();
        normalNewsBeans.clear();

        //获取默认的广告配置  default
        AdConfigBean defaultAdConfigBean = AdManager2.getInstance().getAdConfig("default");
        AdConfigBean categoryAdConfig = AdManager2.getInstance().getAdConfig(mCategory);
        int adPlaceSize = 0;
        // The slot count is the size of the category config's list, with the default config used
        // only when that gives zero.
        if (categoryAdConfig != null && categoryAdConfig.getList() != null) {
            adPlaceSize = categoryAdConfig.getList().size();
        }
        //分类没有广告位时使用默认配置的广告位数量
        if (adPlaceSize == 0 && defaultAdConfigBean != null && defaultAdConfigBean.getList() != null) {
            adPlaceSize = defaultAdConfigBean.getList().size();
        }
        //把各种广告和新闻区分开来
        for (NewsMixedBean newsMixedBean : newsList) {
            if (newsMixedBean.isAdvert()) {
                if ("local_AD".equals(newsMixedBean.getType())) {
                    localAdBeans.add(newsMixedBean);
                } else {
                    otherAdBeans.add(newsMixedBean);
                }
            } else {
                normalNewsBeans.add(newsMixedBean);
            }

        }
        // With no slots, every ad item in the input is dropped and only news is returned.
        if (adPlaceSize == 0) {
            LogUtils.loge(" prepareAdInfo adPlaceSize == 0");
            return normalNewsBeans;
        }
        // With no news there is nothing to place ads among, so an empty list is returned.
        if (normalNewsBeans.size() < 1) {
            return normalNewsBeans;
        }
        newsListSize = normalNewsBeans.size();
        //开始插入广告
        System.currentTimeMillis();
        // Slots are numbered from 1 and each gets at most one ad; the news count passed on grows
        // as ads are inserted.
        for (int adAdd = 0; adAdd < adPlaceSize; adAdd++) {
            AdConfigBean.AdPlaceInfo enableAdBean = AdManager.getInstance().isEnableToInsertAd(defaultAdConfigBean, categoryAdConfig, adAdd + 1, normalNewsBeans.size());
            if (enableAdBean == null || enableAdBean.getList().size() <= 0) continue;
            // The index is 1-based: with 10 items, index 3 inserts at position 2 and index 11
            // appends, while index 12 ends insertion and skips any later slots.
            if(enableAdBean.getIndex()>(normalNewsBeans.size()+1)){
                //如果算的广告插入的坑位超过了数据的数量 则不插入广告了
                return normalNewsBeans;
            }
            // Sources are tried in order until one yields an ad bean; a null bean is tracked and
            // the next source is tried.
            for (AdSourceBean adSourceBean : enableAdBean.getList()) {
                //add ad presenter
                AdPresenter  adPresenter = AdManager2.getInstance().getAdProvider(adSourceBean);
                // The presenter is registered even when no ad bean follows, so onDestroy still
                // releases it.
                if(adPresenter!=null){
                    if(!adPresenters.contains(adPresenter)) {
                        adPresenters.add(adPresenter);
                    }
                }
                NewsMixedBean newsAdBean = AdManager.getInstance().getNewsAdBean(adSourceBean,  localAdBeans, otherAdBeans,mIsVideo);
                if (newsAdBean == null) {
                    EventTracker.onEvent("hotnews_news_list_get_ad_fail", true);
                    continue;
                }
                newsAdBean.setShowAdFlag(enableAdBean.getShowFlag() == 1);
                newsAdBean.setShowAdFlagBg(enableAdBean.getShowFlagBg() == 1);
                // The 1-based index becomes a list position, and the break stops trying further
                // sources for this slot.
                normalNewsBeans.add(enableAdBean.getIndex() - 1, newsAdBean);
                break;
            }
        }
        // If the list did not grow past the news count, no ad was inserted.
        if (normalNewsBeans.size() <= newsListSize) {
            EventTracker.onEvent("hotnews_news_list_getad_fail", true);
        }


        return normalNewsBeans;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every presenter collected across all insertion runs; the list itself is not
        // cleared.
        for (AdPresenter adPresenter : adPresenters) {
            LogUtils.loge("NewsListPresenter onDestroy to  adPresenter.onAdPresenterDestroy()");
            adPresenter.onAdPresenterDestroy();
        }
    }

}
