package com.seldeno.next.common.commonwidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seldeno.next.common.R;
import com.seldeno.next.common.commonutils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 图片轮播：N 张图做成 N+2 页（首尾各一张假页），位置从 1 开始，第 i 张图在第 i 页；
 * 滑到假页时停下后跳回对应的真页。单击等手势由调用方在 getmViewPager() 上处理。
 */
public class BannerCarouselView extends FrameLayout {
    private static final long AUTO_PLAY_MS = 3000;
    private ViewPager mViewPager;
    private ArrayList<String> urls = new ArrayList<>();

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            postDelayed(this, AUTO_PLAY_MS);
        }
    };

    public BannerCarouselView(Context context) {
        this(context, null);
    }

    public BannerCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                int n = urls.size();
                if (state != ViewPager.SCROLL_STATE_IDLE || n == 0) return;
                int cur = mViewPager.getCurrentItem();
                if (cur == 0) {
                    mViewPager.setCurrentItem(n, false);
                } else if (cur == n + 1) {
                    mViewPager.setCurrentItem(1, false);
                }
            }
        });
    }

    /** autoPlay 为 true 时每 3 秒翻一页 */
    public void setData(ArrayList<String> data, boolean autoPlay) {
        urls.clear();
        if (data != null) urls.addAll(data);
        mViewPager.setAdapter(new PicAdapter());
        mViewPager.setCurrentItem(urls.isEmpty() ? 0 : 1, false);
        removeCallbacks(turn);
        if (autoPlay && urls.size() > 1) postDelayed(turn, AUTO_PLAY_MS);
    }

    /** position 从 1 开始 */
    public void setCurrentItem(int position) {
        mViewPager.setCurrentItem(position, false);
    }

    public ViewPager getmViewPager() {
        return mViewPager;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class PicAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.isEmpty() ? 0 : urls.size() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int n = urls.size();
            // 假页 0 显示最后一张，假页 n+1 显示第一张
            int index = (position - 1 + n) % n;
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(iv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ImageLoaderUtils.display(getContext(), iv, urls.get(index), R.drawable.lib_placeholder, R.drawable.lib_placeholder);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
