package app.im.message.extension.model;

/**
 * The content of a group's card shared into a chat (message sub type 4).
 */
public class GroupCardData {
    public int memberCount;
    public String nickname;
    public String avatarUrl;
}
