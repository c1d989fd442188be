/*
 * Single callback that hands a WidgetDataBean to the implementer for handling.
 */
package com.seldeno.next.callback;

import com.seldeno.next.bean.WidgetDataBean;

public interface SearchActionListener {
    public void handleWidgetInfo(WidgetDataBean bean);
}
