// Stand-in for the Facebook SDK's Sharer (share SDK, not rebuilt): the result of a share.
package com.facebook.share;

public interface Sharer {
    String EXTRA_POST_ID = "com.facebook.share.post_id";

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
