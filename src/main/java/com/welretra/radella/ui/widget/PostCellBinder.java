/*
 * Binds a post-like item to a post cell, converting it to a post first when a converter is set.
 * Three flags decide whether it fills the distance or the place, the follow target and the counts;
 * poster, date and content are always filled on a full bind. Location updates store the viewer's
 * coordinates, and distance formatting measures from them. Each instance takes a number from a
 * static counter and uses it both as the cell's video index and as the id it requests playback
 * with when a context attaches.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.location.Location;

import com.sytavik.welretra.protocol.model.Post;
import com.welretra.radella.player.VideoPlaybackTracker;
import com.welretra.radella.util.FansFormatter;

public class PostCellBinder<T> implements PostCellBinders.PostLocationListener<T> {

    /**
     * Shared by all instances. Ids start at 1 and grow by one with each construction.
     */
    private static int instanceCounter = 0;
    
    protected boolean showFollow = false;
    protected boolean showDistance = false;
    protected boolean showCounts = true;

    /**
     * These stay 0 until a non-null location arrives, so earlier distances are measured from
     * latitude 0, longitude 0.
     */
    private double latitude;
    private double longitude;
    /**
     * Reused output buffer for the distance computation; the first element receives the distance
     * in meters.
     */
    private float[] distanceResult = new float[1];

    private PostCellBinders.PostConverter<T> postConverter = null;
    private final VideoPlaybackTracker.PlaybackOwnership playbackBinder = new VideoPlaybackTracker.PlaybackOwnership();
    private MentionTextParser.QuoteStyler textBinder = new PlainLinkStyle(null);

    public final int instanceId;

    public PostCellBinder()
    {
        this.instanceId = ++instanceCounter;
    }

    PostCellBinder<T> setShowDistance(boolean showDistance)
    {
        this.showDistance = showDistance;
        return this;
    }

    PostCellBinder<T> setShowFollow(boolean showFollow)
    {
        this.showFollow = showFollow;
        return this;
    }

    PostCellBinder<T> setShowCounts(boolean showCounts)
    {
        this.showCounts = showCounts;
        return this;
    }

    public PostCellBinder<T> setPostConverter(PostCellBinders.PostConverter<T> converter)
    {
        this.postConverter = converter;
        return this;
    }

    @Override
    public void onAttachContext(Context context)
    {
        this.playbackBinder.requestPlayback(context, instanceId);
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // A null location is ignored, so the previous coordinates stay in use.
        if (null != location) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }
    }

    private float distanceTo(final double latitude, final double longitude)
    {
        Location.distanceBetween(
                this.latitude, this.longitude,
                latitude, longitude,
                distanceResult
        );
        return this.distanceResult[0];
    }

    private String formatDistance(Post post, Context ctx)
    {
        // A null post yields an empty string instead of a distance.
        if (null == post) {
            return "";
        }

        float m = distanceTo(post.latitude, post.longitude);
        return FansFormatter.formatDistance(ctx, m);
    }

    @Override
    public void onBind(T postItem, UIPostCell cell)
    {
        cell.videoIndex = this.instanceId;
        
        Post post = PostCellBinders.convertPost(postConverter, postItem);
        PostCellBinders.bindPoster(post, cell);
        PostCellBinders.bindDate(post, cell);
        
        // Distance and place are alternatives: with distance shown, the place text is never set.
        if (this.showDistance) {
            cell.setDistance(formatDistance(post, cell.getContext()));
        } else {
            cell.setPlace(post.displayLocation());
        }

        if (this.showFollow) {
            cell.setFollowableUserId(post.posterUserId);
        }

        PostCellBinders.bindContent(post, cell, this.textBinder, this.playbackBinder);

        if (this.showCounts) {
            PostCellBinders.bindCounts(post, cell);
        }
    }

    @Override
    public void onBindWithPosition(T postItem, UIPostCell cell, int position)
    {
        // Position 0 does a full bind. Position 1 refreshes only the date, counts, follow target
        // and distance, leaving poster, place and content untouched. Any other position does
        // nothing.
        if (position == 0) {
            onBind(postItem, cell);
            return;
        }
        
        if (position != 1) {
            return;
        }

        Post post = PostCellBinders.convertPost(postConverter, postItem);
        //do not bind content

        PostCellBinders.bindDate(post, cell);
        if (this.showCounts) {
            PostCellBinders.bindCounts(post, cell);
        }
        if (this.showFollow) {
            cell.setFollowableUserId(post.posterUserId);
        }
        if (this.showDistance) {
            cell.setDistance(formatDistance(post, cell.getContext()));
        }
    }

}
