package app.event;

/**
 * Posted when posts change. Bit 0x01 means posts were added, 0x10 removed, 0x100 a publish failed
 * (with its reason).
 */
public class PostsChangedEvent {
    private final int flags;
    public final Object reason;

    public PostsChangedEvent(int flags, Object reason) {
        this.flags = flags;
        this.reason = reason;
    }

    /** A change whose kind is not told: subscribers that track additions or removals both react. */
    public static PostsChangedEvent create() {
        return new PostsChangedEvent(0x01 | 0x10, null);
    }

    /** A publish that failed, with its reason. */
    public static PostsChangedEvent createFailed(Object reason) {
        return new PostsChangedEvent(0x100, reason);
    }

    public int getFlags() {
        return flags;
    }
}
