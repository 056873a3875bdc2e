/*
 * Callback that receives a club id and an integer status when attention should be refreshed.
 */
package com.prisatix.caoying._interface;

/**
 *
 * 刷新关注
 */

public interface OnRefreshAttentionListener {
    void onRefreshAttention(String clubId, int status);
}
