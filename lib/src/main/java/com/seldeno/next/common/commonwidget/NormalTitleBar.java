package com.seldeno.next.common.commonwidget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeno.next.common.R;

/**
 * 普通标题栏：左返回、中标题、右侧两个图标（默认隐藏）
 */
public class NormalTitleBar extends RelativeLayout {
    private TextView tvBack;
    private TextView tvTitle;
    private ImageView ivRight;
    private ImageView ivRightSecond;

    public NormalTitleBar(Context context) {
        this(context, null);
    }

    public NormalTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.lib_normal_title_bar, this);
        if (getBackground() == null) {
            setBackgroundResource(R.color.lib_title_bar_bg);
        }
        tvBack = (TextView) findViewById(R.id.lib_ntb_back);
        tvTitle = (TextView) findViewById(R.id.lib_ntb_title);
        ivRight = (ImageView) findViewById(R.id.lib_ntb_right);
        ivRightSecond = (ImageView) findViewById(R.id.lib_ntb_right_second);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 布局里给 wrap_content 时用 48dp 高
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (48 * getResources().getDisplayMetrics().density), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** 点返回关闭页面 */
    public void backClickFinish(final Activity activity) {
        setOnBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void setOnBackListener(OnClickListener listener) {
        tvBack.setOnClickListener(listener);
    }

    public void setTitleText(String text) {
        tvTitle.setText(text);
    }

    public void setRightImagVisibility(boolean visible) {
        ivRight.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightSecondImagVisibility(boolean visible) {
        ivRightSecond.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightSecondImagSrc(int resId) {
        ivRightSecond.setImageResource(resId);
    }

    public void setOnRightSecondImagListener(OnClickListener listener) {
        ivRightSecond.setOnClickListener(listener);
    }

    public View getRightSecondImageView() {
        return ivRightSecond;
    }
}
