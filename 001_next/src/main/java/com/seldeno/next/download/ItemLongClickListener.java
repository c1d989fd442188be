/*
 * Callback for a long click on an item, plus a getter for an associated object.
 */
package com.seldeno.next.download;

public interface ItemLongClickListener {
     void onItemLongClick(Object deleStateHolder);

    Object getDeleSateHolder();
}
