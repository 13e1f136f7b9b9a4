/*
 * Holds one friend notice as plain properties with no logic of its own. NotificationRecordStore
 * keeps these records: saving one drops a stored record with the same sourceId and targetId, its
 * unread count counts those whose read flag is false, and its release sets every read flag to
 * true.
 */
package com.welretra.radella.model.db;

/** A friend notice shown on the new-friends page: who (sourceId) did what (content) to whom (targetId). */
public class NotificationRecord {
    private Long id;
    private String content;
    private String targetId;
    private String sourceId;
    private String avatarUrl;
    private boolean read;
    /**
     * A Boolean object, so it can be null as well as true or false; getHandled returns it as it
     * is, so callers must check for null before unboxing.
     */
    private Boolean handled;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /** The source user's avatar. */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Another name for setAvatarUrl; both write the same field.
     */
    public void setAvatar(String avatarUrl) {
        setAvatarUrl(avatarUrl);
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Boolean getHandled() {
        return handled;
    }

    public void setHandled(Boolean handled) {
        this.handled = handled;
    }
}
