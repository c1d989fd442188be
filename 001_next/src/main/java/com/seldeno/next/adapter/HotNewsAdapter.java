/*
 * Binds a mixed feed of news articles, multi-photo and video posts, native ads and a refresh
 * marker into recycler rows, choosing each row's layout from the item's bean type. For every row,
 * convert tags the root view, fills texts, colors and images, attaches a click handler and sends
 * an ad display report labelled "hotNews.<index>". A click greys the row after 500 ms, then takes
 * one of three paths (platform ad, local ad or news), each sending its own reports, and most of
 * them open WebSearchActivity with the item. Row indexes in every report are the adapter position
 * minus 2, and low comment counts are replaced by a random figure stored on the item.
 */
package com.seldeno.next.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.ad.AdManager;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.ImageLoaderUtils;
import com.seldeno.next.common.commonutils.MathUtil;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemRecycleViewAdapter;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemTypeSupport;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.LocalAdClickHandler;
import com.seldeno.next.util.ReportUtils;
import com.baidu.a.a.e;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * 热点新闻的Adapter
 */

public class HotNewsAdapter extends MultiItemRecycleViewAdapter<NewsMixedListBean.NewsMixedBean> {

    private final int channelId = 19;
    /**
     * Joined with the row index to label ad display and click reports, e.g. "hotNews.3" for
     * adapter position 5.
     */
    private final String reportPrefix = "hotNews";
    /**
     * Only its nullness is read, as the last argument of handleLocalAd.
     */
    private AppCompatActivity activity = null;
    /**
     * One handler is shared by every row of this adapter.
     */
    private LocalAdClickHandler localAdHandler = new LocalAdClickHandler();

    public HotNewsAdapter(Context context, AppCompatActivity activity) {
        // The view type is the bean type itself; types 1 and 6 share the single-image layout, 2
        // and 8 the three-photo layout, 3 and 4 the video layout, and any other type except -1 and
        // 5 (e.g. 0 or 7) falls back to item_news_article.
        super(context, new MultiItemTypeSupport<NewsMixedListBean.NewsMixedBean>() {
            @Override
            public int getLayoutId(int viewType) {

                int id = R.layout.item_news_article;
                switch (viewType) {
                    case -1:
                        id = R.layout.item_news_refresh_layout;
                        break;
                    case 1:     //单图
                        id = R.layout.item_news;
                        break;
                    case 2:
                        id = R.layout.item_news_photo;
                        break;
                    case 3:
                        id = R.layout.item_news_video;
                        break;
                    case 4:
                        id = R.layout.item_news_video;
                        break;
                    case 5:     //广告
                        id = R.layout.item_native_ad;
                        break;
                    case 6:
                        id = R.layout.item_news;
                        break;
                    case 8:
                        id = R.layout.item_news_photo;
                        break;
                    default:
                        break;
                }
                return id;
            }

            @Override
            public int getItemViewType(int position, NewsMixedListBean.NewsMixedBean item) {
                return item.getBeanType();
            }
        });
        this.activity = activity;
    }

    @Override
    public void convert(final ViewHolderHelper helper, NewsMixedListBean.NewsMixedBean item) {

        // Only items not yet marked as shown on screen get attached to the root view as its tag;
        // for shown items the existing tag is left untouched.
        if (!item.isNewsShowedInScreen()) {
            helper.getView(R.id.layout_root).setTag(item);
        }
        bindItemView(helper, item);
        setItemClickListener(helper, item);
        // The display report uses the same position label as the click reports below.
        AdManager.reportAdDisplay(helper, item, reportPrefix + "." + getPositionIndex(helper));
    }

