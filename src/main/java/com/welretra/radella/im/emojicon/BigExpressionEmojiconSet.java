/*
 * Emoticon set of kind BIG_EXPRESSION whose keys and icon arrays are plain fields filled through
 * setters. The getters that EmojiconSet reads return them as given, without copying.
 */
package com.welretra.radella.im.emojicon;

/**
 * 大表情对象
 */
public class BigExpressionEmojiconSet extends EmojiconSet {

    private String[] keys = null;
    private Object[] icons = null;
    private Object[] altIcons = null;
    private Object[] extraIcons = null;
    /**
     * Returned by getDefaultIcon, which EmojiconSet stores as the group's data.
     */
    private Object defaultIcon = null;

    public BigExpressionEmojiconSet() {
        super();
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public void setIcons(Object[] icons) {
        this.icons = icons;
    }

    public void setExtraIcons(Object[] extraIcons) {
        this.extraIcons = extraIcons;
    }

    @Override
    public Object[] getAltIcons() {
        return altIcons;
    }

    @Override
    public EaseEmojicon.Type getKind() {
        return EaseEmojicon.Type.BIG_EXPRESSION;
    }

    @Override
    public Object getDefaultIcon() {
        return defaultIcon;
    }

    @Override
    public Object[] getIcons() {
        return icons;
    }

    @Override
    public Object[] getExtraIcons() {
        return extraIcons;
    }

    @Override
    public String[] getKeys() {
        return keys;
    }

    public void setAltIcons(Object[] altIcons) {
        this.altIcons = altIcons;
    }

    public void setDefaultIcon(Object defaultIcon) {
        this.defaultIcon = defaultIcon;
    }
}
