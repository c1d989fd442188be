/*
 * One method that reports an item's integer type.
 */
package com.seldeno.next.recycleview;

public interface ItemType {
    int itemType();
}
