/*
 * Single no-argument hook that implementers use to run a refresh on demand.
 */
package com.seldeno.next.callback;

public interface ManualRefreshable {
    void onManualRefresh();
}
