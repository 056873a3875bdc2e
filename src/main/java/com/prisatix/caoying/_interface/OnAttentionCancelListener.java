package com.prisatix.caoying._interface;

/**
 * 关注取消监听器
 *
 */

public interface OnAttentionCancelListener {
    /**
     * 取消
     *
     * @param id
     */
    void onAttentionCancel(String id);
}
