/*
 * Chooses fixed or scrollable mode for a TabLayout by comparing the summed natural widths of its
 * direct children with the screen width, and fetches an activity's root content view.
 */
package com.seldeno.next.util;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class TabLayoutUtils {
    public static void dynamicSetTabLayoutMode(TabLayout tabLayout) {
        int tabTotalWidth = getTabLayoutWidth(tabLayout);
        // E.g. children measuring 300 and 500 on a 1080-pixel screen sum to 800, so the tabs are
        // fixed; a sum of 1200 would scroll. A sum equal to the screen width stays fixed.
        if (tabTotalWidth <= getScreenWidth()) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    private static int getTabLayoutWidth(TabLayout tabLayout) {
        int width = 0;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View view = tabLayout.getChildAt(i);
            //以未指定模式测量，得到子 View 的自然宽度
            view.measure(0, 0);
            int w = view.getMeasuredWidth();
            width += w;
        }
        return width;
    }

    public static int getScreenWidth() {
        //获取屏幕的宽
        DisplayMetrics dm = ContextUtils.getResource().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static View getRootView(Activity context) {
        // Returns the first child of the content frame, the view set through setContentView.
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }
}
