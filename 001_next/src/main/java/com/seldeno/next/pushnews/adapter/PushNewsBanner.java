/*
 * Builds an auto-scrolling banner of pushed news pages on a CustomBanner from a list of beans. The
 * constructor copies the beans and fixes the page count, and setDisplayType chooses the page
 * layout. initBanner then inflates one view per bean, fills each page when the banner creates it,
 * and installs the page click handler, so setDisplayType must come before initBanner. The
 * PushNewsItemClickListener is called without a null check, so it must be set before any page is
 * clicked.
 */
package com.seldeno.next.pushnews.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.ImageLoaderUtils;
import com.seldeno.next.common.commonwidget.banner.CustomBanner;
import com.seldeno.next.pushnews.listener.PushNewsItemClickListener;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.ReportUtils;

import java.util.ArrayList;
import java.util.List;

public class PushNewsBanner<T> {

    public static final int DISPLAY_TYPE_BANNER = 30576;

    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 日志前缀
     */
    private final String logPrefix = "pushHotNewsBanner";

    /**
     * ViewPager中每个页面View集合
     */
    private List<View> itemViews = new ArrayList<>();

    /**
     * banner视图容器
     */
    private ViewGroup parentView;

    /**
     * Pages are keyed by String ids, which are the indexes "0", "1", … built in initBanner.
     */
    private CustomBanner<String> banner;

    /**
     * 泛型对象数据集合
     */
    private List<T> beans = new ArrayList<>();

    /**
     * 存放页码集合
     */
    private List<String> pageIds = new ArrayList<>();

    /**
     * ViewPager内部页面个数，应由调用方传值进来，不要有默认值，本次赋初始值为0
     */
    private int itemCount = 0;

    /**
     * 根据类型设置对应类型的，itemView的layout资源文件
     */
    private int layoutId = -1;

    private PushNewsItemClickListener onItemClickListener;

    //banner的显示样式
    private int displayType;

    /**
     * 构造函数
     *
     * @param context
     * @param banner
     * @param parentView  ViewPager的父View
     * @param beans       View对应的数据对象集合
     */
    public PushNewsBanner(Context context, CustomBanner<String> banner, ViewGroup parentView,
                          List<T> beans) {
        this.context = context;
        this.parentView = parentView;
        this.banner = banner;

        // The page count is fixed from the list passed in. The beans are copied into this object's
        // own list, so later changes to the caller's list do not reach the banner.
        this.itemCount = beans.size();
        this.beans.clear();
        this.beans.addAll(beans);
    }

    /**
     * 根据传入的DisplayType进行资源文件layout的对应
     *
     * @param displayType
     * @return
     */
    public PushNewsBanner setDisplayType(int displayType) {
        // Returns this for chaining. Only DISPLAY_TYPE_BANNER sets a layout; the stored type is
        // also read later to choose the exposure report key.
        this.displayType = displayType;
        if (DISPLAY_TYPE_BANNER == displayType) {
            this.layoutId = R.layout.banner_push_news;
        }
        return this;
    }

