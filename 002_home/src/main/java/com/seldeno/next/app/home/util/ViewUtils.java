/*
 * Chooses a TabLayout mode by measuring its children against the screen width from application
 * resources, and fetches the root view of an activity's content.
 */
package com.seldeno.next.app.home.util;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    public static void dynamicSetTabLayoutMode(TabLayout tabLayout) {
        // If the summed natural width of the children fits within the screen, the tabs get
        // MODE_FIXED; otherwise MODE_SCROLLABLE. For example, children of 300 and 500 pixels on a
        // 720-pixel screen give 800, so the tabs scroll.
        int tabChildrenWidth = getTabChildrenWidth(tabLayout);
        if (tabChildrenWidth <= getScreenWidth()) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    private static int getTabChildrenWidth(TabLayout tabLayout) {
        int tabChildrenWidth = 0;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tabChild = tabLayout.getChildAt(i);
            // measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural width
            // rather than a width limited by the parent.
            tabChild.measure(0, 0);
            tabChildrenWidth += tabChild.getMeasuredWidth();
        }

        return tabChildrenWidth;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        return AppContextUtils.getResource().getDisplayMetrics().widthPixels;
    }

    public static View getRootView(Activity activity) {
        // Returns the first child of the window's content frame, which is the layout given to
        // setContentView, or null if none has been set.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
