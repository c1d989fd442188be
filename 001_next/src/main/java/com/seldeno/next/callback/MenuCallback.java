/*
 * Three menu callbacks for share, refresh and back; only back returns a boolean.
 */
package com.seldeno.next.callback;

public interface MenuCallback {
	void onShareCallback();
	void onRefreshCallback();
	boolean onBackCallback();
}
