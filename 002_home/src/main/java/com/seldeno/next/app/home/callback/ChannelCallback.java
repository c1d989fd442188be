/*
 * Declares two notifications, one for page expansion and one for page collapse.
 */
package com.seldeno.next.app.home.callback;

public interface ChannelCallback {
    public void onPageExpanded() ;
    public void onPageCollapsed() ;
}
