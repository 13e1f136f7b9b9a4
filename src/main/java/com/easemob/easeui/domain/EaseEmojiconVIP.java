/*
 * Extends the base emoji entity with one extra int, which the VIP tables fill with the drawable
 * resource id of an animated form.
 */
package com.easemob.easeui.domain;

public class EaseEmojiconVIP extends EaseEmojicon {
    private int iconAnimation;

    public EaseEmojiconVIP(int icon, String name, Type type, int iconAnimation) {
        super(icon, name, type);
        this.iconAnimation = iconAnimation;
    }

    public int getIconAnimation() {
        return iconAnimation;
    }

    public void setIconAnimation(int iconAnimation) {
        this.iconAnimation = iconAnimation;
    }
}
