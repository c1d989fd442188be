/*
 * Shows a push notification as a top overlay whose icon, url, title and description come from a
 * JSONObject instead of a bean. showDragView parses those four fields into instance strings, fills
 * the views, posts a show message to a weakly held handler and adds the window. onClick later
 * reads the same strings to open WebSearchActivity. Taps on the body or the close button, and
 * swipes, are recorded with UTrack and EventTracker, and taps end with removeDragView.
 */
package com.seldeno.next.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.common.commonutils.ImageLoaderUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.util.EventTracker;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengPushDragView extends DragView implements View.OnClickListener {
    private static final int MSG_SHOW = 0x01;
    private JSONObject json;
    private TextView descView;
    private TextView titleView;
    private ImageView iconView;
    private UMessage uMessage;

    private UmengDragShowHandler dragHandler = new UmengDragShowHandler(this);

    /**
     * These stay empty until showDragView parses the JSON; onClick reads them, so a page opens
     * only for a url parsed there.
     */
    private String iconUrl = "";
    private String url = "";
    private String title = "";
    private String desc = "";

    public UmengPushDragView(Context context, JSONObject json, UMessage uMessage) {
        // No bean is passed, so DragView inflates with adType 0; the layout returned is the same
        // for every adType anyway.
        super(context);
        this.context = context;
        this.json = json;
        this.uMessage = uMessage;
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
        ImageView clearIv = (ImageView) contentView.findViewById(R.id.iv_float_close);
        RelativeLayout clearLayout = (RelativeLayout) contentView.findViewById(R.id.rl_clean_float);
        iconView = (ImageView) contentView.findViewById(R.id.iv_float_icon);
        clearLayout.setOnClickListener(this);
        clearIv.setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.tv_float_title);
        descView = (TextView) contentView.findViewById(R.id.tv_float_desc);
    }

    /**
     * 新版 UMeng 推送（显示悬浮view）
     */
    @Override
    public void showDragView() {
        // A null json skips parsing and showing entirely.
        if (json != null) {
            try {
                // getString throws on a missing key, so reading stops at the first absent field.
                // For example, if title is missing, iconUrl and url keep their raw values, title
                // and desc stay as they were, and the backslash stripping below is skipped.
                iconUrl = json.getString("icon");
                url = json.getString("url");
                title = json.getString("title");
                desc = json.getString("desc");
                // The regex \\\\ matches a single backslash, so for example a\/b becomes a/b.
                iconUrl = iconUrl.replaceAll("\\\\", "");
                url = url.replaceAll("\\\\", "");
            } catch (JSONException e) {
                LogUtils.loge("解析字段时出错了！");
            }
            LogUtils.logi(" iconAddress = " + iconUrl);
            LogUtils.logi(" url = " + url);
            LogUtils.logi(" title = " + title);
            LogUtils.logi(" desc = " + desc);
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageLoaderUtils.display(context, iconView, iconUrl, R.drawable.default_gray_rectangle,R.mipmap.custom_push_icon);
            }
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            if (!TextUtils.isEmpty(desc)) {
                descView.setText(desc);
            }
            // The message is queued before super.showDragView() but handled on a later looper
            // turn, so on the same thread the view becomes visible and onDragShow fires after the
            // window is added.
            dragHandler.sendEmptyMessage(MSG_SHOW);
            super.showDragView();
        }
    }

    @Override
    protected void onSwipeDismissed() {
        UTrack.getInstance(context).trackMsgDismissed(uMessage);
        EventTracker.onEvent(context, "hotnews_custom_push_drag_close");
    }

    @Override
    public void onClick(View view) {
        // This view has no adType gate: a body tap always tracks a click and removes the overlay,
        // and it opens the page only when url is non-empty.
        if (view.getId() == R.id.rl_clean_float) {
            UTrack.getInstance(context).trackMsgClick(uMessage);
            EventTracker.onEvent(context, "hotnews_custom_push_click");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, WebSearchActivity.class);
                intent.putExtra("to_detail_description", desc);
                intent.putExtra("to_detail_icon_url", iconUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("webUrl", url);
                intent.putExtra("fromUM", true);
                context.startActivity(intent);
            }
            removeDragView();
        } else if (view.getId() == R.id.iv_float_close) {
            UTrack.getInstance(context).trackMsgDismissed(uMessage);
            EventTracker.onEvent(context, "hotnews_custom_push_close_click");
            removeDragView();
        }
    }

    /**
     * It makes contentView visible if it is still present and calls onDragShow; holding the view
     * weakly means a queued message never keeps it alive.
     */
    private static class UmengDragShowHandler extends Handler {
        private WeakReference<UmengPushDragView> viewRef = null;

        public UmengDragShowHandler(UmengPushDragView dragView) {
            viewRef = new WeakReference<>(dragView);
        }

        @Override
        public void handleMessage(Message msg) {
            UmengPushDragView dragView = viewRef.get();
            if (dragView != null) {
                switch (msg.what) {
                    case MSG_SHOW:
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
