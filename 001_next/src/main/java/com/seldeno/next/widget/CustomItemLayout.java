/*
 * Builds a settings row: it inflates widget_custom_item into a vertical LinearLayout and copies
 * the android:text attribute from XML into its title view. Callers can hide the divider, or take
 * the title view to hang a badge on it.
 */
package com.seldeno.next.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeno.next.R;

/**
 * 设置页的一行：标题（android:text，角标挂在它上面）、右箭头、底部分割线
 */
public class CustomItemLayout extends LinearLayout {
    private final TextView titleText;

    public CustomItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.widget_custom_item, this);
        titleText = (TextView) findViewById(R.id.tv_custom_item_title);
        // This reads the standard android:text attribute, so the row is titled in XML just like a
        // TextView; index 0 is that single requested attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleText.setText(a.getText(0));
        // recycle hands the TypedArray back to the framework and must come after the last read
        // from it.
        a.recycle();
    }

    public void hiddenDividerLine(boolean hidden) {
        findViewById(R.id.v_custom_item_divider).setVisibility(hidden ? GONE : VISIBLE);
    }

    public TextView getTitleTextView() {
        return titleText;
    }
}
