/*
 * Shows a push notification described by an UmengPushMessageBean as a top overlay with an icon, a
 * title and a description, and reacts to taps and swipes. showDragView fills the views from the
 * bean, posts a message to a weakly held handler that makes the view visible and calls onDragShow,
 * and adds the window through DragView. Body taps open the bean's url in WebSearchActivity or its
 * downloadUrl in a browser, depending on clickType, and the download path reports the outcome
 * through Api. Close taps and swipes record a dismissal with UTrack and EventTracker, and every
 * handled tap ends with removeDragView.
 */
package com.seldeno.next.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.BaseAdResponse;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.ImageLoaderUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.util.BaseHttpParamUtils;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.EventTracker;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.lang.ref.WeakReference;

public class HNUmengPushDragView extends DragView implements View.OnClickListener {
    private static final int MSG_SHOW = 0x01;
    private TextView descView;
    private TextView titleView;
    private ImageView iconView;
    private UMessage msg;

    /**
     * These are compared with pushBean.getClickType() in onClick: 0x01 opens the web page, and
     * closeClickType (0x0a) opens the download URL.
     */
    private final int openClickType = 0x01;
    private final int downloadClickType = 0x01;
    private final int closeClickType = 0x0a;

    /**
     * The handler is created after DragView's constructor has run, so it exists by the time
     * showDragView posts to it; it holds the view only weakly.
     */
    private HnDragShowHandler dragHandler = new HnDragShowHandler(this);


    /**
     * super stores the bean before init, so getDragViewLayoutId and findView already see it;
     * assigning context and pushBean here repeats what DragView did.
     */
    public HNUmengPushDragView(Context context, UmengPushMessageBean pushMessageBean, UMessage msg) {
        super(context, pushMessageBean);
        this.context = context;
        this.pushBean = pushMessageBean;
        this.msg = msg;
    }

    @Override
    public void onClick(View view) {
        // Clicks do anything only when adType is 0x01. For any other adType, including the default
        // 0, both the body and the close button are ignored, and the overlay stays until it is
        // swiped away.
        if (pushBean.getAdType() == 0x01) {
            if (view.getId() == R.id.rl_clean_float) {
                // A clickType other than 0x01 or 0x0a opens nothing, but the overlay is still
                // removed.
                if (pushBean.getClickType() == openClickType) {
                    openWebPage();
                } else if (pushBean.getClickType() == closeClickType) {
                    openDownloadUrl();
                }
                removeDragView();
            } else if (view.getId() == R.id.iv_float_close) {
                // The close button records a dismissal with UTrack and its own EventTracker event
                // before removal.
                UTrack.getInstance(context).trackMsgDismissed(msg);
                EventTracker.onEvent(context, "hotnews_custom_push_close_click");
                removeDragView();
            }
        }
    }

    /**
     * 所有类型统一使用同一布局
     */
    @Override
    public int getDragViewLayoutId(int adType) {
        return R.layout.hn_um_push_small_icon;
    }

