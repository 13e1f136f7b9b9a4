package app.im.message.extension.model;

import app.common.core.model.card.GroupCard;

/** The content of a group card message (MENA_SUB_TYPE 4): the group and what its row shows. */
public class GroupCardData extends GroupCard {
    public String avatarUrl;
    public String nickname;
    public int memberCount;
}
