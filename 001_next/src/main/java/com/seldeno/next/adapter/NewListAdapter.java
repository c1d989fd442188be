/*
 * Binds a mixed feed of news, photo, video and native-ad rows into a RecyclerView and wires up
 * their clicks. The constructor's MultiItemTypeSupport maps each bean's type to a row layout.
 * convert then fills that layout through bindItemViews and attaches handlers through
 * setItemClickListeners, and every later branch is keyed on helper.getLayoutId(). A click either
 * posts a refresh request on RxBus, opens WebSearchActivity with the bean through openNewsDetail,
 * or sends an ad through AdManager or LocalAdClickHandler, reporting statistics along the way. Ad
 * slot strings are built as channel + "." + getDataPosition, so display and click reports share
 * the same channel and position offset.
 */
package com.seldeno.next.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.ad.AdManager;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.baserx.RxBus;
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
import com.seldeno.next.video.page.ui.VideoFragment;
import com.baidu.a.a.e;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * 新闻、图集列表适配器
 */

public class NewListAdapter extends MultiItemRecycleViewAdapter<NewsMixedListBean.NewsMixedBean> {

    /**
     * Page type passed to ReportUtils.reportNewsClick on non-ad clicks; the default 0 turns that
     * report off.
     */
    private int pageType = 0;
    /**
     * Feed channel. It prefixes ad slot strings, so channel "youlike" at data position 3 gives
     * "youlike.3", and it selects which recommend-position events fire. A null channel makes slot
     * strings start with "null" through string concatenation.
     */
    private String channel = null;
    /**
     * Owning fragment. When it is non-null, detail pages open with FromHomeNews instead of
     * FromHotWords. When it is a VideoFragment, refresh taps post VIDEO_START_REFRESH instead of
     * NEWS_START_REFRESH; when it is null, refresh taps do nothing.
     */
    private Fragment fragment = null;

    /**
     * One handler per adapter, used for ad rows without a platform native-ad object. Its boolean
     * result decides whether the normal detail-opening path still runs.
     */
    private LocalAdClickHandler localAdHandler = new LocalAdClickHandler();
    /**
     * When true, ad clicks log the video ad event, and every non-ad click is logged and reported
     * as a video click whether or not the bean has video.
     */
    private boolean videoMode = false;

    public NewListAdapter(Context context, int newsPageType, String channel, Fragment fragment, boolean isVideoMode) {
        // The layout depends only on the bean type, so two types can share a layout (1 and 6, 2
        // and 8, 3 and 4), and any unlisted type falls back to item_news_article.
        super(context, new MultiItemTypeSupport<NewsMixedListBean.NewsMixedBean>() {
            @Override
            public int getLayoutId(int itemType) {
                int layoutId;
                switch (itemType) {
                    //无网络提示条目
                    case -1:
                        layoutId = R.layout.item_news_refresh_layout;
                        break;

                    //无图新闻
                    case 6:
                    case 1:
                        layoutId = R.layout.item_news;
                        break;

                    //有图新闻
                    case 8:
                    case 2:
                        layoutId = R.layout.item_news_photo;
                        break;

                    //视频滚动新闻
                    case 3:
                        // Types 3 and 4 share item_news_video; bindItemViews tells them apart
                        // through getItemViewType and shows the play icon only for type 3.
                        layoutId = R.layout.item_news_video;
                        break;

                    //视频新闻
                    case 4:
                        layoutId = R.layout.item_news_video;
                        break;


                    case 5:
                        layoutId = R.layout.item_native_ad;
                        break;
                    default:
                        layoutId = R.layout.item_news_article;
                        break;
                }
                return layoutId;
            }

            @Override
            public int getItemViewType(int position, NewsMixedListBean.NewsMixedBean newsMixedBean) {
                // The view type is the bean's own type number, the same value getLayoutId switches
                // on.
                return newsMixedBean.getBeanType();
            }
        });

        this.pageType = newsPageType;
        this.channel = channel;
        this.fragment = fragment;
        this.videoMode = isVideoMode;

    }


