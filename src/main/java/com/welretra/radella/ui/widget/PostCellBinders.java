/*
 * Groups the shared pieces used to put a post into a post cell: converter and listener interfaces,
 * static helpers that each fill one part of a cell, and factories that build preconfigured binders
 * and event handlers. A binder first turns its item into a post with convertPost and then calls
 * the fill helpers it needs. The factories differ only in the flags, converter or filter they
 * preset.
 */
package com.welretra.radella.ui.widget;

import android.location.Location;

import com.sytavik.welretra.protocol.model.Post;
import com.welretra.radella.cache.LikeManager;
import com.welretra.radella.player.VideoPlaybackTracker;
import com.welretra.radella.util.DateUtils;

public class PostCellBinders {

    public interface PostConverter<T> {
        Post convert(T from);
    }

    public interface PostLocationListener<T> extends PostCell.DataBindStrategy<T> {

        void onLocationChanged(Location location);
    }

    /**
     * Lets a converter for one type serve another by casting each input. The cast is unchecked, so
     * an input of the wrong type fails only where the wrapped converter uses it.
     */
    public static class PostConverterAdapter<T,R> implements PostConverter<R> {
        private PostConverter<T> converter;

        public PostConverterAdapter(PostConverter<T> converter)
        {
            this.converter = converter;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Post convert(R from)
        {
            return converter.convert((T)from);
        }
    }

    /**
     * Single-bit values meant to be combined with OR; ALL_FLAGS is -1, which has every bit set.
     */
    public static final int FLAG_1 = 1;

    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    public static final int FLAG_8 = 8;
    public static final int FLAG_16 = 16;
    public static final int FLAG_32 = 32;
    public static final int FLAG_64 = 64;
    
    public static final int ALL_FLAGS = -1;
    
    public static final int FLAGS_1_AND_2 = FLAG_1 | FLAG_2;

    /**
     * AND with this to clear FLAG_64. For example, ALL_FLAGS & MASK_NOT_FLAG_64 keeps every bit
     * except 64.
     */
    public static final int MASK_NOT_FLAG_64 = ~FLAG_64;

    /**
     * AND with this to clear both FLAG_64 and FLAG_1. For example, ALL_FLAGS &
     * MASK_NOT_FLAG_64_AND_1 keeps every bit except 64 and 1.
     */
    public static final int MASK_NOT_FLAG_64_AND_1 = ~(FLAG_64 | FLAG_1);

    public static String getFirstImageUrl(Post p)
    {
        // A null post, a null list or an empty list all give an empty string rather than null.
        if (null == p
                || null == p.sourceimgurllist
                || p.sourceimgurllist.isEmpty()) {
            return "";
        }
        
        // Only the first source image is used, passed through the URL resolver.
        return app.locale.UrlHelper.resolveUrl(p.sourceimgurllist.get(0).stringUrl);
    }

    static void bindCounts(Post p, UIPostCell cell)
    {
        // The liked state comes from the shared like manager rather than from the post's own
        // fields.
        boolean liked = LikeManager.getInstance().isPostLiked(p);
        // Counts appear as plain decimal numbers with no shortening.
        cell.setPraise("" + p.likeCount, liked);
        cell.setCommentText("" + p.commentCount);
        cell.setShareText("" + p.shareCount);
    }

    static void bindPoster(Post post, UIPostCell cell)
    {
        cell.setPortraitInfo(post.posterHeadIcon, post.posterUserId);
        cell.setAccountInfo(post.posterUserId, post.posterNickName);
    }

    static void bindDate(Post post, UIPostCell cell)
    {
        String strTime = DateUtils.formatRelativeTimeLocalized(cell.getContext(), post.createAt);
        cell.setBlogDate(strTime);
    }

    static void bindContent(Post post, UIPostCell cell,
                            MentionTextParser.QuoteStyler textBinder,
                            VideoPlaybackTracker.PlaybackOwnership playbackBinder)
    {
        // The text is built before the media branch is chosen, so both branches receive the same
        // content.
        CharSequence content = PostContentHelper.buildText(post, cell, textBinder);
        if (post.isTypeVideo()) {
            // Video posts use only the first thumbnail, so they need at least one thumbnail entry.
            cell.setVideoContent(post.thumbimgurllist.get(0), PostContentHelper.getVideoInfo(post), playbackBinder, content);
        } else {
            cell.setImageContent(post.thumbimgurllist, post.sourceimgurllist, content);
        }
    }

    static Post convertPost(PostConverter converter, Object postObj)
    {
        // With no converter the object is cast straight to a post, so the item itself must be a
        // post.
        return null != converter
                ? converter.convert(postObj)
                : (Post) postObj;
    }
    
    public static <T> PostCell.DataBindStrategy<T> createPostBinder(PostCellBinders.PostConverter<T> converter) {
        // Only the converter is preset; the binder keeps its defaults of counts on, follow off and
        // distance off.
        return new PostCellBinder<T>().setPostConverter(converter);
    }

    public static <T> PostCell.CellEventListener<T> createTopicHandler(String topicName) {
        return new PostCellHandler<T>().setTopicFilter(topicName);
    }

    public static <T> PostCell.CellEventListener<T> createHandler(int flags) {
        return new PostCellHandler<T>().setFlags(flags);
    }

    public static <T> PostCell.CellEventListener<T> createHandler(PostConverter<T> converter, int flags) {
        return new PostCellHandler<T>().setPostExtractor(converter).setFlags(flags);
    }

    /**
     * Distance stays off; only counts and follow are set from the arguments.
     */
    public static <T> PostCell.DataBindStrategy<T> createFlagBinder(boolean showCounts, boolean showFollow) {
        return new PostCellBinder<T>().setShowCounts(showCounts).setShowFollow(showFollow);
    }

    /**
     * Returned as a location listener so callers can feed it location updates for distances.
     * Follow and distance are on, and counts stay on by default.
     */
    public static <T> PostLocationListener<T> createDefaultBinder() {
        return new PostCellBinder<T>().setShowFollow(true).setShowDistance(true);
    }

}
