/*
 * Binds mixed news and ad beans into a recycler list of pushed hot news. It picks one of five
 * layouts from each bean's type and fills titles, read state, labels and images. For each bound
 * row, convert calls bindItemViews to fill the views and bindClickListener to install the row
 * click handler, then sends a display report keyed "pushNews." plus the row's offset position. A
 * click marks the bean read, reports through AdManager, LocalAdClickHandler or ReportUtils, opens
 * WebSearchActivity for the detail page, and fires an event for offset positions 0 to 3. The bean
 * is the shared state: its read flag and generated reader count persist across rebinds.
 */
package com.seldeno.next.pushnews.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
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
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.LocalAdClickHandler;
import com.seldeno.next.util.ReportUtils;
import com.baidu.a.a.e;
import com.qq.e.ads.nativ.NativeADDataRef;

public class PushNewsAdapter extends MultiItemRecycleViewAdapter<NewsMixedListBean.NewsMixedBean> {

    private final int channelId = 19;
    //用于后台的数据统计的统计值前缀
    private final String reportPrefix = "pushNews";

    /**
     * One handler instance serves every row. The boolean that handleLocalAd returns decides
     * whether the click path stops before the default reporting and navigation.
     */
    private LocalAdClickHandler localAdHandler = new LocalAdClickHandler();

    public PushNewsAdapter(Context context) {
        // Maps item types to layouts: 5 is the native ad layout, 2 and 8 the three-image layout, 3
        // and 4 the video layout, and 1 and 6 the plain news layout. Any other type, including
        // unknown ones, falls back to the article layout.
        super(context, new MultiItemTypeSupport<NewsMixedListBean.NewsMixedBean>() {
            @Override
            public int getLayoutId(int itemType) {
                switch (itemType) {
                    case 5:
                        // 原生广告
                        return R.layout.item_native_ad;
                    case 2:
                    case 8:
                        // 多图
                        return R.layout.item_news_photo;
                    case 3:
                    case 4:
                        // 视频
                        return R.layout.item_news_video;
                    case 1:
                    case 6:
                        // 新闻类型
                        return R.layout.item_news;
                }
                // 文章类型
                return R.layout.item_news_article;
            }

            @Override
            public int getItemViewType(int position, NewsMixedListBean.NewsMixedBean bean) {
                // The view type is the bean's own type code, so getLayoutId receives exactly the
                // values the beans carry.
                return bean.getBeanType();
            }
        });

    }

    @Override
    public void convert(final ViewHolderHelper helper, final NewsMixedListBean.NewsMixedBean bean) {
        // Views are bound before the click listener is set and before the display report is sent.
        // The display key uses the same offset position as the click reports.
        bindItemViews(helper, bean);
        bindClickListener(helper, bean);
        AdManager.reportAdDisplay(helper, bean, reportPrefix + "." + getHotNewsPosition(helper));
    }

