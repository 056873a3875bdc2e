package com.prisatix.caoying._interface;

/**
 * 关注改变监听器
 */

public interface OnAttentionChangeListener {
    /**
     * 关注列表改变
     */
    void onAttentionChange();
}
