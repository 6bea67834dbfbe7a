/*
 * Adds the postId of a share to the Result fields, and toString appends it after the base text.
 */
package com.lorravo.sdk.callback;

/**
 * 分享结果
 */
public class ShareResult extends Result {

    private String postId;

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    @Override
    public String toString() {
        return super.toString() + " postId=" + postId;
    }
}
