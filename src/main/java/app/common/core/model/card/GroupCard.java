package app.common.core.model.card;

/** A group shared into a chat. */
public class GroupCard {
    public long groupId;
}
