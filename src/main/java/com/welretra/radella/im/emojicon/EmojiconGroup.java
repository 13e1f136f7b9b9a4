/*
 * Generic container for a titled list of emoticons, a payload of type T and a type. EmojiconSet
 * uses the payload to hold its default icon.
 */
package com.welretra.radella.im.emojicon;

import java.util.List;

public class EmojiconGroup<T> {
    private String title;
    private T data;
    private EaseEmojicon.Type type;
    private List<EaseEmojicon> emojicons;

    /**
     * Leaves type null, which EmojiconSet.getType replaces with its kind.
     */
    public EmojiconGroup() {
    }


    /**
     * Returns the stored list itself, which stays null until set.
     */
    public List<EaseEmojicon> getEmojicons() {
        return this.emojicons;
    }

    public T getData() {
        return this.data;
    }

    public String getTitle() {
        return this.title;
    }

    public EaseEmojicon.Type getType() {
        return this.type;
    }

    public EmojiconGroup(T data, List<EaseEmojicon> emojicons) {
        this.data = data;
        this.emojicons = emojicons;
        this.type = EaseEmojicon.Type.NORMAL;
    }

    public EmojiconGroup(T data, List<EaseEmojicon> emojicons, EaseEmojicon.Type type) {
        this.data = data;
        this.emojicons = emojicons;
        this.type = type;
    }

    public void setEmojicons(List<EaseEmojicon> emojicons) {
        this.emojicons = emojicons;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(EaseEmojicon.Type type) {
        this.type = type;
    }
}
