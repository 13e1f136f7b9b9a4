package app.im.message.extension.model;

/**
 * The content of a user's business card shared into a chat (message sub type 3).
 */
public class BusinessCardData {
    public long userId;
    public String nickname;
    public String avatarUrl;
}
