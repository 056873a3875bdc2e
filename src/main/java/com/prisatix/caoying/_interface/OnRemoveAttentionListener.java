package com.prisatix.caoying._interface;

/**
 *删除我的关注
 */

public interface OnRemoveAttentionListener {
    /**
     * Called with the uid of the user removed from my attentions.
     */
    void onRemove(String uid);
}
