package app.im.message.extension.model;

/**
 * The content of a post shared into a chat (message sub type 1).
 */
public class PostData {
    public String title;
    public String content;
    public String imageUrl;
}
