/*
 * Turns ad configuration into ad items for a news list and reports when they are shown and
 * clicked. startAdRequests walks every place and source of a config and has the provider from
 * AdManager2 restore saved ad info. isEnableToInsertAd then decides, for each list position,
 * whether a place applies, and getNewsAdBean takes or builds the item for a chosen source.
 * Platform items carry the SDK ad object in mNativeAd and a type tag from AdConstants;
 * reportAdDisplay and handlePlatformAd use that tag to pick the cast and the report.
 * allowToRequest throttles requests through a timestamp kept in preferences.
 */
package com.seldeno.next.ad;

import android.text.TextUtils;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.ad.baidu.presenter.BaiduAdPresenterImpl;
import com.seldeno.next.ad.gdt.presenter.GdtAdPresenterImpl;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.constants.AppConstants;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.ReportUtils;
import com.baidu.a.a.e;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.Iterator;
import java.util.List;

public class AdManager {
    /**
     * Created when the class loads and handed out by getInstance, because the constructor is
     * private. The class has no instance fields, so this shared object carries no state between
     * calls apart from the preference entry that allowToRequest writes.
     */
    private static AdManager instance = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * 为配置中每个广告位的每个广告源恢复广告信息
     */
    public void startAdRequests(AdConfigBean adConfigBean) {
        // A null config does nothing. In a non-null config, the place list and each place's source
        // list are iterated without checks, so both must be non-null. Closed places are visited
        // too, because isClosed is not read here.
        if (adConfigBean != null) {
            List<AdConfigBean.AdPlaceInfo> adPlaceList = adConfigBean.getList();
            for (AdConfigBean.AdPlaceInfo adPlaceInfo : adPlaceList) {
                List<AdSourceBean> adSourceList = adPlaceInfo.getList();
                for (AdSourceBean adSourceBean : adSourceList) {
                    // Sources for which AdManager2 returns no provider are passed over.
                    AdPresenter adPresenter = AdManager2.getInstance().getAdProvider(adSourceBean);
                    if (adPresenter != null) {
                        adPresenter.restoreAdInfo(adSourceBean);
                    }
                }
            }
        }
    }

    /**
     * 判断当前位置是否需要插入一条广告
     */
    public AdConfigBean.AdPlaceInfo isEnableToInsertAd(AdConfigBean adConfigBean, AdConfigBean defaultAdConfigBean, int stub, int currentIndex) {
        // The default config is checked first. The given config is used only when the default
        // has no place with this stub; a closed place or an index not yet reached there gives null.
        AdConfigBean.AdPlaceInfo adPlaceInfo = findPlaceInfo(defaultAdConfigBean, stub, currentIndex);
        // Example with stub 1 and currentIndex 2: if the default config has an open stub-1 place
        // at index 5, findPlaceInfo gives null (3 < 5) and hasStub is true. The given config is
        // then never consulted and the result is null. Only when the default config has no stub-1
        // place at all does the given config's place decide.
        if (adPlaceInfo == null && !hasStub(defaultAdConfigBean, stub)) {
            adPlaceInfo = findPlaceInfo(adConfigBean, stub, currentIndex);
        }
        return adPlaceInfo;
    }

