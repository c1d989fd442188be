/*
 * Shows a floating window at the top of the screen with news for a received push message. The
 * constructor asks the presenter for the "youlike" list right away, and the window is only created
 * when returnPushNewsList gets a non-empty list. The push bean's ad type then picks the display: a
 * banner for type 3, or the list adapter in a matching row layout for the other types. Item clicks
 * open the detail page or the home screen, report the click, tell UTrack about it and remove the
 * window. Closing removes rootView and sets it to null, so the next initView inflates a new one.
 */
package com.seldeno.next.pushnews.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeno.next.AggHomeApplication;
import com.seldeno.next.R;
import com.seldeno.next.ad.AdManager;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonwidget.banner.CustomBanner;
import com.seldeno.next.push.UmengPushMessageBean;
import com.seldeno.next.pushnews.adapter.PushNewsAdapter2;
import com.seldeno.next.pushnews.adapter.PushNewsBanner;
import com.seldeno.next.pushnews.contract.PushNewsContract;
import com.seldeno.next.pushnews.listener.PushNewsItemClickListener;
import com.seldeno.next.pushnews.model.PushNewsModel;
import com.seldeno.next.pushnews.presenter.PushNewsPresenter;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.ui.HomeActivity;
import com.seldeno.next.util.AppInstallUtil;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.LocalAdClickHandler;
import com.seldeno.next.util.ReportUtils;
import com.seldeno.next.util.RomUtils;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.List;

public class PushNewsPopup implements View.OnClickListener, PushNewsItemClickListener, PushNewsContract.View {

    private Context context;
    private ListView listView;
    private PushNewsAdapter2 adapter;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private View rootView;
    private UmengPushMessageBean pushBean;
    private TextView closeView;
    private TextView moreView;
    private PushNewsPresenter presenter;
    private LinearLayout bannerContainer;
    private RelativeLayout bottomBtnLayout;

    /**
     * Passed as the source number when a news click that is not an ad is reported.
     */
    private final int sourceId = 19;
    private float screenWidth = 0;

    private LocalAdClickHandler localAdHandler = new LocalAdClickHandler();

    /**
     * The fields must be set before loadPushNews, because the presenter's callback reads pushBean
     * and, on a click, message.
     */
    public PushNewsPopup(Context context, UmengPushMessageBean pushBean, UMessage message) {
        this.message = message;
        this.context = context;
        this.pushBean = pushBean;
        loadPushNews();
    }

