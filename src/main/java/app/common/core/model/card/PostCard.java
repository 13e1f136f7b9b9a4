package app.common.core.model.card;

/** A post shared into a chat: which post, and whose. */
public class PostCard {
    public long postId;
    public long postUserId;
}
