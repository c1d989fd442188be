/*
 * Declares one callback, onItemDele, that receives an item as an untyped Object.
 */
package com.seldeno.next.app.home.callback;

public interface ItemDeleListener {
     void onItemDele(Object info);
}
