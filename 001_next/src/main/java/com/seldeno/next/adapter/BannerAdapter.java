/*
 * Turns a list of native ad objects into the pages of an auto-turning CustomBanner. The caller
 * constructs it, optionally sets the flag and display options, then calls initBanner. initBanner
 * rebuilds the page ids, sizes the parent container, and installs a view creator and a click
 * listener. To swap in new ads, call setLatelyData and then initBanner again. Each page is bound
 * and its impression reported once, when the banner creates it, and the view is kept in pages so
 * the click handler can report against the same view. Items that are neither e nor NativeADDataRef
 * are left unbound and unreported.
 */
package com.seldeno.next.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.ad.AdConstants;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.ImageLoaderUtils;
import com.seldeno.next.common.commonwidget.banner.CustomBanner;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.ReportUtils;
import com.baidu.a.a.e;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页轮播广告：把百度 e / 广点通 NativeADDataRef 绑到 CustomBanner 的页面上。
 * 页面创建时上报展示、点击时交给 SDK 并上报，同 AdManager（百度来源 4，广点通 2）。
 */
public class BannerAdapter<T> {
    private Context context;
    private CustomBanner<String> banner;
    /** banner 所在的容器，高度由这里按显示样式设置 */
    private ViewGroup parentView;
    /**
     * Holds its own list: setLatelyData copies the caller's elements in, so later changes to the
     * caller's list do not show here until the next setLatelyData.
     */
    private List<T> beans = new ArrayList<>();
    /** 页码 "0","1",... 作为 banner 的页面数据，与 beans 同序 */
    private List<String> pageIds = new ArrayList<>();
    /**
     * Page views by position, filled as the banner creates them and cleared on every initBanner.
     */
    private SparseArray<View> pages = new SparseArray<>();
    /**
     * Both flags default to on and are only read in bindPage, which decides whether the ad tag
     * shows and whether it gets its background.
     */
    private boolean adFlagEnable = true;
    private boolean adFlagBgEnable = true;
    /**
     * Also picks the config key used in the report category, so it must be set before initBanner
     * for both the layout and the statistics to match.
     */
    private boolean isVideo = false;

    /**
     * Only stores the ads; nothing is shown until initBanner is called.
     */
    public BannerAdapter(Context context, CustomBanner<String> banner, ViewGroup parentView, List<T> ads) {
        this.context = context;
        this.banner = banner;
        this.parentView = parentView;
        setLatelyData(ads);
    }

    public BannerAdapter<T> setAdFlagEnable(boolean enable) {
        adFlagEnable = enable;
        return this;
    }

    public BannerAdapter<T> setAdFlagBgEnable(boolean enable) {
        adFlagBgEnable = enable;
        return this;
    }

    /**
     * 视频页显示大图（2:1），新闻页显示图标、标题和描述
     */
    public BannerAdapter<T> setDisplayType(boolean isVideo) {
        this.isVideo = isVideo;
        return this;
    }

    /**
     * 换成最新的一批广告（复制一份），之后调 initBanner 重建页面
     */
    public void setLatelyData(List<T> ads) {
        // Cleared first, so a null list leaves the adapter empty instead of keeping the old ads.
        beans.clear();
        if (ads != null) {
            beans.addAll(ads);
        }
    }

    public void initBanner() {
        // 每次换新列表，旧的 PagerAdapter 仍持有原来的
        pageIds = new ArrayList<>();
        // Cleared so a click cannot be reported against a view created for the previous set of
        // ads.
        pages.clear();
        for (int i = 0; i < beans.size(); i++) {
            pageIds.add(String.valueOf(i));
        }
        // Requires parentView to already have layout params; the height is overwritten on every
        // call.
        ViewGroup.LayoutParams lp = parentView.getLayoutParams();
        // Video mode makes the page half the screen width, e.g. 1080 px wide gives 540 px;
        // otherwise it is a fixed 88 dp converted to pixels by dip2px.
        lp.height = isVideo ? DisplayUtil.getScreenWidth(context) / 2 : DisplayUtil.dip2px(88);
        parentView.setLayoutParams(lp);

        // The page data are only index strings; createView looks the ad up in beans by position,
        // so pageIds and beans must stay the same length and order.
        banner.setPages(new CustomBanner.ViewCreator<String>() {
            @Override
            public View createView(Context c, int position) {
                View page = LayoutInflater.from(context).inflate(R.layout.banner_ad_page, null, false);
                bindPage(page, beans.get(position));
                // Stored so the click listener can hand this same view to report; if the page is
                // created again for the position, the entry is replaced.
                pages.put(position, page);
                // 曝光日志
                report(beans.get(position), page, position, false);
                return page;
            }

            @Override
            public void updateUI(Context c, View view, int position, String s) {
            }
        }, pageIds)
                .setIndicatorInterval(20)
                .setScrollDuration(1000)
                .startTurning(15000);

        banner.setOnPageClickListener(new CustomBanner.OnPageClickListener() {
            @Override
            public void onPageClick(int position, Object data) {
                // Uses the view stored at creation, so the click is recorded on the same view the
                // impression was recorded on.
                report(beans.get(position), pages.get(position), position, true);
            }
        });
    }