    private UMessage message;
    /**
     * Sets up the WindowManager and layout parameters; initView uses both, so this must run before
     * it.
     */
    private void initWindowParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Because the window is not focusable, key input and focus stay with whatever app is
        // underneath, and the screen stays on while the window is showing.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; //不能获取焦点
        layoutParams.format = PixelFormat.TRANSLUCENT;
        //设置window type
        setWindowType(layoutParams);
        screenWidth = getScreenWidth(context);
    }

    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 设置WindowManager type
     */
    private void setWindowType(WindowManager.LayoutParams params) {
        // Up to API 18 and from API 25 on, TYPE_PHONE is always used. Between those levels the
        // checks run in order: MIUI gets TYPE_TOAST, Flyme gets TYPE_PHONE, then a true getAppOps
        // result gives TYPE_PHONE and anything else gives TYPE_TOAST.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else if (RomUtils.getInstance().isMIUI()) {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else if (RomUtils.getInstance().isFlyme()) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else if (AppInstallUtil.getAppOps(context)) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
    }

    /**
     * The popup registers itself as the contract's View, so the result arrives in
     * returnPushNewsList.
     */
    private void loadPushNews() {
        presenter = new PushNewsPresenter();
        presenter.mContext = context;
        presenter.setVM(this, new PushNewsModel());
        presenter.requestPushNewsList("youlike");
    }

    @Override
    public void returnPushNewsList(List<NewsMixedListBean.NewsMixedBean> newsList) {
       LogUtils.logd("push" + " --> newsList:" + newsList);
        // With a null or empty list nothing is inflated or added, so no window appears.
        if (newsList != null && newsList.size() > 0) {
            initWindowParams();
            initView();
            // For ad type 3 the list and bottom buttons are hidden, and a banner fills the
            // container and handles its own clicks through this popup.
            if (pushBean.getAdType() == 3) {
                bottomBtnLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                CustomBanner banner = new CustomBanner(context);
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE);
                bannerContainer.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bannerContainer.setVisibility(View.VISIBLE);
                new PushNewsBanner<>(context, banner, bannerContainer, newsList)
                        .setDisplayType(30576)
                        .setOnPushNewsItemClickListener(this)
                        .initBanner();
            } else {
                // Types 0 and 1 show at most three rows; the bottom buttons are only made visible
                // when items were cut off. For example, 5 items become 3 with buttons, while 2
                // items stay 2.
                if (pushBean.getAdType() == 0 || pushBean.getAdType() == 1) {
                    if (newsList.size() > 3) {
                        // subList returns a view of the presenter's list, not a copy.
                        newsList = newsList.subList(0, 3);
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                    }
                } else if (pushBean.getAdType() == 4 || pushBean.getAdType() == 2) {
                    // Types 2 and 4 keep one item, and the type is chosen again from that item.
                    // "a;b;c" gives 4 (three pictures); "a;b" or an empty value gives 2 (one large
                    // picture), which keeps the adapter's split[0..2] in range.
                    closeView.setVisibility(View.GONE);
                    bottomBtnLayout.setVisibility(View.GONE);
                    newsList = newsList.subList(0, 1);
                    if (!TextUtils.isEmpty(newsList.get(0).getImageList()) && newsList.get(0).getImageList().split(";").length >= 3) {
                        pushBean.setAdType(4);
                    } else {
                        pushBean.setAdType(2);
                    }
                }
                listView.setVisibility(View.VISIBLE);
                bannerContainer.setVisibility(View.GONE);
                adapter.setData(newsList);
                // The ad type is used directly as the adapter's view type; any value other than 0
                // to 4 is passed through unchanged.
                adapter.setViewType(pushBean.getAdType());
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void initView() {
        LogUtils.loge("initView");
        // An existing rootView is reused; after close it is null, so a new view is inflated. The
        // adapter is rebuilt on every call either way.
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.hot_news_push_news, null);
        }
        closeView = (TextView) rootView.findViewById(R.id.tv_push_news_close);
        moreView = (TextView) rootView.findViewById(R.id.tv_push_news_more);
        closeView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        bottomBtnLayout = (RelativeLayout) rootView.findViewById(R.id.rl_push_news_bottom_btn);
        bannerContainer = (LinearLayout) rootView.findViewById(R.id.banner_ad_container_bottom);
        listView = (ListView) rootView.findViewById(R.id.lv_push_news);
        adapter = new PushNewsAdapter2(context);
        adapter.setOnPushNewsItemClickListener(this);
        listView.setAdapter(adapter);
        try {
            // A view that is already attached is removed first, because WindowManager does not
            // accept adding the same view twice. Any exception here is printed and the popup
            // simply stays hidden.
            if (rootView.getParent() != null) {
                windowManager.removeView(rootView);
            }
            windowManager.addView(rootView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void close() {
        // Calling this again after close does nothing, because rootView is then null.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                windowManager.removeView(rootView);
            }
            rootView = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Close also reports the dismissal to UTrack and logs an event; "more" only removes the
        // window and opens the home screen.
        if (view.getId() == R.id.tv_push_news_close) {
            close();
            UTrack.getInstance(context).trackMsgDismissed(message);
            EventTracker.onEvent(context, "hotnews_custom_push_drag_close");
        } else if (view.getId() == R.id.tv_push_news_more) {
            close();
            openHomeActivity();
        }
    }

    private void openHomeActivity() {
        Intent intent = new Intent(context, HomeActivity.class);
        // The context may not be an Activity, and starting an activity from any other context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onItemClickListener(NewsMixedListBean.NewsMixedBean newsBean, View view, int eventID, String from) {
        // An item with a detail URL opens the web page; without one it opens the home screen. In
        // both cases the click is then reported and tracked, and the window is closed.
        if (!TextUtils.isEmpty(newsBean.getDetailUrl())) {
            openDetailPage(newsBean.getDetailUrl(), newsBean.getDescription(), newsBean.getImageUrl());
        } else {
            openHomeActivity();
        }
        handleItemClick(newsBean, view, eventID, from);
        UTrack.getInstance(AggHomeApplication.getInstance()).trackMsgClick(message);
        close();
    }

    @Override
    public void onIgnoreClickListener() {
        close();
    }

    private void handleItemClick(NewsMixedListBean.NewsMixedBean newsMixedBean, View view, int eventID, String from) {
        // For ads, a native ad goes to AdManager. Otherwise the local handler is tried, and the
        // page and ad-statistics reports are only sent when it returns false. Plain news always
        // sends the page report and the click report.
        if (newsMixedBean.isAdvert()) {
            if(newsMixedBean.getmNativeAd() != null){
                AdManager.handlePlatformAd(null, newsMixedBean, view, eventID, from);
            }else if (!localAdHandler.handleLocalAd(context, newsMixedBean, eventID, from, false)) {
                ReportUtils.newsPageReport(newsMixedBean.getCallbackExtra(), 2);
                ReportUtils.reportAdvertStatistics(1000032, from, newsMixedBean.getAdSourceType(), newsMixedBean.getNid(), 1);
            }
        } else {
            ReportUtils.newsPageReport(newsMixedBean.getCallbackExtra(), 2);
            ReportUtils.reportNewsClick("新闻", newsMixedBean.getTitle(), sourceId, newsMixedBean.getType());
        }
    }

    private void openDetailPage(String url, String description, String picUrl) {
        Intent intent = new Intent(context, WebSearchActivity.class);
        // The extras carry the URL, description and icon for the page, and flag that it was opened
        // from the push message.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("webUrl", url);
        intent.putExtra("to_detail_description", description);
        intent.putExtra("to_detail_icon_url", picUrl);
        intent.putExtra("fromUM", true);
        context.startActivity(intent);
    }

}
