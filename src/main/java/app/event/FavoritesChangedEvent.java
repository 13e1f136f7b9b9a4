package app.event;

/**
 * Posted when the user adds (flag 0x01) or removes (flag 0x10) a favorite post or topic.
 */
public class FavoritesChangedEvent {
    private final int flags;
    public final Object item;

    public FavoritesChangedEvent(int flags, Object item) {
        this.flags = flags;
        this.item = item;
    }

    public int getFlags() {
        return flags;
    }
}
