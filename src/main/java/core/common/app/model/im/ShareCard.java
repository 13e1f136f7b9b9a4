package core.common.app.model.im;

/**
 * A card shared into a chat.
 */
public class ShareCard {
}