    /**
     * Returns true when any place in the config has this stub, whether open or closed; a null
     * config or null list gives false.
     */
    private boolean hasStub(AdConfigBean adConfigBean, int stub) {
        if (adConfigBean != null && adConfigBean.getList() != null) {
            for (AdConfigBean.AdPlaceInfo placeInfo : adConfigBean.getList()) {
                if (placeInfo.getStub() == stub) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first place whose stub matches is examined. It is returned when it is open
     * (isClosed 0) and its index is positive and already reached by currentIndex + 1; otherwise
     * the result is null. A null config or list also gives null.
     */
    private AdConfigBean.AdPlaceInfo findPlaceInfo(AdConfigBean adConfigBean, int stub, int currentIndex) {
        AdConfigBean.AdPlaceInfo adPlaceInfo = null;
        AdConfigBean.AdPlaceInfo tempAdPlaceInfo;
        if (adConfigBean == null || adConfigBean.getList() == null) {
            return null;
        }
        Iterator<AdConfigBean.AdPlaceInfo> iterator = adConfigBean.getList().iterator();
        while (iterator.hasNext()) {
            tempAdPlaceInfo = iterator.next();
            if (tempAdPlaceInfo.getStub() == stub) {
                adPlaceInfo = tempAdPlaceInfo;
                // A place at index 3 qualifies from currentIndex 2 onward, and an index of 0 or
                // below never qualifies.
                if (tempAdPlaceInfo.getIsClosed() == 0 &&
                        currentIndex + 1 >= tempAdPlaceInfo.getIndex() &&
                        tempAdPlaceInfo.getIndex() > 0) {
                    return adPlaceInfo;
                }
                // Clearing the result and breaking here make the first match final, so a later
                // place with the same stub is not tried even if it would pass.
                adPlaceInfo = null;
                break;
            }
        }
        return adPlaceInfo;
    }


    /**
     * Picks by source type. Type 0 takes the head of newsMixedBeanList and type 3 the head of
     * tempAdvertList, removing it from the caller's list so the next call gets the next item.
     * Types 1 and 2 build an item from the GDT and Baidu providers. A null or empty list, a
     * provider with no ad, or any other type gives null; adSourceBean must be non-null.
     */
    public NewsMixedListBean.NewsMixedBean getNewsAdBean(AdSourceBean adSourceBean, List<NewsMixedListBean.NewsMixedBean> newsMixedBeanList, List<NewsMixedListBean.NewsMixedBean> tempAdvertList, boolean hasVideo) {
        NewsMixedListBean.NewsMixedBean newsMixedBean = null;
        switch (adSourceBean.getType()) {
            case 0:
                if (newsMixedBeanList != null && newsMixedBeanList.size() > 0) {
                    newsMixedBean = newsMixedBeanList.get(0);
                    newsMixedBeanList.remove(0);
                }
                break;
            case 1:
                newsMixedBean = createGdtAd(adSourceBean, hasVideo);
                break;
            case 2:
                newsMixedBean = createBaiduAd(adSourceBean, hasVideo);
                break;
            case 3:
                if (tempAdvertList != null && tempAdvertList.size() > 0) {
                    newsMixedBean = tempAdvertList.get(0);
                    tempAdvertList.remove(0);
                }
                break;
            default:
                break;
        }
        return newsMixedBean;
    }

    /**
     * 百度广告
     */
    private NewsMixedListBean.NewsMixedBean createBaiduAd(AdSourceBean adSourceBean, boolean hasVideo) {
        NewsMixedListBean.NewsMixedBean newsMixedBean = null;
        AdPresenter adPresenter = AdManager2.getInstance().getAdProvider(adSourceBean);
        if (adPresenter == null) {
            LogUtils.loge(" prepareAdInfo adPresenter == null ");
            return null;
        }
        // The provider is cast to BaiduAdPresenterImpl, so a type-2 source must map to that class
        // or a ClassCastException follows. When the provider has no ad ready, the method returns
        // null.
        e nativeResponse = ((BaiduAdPresenterImpl) adPresenter).prepareAdInfo();
        if (nativeResponse != null) {
            newsMixedBean = new NewsMixedListBean.NewsMixedBean();
            newsMixedBean.setmNativeAd(nativeResponse);
            newsMixedBean.setAdvert(true);
            newsMixedBean.setType(AdConstants.BAIDU_SOURCE);
            // The ad's description fills both title and description, while the ad's own title goes
            // into the source field.
            newsMixedBean.setTitle(nativeResponse.getDesc());
            newsMixedBean.setSource(nativeResponse.getTitle());
            newsMixedBean.setDescription(nativeResponse.getDesc());
            // When hasVideo is true, the item's video flag is set to false explicitly; when it is
            // false, the bean keeps its default.
            if (hasVideo) {
                newsMixedBean.setHasVideo(false);
            }
            // Image layout is checked in order. Three or more multi-picture URLs give type 2 with
            // the first three, so with five URLs the last two are dropped. One or two give type 3
            // with the first. Otherwise a main image gives type 1 plus the logo URL, an icon gives
            // type 3, and no image at all gives type 4.
            if (nativeResponse.getMultiPicUrls() != null && nativeResponse.getMultiPicUrls().size() > 0) {
                if (nativeResponse.getMultiPicUrls().size() >= 3) {
                    newsMixedBean.setImageType(2);
                    String[] imgRes = new String[3];
                    imgRes[0] = nativeResponse.getMultiPicUrls().get(0);
                    imgRes[1] = nativeResponse.getMultiPicUrls().get(1);
                    imgRes[2] = nativeResponse.getMultiPicUrls().get(2);
                    newsMixedBean.setImgRes(imgRes);
                } else {
                    newsMixedBean.setImageType(3);
                    newsMixedBean.setImageUrl(nativeResponse.getMultiPicUrls().get(0));
                }
            } else if (!TextUtils.isEmpty(nativeResponse.getImageUrl())) {
                newsMixedBean.setAdLogoUrl(nativeResponse.getBaiduLogoUrl());
                newsMixedBean.setImageUrl(nativeResponse.getImageUrl());
                newsMixedBean.setImageType(1);
            } else if (!TextUtils.isEmpty(nativeResponse.getIconUrl())) {
                newsMixedBean.setImageType(3);
                newsMixedBean.setImageUrl(nativeResponse.getIconUrl());
            } else {
                newsMixedBean.setImageType(4);
            }
        }
        return newsMixedBean;
    }

    /**
     * 优量汇广告
     */
    private NewsMixedListBean.NewsMixedBean createGdtAd(AdSourceBean adSourceBean, boolean hasVideo) {
        NewsMixedListBean.NewsMixedBean newsMixedBean = null;
        AdPresenter adPresenter = AdManager2.getInstance().getAdProvider(adSourceBean);
        if (adPresenter == null) {
            return null;
        }
        // Same precondition as the Baidu path: a type-1 source must map to GdtAdPresenterImpl, and
        // no prepared ad yields null.
        NativeADDataRef nativeADDataRef = ((GdtAdPresenterImpl) adPresenter).prepareAdInfo();
        if (nativeADDataRef != null) {
            newsMixedBean = new NewsMixedListBean.NewsMixedBean();
            newsMixedBean.setmNativeAd(nativeADDataRef);
            newsMixedBean.setAdvert(true);
            newsMixedBean.setType(AdConstants.GDT_SOURCE);
            newsMixedBean.setTitle(nativeADDataRef.getDesc());
            newsMixedBean.setSource(nativeADDataRef.getTitle());
            newsMixedBean.setDescription(nativeADDataRef.getDesc());

            if (hasVideo) {
                newsMixedBean.setHasVideo(false);
            }

            // Unlike the Baidu path, there is no multi-picture type 2 and no logo URL: a main
            // image gives type 1, an icon gives type 3, and neither gives type 4.
            if (!TextUtils.isEmpty(nativeADDataRef.getImgUrl())) {
                newsMixedBean.setImageType(1);
                newsMixedBean.setImageUrl(nativeADDataRef.getImgUrl());
            } else if (!TextUtils.isEmpty(nativeADDataRef.getIconUrl())) {
                newsMixedBean.setImageType(3);
                newsMixedBean.setImageUrl(nativeADDataRef.getIconUrl());
            } else {
                newsMixedBean.setImageType(4);
            }
        }
        return newsMixedBean;

    }

    /**
     * Looks only at stub AD_DEFAULT_STUB and, unlike isEnableToInsertAd, gives the given config
     * priority over the default. The first matching place decides: an open place is returned, and
     * a closed one returns null at once without consulting the default. The default config is
     * searched only when the given one is null or lacks the stub, and index is never checked.
     */
    public AdConfigBean.AdPlaceInfo getAdSourceConfigForIndependent(AdConfigBean adConfigBean, AdConfigBean defaultAdConfigBean) {
        AdConfigBean.AdPlaceInfo configBean = null;
        if (adConfigBean != null && adConfigBean.getList() != null) {
            Iterator<AdConfigBean.AdPlaceInfo> configBeans = adConfigBean.getList().iterator();
            while (configBeans.hasNext()) {
                AdConfigBean.AdPlaceInfo config = configBeans.next();
                if (config.getStub() == AdConstants.AD_DEFAULT_STUB) {
                    configBean = config;
                    if (configBean.getIsClosed() == 0) {
                        break;
                    }
                    return null;
                }
            }
        }
        if (configBean == null && defaultAdConfigBean != null && defaultAdConfigBean.getList() != null) {
            Iterator<AdConfigBean.AdPlaceInfo> configBeans = defaultAdConfigBean.getList().iterator();
            while (configBeans.hasNext()) {
                AdConfigBean.AdPlaceInfo config = configBeans.next();
                if (config.getStub() == AdConstants.AD_DEFAULT_STUB) {
                    configBean = config;
                    if (configBean.getIsClosed() == 0) {
                        break;
                    }
                    return null;
                }
            }
        }
        return configBean;
    }

    /**
     * Returns true only when a stats report is sent on this call. Platform items, meaning a
     * non-null mNativeAd tagged baidu or gdt, are reported with source type 4 or 2 and the ad
     * title prefixed with $. Items with no native ad are reported with their own ad source type
     * and nid. holder must contain R.id.layout_root, which is handed to the SDK as the shown view.
     */
    public static boolean reportAdDisplay(ViewHolderHelper holder, NewsMixedListBean.NewsMixedBean newsBean, String category) {
        //兼容百度和广点通、自家广告
        if (!newsBean.isAdvert()) {
            return false;
        }
        boolean reportSuccess = false;
        String adTitle = null;
        int adSource = -1;
        if (newsBean.getmNativeAd() != null) {
            int adSourceType = -1;
            if (AdConstants.BAIDU_SOURCE.equals(newsBean.getType())) {
                adSourceType = 4;
                e ad = (e) newsBean.getmNativeAd();
                adTitle = "$" + ad.getTitle();
                // The tracker event and the SDK impression call run on every call for a platform
                // item; only the stats report below is limited to once by hasReport.
                EventTracker.onEvent(ContextUtils.getContext(), "hotnews_ad_baidu_list_display_success");
                LogUtils.logd("ADInfo --> 百度广告展现上报-->holder.getView(R.id.layout_root):" + holder.getView(R.id.layout_root));
                ad.recordImpression(holder.getView(R.id.layout_root));
            } else if (AdConstants.GDT_SOURCE.equals(newsBean.getType())) {
                adSourceType = 2;
                NativeADDataRef adDataRef = (NativeADDataRef) newsBean.getmNativeAd();
                adTitle = "$" + adDataRef.getTitle();
                EventTracker.onEvent(ContextUtils.getContext(), "hotnews_ad_gdt_list_display_success");
                adDataRef.onExposured(holder.getView(R.id.layout_root));
            }
            // adSourceType stays -1 when a native ad carries neither platform tag. Such an item,
            // like an already reported one, falls through and returns false, because the next
            // block needs a null mNativeAd.
            if (adSourceType != -1 && !newsBean.isHasReport()) {
                newsBean.setHasReport(true);
                ReportUtils.reportAdvertStatistics(
                        AdConstants.AD_STAT_DISPLAY,
                        category,
                        adSourceType,
                        adTitle/*广告标题*/,
                        0
                );
                return true;
            }
        }

        /*自家广告*/
        if (newsBean.getmNativeAd() == null && !newsBean.isHasReport()) {

            // Items tagged local_AD only record a tracker event. Any other type with no native ad
            // also sends newsPageReport with its callback extra.
            if (AdConstants.LOCAL_AD_TYPE.equals(newsBean.getType())) {
                adSource = newsBean.getAdSourceType();
                adTitle = newsBean.getNid();
                EventTracker.onEvent(ContextUtils.getContext(), "hotnews_ad_shyz_list_display_success");
            } else {
                ReportUtils.newsPageReport(newsBean.getCallbackExtra(), 1);
                adSource = newsBean.getAdSourceType();
                adTitle = newsBean.getNid();
                EventTracker.onEvent(ContextUtils.getContext(), "hotnews_ad_news_list_display_success");
            }
            // hasReport is set before adSource is checked. An item whose ad source type is -1 is
            // therefore marked reported, sends no stats, returns false and is never tried again.
            newsBean.setHasReport(true);
            if (adSource != -1) {
                ReportUtils.reportAdvertStatistics(
                        AdConstants.AD_STAT_DISPLAY,
                        category,
                        adSource/*广告类型*/,
                        adTitle/*广告标题*/,
                        0
                );
                return true;
            }
        }

        return reportSuccess;
    }

    /**
     * 处理百度、广点通广告响应
     */
    public static boolean handlePlatformAd(ViewHolderHelper holder, NewsMixedListBean.NewsMixedBean newsMixedBean, View v, int placeId, String category) {
        // Forwards the click view v to the SDK, then reports with placeId as the stat code and 1
        // as the last argument, where display passes AD_STAT_DISPLAY and 0. There is no once-only
        // guard, so every click reports. Non-advert items, items without a native ad, and native
        // ads with neither platform tag return false untouched.
        if (!newsMixedBean.isAdvert() || newsMixedBean.getmNativeAd() == null) {
            return false;
        }
        boolean hasHandlePlatformAd = false;
        String adTitle = null;
        int adSourceType = -1;
        if (AdConstants.BAIDU_SOURCE.equals(newsMixedBean.getType())) {
            e ad = (e) newsMixedBean.getmNativeAd();
            adTitle = "$" + ad.getTitle();
            ad.handleClick(v);
            adSourceType = 4;
        } else if (AdConstants.GDT_SOURCE.equals(newsMixedBean.getType())) {
            NativeADDataRef adDataRef = (NativeADDataRef) newsMixedBean.getmNativeAd();
            adTitle = "$" + adDataRef.getTitle();
            adDataRef.onClicked(v);
            adSourceType = 2;
        }
        if (adSourceType != -1) {
            ReportUtils.reportAdvertStatistics(
                    placeId,
                    category,
                    adSourceType/*广告类型*/,
                    adTitle/*广告标题*/,
                    1
            );
            hasHandlePlatformAd = true;
        }
        return hasHandlePlatformAd;
    }

    /**
     * 返回尺寸最接近的广告比例
     */
    public float bestMatchAdScale(float scale) {
        // A linear scan for the entry nearest to scale. An exact match stops the scan, and on
        // equal distance the earlier entry wins, since only a strictly smaller delta replaces it.
        // Example: 1.6 gives distances 0.4, 0.1, about 0.178, 0.4, about 0.733 and about 0.933, so
        // 1.5 is returned. A NaN scale makes every comparison false and returns 2.0.
        float minDelta = 0;
        int index = 0;
        for (int i = 0; i < AdConstants.SUPPORTED_AD_SCALES.length; i++) {
            float delta = Math.abs(AdConstants.SUPPORTED_AD_SCALES[i] - scale);
            if (delta == 0) {
                index = i;
                minDelta = delta;
                break;
            }
            if (i == 0) {
                minDelta = delta;
                index = i;
            } else {
                if (minDelta > delta) {
                    minDelta = delta;
                    index = i;
                }
            }
        }
        return AdConstants.SUPPORTED_AD_SCALES[index];
    }

    /**
     * Allows a request when the absolute gap between now and the stored time (default 0) is at
     * least 600,000 ms, and only then stores now. The gap is therefore measured from the last
     * allowed call, not the last attempt. Example: stored 1,000,000 and now 1,500,000 gives
     * 500,000 and false; now 1,600,000 gives true. A true result uses up the slot, so call this
     * only when the request will actually be made.
     */
    public boolean allowToRequest(long now) {
        long lastAdRequestTime = PrefsUtil.getInstance().getLong(AppConstants.REQUEST_AD_CONFIG_INTERVAL_KEY, 0);
        long intervalInMilis = Math.abs(now - lastAdRequestTime);
        if (intervalInMilis >= AdConstants.AD_REQUEST_INTERVAL) {
            PrefsUtil.getInstance().putLong(AppConstants.REQUEST_AD_CONFIG_INTERVAL_KEY, now);
            return true;
        } else {
            return false;
        }
    }
}
