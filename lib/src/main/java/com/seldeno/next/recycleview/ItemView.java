/*
 * A list row that supplies its view for a parent and has a bind hook.
 */
package com.seldeno.next.recycleview;

import android.view.View;
import android.view.ViewGroup;

public interface ItemView {
    View createView(ViewGroup parent);

    void onBind();
}
