package com.welretra.radella.im.emojicon;

/**
 * The default emoji tab of the chat and live room input menus: common Unicode emoji, sent as
 * text (they need no picture of their own).
 */
public final class DefaultEmojicons {
    private static final int[] CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B,
            0x1F60D, 0x1F618, 0x1F61C, 0x1F61D, 0x1F60E, 0x1F60F, 0x1F612, 0x1F614, 0x1F622, 0x1F62D,
            0x1F620, 0x1F621, 0x1F631, 0x1F633, 0x1F634, 0x1F637, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F,
            0x1F4AA, 0x1F389, 0x1F381, 0x1F339, 0x2764
    };

    private DefaultEmojicons() {
    }

    public static EaseEmojicon[] getAll() {
        EaseEmojicon[] emojicons = new EaseEmojicon[CODE_POINTS.length];
        for (int i = 0; i < CODE_POINTS.length; i++) {
            emojicons[i] = new EaseEmojicon(0, EaseEmojicon.fromCodePoint(CODE_POINTS[i]));
        }
        return emojicons;
    }

    public static EaseEmojicon[] getEmojicons() {
        return getAll();
    }
}
