/*
 * Abstract base for one category of emoticons, built entirely in its constructor from parallel
 * arrays supplied by subclass overrides: keys, main icons, optional alternate and extra icons, and
 * a default icon. The constructor first takes a group id from a class-wide counter. It then builds
 * one EaseEmojicon per main icon and stores each in a list and in a map by key. Finally it sets
 * the group's data to the default icon and its type to the subclass kind.
 */
package com.welretra.radella.im.emojicon;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 代表一类的表情（eg.面部表情，普通emoji表情，魔法表情等），通常展示为一个category
 */
public abstract class EmojiconSet<T> extends EmojiconGroup {

    public static final String ROSE = "ROSE";
    public static final String CAR = "CAR";
    /**
     * Type name plus counter value, for example BIG_EXPRESSION101 for the first set built; it is
     * copied into each emoticon's file name.
     */
    private String groupId;

    /**
     * A repeated key keeps only the last emoticon here, while the list keeps every entry.
     */
    private HashMap<String, EaseEmojicon> emojiconsByKey = new HashMap<>();

    /**
     * Calls the abstract getters during construction, before any subclass field is initialised, so
     * overrides must answer without relying on subclass state.
     */
    public EmojiconSet() {
        initEmojicons();
    }

    /**
     * Needs exactly two dash-separated parts: "a-b" and "-b" both give "b", while "a-b-c" and "a-"
     * give null.
     */
    public static String getSuffix(String name) {
        if (!TextUtils.isEmpty(name) && name.indexOf("-") != -1 && name.split("-").length == 2) {
            String[] split = name.split("-");
            return split[1];
        } else {
            return null;
        }
    }

    /**
     * Returns the text before the first dash: "a-b-c" gives "a", "-b" gives an empty string, and
     * text with no dash gives null.
     */
    public static String getPrefix(String name) {
        if (!TextUtils.isEmpty(name) && name.indexOf("-") != -1) {
            String[] split = name.split("-");
            return split[0];
        } else {
            return null;
        }
    }

    /**
     * getIcons() must not return null, and getKeys() must have at least as many entries, because
     * name, code and map key index it without a null check. Non-empty alternate and extra arrays
     * must be at least as long as the main icons.
     */
    private void initEmojicons() {
        nextId();
        EaseEmojicon[] emojicons = new EaseEmojicon[getIcons().length];
        T[] icons = getIcons();
        T[] icons1 = getIcons();
        T[] altIcons = getAltIcons();
        T[] extraIcons = getExtraIcons();

        for (int index = 0; index < getIcons().length; index++) {
            EaseEmojicon emojicon = new EaseEmojicon();
            emojicon.setText(getKeys() != null && getKeys().length != 0 ? getKeys()[index] : null);
            // The runtime array type picks the branch: a String[] fills URLs and the keyword, a
            // Drawable[] fills drawables, and any other array has its elements cast to Integer, as
            // with the Integer[] sets in EmojiconSets.
            if (icons instanceof String[]) {
                if (null != altIcons && altIcons.length != 0) {
                    emojicon.setImageUrl((String) altIcons[index]);
                } else {
                    emojicon.setImageUrl((String) icons1[index]);
                }

                if (null != extraIcons && extraIcons.length > 0) {
                    emojicon.setBigUrl((String) extraIcons[index]);
                }

                emojicon.setKeyword((String) icons1[index]);
            } else if (icons instanceof Drawable[]) {
                if (null != altIcons && altIcons.length != 0) {
                    emojicon.setAltIcon((Drawable) altIcons[index]);
                } else {
                    emojicon.setAltIcon((Drawable) icons1[index]);
                }

                if (null != extraIcons && extraIcons.length > 0) {
                    emojicon.setBigIcon((Drawable) extraIcons[index]);
                }

                emojicon.setIcon((Drawable) icons1[index]);
            } else {
                // With no alternates, index and resId get the same value; with no extras,
                // sortOrder stays 0.
                if (null != altIcons && altIcons.length != 0) {
                    emojicon.setIndex(((Integer) altIcons[index]).intValue());
                } else {
                    emojicon.setIndex(((Integer) icons1[index]).intValue());
                }

                if (null != extraIcons && extraIcons.length > 0) {
                    emojicon.setSortOrder(((Integer) extraIcons[index]).intValue());
                }

                emojicon.setResId(((Integer) icons1[index]).intValue());
            }

            emojicon.setKind(this.getKind());
            emojicon.setName(getKeys()[index]);
            emojicon.setCode(getKeys()[index]);
            emojicon.setFileName(this.groupId);
            this.emojiconsByKey.put(getKeys()[index], emojicon);
            emojicons[index] = emojicon;
        }

        this.setEmojicons(Arrays.asList(emojicons));
        this.setData(getDefaultIcon());
        this.setType(this.getKind());
    }

    /**
     * Shared by every set and incremented once per construction, so ids start at 101.
     */
    private static int idCounter = 100;

    private void nextId() {
        ++idCounter;
        this.groupId = this.getType().name() + idCounter;
    }

    public EaseEmojicon getEmojicon(String key) {
        return this.emojiconsByKey.get(key);
    }

    public abstract EaseEmojicon.Type getKind();

    public abstract T getDefaultIcon();

    public abstract String[] getKeys();

    public abstract T[] getIcons();

    public abstract T[] getAltIcons();

    public abstract T[] getExtraIcons();

    /**
     * Falls back to getKind while no type has been set, as when nextId runs inside the
     * constructor.
     */
    @Override
    public EaseEmojicon.Type getType() {
        EaseEmojicon.Type type = super.getType();
        return null == type ? this.getKind() : type;
    }

    public String getId() {
        return this.groupId;
    }
}