    public void initBanner() {
        // Clearing first lets initBanner run again without duplicating pages. One view per bean is
        // inflated up front with its index as page id, and createView later only fills and returns
        // the view at the requested position.
        itemViews.clear();
        pageIds.clear();

        for (int i=0;i<itemCount;i++) {
            View childView = LayoutInflater.from(context).inflate(layoutId, null, false);
            itemViews.add(childView);
            pageIds.add(i +"");
        }

        //设置轮播的布局界面
        banner.setPages(
                new CustomBanner.ViewCreator<String>() {
                    @Override
                    public View createView(Context context, final int position) {

                        // A null entry, or one that is not a NewsMixedBean, gets its inflated view
                        // back unfilled and sends no reports.
                        Object info = beans.get(position);
                        if (info == null || !(info instanceof NewsMixedListBean.NewsMixedBean)) {
                            return itemViews.get(position);
                        }
                        final NewsMixedListBean.NewsMixedBean bean = (NewsMixedListBean.NewsMixedBean) info;
                        final ImageView bigPic = (ImageView) itemViews.get(position).findViewById(R.id
                                .iv_push_news_banner_big_pic);
                        final TextView title = (TextView) itemViews.get(position).findViewById(R.id
                                .tv_push_news_banner_title);
                        TextView adFlag = itemViews.get(position).findViewById(R.id.push_news_banner_ad_tv);
                        title.setText(bean.getTitle());
                        ImageLoaderUtils.displayWithResScale(PushNewsBanner.this.context,
                                bigPic,
                                bean.getImageUrl(),
                                R.drawable.default_gray_rectangle,
                                R.drawable.default_gray_rectangle,
                                new ImageLoaderUtils.onResLoadListner() {
                                    @Override
                                    public void onResLoad(int intrinsicWidth, int intrinsicHeight) {
                                        final View imageLayout = bigPic;
                                        final RelativeLayout.LayoutParams lp = (RelativeLayout
                                                .LayoutParams) imageLayout.getLayoutParams();
                                        // The image spans the screen width minus 24dp, with a 12dp
                                        // left margin and half that width as its height, giving a
                                        // fixed 2:1 shape. For example, a 1008px width gives a
                                        // 504px height.
                                        lp.width = DisplayUtil.getScreenWidth(PushNewsBanner.this.context) -
                                                DisplayUtil.dip2px(24f);
                                        lp.setMargins(DisplayUtil.dip2px(12f), 0, 0, 0);
                                        lp.height = lp.width / 2;
                                        imageLayout.setLayoutParams(lp);
                                    }
                                });
                        // The ad label shows only for adverts that ask for it, on either the ad
                        // background or a transparent ColorDrawable(0). Hiding it otherwise
                        // matters when a page view is filled again.
                        if (bean.isAdvert() && bean.isShowAdFlag()) {
                            adFlag.setVisibility(View.VISIBLE);
                            Drawable drawable = new ColorDrawable(0);
                            adFlag.setBackground(bean.isShowAdFlagBg() ? (PushNewsBanner.this.context.getResources().getDrawable(R.drawable
                                    .item_news_ad_bg)) : drawable);
                        } else {
                            adFlag.setVisibility(View.GONE);
                        }

                        // 曝光日志
                        ReportUtils.reportAdvertStatistics(1000032, (displayType == DISPLAY_TYPE_BANNER) ?
                                ("push_news_banner_config." + (position)) : null, bean.getAdSourceType(),
                                "$" + bean.getTitle(), 0);
                        // The exposure report just above and this event are sent each time the
                        // banner creates this page. The report key is push_news_banner_config plus
                        // the position only for DISPLAY_TYPE_BANNER and null otherwise, and the
                        // title is sent prefixed with $.
                        EventTracker.onEvent(PushNewsBanner.this.context, "hotnews_webview_ad_show_times");
                        return itemViews.get(position);
                    }

                    // updateUI is empty, so pages are filled only in createView.
                    @Override
                    public void updateUI(Context context, View view, int position, String s) {

                    }
                }, pageIds)
                .setIndicatorInterval(20)
                .setScrollDuration(1000)
                //开启自动切换
                .startTurning(15000);


        // Clicks on entries that are not a NewsMixedBean do nothing. Other clicks pass the bean,
        // its page view, 1000032 and pushHotNewsBanner plus the position to the listener; this key
        // prefix differs from the one used in the exposure report.
        banner.setOnPageClickListener(new CustomBanner.OnPageClickListener() {
            @Override
            public void onPageClick(int position, Object data) {
                if (!(beans.get(position) instanceof NewsMixedListBean.NewsMixedBean)) {
                    return;
                }

                NewsMixedListBean.NewsMixedBean info = (NewsMixedListBean.NewsMixedBean) beans.get(position);
                onItemClickListener.onItemClickListener(info, itemViews.get(position), 1000032,
                        logPrefix + "." + position);
            }
        });
    }

    public PushNewsItemClickListener getOnPushNewsItemClickListener() {
        return onItemClickListener;
    }

    public PushNewsBanner setOnPushNewsItemClickListener(PushNewsItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }
}
