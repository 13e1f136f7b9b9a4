package core.common.app.model.im;

/**
 * A user's business card shared into a chat.
 */
public class BusinessCardShare {
    /** Index into the IM SDK's chat types (single, group, chat room). */
    public int chatTypeIndex;
    public long id;
    public String name;
    public String avatar;
}
