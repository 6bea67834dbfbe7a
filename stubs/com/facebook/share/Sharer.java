package com.facebook.share;

/** Stands in for the Facebook SDK's Sharer (not rebuilt): only its Result. */
public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