    @Override
    public void convert(ViewHolderHelper helper, NewsMixedListBean.NewsMixedBean bean) {
        // The refresh row gets no data binding and no display report, only its click listener
        // below.
        int layoutId = helper.getLayoutId();
        if (layoutId == R.layout.item_news_refresh_layout) {
            //无网络提示条目
        } else {
            // The bean is set as the tag of layout_root only while it is not yet marked as shown
            // in screen, so code holding that view can reach its bean until then.
            if (!bean.isNewsShowedInScreen()) {
                helper.getView(R.id.layout_root).setTag(bean);
            }

            bindItemViews(helper, bean);

            //上报广告展示数据
            AdManager.reportAdDisplay(helper, bean,channel + "." + getDataPosition(helper));
        }

        // Listeners are set for every row, including the refresh row, because
        // setItemClickListeners has a branch for each layout kind.
        setItemClickListeners(helper, bean);
    }

    /**
     * 绑定条目View
     *
     * @param helper   帮助类
     * @param bean 要显示的数据
     */
    private void bindItemViews(ViewHolderHelper helper, final NewsMixedListBean.NewsMixedBean bean){
        // A null title or source becomes an empty string so setText never receives null; non-null
        // values are trimmed.
        String title;
        if (bean.getTitle() != null) {
            title = bean.getTitle().trim();
        } else {
            title = "";
        }

        String source;
        if (bean.getSource() != null) {
            source = bean.getSource().trim();
        } else {
            source = "";
        }

        // The text is computed and set, but news_comments_tv is then hidden on every path through
        // this method.
        String commentCount = buildCommentText(bean);

        helper.setText(R.id.news_title_tv, title);
        helper.setText(R.id.news_comments_tv, commentCount);
        helper.setText(R.id.news_source_tv, source);

        TextView labelTv = helper.getView(R.id.news_lable_tv);
        TextView adTv = helper.getView(R.id.news_ad_tv);
        // Label, ad tag and comment views are hidden first because holders are recycled; each
        // branch below turns on only what its own bean needs.
        labelTv.setVisibility(View.GONE);
        adTv.setVisibility(View.GONE);
        helper.setVisible(R.id.news_comments_tv, false);

        //update divider visible
        View dividerView = helper.getView(R.id.news_common_divider);
        LinearLayout dividerViewLastNews = helper.getView(R.id.ll_last_news_data_divider_container);
        // The last row of the previous refresh swaps the plain divider for the "last news" divider
        // container; every other row does the reverse.
        dividerView.setVisibility(bean.isLastRefreshData() ? View.GONE : View.VISIBLE);
        dividerViewLastNews.setVisibility(bean.isLastRefreshData() ? View.VISIBLE : View.GONE);

        // Read rows use alpha_20_black for all four texts. Unread rows restore the normal colors,
        // which matters because a recycled holder may still carry a read row's colors.
        if (bean.isHasRead()) {
            helper.setTextColorRes(R.id.news_title_tv, R.color.alpha_20_black);
            helper.setTextColorRes(R.id.news_comments_tv, R.color.alpha_20_black);
            helper.setTextColorRes(R.id.news_source_tv, R.color.alpha_20_black);
            helper.setTextColorRes(R.id.news_ad_tv, R.color.alpha_20_black);
        } else{
            helper.setTextColorRes(R.id.news_title_tv, R.color.text_color_important_title_black);
            helper.setTextColorRes(R.id.news_comments_tv, R.color.item_news_source_color);
            helper.setTextColorRes(R.id.news_source_tv, R.color.item_news_source_color);
            helper.setTextColorRes(R.id.news_ad_tv, R.color.item_news_source_color);
        }

        //绑定自定义view
        {
            //非广告条目
            if (!bean.isAdvert() && bean.getmNativeAd() == null) {

                if (helper.getLayoutId() == R.layout.item_entrance) {
                    helper.setVisible(R.id.news_comments_tv, false);
                } else {
                    helper.setVisible(R.id.news_comments_tv, false);
                }

                //热点新闻标签
                if ("HotNews".equals(bean.getType())) {

                    labelTv.setVisibility(View.VISIBLE);
                    labelTv.setText(ContextUtils.getString(R.string.news_lable_hot));
                    labelTv.setTextColor(ContextUtils.getResource().getColor(R.color.hot_lable_color));
                    labelTv.setBackgroundResource( R.drawable.hot_news_lable_backgroud);
                }
            } else if (bean.isAdvert() || bean.getmNativeAd() != null) {//广告条目
                // This event is logged on every bind of an ad row, not once per ad.
                EventTracker.onEvent(ContextUtils.getContext(), "hotnews_ad_all_baidu_ad_show");
                // With the ad flag on, isShowAdFlagBg picks both the background (item_news_ad_bg
                // or a transparent ColorDrawable(0)) and the text size (text_size_tininess or
                // text_size_mini, converted from px to sp).
                if (bean.isShowAdFlag()) {
                    adTv.setVisibility(View.VISIBLE);
                    Drawable drawable = new ColorDrawable(0);
                    adTv.setBackground(bean.isShowAdFlagBg() ? mContext.getResources().getDrawable(R.drawable.item_news_ad_bg) : drawable);
                    adTv.setTextSize(bean.isShowAdFlagBg() ? DisplayUtil.px2sp(mContext.getResources().getDimension(R.dimen.text_size_tininess)) : DisplayUtil.px2sp(mContext.getResources().getDimension(R.dimen.text_size_mini)));
                } else {
                    adTv.setVisibility(View.GONE);
                }
                helper.setVisible(R.id.news_comments_tv, false);
            }
        }

        int layoutId = helper.getLayoutId();

        // The three slots take the first three image URLs, and any missing slot gets "" so only
        // its gray placeholder shows. With two URLs, for example, left and middle load and right
        // stays gray. Unlike the single-image branch, this reads getImgRes().length without a null
        // check.
        if (layoutId == R.layout.item_news_photo) {
            helper.setImageUrl(R.id.news_photo_img_left,
                    bean.getImgRes().length > 0 ? bean.getImgRes()[0] : "",
                    R.drawable.default_gray_rectangle,
                    R.drawable.default_gray_rectangle);
            helper.setImageUrl(R.id.news_photo_img_middle,
                    bean.getImgRes().length > 1 ? bean.getImgRes()[1] : "",
                    R.drawable.default_gray_rectangle,
                    R.drawable.default_gray_rectangle);
            helper.setImageUrl(R.id.news_photo_img_right,
                    bean.getImgRes().length > 2 ? bean.getImgRes()[2] : "",
                    R.drawable.default_gray_rectangle,
                    R.drawable.default_gray_rectangle);

        } else if (layoutId == R.layout.item_news
                || layoutId == R.layout.item_news_video) {
            // An empty getImageUrl falls back to the first getImgRes entry. If both are missing,
            // imgUrl stays empty or null and the placeholder is shown.
            String imgUrl = bean.getImageUrl();

            if(TextUtils.isEmpty(imgUrl)){
                if(bean.getImgRes()!=null && bean.getImgRes().length > 0){
                    imgUrl = bean.getImgRes()[0];
                }
            }

            // The play icon is shown for type 3 and hidden for type 4. Types 1 and 6 use item_news
            // and leave it untouched.
            if (helper.getItemViewType() == 3) {
                helper.getView(R.id.news_video_play).setVisibility(View.VISIBLE);
            } else if (helper.getItemViewType() == 4) {
                helper.getView(R.id.news_video_play).setVisibility(View.GONE);
            }
            helper.setImageUrl(R.id.news_photo_img, imgUrl,
                    R.drawable.default_gray_rectangle,
                    R.drawable.default_gray_rectangle);

        } else if (layoutId == R.layout.item_native_ad) {
            // Without an image, both the image layout and the play badge are hidden. With an
            // image, the layout is shown and the play badge follows isHasVideo.
            if (TextUtils.isEmpty(bean.getImageUrl())) {
                helper.getView(R.id.ad_img_play).setVisibility(View.GONE);
                helper.getView(R.id.ad_img_layout).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.ad_img_layout).setVisibility(View.VISIBLE);
                helper.getView(R.id.ad_img_play).setVisibility(bean.isHasVideo() ? View.VISIBLE : View.GONE);

                // Once the bitmap loads, the blurred background is resized: width is the screen
                // width minus 24dp, and height is width divided by bestMatchAdScale(bitmap ratio).
                // On a 1080px screen at density 3 the width is 1008; if the matched scale is 2.0,
                // the height is 504.
                helper.setImageUrlWithResScale(R.id.ad_photo_blur_bg, bean.getImageUrl(),
                        R.drawable.default_gray_rectangle,
                        R.drawable.default_gray_rectangle, new ImageLoaderUtils.onResLoadListner() {
                            @Override
                            public void onResLoad(int bitWidth, int bitHeight) {
                                View photoImg = helper.getView(R.id.ad_photo_blur_bg);
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) photoImg.getLayoutParams();
                                // Multiplying by 1.0f forces float division; integer division
                                // would turn 1280/720 into 1.
                                float imageScale = (bitWidth * 1.0f) / bitHeight;//bitmap resource scale
                                float adRealScale = AdManager.getInstance().bestMatchAdScale(imageScale);

                                layoutParams.width = DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(24);
                                layoutParams.height = (int) (layoutParams.width / adRealScale);
                                photoImg.setLayoutParams(layoutParams);
                            }
                        });

                // The source logo appears only when the ad flag is on. A NativeADDataRef gets the
                // gdt mipmap, an instance of e gets the baidu mipmap, and anything else hides the
                // logo.
                if (bean.isShowAdFlag()) {
                    if (bean.getmNativeAd() != null && bean.getmNativeAd() instanceof NativeADDataRef) { //adsource gdt
                        helper.getView(R.id.ad_logo_img).setVisibility(View.VISIBLE);
                        helper.setImageDrawable(R.id.ad_logo_img, mContext.getResources().getDrawable(R.mipmap.gdt));
                    } else if (bean.getmNativeAd() != null && bean.getmNativeAd() instanceof e) { //adsource baidu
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


    /**
     * 绑定条目点击响应函数
     *
     * @param helper 帮助类
     * @param bean   要显示的数据
     */
    private void setItemClickListeners(final ViewHolderHelper helper, final NewsMixedListBean.NewsMixedBean bean) {
        if (helper.getLayoutId() == R.layout.item_news_refresh_layout) {
            helper.setOnClickListener(R.id.news_refresh_layout, new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The refresh request is posted 200 ms after the tap, and only if a fragment
                    // was supplied.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment != null) {
                                if (fragment instanceof VideoFragment) {
                                    EventTracker.onEvent(ContextUtils.getContext(), "hotnews_video_page_refresh_tips_click");
                                    RxBus.getInstance().post("VIDEO_START_REFRESH", "");
                                } else {
                                    EventTracker.onEvent(ContextUtils.getContext(), "hotnews_news_page_refresh_tips_click");
                                    RxBus.getInstance().post("NEWS_START_REFRESH", "");
                                }
                            }
                        }
                    }, 200);
                }
            });
        }else if (helper.getLayoutId() == R.layout.item_entrance) {//入口

            // Entrance rows start WebSearchActivity directly with FromHotWords. They bypass
            // openNewsDetail, so no isVideo or from360 flag is set and no click report is sent.
            helper.setOnClickListener(R.id.layout_root, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("FromHotWords", true);
                    intent.putExtra("webUrl", bean.getDetailUrl());
                    intent.putExtra("to_detail_description", bean.getDescription());
                    intent.putExtra("to_detail_icon_url", bean.getImageUrl());
                    intent.putExtra("to_detail_news_bean", bean);
                    intent.setClass(mContext, WebSearchActivity.class);
                    mContext.startActivity(intent);
                    EventTracker.onEvent(mContext, "hotnews_topics_news_web_entrance_click");
                }
            });
        } else {

            // Every other row gets a "get new news" listener that behaves like the refresh row,
            // plus a root listener that handles the item click.
            helper.setOnClickListener(R.id.tv_click_get_new_news, new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment != null) {
                                if (fragment instanceof VideoFragment) {
                                    EventTracker.onEvent(ContextUtils.getContext(), "hotnews_video_page_refresh_tips_click");
                                    RxBus.getInstance().post("VIDEO_START_REFRESH", "");
                                } else {
                                    EventTracker.onEvent(ContextUtils.getContext(), "hotnews_news_page_refresh_tips_click");
                                    RxBus.getInstance().post("NEWS_START_REFRESH", "");
                                }
                            }
                        }
                    }, 200);
                }
            });
            helper.setOnClickListener(R.id.layout_root, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Read coloring is applied 500 ms after the tap, while reporting and
                    // navigation below run at once. The bean flag is set as well, so later binds
                    // keep the row gray.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bean.setHasRead(true);
                            helper.setTextColorRes(R.id.news_title_tv, R.color.alpha_20_black);
                            helper.setTextColorRes(R.id.news_comments_tv, R.color.alpha_20_black);
                            helper.setTextColorRes(R.id.news_source_tv, R.color.alpha_20_black);
                            helper.setTextColorRes(R.id.news_ad_tv, R.color.alpha_20_black);
                        }
                    }, 500);

                    // Ad click: the video or normal ad event is chosen by videoMode, then the path
                    // splits on whether a platform native-ad object is present.
                    if (bean.isAdvert()) {
                        if (videoMode) {
                            EventTracker.onEvent(mContext, "hotnews_video_ad_click_in_screen");
                        } else{
                            EventTracker.onEvent(mContext, "hotnews_ad_click_in_screen");
                        }

                        // Platform ads go to AdManager with slot id 1000029. The extra
                        // request/show/click report is sent only when the type is "baidu" or
                        // "gdt".
                        if (bean.getmNativeAd() != null) {
                            AdManager.handlePlatformAd(helper, bean, view, 1000029,channel + "." + getDataPosition(helper));
                            if (bean.isAdvert() && bean.getmNativeAd() != null) {
                                if ("baidu".equals(bean.getType())) {
                                    ReportUtils.adRequestShowClickReport(1, 31, 1, "", "baidu");
                                } else if ("gdt".equals(bean.getType())) {
                                    ReportUtils.adRequestShowClickReport(1, 31, 1, "", "gdt");
                                }
                            }

                        } else {
                            // If the local handler consumes the click, the listener returns early.
                            // This skips the news-source reports, openNewsDetail and
                            // reportRecommendClick.
                            if (localAdHandler.handleLocalAd(mContext, bean, 1000029, channel + "." + getDataPosition(helper), fragment != null)) {
                                return;
                            }

                            ReportUtils.newsPageReport(bean.getCallbackExtra(), 2);
                            ReportUtils.reportAdvertStatistics(1000029, channel + "." + getDataPosition(helper), bean.getAdSourceType(), bean.getNid(),1);
                            ReportUtils.adRequestShowClickReport(1, 31, 1, bean.getNid(), "xinwenyuan");

                            openNewsDetail(mContext, bean, fragment != null);
                        }
                    } else {
                        // A click counts as video when the adapter is in video mode or the bean
                        // has video; the first report argument, 2 or 1, separates video clicks
                        // from news clicks.
                        if(videoMode || bean.isHasVideo()){
                            EventTracker.onEvent(mContext, "hotnews_video_click_in_screen");
                            ReportUtils.newsRequestShowClickReport(2,3,1,bean.getNid(), bean.getType());
                        }else {
                            EventTracker.onEvent(mContext, "hotnews_click_in_screen");
                            ReportUtils.newsRequestShowClickReport(1,3,1,bean.getNid(), bean.getType());
                        }


                        ReportUtils.newsPageReport(bean.getCallbackExtra(), 2);

                        // With pageType 0 this report is skipped. Otherwise the label is "视频" for
                        // video beans and "新闻" for the rest.
                        if (pageType != 0) {
                            if (bean.isHasVideo()) {
                                ReportUtils.reportNewsClick("视频", bean.getTitle(), pageType, bean.getType());
                            } else {
                                ReportUtils.reportNewsClick("新闻", bean.getTitle(), pageType, bean.getType());
                            }
                        }

                        openNewsDetail(mContext, bean, fragment != null);
                    }

                    // Reached on every root click except the local-ad early return.
                    reportRecommendClick(helper);
                }
            });
        }

    }


    /**
     * The flags go into a Bundle that putExtras merges into the intent alongside the description,
     * icon and bean extras. isVideo and from360 are added only when true, so a reader using a
     * false default sees false otherwise.
     */
    private void openNewsDetail(Context context, final NewsMixedListBean.NewsMixedBean mbean, boolean isFromNews) {
        Intent intent = new Intent(context, WebSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", mbean.getDetailUrl());
        if (mbean.isHasVideo()) {
            bundle.putBoolean("isVideo", true);
        }
        if ("_360".equals(mbean.getType())) {
            bundle.putBoolean("from360", true);
        }
        // isFromNews sets exactly one of FromHomeNews or FromHotWords, never both.
        if (isFromNews) {
            bundle.putBoolean("FromHomeNews", true);
        } else {
            bundle.putBoolean("FromHotWords", true);
        }

        intent.putExtra("to_detail_description", mbean.getDescription());
        intent.putExtra("to_detail_icon_url", mbean.getImageUrl());
        intent.putExtra("to_detail_news_bean", mbean);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * 上报推荐数据的点击事件
     */
    private void reportRecommendClick(ViewHolderHelper helper) {
        // Only the first four data positions of "youlike" and the first two of "topics" log
        // events. For example, youlike data position 2 logs pos_3_click; any other position or
        // channel logs nothing.
        if ("youlike".equals(channel)) {
            switch (getDataPosition(helper)) {
                case 0:
                    EventTracker.onEvent(mContext, "hotnews_news_recommend_pos_1_click");
                    break;
                case 1:
                    EventTracker.onEvent(mContext, "hotnews_news_recommend_pos_2_click");
                    break;
                case 2:
                    EventTracker.onEvent(mContext, "hotnews_news_recommend_pos_3_click");
                    break;
                case 3:
                    EventTracker.onEvent(mContext, "hotnews_news_recommend_pos_4_click");
                    break;
            }
        } else if ("topics".equals(channel)) {
            switch (getDataPosition(helper)) {
                case 0:
                    EventTracker.onEvent(mContext, "hotnews_topics_news_pos_1_click");
                    break;
                case 1:
                    EventTracker.onEvent(mContext, "hotnews_topics_news_pos_2_click");
                    break;
            }
        }
    }


    /**
     * Under 50 comments, the row shows a random figure followed by 观看 for video beans or 阅读
     * otherwise. The figure is drawn once from MathUtil with bounds 1000 and 10000 and stored on
     * the bean, so rebinding shows the same number; 0 means not yet drawn. At 50 or more, the real
     * count is shown with 评论, so 120 becomes "120评论".
     */
    private String buildCommentText(NewsMixedListBean.NewsMixedBean bean) {
        String commentCount;
        if (bean.getCommentCount() < 50) {
            if (bean.getRandomNumber() == 0) {
                bean.setRandomNumber(MathUtil.getRandomNumber(1000, 10000));
            }
            commentCount = bean.getRandomNumber() + (bean.isHasVideo() ? "观看" : "阅读");
        } else {
            commentCount = bean.getCommentCount() + "评论";
        }

        return commentCount;
    }

    /**
     * Subtracts 2 from the adapter position: a holder at position 5 gives data position 3, which
     * is used in slot strings and recommend events. Positions 0 and 1 would give negative values.
     */
    private int getDataPosition(ViewHolderHelper helper) {
        return getPosition(helper) - 2;
    }

}
