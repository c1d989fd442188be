/*
 * Requests a channel's push news from the model, reshapes it into a short list and hands it to the
 * view. requestPushNewsList runs the model's stream through handleHotNewsData on a computation
 * thread, then delivers the result on the main thread. handleHotNewsData sorts items into buckets
 * by ad flag and type, fills up to four entries with fallbacks, and passes them to
 * handleForInsertAd. That method may insert one configured ad and cuts the list to four.
 */
package com.seldeno.next.pushnews.presenter;

import com.seldeno.next.ad.AdManager;
import com.seldeno.next.ad.AdManager2;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.pushnews.contract.PushNewsContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PushNewsPresenter extends PushNewsContract.Presenter {

    /**
     * 请求热门新闻
     */
    @Override
    public void requestPushNewsList(String channel) {
        // Sorting and ad insertion run on the computation scheduler and delivery on the main
        // thread, where the view consumes the list; the subscription is added to mRxManage rather
        // than kept locally.
        mRxManage.add(mModel.getPushNewsList(channel).observeOn(Schedulers.computation())
                .map(new Function<List<NewsMixedListBean.NewsMixedBean>, List<NewsMixedListBean.NewsMixedBean>>() {
                    @Override
                    public List<NewsMixedListBean.NewsMixedBean> apply(List<NewsMixedListBean.NewsMixedBean> newsMixedBeans) throws Exception {
                        return handleHotNewsData(newsMixedBeans);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new RxSubscriber<List<NewsMixedListBean.NewsMixedBean>>(mContext, false) {
                    @Override
                    protected void onStart() {
                        super.onStart();
                    }

                    @Override
                    protected void _onNext(List<NewsMixedListBean.NewsMixedBean> newsMixedBeans) {
                        // The list arriving here holds at most four items, as trimmed by
                        // handleForInsertAd.
                        mView.returnPushNewsList(newsMixedBeans);
                    }

                    @Override
                    protected void _onError(String message) {

                    }
                }));
    }


    /**
     * 只添加一个广告
     * 剩余的都直接从List中获取,排完序，有则添加没有就是本身，最多为4
     */
    private List<NewsMixedListBean.NewsMixedBean> handleHotNewsData(List<NewsMixedListBean.NewsMixedBean> newsMixedBeans) {
        List<NewsMixedListBean.NewsMixedBean> localAds = new ArrayList<>();
        List<NewsMixedListBean.NewsMixedBean> otherAds = new ArrayList<>();
        List<NewsMixedListBean.NewsMixedBean> list = new ArrayList<>();
        List<NewsMixedListBean.NewsMixedBean> specialList = new ArrayList<>();
        List<NewsMixedListBean.NewsMixedBean> hotNewsList = new ArrayList<>();

        localAds.clear();
        otherAds.clear();
        list.clear();
        hotNewsList.clear();
        specialList.clear();
        // Ads are split into "local_AD" and all other types. Non-ads with bean type 2, 3 or 4 go
        // to specialList, "HotNews" items to hotNewsList, and the rest to list.
        for (NewsMixedListBean.NewsMixedBean newsMixedBean : newsMixedBeans) {
            if (newsMixedBean.isAdvert()) {
                /*广告*/
                if ("local_AD".equals(newsMixedBean.getType())) {
                    localAds.add(newsMixedBean);
                } else {
                    otherAds.add(newsMixedBean);
                }
            } else {
                if (newsMixedBean.getBeanType() == 3 || newsMixedBean.getBeanType() == 4 || newsMixedBean.getBeanType() == 2) {
                    specialList.add(newsMixedBean);
                } else {
                    if ("HotNews".equals(newsMixedBean.getType())) {
                        hotNewsList.add(newsMixedBean);
                    } else {
                        list.add(newsMixedBean);
                    }
                }
            }
        }

        /*List排序*/
        Collections.sort(specialList, new Comparator<NewsMixedListBean.NewsMixedBean>() {
            @Override
            public int compare(NewsMixedListBean.NewsMixedBean lhs, NewsMixedListBean.NewsMixedBean rhs) {
                Integer a = Integer.valueOf(lhs.getBeanType());
                Integer b = Integer.valueOf(rhs.getBeanType());
                // Negating compareTo sorts by descending bean type, so type 4 comes before 3, then
                // 2; Collections.sort is stable, so equal types keep server order.
                return a.compareTo(b) * -1;
            }
        });
        Collections.sort(list, new Comparator<NewsMixedListBean.NewsMixedBean>() {
            @Override
            public int compare(NewsMixedListBean.NewsMixedBean lhs, NewsMixedListBean.NewsMixedBean rhs) {
                Integer a = Integer.valueOf(lhs.getCommentCount());
                Integer b = Integer.valueOf(rhs.getCommentCount());
                // Regular items are ordered by descending comment count, e.g. counts 5, 12, 0
                // become 12, 5, 0.
                return a.compareTo(b) * -1;
            }
        });

        /*将特殊类型中排在最前的一条放在首条*/
        if (specialList.size() > 0) {
            // Example: specials sorted as types 4, 3, 2 put the type-4 item at index 0 of list,
            // leaving the type-3 and type-2 items as fallbacks.
            list.add(0, specialList.get(0));
            specialList.remove(0);
        }

        /*如果list里面的数据大于等于4个，直接插入广告*/
        if (list.size() >= 4) {
            return handleForInsertAd(list, localAds, otherAds);
        } else {
            /*先其它类型，不够再添加hotNews*/
            list.addAll(specialList);
            // Example: one regular item and one special give two entries and leave no specials, so
            // size 2 is under four and every hot news item is appended; any excess is cut later.
            if (list.size() < 4) {
                list.addAll(hotNewsList);
            }
            return handleForInsertAd(list, localAds, otherAds);
        }
    }

    /**
     * Takes the sorted candidates and the split ad lists, inserts at most one ad where the ad
     * manager allows, and returns no more than four items.
     */
    private List<NewsMixedListBean.NewsMixedBean> handleForInsertAd(List<NewsMixedListBean.NewsMixedBean> list, List<NewsMixedListBean.NewsMixedBean> localAds, List<NewsMixedListBean.NewsMixedBean> otherAds) {
        //默认广告配置
        AdConfigBean defaultAdConfig = AdManager2.getInstance().getAdConfig("default");
        //热点新闻广告配置
        AdConfigBean hotNewsAdConfig = AdManager2.getInstance().getAdConfig("hot_news_ad_config");
        // adTime counts the entries of the default ad config; a missing config or list gives 0,
        // and no ad is inserted.
        int adTime = defaultAdConfig == null || defaultAdConfig.getList() == null ? 0 : defaultAdConfig.getList().size();
        if (adTime > 0) {
            for (int i = 0; i < 1; i++) {
                /*查询是否满足插入广告条件*/
                AdConfigBean.AdPlaceInfo adPlaceInfo = AdManager.getInstance().isEnableToInsertAd(defaultAdConfig, hotNewsAdConfig, i + 1, list.size());
                if (adPlaceInfo == null || adPlaceInfo.getList() == null) {
                    continue;
                }
                List<AdSourceBean> adPosBeanList = adPlaceInfo.getList();
                NewsMixedListBean.NewsMixedBean newsAdBean = null;
                // Sources are tried in order and the first that yields a bean wins; its flag and
                // flag-background switches are on only when the placement's values equal 1.
                for (AdSourceBean adPosBean : adPosBeanList) {
                    LogUtils.loge("ADInfo-->PushNewsPresenter getNewsAdBean");
                    newsAdBean = AdManager.getInstance().getNewsAdBean(adPosBean, localAds, otherAds, false);
                    if (newsAdBean == null) {
                        continue;
                    }
                    newsAdBean.setShowAdFlag(adPlaceInfo.getShowFlag() == 1);
                    newsAdBean.setShowAdFlagBg(adPlaceInfo.getShowFlagBg() == 1);
                    break;
                }
                /*获取到广告，开始插入*/
                if (newsAdBean != null) {
                    // getIndex() is 1-based, so an index of 2 puts the ad after the first item;
                    // ArrayList.add throws IndexOutOfBoundsException if index - 1 is negative or
                    // above the size.
                    list.add(adPlaceInfo.getIndex() - 1, newsAdBean);
                }
            }
        }
        // Example: five items plus an ad make six, and only the first four are returned, as a
        // subList view backed by list.
        return list.size() > 4 ? list.subList(0, 4) : list;
    }
}
