/*
 * Stores one helper on each Post in its tmpAnalyzedContent field and uses it to cache that post's
 * parsed mention text and video tracker. buildText and getVideoInfo find or create the helper
 * through forPost. The cached parser is rebuilt only when the post's content changes, and the
 * tracker only when its URL changes.
 */
package com.welretra.radella.ui.widget;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sytavik.welretra.protocol.model.Post;
import com.welretra.radella.player.VideoPlaybackTracker;

import java.util.Date;

/**
 * Lazily analyzes content of a Post and caches the result on the Post.
 */
public class PostContentHelper {

    private static final long MIN_SDK_VERSION = 21;
    private static final Date CUTOFF_DATE = new Date(118, 10, 17, 0, 0);

    // cache
    private VideoPlaybackTracker cachedVideo;
    private MentionTextParser mentionParser;

    protected PostContentHelper() {
    }

    public static CharSequence buildText(Post post, MentionTextParser.QuoteClickListener listener, MentionTextParser.QuoteStyler styler) {
        return post == null ? null : forPost(post).buildSpannable(post, listener, styler);
    }

    private CharSequence buildSpannable(@NonNull Post post, MentionTextParser.QuoteClickListener listener, MentionTextParser.QuoteStyler styler) {
        if (TextUtils.isEmpty(post.content)) {
            return post.content;
        }
        // Content is present here and at least one quote list is non-empty, so parse cannot return
        // null and mentionParser is non-null at the call below.
        if (MentionTextParser.isNullOrEmpty(post.quotedUsers) && MentionTextParser.isNullOrEmpty(post.quotedTopics)) {
            return post.content;
        }
        if (mentionParser == null || mentionParser.isTextChanged(post.content)) {
            mentionParser = MentionTextParser.parse(post.content, post.quotedUsers, post.quotedTopics);
        }
        return mentionParser.toSpannable(listener, styler);
    }

    public static VideoPlaybackTracker getVideoInfo(Post post) {
        return post == null ? null : forPost(post).buildVideoInfo(post);
    }

    private static PostContentHelper forPost(@NonNull Post post) {
        PostContentHelper helper;
        // Any other value already in tmpAnalyzedContent is overwritten by a new helper.
        if (post.tmpAnalyzedContent != null && post.tmpAnalyzedContent instanceof PostContentHelper) {
            helper = (PostContentHelper) post.tmpAnalyzedContent;
        } else {
            helper = new PostContentHelper();
            post.tmpAnalyzedContent = helper;
        }
        return helper;
    }

    private VideoPlaybackTracker buildVideoInfo(@NonNull Post post) {
        if (!post.isTypeVideo() || MentionTextParser.isNullOrEmpty(post.sourceimgurllist)) {
            return null;
        }
        String videoUrl = PostCellBinders.getFirstImageUrl(post);
        // The tracker is kept unless isDifferentUrl reports a new URL, so repeated binds of the
        // same post share one tracker.
        if (cachedVideo == null || cachedVideo.isDifferentUrl(videoUrl)) {
            cachedVideo = new VideoPlaybackTracker(videoUrl, isAfterCutoff(post), post.postId, post.posterUserId);
        }
        return cachedVideo;
    }

    public static boolean isAfterCutoff(Post post) {
        // True only when the device SDK level is at least MIN_SDK_VERSION and the post's createAt,
        // read by Date as epoch milliseconds, falls after CUTOFF_DATE.
        return Build.VERSION.SDK_INT >= MIN_SDK_VERSION && CUTOFF_DATE.before(new Date(post.createAt));
    }
}
