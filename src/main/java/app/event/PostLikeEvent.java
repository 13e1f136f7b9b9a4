package app.event;

import com.sytavik.welretra.protocol.model.Post;

/**
 * Posted when the user likes (flag 0x01) or unlikes (flag 0x10) a post.
 */
public class PostLikeEvent {
    private final int flags;
    private final long userId;
    private Post post;

    public PostLikeEvent(int flags, long userId) {
        this.flags = flags;
        this.userId = userId;
    }

    public int getFlags() {
        return flags;
    }

    public long getUserId() {
        return userId;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }
}
