package com.seldeno.next.common.commonwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldeno.next.common.R;

/**
 * 加载提示：加载中、出错（点击重新加载）、自定义图片；finish 时隐藏自己
 */
public class LoadingTip extends LinearLayout {

    public enum LoadStatus {
        custom, finish, loading, netError, sereverError, urlError
    }

    public interface onReloadListener {
        void reload();
    }

    private ImageView imgTip;
    private ProgressBar progress;
    private TextView tvTip;
    private LoadStatus status = LoadStatus.finish;
    private onReloadListener reloadListener;

    public LoadingTip(Context context) {
        this(context, null);
    }

    public LoadingTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(android.view.Gravity.CENTER);
        // 可点击：盖住下层内容，出错时点击重试
        setClickable(true);
        inflate(context, R.layout.lib_loading_tip, this);
        imgTip = (ImageView) findViewById(R.id.lib_tip_img);
        progress = (ProgressBar) findViewById(R.id.lib_tip_progress);
        tvTip = (TextView) findViewById(R.id.lib_tip_text);
        setVisibility(GONE);
    }

    public void setLoadingTip(LoadStatus loadStatus) {
        show(loadStatus, 0, null);
    }

    /**
     * res 是图片（mipmap/drawable，custom 用）或字符串（netError 等的提示文字），按资源类型区分
     */
    public void setLoadingTip(LoadStatus loadStatus, int res) {
        if ("string".equals(getResources().getResourceTypeName(res))) {
            show(loadStatus, 0, getResources().getString(res));
        } else {
            show(loadStatus, res, null);
        }
    }

    /** msg 替换该状态的默认文字 */
    public void setLoadingTip(LoadStatus loadStatus, String msg) {
        show(loadStatus, 0, msg);
    }

    public LoadStatus getLoadingTip() {
        return status;
    }

    public void setOnReloadListener(onReloadListener listener) {
        this.reloadListener = listener;
    }

    private void show(LoadStatus loadStatus, int img, String msg) {
        status = loadStatus;
        if (loadStatus == LoadStatus.finish) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int text = 0;
        switch (loadStatus) {
            case netError:
                img = R.drawable.lib_tip_net_error;
                text = R.string.lib_tip_net_error;
                break;
            case sereverError:
                img = R.drawable.lib_tip_server_error;
                text = R.string.lib_tip_server_error;
                break;
            case urlError:
                img = R.drawable.lib_tip_url_error;
                text = R.string.lib_tip_url_error;
                break;
            case loading:
                text = R.string.loading;
                break;
            default:
                break;
        }
        progress.setVisibility(loadStatus == LoadStatus.loading ? VISIBLE : GONE);
        imgTip.setVisibility(img != 0 ? VISIBLE : GONE);
        if (img != 0) {
            imgTip.setImageResource(img);
        }
        if (msg == null && text != 0) {
            msg = getResources().getString(text);
        }
        tvTip.setVisibility(msg != null ? VISIBLE : GONE);
        tvTip.setText(msg);
    }

    private boolean isError() {
        return status == LoadStatus.netError || status == LoadStatus.sereverError || status == LoadStatus.urlError;
    }

    @Override
    public boolean performClick() {
        // 出错状态下点击即重新加载；调用方自己的 OnClickListener 照常收到点击
        if (isError() && reloadListener != null) {
            reloadListener.reload();
        }
        return super.performClick();
    }
}
