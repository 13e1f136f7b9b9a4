package core.common.app.model.im;

/**
 * A card shared into a chat: the voice live room it opens, with its anchor and name.
 */
public class ShareCard {
    public long anchorUserId;
    public String liveRoomName;
    public String anchorAvatarUrl;
    public long liveId;
}
