package app.im.message.extension.model;

/** The content of a business card message (MENA_SUB_TYPE 3): the user it introduces. */
public class BusinessCardData {
    public long userId;
    public String nickname;
    public String avatarUrl;
}
