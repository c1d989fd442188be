/*
 * Fetches a channel's news, reorders and trims it on the computation scheduler, and hands at most
 * four rows to the view on the main thread. handleHotNewsData sorts the beans into buckets and
 * builds the list from them in priority order. It then calls insertAd, which asks AdManager and
 * AdManager2 where an ad may go and which ad fills that place. The cut to four rows happens after
 * the ad is placed.
 */
package com.seldeno.next.search.searcher.server.hotnews.presenter;

import com.seldeno.next.ad.AdManager;
import com.seldeno.next.ad.AdManager2;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.search.searcher.server.hotnews.contract.HotNewsContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Same rules as the push news popup: at most 4 rows, the first special row (bean type 2, 3 or 4)
 * on top, then news by comment count, topped up with the rest, with one ad inserted.
 */
public class HotNewsPresenter extends HotNewsContract.Presenter {
    private static final int MAX_NEWS = 4;

    @Override
    public void requestHotNewsList(String channel) {
        // The ordering work moves to the computation scheduler, so it runs on neither the io
        // thread nor the main thread.
        mRxManage.add(mModel.getHotNewsList(channel).observeOn(Schedulers.computation())
                .map(new Function<List<NewsMixedBean>, List<NewsMixedBean>>() {
                    @Override
                    public List<NewsMixedBean> apply(List<NewsMixedBean> news) throws Exception {
                        return handleHotNewsData(news);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new RxSubscriber<List<NewsMixedBean>>(mContext, false) {
                    @Override
                    protected void _onNext(List<NewsMixedBean> news) {
                        mView.returnHotNewsList(news);
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge(message);
                    }
                }));
    }

    private List<NewsMixedBean> handleHotNewsData(List<NewsMixedBean> all) {
        List<NewsMixedBean> localAds = new ArrayList<>();
        List<NewsMixedBean> otherAds = new ArrayList<>();
        List<NewsMixedBean> special = new ArrayList<>();
        List<NewsMixedBean> hot = new ArrayList<>();
        List<NewsMixedBean> list = new ArrayList<>();
        for (NewsMixedBean bean : all) {
            // Ads are split into local_AD and other ads for insertAd. Non-ad beans of type HotNews
            // are held back and used last to top up the list.
            if (bean.isAdvert()) {
                ("local_AD".equals(bean.getType()) ? localAds : otherAds).add(bean);
            } else if (bean.getBeanType() == 2 || bean.getBeanType() == 3 || bean.getBeanType() == 4) {
                special.add(bean);
            } else {
                ("HotNews".equals(bean.getType()) ? hot : list).add(bean);
            }
        }
        // Special rows are sorted by bean type, highest first, so a type 4 row takes the top place
        // ahead of 3 and 2. Collections.sort is stable, so rows with equal keys keep the server's
        // order.
        Collections.sort(special, new Comparator<NewsMixedBean>() {
            @Override
            public int compare(NewsMixedBean a, NewsMixedBean b) {
                return b.getBeanType() - a.getBeanType();
            }
        });
        Collections.sort(list, new Comparator<NewsMixedBean>() {
            @Override
            public int compare(NewsMixedBean a, NewsMixedBean b) {
                return b.getCommentCount() - a.getCommentCount();
            }
        });
        // Example: one type 3 row, plain news with 10 and 5 comments, and three HotNews rows give
        // [type 3, 10, 5]. That is under four rows, so the remaining special rows (none) are
        // added, then all HotNews rows, which makes six rows before the ad and the cut to four.
        if (special.size() > 0) {
            list.add(0, special.remove(0));
        }
        if (list.size() < MAX_NEWS) {
            list.addAll(special);
        }
        if (list.size() < MAX_NEWS) {
            list.addAll(hot);
        }
        insertAd(list, localAds, otherAds);
        // A copy is returned because subList is only a view of list.
        return new ArrayList<>(list.size() > MAX_NEWS ? list.subList(0, MAX_NEWS) : list);
    }

    // One ad at the place configured for stub 1; the hot news config is looked at before the default.
    private void insertAd(List<NewsMixedBean> list, List<NewsMixedBean> localAds, List<NewsMixedBean> otherAds) {
        AdConfigBean defaultConfig = AdManager2.getInstance().getAdConfig("default");
        AdConfigBean hotNewsConfig = AdManager2.getInstance().getAdConfig("hot_news_ad_config");
        AdConfigBean.AdPlaceInfo place = AdManager.getInstance().isEnableToInsertAd(defaultConfig, hotNewsConfig, 1, list.size());
        if (place == null || place.getList() == null) {
            return;
        }
        for (AdSourceBean source : place.getList()) {
            NewsMixedBean ad = AdManager.getInstance().getNewsAdBean(source, localAds, otherAds, false);
            if (ad != null) {
                ad.setShowAdFlag(place.getShowFlag() == 1);
                ad.setShowAdFlagBg(place.getShowFlagBg() == 1);
                // getIndex is 1-based here, and List.add needs index - 1 to fall within 0 to
                // list.size(). Only the first source that yields an ad is used. showFlag and
                // showFlagBg count as on only when they equal 1.
                list.add(place.getIndex() - 1, ad);
                return;
            }
        }
    }
}
