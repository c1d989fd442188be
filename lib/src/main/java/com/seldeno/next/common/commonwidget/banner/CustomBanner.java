package com.seldeno.next.common.commonwidget.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 轮播：每页的 View 由 ViewCreator 创建（每个位置只建一次）并在显示时 updateUI；
 * 位置即数据下标；startTurning 后按间隔翻页，到末页后回到第 0 页。
 */
public class CustomBanner<T> extends FrameLayout {

    public enum IndicatorStyle {
        NONE, ORDINARY
    }

    public interface ViewCreator<T> {
        View createView(Context context, int position);

        void updateUI(Context context, View view, int position, T data);
    }

    public interface OnPageClickListener {
        void onPageClick(int position, Object data);
    }

    private ViewPager mPager;
    private LinearLayout mIndicator;
    private IndicatorStyle mStyle = IndicatorStyle.ORDINARY;
    private int mIndicatorInterval;
    private ViewCreator<T> mCreator;
    private List<T> mData = new ArrayList<>();
    private final SparseArray<View> mViews = new SparseArray<>();
    private OnPageClickListener mClickListener;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private long mTurnInterval;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            int count = mData.size();
            if (count > 1) {
                int next = (mPager.getCurrentItem() + 1) % count;
                mPager.setCurrentItem(next, next != 0);
            }
            postDelayed(this, mTurnInterval);
        }
    };

    public CustomBanner(Context context) {
        this(context, null);
    }

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mIndicator = new LinearLayout(context);
        int pad = dp(8);
        mIndicator.setPadding(pad, pad, pad, pad);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mIndicatorInterval = dp(6);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public void setIndicatorStyle(IndicatorStyle style) {
        mStyle = style;
        updateIndicator();
    }

    public CustomBanner<T> setPages(ViewCreator<T> creator, List<T> data) {
        mCreator = creator;
        mData = data != null ? data : new ArrayList<T>();
        mViews.clear();
        mPager.setAdapter(new BannerAdapter());
        updateIndicator();
        return this;
    }

    /** 指示点之间的间距（px） */
    public CustomBanner<T> setIndicatorInterval(int interval) {
        mIndicatorInterval = interval;
        updateIndicator();
        return this;
    }

    /** 翻页动画时长（ms），替换 ViewPager 的 Scroller 实现 */
    public CustomBanner<T> setScrollDuration(final int duration) {
        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            f.set(mPager, new Scroller(getContext(), new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            }) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int d) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /** 每隔 interval 毫秒翻到下一页 */
    public CustomBanner<T> startTurning(long interval) {
        mTurnInterval = interval;
        removeCallbacks(mTurn);
        if (interval > 0) postDelayed(mTurn, interval);
        return this;
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        mClickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (mPageChangeListener != null) mPager.removeOnPageChangeListener(mPageChangeListener);
        mPageChangeListener = listener;
        if (listener != null) mPager.addOnPageChangeListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }

    private void updateIndicator() {
        mIndicator.removeAllViews();
        if (mStyle == IndicatorStyle.NONE || mData.size() < 2) {
            return;
        }
        for (int i = 0; i < mData.size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == mPager.getCurrentItem() ? Color.WHITE : 0x80FFFFFF);
            View v = new View(getContext());
            v.setBackground(dot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = i == 0 ? 0 : mIndicatorInterval;
            mIndicator.addView(v, lp);
        }
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = mViews.get(position);
            if (view == null) {
                view = mCreator.createView(getContext(), position);
                mViews.put(position, view);
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) mClickListener.onPageClick(position, mData.get(position));
                }
            });
            mCreator.updateUI(getContext(), view, position, mData.get(position));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
