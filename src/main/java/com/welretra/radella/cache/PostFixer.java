/*
 * Small in-place fixes applied to a Post before it is shown.
 */
package com.welretra.radella.cache;

import android.text.TextUtils;

import com.sytavik.welretra.protocol.model.Post;

public class PostFixer {

    // Drops a location text that only repeats the latitude in degrees
    public static void clearMismatchedLocation(Post post) {
        if (TextUtils.isEmpty(post.location)) {
            return;
        }

        // Casting truncates toward zero: latitude 31.7 gives "31°" and -12.5 gives "-12°". A
        // location "31°N ..." for latitude 31.7 is therefore cleared, while "Harbor Road" is kept.
        String latPrefix = String.valueOf((int) post.latitude) + "\u00b0";
        if (post.location.startsWith(latPrefix)) {
            post.location = null;
        }
    }

    /**
     * Only a zero count is raised to 1 when the post is liked locally. Counts above zero are left
     * unchanged.
     */
    public static void restoreLikeCount(Post post) {
        if (LikeManager.getInstance().isPostLikedById(post.postId)
                && post.likeCount == 0) {
            post.likeCount = 1;
        }
    }
}
