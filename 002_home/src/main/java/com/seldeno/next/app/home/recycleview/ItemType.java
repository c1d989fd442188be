package com.seldeno.next.app.home.recycleview;

/**
 * Supplies an int type code for an item.
 */
public interface ItemType {
    int itemType();
}
