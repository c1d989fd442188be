/*
 * Controls a menu's open state with optional animation, touch interception and locking; it extends
 * Serializable, so implementations can be serialized.
 */
package com.seldeno.next.callback;

import java.io.Serializable;

public interface MenuController extends Serializable {
    void toggleMenu();
    void openMenu(boolean withAnim);
    boolean isMenuOpened();
    void closeMenu(boolean withAnim);
    void interceptTouch(boolean isIntercept);
    void lockMenu(boolean isLock);
}
