/*
 * Turns a Umeng push message into a full-width overlay at the top of the screen, and handles taps
 * on it by opening a web page or a download link and reporting the result. The constructor parses
 * the message's custom JSON into a PushAdInfo and prepares the window layout params. show() then
 * removes any earlier view and adds a new one, onClick routes a tap by clickType, and close()
 * detaches the view. The adInfo parsed once in the constructor is shared by show and onClick, so
 * show must follow construction and onClick relies on adInfo being non-null. A Handler can hide or
 * reveal the current view.
 */
package com.seldeno.next.push;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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
import com.seldeno.next.util.AppInstallUtil;
import com.seldeno.next.util.BaseHttpParamUtils;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.EventTracker;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.json.JSONObject;

public class PushFloatWindow implements View.OnClickListener {
    private Context context;

    private WindowManager windowManager;

    /**
     * Its custom string is the JSON source for adInfo; the same object is handed to UTrack when
     * the window is tapped or dismissed.
     */
    private UMessage message;
    private List<String> labels;

    private PushAdInfo adInfo;
    private WindowManager.LayoutParams layoutParams;

    private View floatView;
    private boolean showing; //悬浮窗是否正在显示
    private boolean closed; //悬浮窗是否被用户关闭
    ImageView iconView;
    ImageView closeButton;
    RelativeLayout cleanLayout;
    private TextView hintView;

