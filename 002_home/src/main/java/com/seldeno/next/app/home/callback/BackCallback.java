/*
 * Declares hooks to check, signal and finish a channel change.
 */
package com.seldeno.next.app.home.callback;

public interface BackCallback {
    boolean isChannelChanging();
    void notifyChannelChanged();
    void finishChannelChange();
}