    /**
     * Reads title, description, icon, image and logo from whichever of the two ad types it gets.
     * Video mode prefers the image and falls back to the icon; news mode prefers the icon and
     * falls back to the image, so a page still shows a picture when only one URL is set.
     */
    private void bindPage(View page, Object ad) {
        String title, desc, icon, img;
        int logo;
        if (ad instanceof e) {
            e baiduAd = (e) ad;
            title = baiduAd.getTitle();
            desc = baiduAd.getDesc();
            icon = baiduAd.getIconUrl();
            img = baiduAd.getImageUrl();
            // For e items, an empty image URL falls back to the first multi-picture URL; a null or
            // empty list leaves img empty.
            if (TextUtils.isEmpty(img) && baiduAd.getMultiPicUrls() != null && baiduAd.getMultiPicUrls().size() > 0) {
                img = baiduAd.getMultiPicUrls().get(0);
            }
            logo = R.mipmap.baidu;
        } else if (ad instanceof NativeADDataRef) {
            NativeADDataRef gdtAd = (NativeADDataRef) ad;
            title = gdtAd.getTitle();
            desc = gdtAd.getDesc();
            icon = gdtAd.getIconUrl();
            img = gdtAd.getImgUrl();
            logo = R.mipmap.gdt;
        } else {
            // Unknown ad types leave the freshly inflated layout untouched.
            return;
        }
        ImageView bigImg = (ImageView) page.findViewById(R.id.banner_ad_big_img);
        ImageView iconImg = (ImageView) page.findViewById(R.id.banner_ad_icon);
        TextView adFlag = (TextView) page.findViewById(R.id.banner_ad_flag);
        // News mode sets no visibility, so it relies on the layout's defaults for the big image,
        // the icon and the text block.
        if (isVideo) {
            bigImg.setVisibility(View.VISIBLE);
            iconImg.setVisibility(View.GONE);
            page.findViewById(R.id.banner_ad_text).setVisibility(View.GONE);
            ImageLoaderUtils.display(context, bigImg, TextUtils.isEmpty(img) ? icon : img,
                    R.drawable.default_gray_rectangle, R.drawable.default_gray_rectangle);
        } else {
            ImageLoaderUtils.display(context, iconImg, TextUtils.isEmpty(icon) ? img : icon,
                    R.drawable.default_gray_rectangle, R.drawable.default_gray_rectangle);
            ((TextView) page.findViewById(R.id.banner_ad_title)).setText(title);
            ((TextView) page.findViewById(R.id.banner_ad_desc)).setText(desc);
        }
        ((ImageView) page.findViewById(R.id.banner_ad_logo)).setImageResource(logo);
        adFlag.setVisibility(adFlagEnable ? View.VISIBLE : View.GONE);
        // Without the background flag, the tag gets a transparent ColorDrawable (colour 0) in
        // place of the ad background drawable.
        adFlag.setBackground(adFlagBgEnable ? context.getResources().getDrawable(R.drawable.item_news_ad_bg) : new ColorDrawable(0));
    }

    /**
     * 展示交给 SDK 记曝光，点击交给 SDK 处理，并各自上报广告统计
     */
    private void report(Object ad, View view, int position, boolean click) {
        String title;
        int source;
        if (ad instanceof e) {
            e baiduAd = (e) ad;
            title = baiduAd.getTitle();
            // The source number, 4 here and 2 in the other branch, is passed to
            // reportAdvertStatistics as its source argument.
            source = 4;
            if (click) {
                baiduAd.handleClick(view);
            } else {
                baiduAd.recordImpression(view);
            }
            EventTracker.onEvent(context, click ? EventTracker.adBaiduDetailClick : EventTracker.adBaiduDetailDisplaySuccess);
        } else if (ad instanceof NativeADDataRef) {
            NativeADDataRef gdtAd = (NativeADDataRef) ad;
            title = gdtAd.getTitle();
            source = 2;
            if (click) {
                gdtAd.onClicked(view);
            } else {
                gdtAd.onExposured(view);
            }
            EventTracker.onEvent(context, click ? EventTracker.adGdtDetailClick : EventTracker.adGdtDetailDisplaySuccess);
        } else {
            return;
        }
        // The webview show counter is bumped only for impressions, never for clicks.
        if (!click) {
            EventTracker.onEvent(context, EventTracker.webviewAdShowTimes);
        }
        // The category is the config key plus the 0-based page position, e.g. position 2 in news
        // mode gives NEWS_AD_CONFIG_KEY followed by ".2".
        String category = (isVideo ? AdConstants.VIDEO_AD_CONFIG_KEY : AdConstants.NEWS_AD_CONFIG_KEY) + "." + position;
        // The title is prefixed with "$", and the last argument is 1 for a click and 0 for an
        // impression.
        ReportUtils.reportAdvertStatistics(AdConstants.AD_STAT_DISPLAY, category, source, "$" + title, click ? 1 : 0);
    }
}