    /**
     * 查找浮窗中的控件并设置点击监听
     */
    @Override
    public void findView() {
        // This runs inside DragView's constructor, which is why iconView, titleView and descView
        // are declared without initializers. The body row and the close icon share this listener,
        // and onClick tells them apart by id.
        ImageView clearIv = (ImageView) contentView.findViewById(R.id.iv_float_close);
        RelativeLayout clearLayout = (RelativeLayout) contentView.findViewById(R.id.rl_clean_float);
        iconView = (ImageView) contentView.findViewById(R.id.iv_float_icon);
        clearLayout.setOnClickListener(this);
        clearIv.setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.tv_float_title);
        descView = (TextView) contentView.findViewById(R.id.tv_float_desc);
    }

    @Override
    protected void onSwipeDismissed() {
        // A swipe dismissal is recorded with UTrack and with an EventTracker event separate from
        // the close-button event.
        UTrack.getInstance(context).trackMsgDismissed(msg);
        EventTracker.onEvent(context, "hotnews_custom_push_drag_close");
    }

    /**
     * 新版 UMeng 推送（显示悬浮view）
     */
    @Override
    public void showDragView() {
        if (pushBean != null) {
            // The regex \\\\ matches a single backslash, so every backslash is stripped; for
            // example, a\/b becomes a/b. getIcon() must not be null here, because replaceAll is
            // called on it directly.
            String iconAddress = pushBean.getIcon().replaceAll("\\\\", "");
            String title = pushBean.getTitle();
            String desc = pushBean.getDesc();
            // An empty icon, title or desc leaves the layout's own image or text in place.
            if (!TextUtils.isEmpty(iconAddress)) {
                ImageLoaderUtils.display(context, iconView, iconAddress, R.drawable.default_gray_rectangle,R.mipmap.custom_push_icon);
            }
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            if (!TextUtils.isEmpty(desc)) {
                descView.setText(desc);
            }
            // The show message is queued before the window is added but handled on a later turn of
            // the handler's looper, so on the same thread visibility and onDragShow follow
            // super.showDragView(). A null pushBean skips all of this, and nothing is shown.
            dragHandler.sendEmptyMessage(MSG_SHOW);

            super.showDragView();
        }
    }

    /**
     * 打开推送的网页详情
     */
    private void openWebPage() {
        // The click is tracked even when the url turns out empty and no page is opened.
        UTrack.getInstance(context).trackMsgClick(msg);
        EventTracker.onEvent(context, "hotnews_custom_push_click");
        String url = pushBean.getUrl().replaceAll("\\\\", "");
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, WebSearchActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("webUrl", url);
            intent.putExtra("to_detail_description", pushBean.getDesc());
            intent.putExtra("to_detail_icon_url", pushBean.getIcon());
            intent.putExtra("fromUM", true);
            context.startActivity(intent);
        }
    }


    /**
     * 用浏览器打开下载地址，并上报结果
     */
    private void openDownloadUrl() {
        // A browsable VIEW intent opens downloadUrl. Any exception in this block, such as a null
        // URL or no activity to handle the intent, falls into the catch, which sends the same
        // report with "11" instead of "1" as the seventh argument.
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(pushBean.getDownloadUrl()));
            context.startActivity(intent);
            // The report is sent only after startActivity returns. The version name and code
            // become the string NULL when empty, the network argument is "1" on Wi-Fi and "0"
            // otherwise, and the system version is turned into a String by concatenation.
            Api.getDefault(HostType.RELEASE_SHYZ_HOST).reportThirdAppToSelfBack(
                    Api.CACHE_CONTROL_AGE,
                    ContextUtils.getPackageName(),
                    pushBean.getPackageName(),//被唤醒的APP的包名
                    pushBean.getAppName(),//被唤醒APP应用名
                    TextUtils.isEmpty(pushBean.getVerName()) ? "NULL" : pushBean.getVerName(),//被唤醒APP的版本名
                    TextUtils.isEmpty(pushBean.getVerCode()) ? "NULL" : pushBean.getVerCode(),//被唤醒APP的版本号
                    "1",
                    NetWorkUtils.isWifi(context) ? "1" : "0",
                    "0",
                    BaseHttpParamUtils.getAndroidId(),
                    BaseHttpParamUtils.getPhoneModel(),
                    "" + BaseHttpParamUtils.getAndroidSystemVersion()
            ).compose(RxSchedulers.<Object>io_main()).subscribe(new RxSubscriber<Object>(ContextUtils.getContext(),false) {
                // The response is cast to BaseAdResponse and only logged; nothing is shown to the
                // user in either callback.
                @Override
                protected void _onNext(Object baseAdResponse) {
                    BaseAdResponse adResponse = (BaseAdResponse) baseAdResponse;
                    LogUtils.loge("success --> baseAdResponse:" + adResponse.toString());
                }

                @Override
                protected void _onError(String message) {
                    LogUtils.loge("success:" + message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // This branch is also reached when the first report call itself throws; in that case
            // the browser may already have opened, and this second report is sent as well.
            Api.getDefault(HostType.RELEASE_SHYZ_HOST).reportThirdAppToSelfBack(
                    Api.CACHE_CONTROL_AGE,
                    ContextUtils.getPackageName(),
                    pushBean.getPackageName(),//被唤醒的APP的包名
                    pushBean.getAppName(),//被唤醒APP应用名
                    TextUtils.isEmpty(pushBean.getVerName()) ? "NULL" : pushBean.getVerName(),//被唤醒APP的版本名
                    TextUtils.isEmpty(pushBean.getVerCode()) ? "NULL" : pushBean.getVerCode(),//被唤醒APP的版本号
                    "11",
                    NetWorkUtils.isWifi(context) ? "1" : "0",
                    "0",
                    BaseHttpParamUtils.getAndroidId(),
                    BaseHttpParamUtils.getPhoneModel(),
                    "" + BaseHttpParamUtils.getAndroidSystemVersion()
            ).compose(RxSchedulers.<Object>io_main()).subscribe(new RxSubscriber<Object>(ContextUtils.getContext(),false) {
                @Override
                protected void _onNext(Object baseAdResponse) {
                    BaseAdResponse adResponse = (BaseAdResponse) baseAdResponse;
                    LogUtils.loge("exception --> baseAdResponse:" + adResponse.toString());
                }

                @Override
                protected void _onError(String message) {
                    LogUtils.loge("exception:" + message);
                }
            });
        }
    }

    /**
     * The handler is static and holds a WeakReference, so a pending message does not keep the
     * overlay alive; if the view has been collected, the message is dropped.
     */
    private static class HnDragShowHandler extends Handler {
        private WeakReference<HNUmengPushDragView> viewRef = null;

        public HnDragShowHandler(HNUmengPushDragView dragView) {
            viewRef = new WeakReference<>(dragView);
        }

        @Override
        public void handleMessage(Message msg) {
            HNUmengPushDragView dragView = viewRef.get();
            if (dragView != null) {
                switch (msg.what) {
                    case MSG_SHOW:
                        // contentView is checked because removeDragView nulls it; a message
                        // handled after removal still notifies the listener.
                        if (dragView.contentView != null) {
                            dragView.contentView.setVisibility(VISIBLE);
                        }
                        if (dragView.listener != null) {
                            dragView.listener.onDragShow();
                        }
                        break;
                    default:
                        break;
                }
            }

            super.handleMessage(msg);
        }
    }
}
