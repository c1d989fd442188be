package com.seldeno.next.app.home;

/**
 * 收起/展开状态
 */
public enum CollapseState {
    /** 收起状态*/
    STATE_COLLAPSED,
    /** 展开状态*/
    STATE_EXPANDED,
    /**
     * This semicolon ends the constant list, so fields or methods can follow.
     */
    ;
}
