package app.im.message.extension.model;

/** The content of a live gift message: who gave how many of which gift to whom. */
public class LiveGiftData {
    public long userId;
    public String senderName;
    public String receiverName;
    public String rewardImageUrl;
    public int count;
}