    /**
     * Must run on a thread with a Looper, because the messageHandler field initializer calls new
     * Handler() with no Looper, and that throws when the thread has none.
     */
    public PushFloatWindow(Context context, UMessage message) {
        this.context = context;
        this.message = message;
        // Fires on every construction, before parsing, so it counts messages received even when
        // their JSON is unusable.
        EventTracker.onEvent(ContextUtils.getContext(), "hotnews_push_recive");        //hotnews+push接受到推送事件（统计）

        parseAdInfo();
        // adInfo is null only when the custom string could not be parsed as a JSON object at all;
        // missing individual keys still yield a non-null object.
        if (adInfo != null) {
            EventTracker.onEvent(ContextUtils.getContext(), "hotnews_push_json_pares_success");        //hotnews+push解析推送的json成功事件（统计）
        }
        showing = false;
        closed = false;
        windowManager = (WindowManager) this.context.getSystemService(android.content.Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置flag
        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags = flags;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Runs after context is assigned, because the type choice may query app ops through that
        // context.
        setWindowType(layoutParams);
    }

    /**
     * Each key is read in its own try block, so a missing or wrongly typed key (getInt and
     * getString throw) leaves that field at its default while the others still load. For example,
     * custom {"type":2,"AdType":1} gives clickType 0 and url null. adInfo is assigned only after
     * every field is read, so it is either null or fully processed.
     */
    private void parseAdInfo() {
        try {
            String params = this.message.custom;  //推送自定义参数（json格式字符串）
            PushAdInfo adInfo = new PushAdInfo();
            JSONObject jsonObject = new JSONObject(params);
            try {
                adInfo.setType(jsonObject.getInt("type"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                adInfo.setAdType(jsonObject.getInt("AdType"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                adInfo.setClickType(jsonObject.getInt("ClickType"));
            } catch (Exception e) {
            }
            try {
                // The regex "\\\\" matches one literal backslash, so every backslash is removed;
                // an escaped value such as a\/b becomes a/b.
                adInfo.setUrl(jsonObject.getString("url").replaceAll("\\\\", ""));
            } catch (Exception e) {
            }
            try {
                adInfo.setIcon(jsonObject.getString("icon").replaceAll("\\\\", ""));
            } catch (Exception e) {
            }
            try {
                adInfo.setTitle(jsonObject.getString("title"));
            } catch (Exception e) {
            }
            try {
                adInfo.setDesc(jsonObject.getString("desc"));
            } catch (Exception e) {
            }
            try {
                adInfo.setDetailUrl(jsonObject.getString("detailUrl").replaceAll("\\\\", ""));
            } catch (Exception e) {
            }
            try {
                adInfo.setBigIcon(jsonObject.getString("bigIcon").replaceAll("\\\\", ""));
            } catch (Exception e) {
            }
            try {
                adInfo.setBigDesc(jsonObject.getString("bigDesc"));
            } catch (Exception e) {
            }
            try {
                adInfo.setDownloadUrl(jsonObject.getString("downloadUrl").replaceAll("\\\\", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                adInfo.setDownloadIcon(jsonObject.getString("downloadIcon").replaceAll("\\\\", ""));
            } catch (Exception e) {
            }
            try {
                adInfo.setAppName(jsonObject.getString("appName"));
            } catch (Exception e) {
            }
            try {
                adInfo.setPackageName(jsonObject.getString("packageName"));
            } catch (Exception e) {
            }
            try {
                adInfo.setVerName(jsonObject.getString("verName"));
            } catch (Exception e) {
            }
            try {
                adInfo.setVerCode(jsonObject.getString("verCode"));
            } catch (Exception e) {
            }
            try {
                adInfo.setBackUrl(jsonObject.getString("backUrl"));
            } catch (Exception e) {
            }
            try {
                adInfo.setPullUpPackageName(jsonObject.getString("pullUpPackageName"));
            } catch (Exception e) {
            }
            try {
                adInfo.setPullUpPic(jsonObject.getString("pullUpPic"));
            } catch (Exception e) {
            }
            try {
                adInfo.setPullUpTitle(jsonObject.getString("pullUpTitle"));
            } catch (Exception e) {
            }
            try {
                adInfo.setPullUpDesc(jsonObject.getString("pullUpDesc"));
            } catch (Exception e) {
            }
            try {
                adInfo.setClassCode(jsonObject.getString("classCode"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                adInfo.setSource(jsonObject.getString("source"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.adInfo = adInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示
    public void show() {
        // The adType default of 0 from a missing key lands here, so such messages only clear any
        // earlier window.
        if (adInfo == null || adInfo.getAdType() == 0) {
            close();
        } else {
            // The exposure event fires before the type checks below, so it also counts messages
            // that end up drawing nothing.
            EventTracker.onEvent(this.context, "hotnews_ym_desktop_show");           //通知栏悬浮窗曝光统计
            // close() detaches and nulls any earlier view and sets closed to true; closed is reset
            // right after because a new view is about to be shown.
            close();
            closed = false;

            if (adInfo.getType() == 2 && adInfo.getAdType() == 1) {
                // For clickType 10 the window appears only when packageName is non-empty and
                // AppInstallUtil reports that app as installed; otherwise show returns with
                // nothing attached.
                if (adInfo.getClickType() == 10 && (TextUtils.isEmpty(adInfo.getPackageName()) || !AppInstallUtil.isAppInstall(adInfo.getPackageName()))) {
                    return;
                }
                // close() has just set floatView to null, so a fresh layout is inflated on each
                // show.
                if (floatView == null) {
                    //渲染悬浮窗布局文件
                    floatView = View.inflate(context, R.layout.hn_um_push_small_icon, null);
                }
                //************初始化悬浮窗视图布局控件（页面背景，关闭按钮，图标，标题，描述）
                closeButton = (ImageView) floatView.findViewById(R.id.iv_float_close);
                cleanLayout = (RelativeLayout) floatView.findViewById(R.id.rl_clean_float);
                iconView = (ImageView) floatView.findViewById(R.id.iv_float_icon);
                cleanLayout.setOnClickListener(this);
                closeButton.setOnClickListener(this);

                TextView titleView = (TextView) floatView.findViewById(R.id.tv_float_title);
                TextView echoView = (TextView) floatView.findViewById(R.id.tv_float_desc);

                // Empty icon, title or desc fields leave what the inflated layout already shows.
                if (!TextUtils.isEmpty(adInfo.getIcon())) {
                    ImageLoaderUtils.display(context, iconView, adInfo.getIcon(),R.drawable.default_gray_rectangle, R.mipmap.custom_push_icon);
                }

                if (!TextUtils.isEmpty(adInfo.getTitle())) {
                    titleView.setText(adInfo.getTitle());
                }
                if (!TextUtils.isEmpty(adInfo.getDesc())) {
                    echoView.setText(adInfo.getDesc());
                }
                try {
                    // A view that is still attached is removed first, because adding a view that
                    // already has a parent makes addView throw.
                    if (floatView.getParent() != null) {
                        windowManager.removeView(floatView);
                    }
                    // addView can throw, for example when the window type is not permitted; the
                    // error is only printed and show carries on to the code below.
                    windowManager.addView(floatView, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                floatView.setClickable(true);
            }
            // Only the type-2 ad above builds a view; for other ad types there is nothing to add.
            if (floatView == null) {
                return;
            }
            // The view attached above is detached and added again with the same layout params.
            try {
                if (floatView.getParent() != null) {
                    windowManager.removeView(floatView);
                }
                windowManager.addView(floatView, layoutParams);
            } catch (Exception e) {

            }
            floatView.setClickable(true);
        }
    }

    //关闭
    public void close() {
        showing = false;
        closed = true;
        if (floatView != null) {
            if (floatView.getParent() != null) {
                windowManager.removeView(floatView);
            }
            floatView = null;

        }
    }

    /**
     * Uses TYPE_PHONE on SDK 18 and below and on SDK 25 and above. Between those, TYPE_PHONE is
     * used when AppInstallUtil.getAppOps returns true, else TYPE_TOAST; for example, SDK 23 with
     * getAppOps false gives TYPE_TOAST.
     */
    private void setWindowType(WindowManager.LayoutParams params) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // sdk <= 18, 表示绘制在所有activity的上层
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            if (AppInstallUtil.getAppOps(context)) {  // sdk > 18 but < 25,
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_clean_float:
                UTrack.getInstance(context).trackMsgClick(message);
                // clickType 1 opens the url in WebSearchActivity when it is non-empty and closes
                // the window in either case.
                if (adInfo.getClickType() == 1) {
                    if (!TextUtils.isEmpty(adInfo.getUrl())) {
                        intent = new Intent(context, WebSearchActivity.class);
                        // NEW_TASK is needed because context need not be an Activity, and starting
                        // an activity from a non-Activity context requires that flag.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("webUrl", adInfo.getUrl());
                        intent.putExtra("to_detail_description", adInfo.getDesc());
                        intent.putExtra("to_detail_icon_url", adInfo.getIcon());
                        intent.putExtra("fromUM", true);
                        this.context.startActivity(intent);
                    }
                    close();
                } else if (adInfo.getClickType() == 10) {
                    try {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Uri.parse throws on a null downloadUrl, and startActivity throws when
                        // nothing handles the link; either failure jumps to the catch, which
                        // reports with status "11" instead of "1".
                        intent.setData(Uri.parse(adInfo.getDownloadUrl()));
                        this.context.startActivity(intent);
                        // Sent only after startActivity returns. An empty verName or verCode is
                        // sent as the text "NULL", and the Wi-Fi argument is "1" or "0" from
                        // NetWorkUtils.isWifi. The response and any error are only logged.
                        Api.getDefault(HostType.RELEASE_SHYZ_HOST).reportThirdAppToSelfBack(Api.CACHE_CONTROL_AGE, ContextUtils.getPackageName(), adInfo.getPackageName(), adInfo.getAppName(), TextUtils.isEmpty(adInfo.getVerName()) ? "NULL" : adInfo.getVerName(), TextUtils.isEmpty(adInfo.getVerCode()) ? "NULL" : adInfo.getVerCode(), "1", NetWorkUtils.isWifi(context) ? "1" : "0", "0", BaseHttpParamUtils.getAndroidId(), BaseHttpParamUtils.getPhoneModel(), BaseHttpParamUtils.getAndroidSystemVersion() + "")
                                .compose(RxSchedulers.<BaseAdResponse>io_main())
                                .subscribe(new RxSubscriber<BaseAdResponse>(ContextUtils.getContext(), false) {
                                    @Override
                                    protected void _onNext(BaseAdResponse baseAdResponse) {
                                        onSuccessResponse(baseAdResponse);
                                    }

                                    protected void onSuccessResponse(BaseAdResponse baseAdResponse) {
                                        LogUtils.loge("success --> baseAdResponse:" + baseAdResponse.toString());
                                    }

                                    @Override
                                    protected void _onError(String message) {
                                        LogUtils.loge("success:" + message);
                                    }
                                });

                    } catch (Exception e) {
                        e.printStackTrace();
                        Api.getDefault(HostType.RELEASE_SHYZ_HOST).reportThirdAppToSelfBack(Api.CACHE_CONTROL_AGE, ContextUtils.getPackageName(), adInfo.getPackageName(), adInfo.getAppName(), TextUtils.isEmpty(adInfo.getVerName()) ? "NULL" : adInfo.getVerName(), TextUtils.isEmpty(adInfo.getVerCode()) ? "NULL" : adInfo.getVerCode(), "11", NetWorkUtils.isWifi(context) ? "1" : "0", "0", BaseHttpParamUtils.getAndroidId(), BaseHttpParamUtils.getPhoneModel(), BaseHttpParamUtils.getAndroidSystemVersion() + "")
                                .compose(RxSchedulers.<BaseAdResponse>io_main())
                                .subscribe(new RxSubscriber<BaseAdResponse>(ContextUtils.getContext(), false) {
                                    @Override
                                    protected void _onNext(BaseAdResponse baseAdResponse) {
                                        onSuccessResponse(baseAdResponse);
                                    }

                                    protected void onSuccessResponse(BaseAdResponse baseAdResponse) {
                                        LogUtils.loge("exception --> baseAdResponse:" + baseAdResponse.toString());
                                    }

                                    @Override
                                    protected void _onError(String message) {
                                        LogUtils.loge("exception:" + message);
                                    }
                                });
                    }
                }
                // Runs for every layout tap, including clickType values other than 1 and 10, so
                // those taps just close the window.
                close();
                break;
            case R.id.iv_float_close:
                UTrack.getInstance(context).trackMsgDismissed(message);
                close();
                break;
        }
    }

    /**
     * Acts on whichever floatView is current: what 0 hides it, what 1 shows it, and what 2 reveals
     * hintView. Other what values are ignored.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (floatView != null) {
                        floatView.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (floatView != null) {
                        floatView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    hintView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
}
