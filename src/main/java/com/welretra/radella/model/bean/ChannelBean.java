/*
 * Holds a channel's name, synopsis, privacy flag, label, host, source chat group and two images.
 * Each getter and setter only stores or returns its field and nothing is checked, so strings and
 * images that are never set stay null and the flag stays false.
 */
package com.welretra.radella.model.bean;

/** A channel as the app sends it to be created or changed. */
public class ChannelBean {
    private String name;
    private String synopsis;
    /**
     * Defaults to false, so a channel stays public unless setPrivate(true) is called.
     */
    private boolean isPrivate;
    private String label;
    private String host;
    private String fromChatGroupId;
    /**
     * The setters keep the given ImageBean by reference, so later edits to that object show
     * through here.
     */
    private ImageBean avatar;
    private ImageBean backgroundImage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getFromChatGroupId() {
        return fromChatGroupId;
    }

    public void setFromChatGroupId(String fromChatGroupId) {
        this.fromChatGroupId = fromChatGroupId;
    }

    public ImageBean getAvatar() {
        return avatar;
    }

    public void setAvatar(ImageBean avatar) {
        this.avatar = avatar;
    }

    public ImageBean getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(ImageBean backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
}
