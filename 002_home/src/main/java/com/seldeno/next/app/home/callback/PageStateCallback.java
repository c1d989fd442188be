/*
 * Declares one callback that receives the clicked floating button view.
 */
package com.seldeno.next.app.home.callback;

import android.view.View;

public interface PageStateCallback {
    void onFloatBtnClick(View v);
}
