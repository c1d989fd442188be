/*
 * Argument-free notification callback: implementers learn that an update happened, not what
 * changed.
 */
package com.seldeno.next.callback;

/**
 * 频道更新监听器
 */
public interface ChannelUpdateListener {
	public void onUpdate();
}
