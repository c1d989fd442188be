/*
 * Shows a one-time guide overlay for the home, news or mine screen after a delay, using
 * GuideBuilder with a screen-specific indicator image. A preference flag for each type records
 * that its guide was shown. isNeverShowed reads that flag, defaulting to true, so callers can
 * decide whether to show the guide.
 */
package com.seldeno.next.guide;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.common.commonutils.PrefsUtil;

/**
 * Newbie Guide
 */
public class NewbieGuide {

    public static final int TYPE_HOME = 0;
    public static final int TYPE_NEWS = 1;
    public static final int TYPE_MINE = 2;

    /**
     * The type number is appended to form the key; for example, TYPE_NEWS gives "newbie_guide1".
     */
    private static final String PREF_KEY = "newbie_guide";

    private GuideBuilder guide;
    private int type;
    private Activity activity;

    public NewbieGuide(Activity activity,int type){
        guide = new GuideBuilder(activity);
        this.activity = activity;
        this.type = type;
    }

    /**
     * @param highLightView 高亮view的对象
     * @param type  高亮类型
     */
    public NewbieGuide addView(View highLightView,int type){
        guide.addHighLightView(highLightView,type);
        return this;
    }

    public void show(final int delay, final int leftMargin, final int topMargin){
        //标记为已显示
        PrefsUtil.getInstance().putBoolean(PREF_KEY + type,false);
        // The Handler posts to the Looper of the thread that calls show.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any type other than the three constants shows nothing, although its flag was
                // still written.
                switch (type){
                    case TYPE_HOME:
                        guide.setEveryWhereTouchable(true)
                                .addIndicateImg(R.mipmap.home_video_bt_tip,leftMargin,topMargin)
                                .show();
                        break;
                    case TYPE_NEWS:
                        guide.setEveryWhereTouchable(true)
                                .addIndicateImg(R.mipmap.news_detail_collect_tip,leftMargin,topMargin)
                                .show();
                        break;
                    case TYPE_MINE:
                        guide.setEveryWhereTouchable(true)
                                .addIndicateImg(R.mipmap.mine_collect_bt_tip,leftMargin,topMargin)
                                .show();
                        break;
                    default:
                        break;
                }
            }
        },delay);
    }

    /**
     * The listener is set before show, so it receives onShowed from the delayed display.
     */
    public void showWithListener(final int delay, final int leftMargin, final int topMargin, GuideBuilder.OnGuideChangedListener listener){
        guide.setOnGuideChangedListener(listener);
        show(delay,leftMargin,topMargin);
    }

    /**
     * 设置点击屏幕消除遮罩层时手指点击的位置(原生view,非三方控件位置可以通过view.getLocationOnScreen(location)获取)
     * @param left
     * @param right
     * @param top
     * @param bottom
     */
    public NewbieGuide setTouchPosition(int left, int right, int top, int bottom){
        if(guide != null)
            guide.setTouchPosition(left,right,top,bottom);
        return this;
    }

    /**
     * 是否是第一次显示新手引导
     */
    public static boolean isNeverShowed(int type){
        // Defaults to true when the key has never been written.
        return PrefsUtil.getInstance().getBoolean(PREF_KEY + type,true);
    }
}