    /**
     * UI数据绑定
     *
     * @param helper
     * @param bean
     */
    private void bindItemViews(final ViewHolderHelper helper, final NewsMixedListBean.NewsMixedBean bean) {
        // Title and source are trimmed before display. A null title or source throws here, so
        // beans must carry both.
        final String titleStr = bean.getTitle().trim();
        final String commentsStr = buildCommentText(bean);
        final String sourceStr = bean.getSource().trim();
        helper.setText(R.id.news_title_tv, titleStr);
        helper.setText(R.id.news_comments_tv, commentsStr);
        helper.setText(R.id.news_source_tv, sourceStr);
        // 气泡标签
        final TextView msgLabelTv = helper.getView(R.id.news_lable_tv);
        // 广告标签"广告"
        final TextView adLabelTv = helper.getView(R.id.news_ad_tv);
        // 先重置
        msgLabelTv.setVisibility(View.GONE);
        // Rows are recycled, so both labels are hidden first and re-shown below only when this
        // bean needs them. Without this, a label from a previously bound bean could stay visible.
        adLabelTv.setVisibility(View.GONE);
        // Read rows dim all three texts to alpha_20_black. Unread rows get the normal title and
        // source colors, which also undoes dimming left over from a recycled read row.
        if (bean.isHasRead()) {
            helper.setTextColorRes(R.id.news_title_tv, R.color.alpha_20_black);
            helper.setTextColorRes(R.id.news_comments_tv, R.color.alpha_20_black);
            helper.setTextColorRes(R.id.news_source_tv, R.color.alpha_20_black);
        } else {
            helper.setTextColorRes(R.id.news_title_tv, R.color.text_color_important_title_black);
            helper.setTextColorRes(R.id.news_comments_tv, R.color.item_news_source_color);
            helper.setTextColorRes(R.id.news_source_tv, R.color.item_news_source_color);
        }

        //根据广告逻辑判断
        if ((bean.isAdvert()) || (bean.getmNativeAd() != null)) {
            if (bean.isShowAdFlag()) {
                adLabelTv.setVisibility(View.VISIBLE);
                Drawable drawable = new ColorDrawable(0);
                adLabelTv.setBackground(bean.isShowAdFlagBg() ? (mContext.getResources().getDrawable(R.drawable
                        .item_news_ad_bg)) : drawable);
            } else {
                adLabelTv.setVisibility(View.GONE);
            }
            helper.setVisible(R.id.news_comments_tv, false);
        } else {
            helper.setVisible(R.id.news_comments_tv, true);
            // Non-ad rows always show the reading count. Only beans whose type is exactly
            // "HotNews" get the hot bubble label with its own text, color and background.
            if ("HotNews".equals(bean.getType())) {
                msgLabelTv.setVisibility(View.VISIBLE);
                msgLabelTv.setText(ContextUtils.getString(R.string.news_lable_hot));
                msgLabelTv.setTextColor(ContextUtils.getResource().getColor(R.color.hot_lable_color));
                msgLabelTv.setBackground(ContextUtils.getDrawable(R.drawable.hot_news_lable_backgroud));

            }
        }

        //不同view的加载布局
        if (helper.getLayoutId() == R.layout.item_news_photo) {
            // item_news_photo布局图片加载
            helper.setImageUrl(R.id.news_photo_img_left,
                    bean.getImgRes().length > 0 ? bean.getImgRes()[0] : "",
                    R.drawable.default_gray_rectangle,
                    R.drawable.default_gray_rectangle);
            // Images are chosen by the layout actually inflated, and the article layout has no
            // branch, so it gets no image binding. The three slots take the first three getImgRes
            // entries in order, and getImgRes must be non-null here. A slot with no entry gets an
            // empty URL with the gray placeholders; for example, two URLs fill left and middle,
            // and right gets "".
            helper.setImageUrl(R.id.news_photo_img_middle,
                    bean.getImgRes().length > 1 ? bean.getImgRes()[1] : "",
                    R.drawable.default_gray_rectangle,
                    R.drawable.default_gray_rectangle);
            helper.setImageUrl(R.id.news_photo_img_right,
                    bean.getImgRes().length > 2 ? bean.getImgRes()[2] : "",
                    R.drawable.default_gray_rectangle,
                    R.drawable.default_gray_rectangle);
        } else if ((helper.getLayoutId() == R.layout.item_news)
                || (helper.getLayoutId() == R.layout.item_news_video)) {
            // 普通新闻item_news布局
            // 视频item_news_video布局
            String imageUrlStr = bean.getImageUrl();
            // Plain news and video rows use getImageUrl and fall back to the first getImgRes
            // entry. If both are missing, the empty or null URL is still passed on with the
            // placeholder drawables.
            if (TextUtils.isEmpty(imageUrlStr)) {
                if ((bean.getImgRes() != null) && (bean.getImgRes().length > 0)) {
                    imageUrlStr = bean.getImgRes()[0];
                }
            }
            // The play icon is shown for type 3 and hidden for type 4. Types 1 and 6 leave it
            // untouched.
            if (helper.getItemViewType() == 3) {
                helper.getView(R.id.news_video_play).setVisibility(View.VISIBLE);
            } else if (helper.getItemViewType() == 4) {
                helper.getView(R.id.news_video_play).setVisibility(View.GONE);
            }

            helper.setImageUrl(R.id.news_photo_img,
                    imageUrlStr,
                    R.drawable.default_gray_rectangle,
                    R.drawable.default_gray_rectangle);

        } else if (helper.getLayoutId() == R.layout.item_native_ad) {
            // item_native_ad布局图片加载
            //广告大图
            if (TextUtils.isEmpty(bean.getImageUrl())) {
                // Without an image URL, the ad image area and its play icon are hidden, and the
                // logo logic below is skipped as well.
                helper.getView(R.id.ad_img_play).setVisibility(View.GONE);
                helper.getView(R.id.ad_img_layout).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.ad_img_layout).setVisibility(View.VISIBLE);
                // The play icon appears only for ads that report a video.
                helper.getView(R.id.ad_img_play).setVisibility(bean.isHasVideo() ? View.VISIBLE : View.GONE);
                helper.setImageUrlWithResScale(R.id.ad_photo_blur_bg, bean.getImageUrl(),
                        R.drawable.default_gray_rectangle, R.drawable.default_gray_rectangle, new ImageLoaderUtils
                                .onResLoadListner() {
                            @Override
                            public void onResLoad(int intrinsicWidth, int intrinsicHeight) {
                                final View adImgLayout = helper.getView(R.id.ad_photo_blur_bg);
                                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adImgLayout
                                        .getLayoutParams();
                                // Float division keeps the ratio exact: a 1280x720 image gives
                                // about 1.78 rather than 1, and AdManager then maps that to its
                                // best matching ad ratio. Width is the screen width minus 24dp,
                                // and height is width divided by the ratio. So a 1008px width at
                                // ratio 1.78 gives about 567px.
                                float scale = intrinsicWidth / (intrinsicHeight * 1.0f);
                                scale = AdManager.getInstance().bestMatchAdScale(scale);
                                lp.width = DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(24f);
                                lp.height = (int) (lp.width / scale);
                                adImgLayout.setLayoutParams(lp);
                            }
                        });
                //广告标签
                if (bean.isShowAdFlag()) {
                    // The logo uses the gdt mipmap for NativeADDataRef ads and the baidu mipmap
                    // for native ad objects of type e. Any other or missing object, or a bean
                    // without the ad flag, hides the logo.
                    if (bean.getmNativeAd() != null && bean.getmNativeAd() instanceof NativeADDataRef) {
                        helper.getView(R.id.ad_logo_img).setVisibility(View.VISIBLE);
                        helper.setImageDrawable(R.id.ad_logo_img, mContext.getResources().getDrawable(R.mipmap.gdt));
                    } else if (bean.getmNativeAd() != null && bean.getmNativeAd() instanceof e) {
                        helper.getView(R.id.ad_logo_img).setVisibility(View.VISIBLE);
                        helper.setImageDrawable(R.id.ad_logo_img, mContext.getResources().getDrawable(R.mipmap.baidu));
                    } else
                        helper.getView(R.id.ad_logo_img).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.ad_logo_img).setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * UI事件绑定
     *
     * @param helper
     * @param bean
     */
    private void bindClickListener(final ViewHolderHelper helper, final NewsMixedListBean.NewsMixedBean bean) {
        // item根布局单击事件
        helper.setOnClickListener(R.id.layout_root, new View.OnClickListener() {
            @Override
            public void onClick(View itemRootView) {
                // 1、设置已读
                bean.setHasRead(true);
                // Setting the read flag on the bean keeps the row dimmed after rebinding.
                // Recoloring the views here shows the change at once, without waiting for a
                // rebind.
                helper.setTextColorRes(R.id.news_title_tv, R.color.alpha_20_black);
                helper.setTextColorRes(R.id.news_comments_tv, R.color.alpha_20_black);
                helper.setTextColorRes(R.id.news_source_tv, R.color.alpha_20_black);
                // 2、进行数据上报
                if (bean.isAdvert()) {
                    // Adverts that carry a native ad object are handled by AdManager, which
                    // receives the row view and the report key. This path does not call
                    // openDetailPage.
                    if (bean.getmNativeAd() != null) {
                        // 广告：点击上报
                        AdManager.handlePlatformAd(helper, bean, itemRootView, 1000029, reportPrefix + "." + getHotNewsPosition(helper));
                    } else {
                        // If the local handler reports that it consumed the click, the method
                        // returns at once, which also skips the per-position event at the end.
                        // Otherwise the ad is reported as a click and opened like a news item.
                        if (localAdHandler.handleLocalAd(mContext, bean, 1000029, reportPrefix + "." +
                                getHotNewsPosition(helper), false)) {
                            return;
                        }
                        ReportUtils.newsPageReport(bean.getCallbackExtra(), 2);
                        ReportUtils.reportAdvertStatistics(1000029, reportPrefix + "." + getHotNewsPosition(helper),
                                bean.getAdSourceType(), bean.getNid(), 1);
                        // 广告跳转
                        openDetailPage(mContext, bean);
                    }
                } else {
                    // 新闻：点击上报
                    ReportUtils.newsPageReport(bean.getCallbackExtra(), 2);
                    // News clicks report the literal value 19 and the bean type along with the
                    // title.
                    ReportUtils.reportNewsClick("新闻", bean.getTitle(), 19, bean.getType());

                    // 新闻跳转
                    openDetailPage(mContext, bean);
                }
                // 进行事件上报
                reportHotNewsClick(helper);
            }
        });
    }

    /**
     * 打开网页
     *
     * @param mixedBean
     */
    private void openDetailPage(Context context, NewsMixedListBean.NewsMixedBean mixedBean) {
        // The detail page always receives the URL, description, icon URL and fromUM set to true.
        // The isVideo and from360 flags are added only when they apply, so otherwise they are
        // absent from the extras.
        Intent i = new Intent(context, WebSearchActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("webUrl", mixedBean.getDetailUrl());
        if (mixedBean.isHasVideo()) {
            bundle.putBoolean("isVideo", true);
        }
        if ("_360".equals(mixedBean.getType())) {
            bundle.putBoolean("from360", true);
        }
        bundle.putBoolean("fromUM", true);
        bundle.putString("to_detail_description", mixedBean.getDescription());
        bundle.putString("to_detail_icon_url", mixedBean.getImageUrl());

        i.putExtras(bundle);
        context.startActivity(i);
    }

    /**
     * 进行事件上报
     *
     * @param helper
     */
    private void reportHotNewsClick(ViewHolderHelper helper) {
        // Only offset positions 0 to 3 fire an event, named with the one-based slot. For example,
        // adapter position 3 gives offset 1 and the pos_2 event; any other offset sends nothing.
        switch (getHotNewsPosition(helper)) {
            // 各个item的点击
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
        }
    }

    /**
     * 虚拟数字拼接
     *
     * @param bean
     * @return
     */
    private String buildCommentText(NewsMixedListBean.NewsMixedBean bean) {
        // Counts below 50 are replaced by MathUtil.getRandomNumber(1000, 10000), stored on the
        // bean so the row keeps the same number across rebinds; zero means no number has been
        // generated yet. For example, a count of 30 might become 4321, shown as 4321人正在阅读, while a
        // video with 120 comments shows 120人正在观看.
        int commentNum = bean.getCommentCount();

        if (commentNum < 50) {
            if (bean.getRandomNumber() == 0) {
                bean.setRandomNumber(MathUtil.getRandomNumber(1000, 10000));
            }
            commentNum = bean.getRandomNumber();
        }
        return commentNum + (bean.isHasVideo() ? "人正在观看" : "人正在阅读");
    }

    /**
     * 获取item在list中的position
     *
     * @param helper
     * @return
     */
    private int getHotNewsPosition(ViewHolderHelper helper) {
        // Subtracts 2 from the adapter position. Adapter positions 0 and 1 therefore give negative
        // offsets, which match no event slot and produce report keys such as pushNews.-1.
        return getPosition(helper) - 2;
    }
}
