package core.common.app.model.im;

/**
 * A voice live room's card shared into a chat.
 */
public class VoiceLiveCard {
    /** Index into the IM SDK's chat types (single, group, chat room). */
    public int chatTypeIndex;
    public long id;
    public String coverUrl;
    /** The room's kind, as shown on the card. */
    public String typeText;
}
