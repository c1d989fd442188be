/*
 * Callbacks for a popup window being shown, which receives the window, and being dismissed.
 */
package com.seldeno.next.callback;

import android.widget.PopupWindow;

/**
 * @Description 弹窗监听器
 */
public interface PopupListener {
	void onShow(PopupWindow popupWindow);
	void onDismiss();
}