    // 展示item数据
    private void bindItemView(final ViewHolderHelper helper, final NewsMixedListBean.NewsMixedBean item) {
        String title = item.getTitle().trim();
        // Yields either the real comment count or a random figure persisted on the item; see
        // buildCommentText.
        String subTitle = buildCommentText(item);
        String source = item.getSource().trim();
        helper.setText(R.id.news_title_tv, title);
        helper.setText(R.id.news_comments_tv, subTitle);
        helper.setText(R.id.news_source_tv, source);
        TextView newsLabel = (TextView) helper.getView(R.id.news_lable_tv);
        TextView advertTextView = (TextView) helper.getView(R.id.news_ad_tv);

        //先默认全部隐藏
        newsLabel.setVisibility(View.GONE);
        // Rows are recycled, so badges and the comments line start hidden and are only switched
        // back on by the branches below.
        advertTextView.setVisibility(View.GONE);
        helper.setVisible(R.id.news_comments_tv, false);
        View commonDivider = helper.getView(R.id.news_common_divider);      //普通分割线
        LinearLayout lastNewsDataDivider = (LinearLayout) helper.getView(R.id.ll_last_news_data_divider_container);
        // Exactly one divider shows: the last item of a refresh batch gets the "last data" divider
        // instead of the plain one.
        commonDivider.setVisibility(item.isLastRefreshData() ? View.GONE : View.VISIBLE);
        lastNewsDataDivider.setVisibility(item.isLastRefreshData() ? View.VISIBLE : View.GONE);


        // Both branches set all four text colors, so a recycled row never keeps the other state's
        // colors; items clicked earlier bind as read because the click handler sets hasRead.
        if (item.isHasRead()) {
            helper.setTextColorRes(R.id.news_title_tv, R.color.alpha_20_black);
            helper.setTextColorRes(R.id.news_comments_tv, R.color.alpha_20_black);
            helper.setTextColorRes(R.id.news_source_tv, R.color.alpha_20_black);
            helper.setTextColorRes(R.id.news_ad_tv, R.color.alpha_20_black);
        } else {
            helper.setTextColorRes(R.id.news_title_tv, R.color.text_color_important_title_black);
            helper.setTextColorRes(R.id.news_comments_tv, R.color.item_news_source_color);
            helper.setTextColorRes(R.id.news_source_tv, R.color.item_news_source_color);
            helper.setTextColorRes(R.id.news_ad_tv, R.color.item_news_source_color);
        }

        // An item is handled as an ad if it is flagged as one or carries a native ad object.
        if (item.isAdvert() || item.getmNativeAd() != null) {
            if (item.isShowAdFlag()) {
                advertTextView.setVisibility(View.VISIBLE);
                Drawable d = new ColorDrawable(Color.TRANSPARENT);
                // With the badge background the text uses the tininess size, without it a
                // transparent background and the mini size; px2sp converts the pixel dimension
                // because setTextSize takes sp.
                advertTextView.setBackground(item.isShowAdFlagBg() ? mContext.getResources().getDrawable(R.drawable.item_news_ad_bg) : d);
                advertTextView.setTextSize(item.isShowAdFlagBg() ? DisplayUtil.px2sp(mContext.getResources().getDimension(R.dimen.text_size_tininess)) : DisplayUtil.px2sp(mContext.getResources().getDimension(R.dimen.text_size_mini)));
            } else {
                advertTextView.setVisibility(View.GONE);
            }
            helper.setVisible(R.id.news_comments_tv, false);
        } else {
            helper.setVisible(R.id.news_comments_tv, false);
            // For non-ads only the "HotNews" type gets the hot label; every other type leaves it
            // hidden from the reset above.
            if ("HotNews".equals(item.getType())) {      // 热点新闻 设置热点logo
                newsLabel.setVisibility(View.VISIBLE);
                newsLabel.setText(ContextUtils.getString(R.string.news_lable_hot));
                newsLabel.setTextColor(ContextUtils.getResource().getColor(R.color.hot_lable_color));
                newsLabel.setBackground(ContextUtils.getDrawable(R.drawable.hot_news_lable_backgroud));
            }
        }

        //photo model
        if (helper.getLayoutId() == R.layout.item_news_photo) {
            // Slots left, middle and right take imgRes indexes 0, 1 and 2; a missing index passes
            // an empty URL with the gray rectangle as placeholder and error image, e.g. two images
            // leave the right slot gray.
            helper.setImageUrl(R.id.news_photo_img_left, item.getImgRes().length > 0 ? item.getImgRes()[0] : "",
                    R.drawable.default_gray_rectangle,
                    R.drawable.default_gray_rectangle);
            helper.setImageUrl(R.id.news_photo_img_middle, item.getImgRes().length > 1 ? item.getImgRes()[1] : "",
                    R.drawable.default_gray_rectangle,
                    R.drawable.default_gray_rectangle);
            helper.setImageUrl(R.id.news_photo_img_right, item.getImgRes().length > 2 ? item.getImgRes()[2] : "",
                    R.drawable.default_gray_rectangle,
                    R.drawable.default_gray_rectangle);
        } else if (helper.getLayoutId() == R.layout.item_news || helper.getLayoutId() == R.layout.item_news_video) {  //单图 和 视频文章都显示单图
            //如果图片im 为空就是用imgRes的第一条
            String imgUrl = item.getImageUrl();
            // An empty imageUrl falls back to the first imgRes entry; with neither, imgUrl stays
            // empty.
            if (TextUtils.isEmpty(imgUrl)) {
                if (item.getImgRes() != null && item.getImgRes().length > 0) {
                    imgUrl = item.getImgRes()[0];
                }
            }

            // Type 3 shows the play button and type 4 hides it; types 1 and 6 also reach this
            // branch but leave the play button alone.
            if (helper.getItemViewType() == 3) {    //显示播放按钮
                helper.getView(R.id.news_video_play).setVisibility(View.VISIBLE);
            } else if (helper.getItemViewType() == 4) {         //隐藏播放按钮
                helper.getView(R.id.news_video_play).setVisibility(View.GONE);

            }
            helper.setImageUrl(R.id.news_photo_img, imgUrl, R.drawable.default_gray_rectangle,
                    R.drawable.default_gray_rectangle);
        } else if (helper.getLayoutId() == R.layout.item_native_ad) {
            //加载原生广告
            if (TextUtils.isEmpty(item.getImageUrl())) {
                // A native ad without an image hides both the image frame and the play icon.
                helper.getView(R.id.ad_img_play).setVisibility(View.GONE);
                helper.getView(R.id.ad_img_layout).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.ad_img_layout).setVisibility(View.VISIBLE);
                helper.getView(R.id.ad_img_play).setVisibility(item.isHasVideo() ? View.VISIBLE : View.GONE);
                // Once the image loads, its aspect ratio only feeds bestMatchAdScale; the view is
                // then sized to screen width minus 24 dp at a fixed 2:1, e.g. 1080 px at density 3
                // gives 1008 by 504.
                helper.setImageUrlWithResScale(R.id.ad_photo_blur_bg, item.getImageUrl(), R.drawable.default_gray_rectangle,
                        R.drawable.default_gray_rectangle, new ImageLoaderUtils.onResLoadListner() {
                            @Override
                            public void onResLoad(int width, int height) {
                                float scale = width * 1.0f / height;
                                View adImage = helper.getView(R.id.ad_photo_blur_bg);
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adImage.getLayoutParams();
                                AdManager.getInstance().bestMatchAdScale(scale);
                                params.width = DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(24);
                                params.height = params.width / 2;
                                adImage.setLayoutParams(params);
                            }
                        });

                //判断广告来源
                if (item.isShowAdFlag()) {
                    // The logo depends on the native ad object's class: NativeADDataRef gets one
                    // mipmap, e another, anything else or a hidden ad flag hides the logo; every
                    // branch sets visibility, so recycled rows stay consistent.
                    if (item.getmNativeAd() != null && item.getmNativeAd() instanceof NativeADDataRef) {
                        helper.getView(R.id.ad_logo_img).setVisibility(View.VISIBLE);
                        helper.setImageDrawable(R.id.ad_logo_img, mContext.getResources().getDrawable(R.mipmap.gdt));
                    } else if (item.getmNativeAd() != null && item.getmNativeAd() instanceof e) {
                        helper.getView(R.id.ad_logo_img).setVisibility(View.VISIBLE);
                        helper.setImageDrawable(R.id.ad_logo_img, mContext.getResources().getDrawable(R.mipmap.baidu));
                    } else {
                        helper.getView(R.id.ad_logo_img).setVisibility(View.GONE);
                    }
                } else {
                    helper.getView(R.id.ad_logo_img).setVisibility(View.GONE);
                }

            }

        }

    }

    //设置点击事件
    private void setItemClickListener(final ViewHolderHelper helper, final NewsMixedListBean.NewsMixedBean item) {
        helper.setOnClickListener(R.id.layout_root, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                //点击500ms后将Item置灰 代表已阅读
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item.setHasRead(true);
                        helper.setTextColorRes(R.id.news_title_tv, R.color.alpha_20_black);
                        helper.setTextColorRes(R.id.news_comments_tv, R.color.alpha_20_black);
                        helper.setTextColorRes(R.id.news_source_tv, R.color.alpha_20_black);
                        helper.setTextColorRes(R.id.news_ad_tv, R.color.alpha_20_black);
                    }
                }, 500);

                if (item.isAdvert()) {        //广告点击上报
                    // A native ad object selects the platform path; without one the item is
                    // treated as a local ad.
                    if (item.getmNativeAd() != null) {
                        //平台广告点击
                        AdManager.handlePlatformAd(helper, item, view, 1000029, reportPrefix + "." + getPositionIndex(helper));
                        //广告请求播放上报
                        if (item.isAdvert() && item.getmNativeAd() != null) {
                            // The request-show-click report is sent only for the two item types
                            // checked here; any other type sends nothing.
                            if ("baidu".equals(item.getType())) { //如果是 百度广告
                                ReportUtils.adRequestShowClickReport(1, 31, 1, "", "baidu");
                            } else if ("gdt".equals(item.getType())) { //广点通广告
                                ReportUtils.adRequestShowClickReport(1, 31, 1, "", "gdt");
                            }
                        }
                    } else {

                        //本地广告点击
                        if (localAdHandler.handleLocalAd(mContext, item, 1000029,
                                reportPrefix + "." + getPositionIndex(helper), (activity != null))) {
                            return;
                        } else {
                            //点击上报
                            ReportUtils.newsPageReport(item.getCallbackExtra(), 2);
                            //点击上报
                            ReportUtils.reportAdvertStatistics(1000029, reportPrefix + "." + getPositionIndex(helper), item.getAdSourceType(),
                                    item.getNid(), 1);
                            //广告上报
                            ReportUtils.adRequestShowClickReport(1, 31, 1, item.getNid(), "xinwenyuan");
                            //进入详情页面
                            startDetailActivity(mContext, item);
                        }


                    }

                } else {
                    // Video and plain news differ in event name and in the first argument to
                    // newsRequestShowClickReport (2 versus 1).
                    if (item.isHasVideo()) {
                        EventTracker.onEvent(mContext, "hotnews_video_click_in_screen");
                        ReportUtils.newsRequestShowClickReport(2,
                                3,
                                1,
                                item.getNid(),
                                item.getType());
                    } else {
                        EventTracker.onEvent(mContext, "hotnews_click_in_screen");
                        ReportUtils.newsRequestShowClickReport(1, 3, 1, item.getNid(), item.getType());
                    }
                    //点击上报
                    ReportUtils.newsPageReport(item.getCallbackExtra(), 2);

                    //新闻点击上报
                    ReportUtils.reportNewsClick("新闻", item.getTitle(), 19, item.getType());
                    //进入详情页面
                    startDetailActivity(mContext, item);
                }

                // Reached on every path except the local ad early return above.
                reportPositionClick(helper);
            }
        });
    }

    //跳转到新闻详情页面
    private void startDetailActivity(Context context, NewsMixedListBean.NewsMixedBean newsMixedBean) {
        // The URL and flags travel in the Bundle while description, image URL and bean go as
        // direct extras; isVideo and from360 are only added when true, so the receiver sees them
        // absent otherwise.
        Intent intent = new Intent(context, WebSearchActivity.class);
        Bundle b = new Bundle();
        b.putString("webUrl", newsMixedBean.getDetailUrl());
        intent.putExtra("to_detail_description", newsMixedBean.getDescription()); // 正文简介
        intent.putExtra("to_detail_icon_url", newsMixedBean.getImageUrl()); // 正文图片
        intent.putExtra("to_detail_news_bean", newsMixedBean);
        if (newsMixedBean.isHasVideo()) {
            b.putBoolean("isVideo", true);
        }
        if ("_360".equals(newsMixedBean.getType())) {
            b.putBoolean("from360", true);
        }
        intent.putExtras(b);
        context.startActivity(intent);
    }

    //统计点击位置
    private void reportPositionClick(ViewHolderHelper helper) {
        // Only the first four indexes (0 to 3, i.e. adapter positions 2 to 5) send a position
        // event; any other index sends none.
        switch (getPositionIndex(helper)) {
            case 0:
                EventTracker.onEvent(mContext, "hotnews_hot_news_pos_1_click");
                break;
            case 1:
                EventTracker.onEvent(mContext, "hotnews_hot_news_pos_2_click");
                break;
            case 2:
                EventTracker.onEvent(mContext, "hotnews_hot_news_pos_3_click");
                break;
            case 3:
                EventTracker.onEvent(mContext, "hotnews_hot_news_pos_4_click");
                break;
            default:
                break;
        }
    }

    //拼装评论
    private String buildCommentText(NewsMixedListBean.NewsMixedBean item) {
        int num = item.getCommentCount();
        // Counts below 50 are replaced; 0 marks no figure drawn yet, and the drawn number is saved
        // on the item so rebinding shows the same text, e.g. a count of 12 might show "4321人正在阅读"
        // on every bind, while 120 shows as is.
        if (num < 50) {
            if (item.getRandomNumber() == 0) {
                item.setRandomNumber(MathUtil.getRandomNumber(1000, 10000));
            }
            num = item.getRandomNumber();
        }
        return num + (item.isHasVideo() ? "人正在观看" : "人正在阅读");
    }

    //拿到位置
    private int getPositionIndex(ViewHolderHelper helper) {
        // Adapter position 2 maps to index 0, so positions 0 and 1 give negative indexes.
        return getPosition(helper) - 2;
    }

}
