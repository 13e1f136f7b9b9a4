/*
 * Mutable holder for one emoticon: its text key, name and code, image forms as a resource id,
 * drawables or URLs, its kind, and its ordering fields. EmojiconSet fills one per icon from its
 * parallel arrays. Which image fields get set depends on whether that set's icons are strings,
 * drawables or integers.
 */
package com.welretra.radella.im.emojicon;

import android.graphics.drawable.Drawable;

public class EaseEmojicon {
    private Drawable icon;
    private int resId;
    private String text;
    private String description;
    /**
     * Null after the no-argument constructor until setKind is called; the two-argument constructor
     * makes it NORMAL.
     */
    private Type kind;
    private Drawable bigIcon;
    /**
     * Filled by EmojiconSet from an integer extra-icon array, otherwise left at 0.
     */
    private int sortOrder;
    private String code;
    private String name;
    private String imageUrl;
    /**
     * EmojiconSet stores its group id here, such as BIG_EXPRESSION101.
     */
    private String fileName;
    /**
     * Set from the alternate drawable, or from the main drawable when the set has no alternates.
     */
    private Drawable altIcon;
    /**
     * Set from an integer alternate icon, or from the main integer icon when there are none, in
     * which case it equals resId.
     */
    private int index;
    /**
     * Holds the main string icon in URL-based sets.
     */
    private String keyword;
    private boolean visible;
    private String bigUrl;

    public EaseEmojicon() {
    }


    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getText() {
        return this.text;
    }

    public int getResId() {
        return this.resId;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public Drawable getBigIcon() {
        return this.bigIcon;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public String getBigUrl() {
        return this.bigUrl;
    }

    public String getDescription() {
        return this.description;
    }

    public EaseEmojicon.Type getKind() {
        return this.kind;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public EaseEmojicon(int resId, String text, EaseEmojicon.Type kind) {
        this.resId = resId;
        this.text = text;
        this.kind = kind;
    }

    public EaseEmojicon(int resId, String text) {
        this.resId = resId;
        this.text = text;
        this.kind = EaseEmojicon.Type.NORMAL;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setBigUrl(String bigUrl) {
        this.bigUrl = bigUrl;
    }

    public void setBigIcon(Drawable bigIcon) {
        this.bigIcon = bigIcon;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Drawable getAltIcon() {
        return this.altIcon;
    }

    public void setAltIcon(Drawable altIcon) {
        this.altIcon = altIcon;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setKind(EaseEmojicon.Type kind) {
        this.kind = kind;
    }

    /**
     * Code points above U+FFFF need a surrogate pair: U+263A has charCount 1 and becomes one char,
     * while U+1F600 has charCount 2 and becomes two chars through toChars.
     */
    public static final String fromCodePoint(int codePoint) {
        return Character.charCount(codePoint) == 1?String.valueOf((char)codePoint):new String(Character.toChars(codePoint));
    }

    /**
     * NORMAL is the default of the two-argument constructor and of EmojiconGroup; BIG_EXPRESSION
     * is the kind of the built-in sets.
     */
    public static enum Type {
        NORMAL,
        BIG_EXPRESSION,
        CUSTOM;

        private Type() {
        }
    }
}
