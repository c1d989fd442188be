/*
 * Wraps a ready-made View as an ItemView: createView ignores the parent and returns that view, and
 * onBind does nothing.
 */
package com.seldeno.next.recycleview;

import android.view.View;
import android.view.ViewGroup;

public class ViewItem implements ItemView {
    private View view;

    /**
     * Leaves the view null, so createView then returns null.
     */
    public ViewItem() {
    }

    public ViewItem(View view) {
        this.view = view;
    }

    @Override
    public View createView(ViewGroup parent) {
        return this.view;
    }

    @Override
    public void onBind() {

    }
}
