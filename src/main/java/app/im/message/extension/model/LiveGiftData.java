package app.im.message.extension.model;

/**
 * A gift sent in a live room, as its chat message carries it (message sub type 6).
 */
public class LiveGiftData {
    public long userId;
    public String senderName;
    public String receiverName;
    public String rewardImageUrl;
    public int count;
}
