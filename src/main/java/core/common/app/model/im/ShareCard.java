package core.common.app.model.im;

/**
 * A card shared into a chat: a voice live room (its anchor and name) or a post.
 */
public class ShareCard extends VoiceLiveCard {
    public long anchorUserId;
    public String liveRoomName;
    public String anchorAvatarUrl;
    public long liveId;
    /** A shared post: its title, text, thumbnail, poster and id. */
    public String title;
    public String content;
    public String thumbUrl;
    public long posterUserId;
    public long postId;
}
