package app.im.message.extension.model;

import app.common.core.model.card.PostCard;

/** The content of a post card message (MENA_SUB_TYPE 1): the post and what its row shows. */
public class PostData extends PostCard {
    public String title;
    public String content;
    public String imageUrl;
}
