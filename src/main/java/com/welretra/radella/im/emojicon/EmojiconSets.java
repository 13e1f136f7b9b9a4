/*
 * Builds the built-in big-expression emoticon sets from drawable and mipmap resource ids and
 * appends the man and woman sets to the caller's list. Each set is an anonymous EmojiconSet whose
 * overrides return fresh arrays, and its constructor turns them into emoticons at once. Their
 * Integer icon arrays send initEmojicons down its integer branch, which fills resId and index from
 * the same id. Key i pairs with icon i, so each key array and its icon array must stay the same
 * length.
 */
package com.welretra.radella.im.emojicon;

import com.welretra.radella.im.R;

import java.util.List;

/**
 * 添加内置的大表情组
 */
public class EmojiconSets {

    /**
     * The list must support add. Each call builds new set objects and advances the shared group-id
     * counter.
     */
    public static void populate(List<EmojiconSet> list) {
        // Declared with the raw EmojiconSet type, so the overrides can return Integer and
        // Integer[] values.
        EmojiconSet manEmojiconSet = new EmojiconSet() {
            @Override
            public EaseEmojicon.Type getKind() {
                return EaseEmojicon.Type.BIG_EXPRESSION;
            }

            @Override
            public String[] getKeys() {
                // Twenty-four keys, "[(m1)]" to "[(m24)]"; the key at each position names the icon
                // at the same position in getIcons.
                return new String[]{
                        "[(m1)]",
                        "[(m2)]",
                        "[(m3)]",
                        "[(m4)]",
                        "[(m5)]",
                        "[(m6)]",
                        "[(m7)]",
                        "[(m8)]",
                        "[(m9)]",
                        "[(m10)]",
                        "[(m11)]",
                        "[(m12)]",
                        "[(m13)]",
                        "[(m14)]",
                        "[(m15)]",
                        "[(m16)]",
                        "[(m17)]",
                        "[(m18)]",
                        "[(m19)]",
                        "[(m20)]",
                        "[(m21)]",
                        "[(m22)]",
                        "[(m23)]",
                        "[(m24)]"
                };
            }

            // Stored by EmojiconSet as this group's data.
            @Override
            public Integer getDefaultIcon() {
                return R.drawable.man_0;
            }

            @Override
            public Integer[] getIcons() {
                // Twenty-four drawable ids in key order, from man_1 for "[(m1)]" through man_24
                // for "[(m24)]".
                return new Integer[]{
                        R.drawable.man_1,
                        R.drawable.man_2,
                        R.drawable.man_3,
                        R.drawable.man_4,
                        R.drawable.man_5,
                        R.drawable.man_6,
                        R.drawable.man_7,
                        R.drawable.man_8,
                        R.drawable.man_9,
                        R.drawable.man_10,
                        R.drawable.man_11,
                        R.drawable.man_12,
                        R.drawable.man_13,
                        R.drawable.man_14,
                        R.drawable.man_15,
                        R.drawable.man_16,
                        R.drawable.man_17,
                        R.drawable.man_18,
                        R.drawable.man_19,
                        R.drawable.man_20,
                        R.drawable.man_21,
                        R.drawable.man_22,
                        R.drawable.man_23,
                        R.drawable.man_24
                };
            }

            @Override
            public Integer[] getAltIcons() {
                // No alternates, so each emoticon's index is its own resource id.
                return null;
            }

            @Override
            public Object[] getExtraIcons() {
                // No extras, so sortOrder stays 0.
                return null;
            }
        };
        // Same layout as the man set, with keys "[(wm1)]" to "[(wm24)]" paired with woman_1 to
        // woman_24.
        EmojiconSet womanEmojiconSet = new EmojiconSet() {
            @Override
            public EaseEmojicon.Type getKind() {
                return EaseEmojicon.Type.BIG_EXPRESSION;
            }

            @Override
            public String[] getKeys() {
                return new String[]{
                        "[(wm1)]",
                        "[(wm2)]",
                        "[(wm3)]",
                        "[(wm4)]",
                        "[(wm5)]",
                        "[(wm6)]",
                        "[(wm7)]",
                        "[(wm8)]",
                        "[(wm9)]",
                        "[(wm10)]",
                        "[(wm11)]",
                        "[(wm12)]",
                        "[(wm13)]",
                        "[(wm14)]",
                        "[(wm15)]",
                        "[(wm16)]",
                        "[(wm17)]",
                        "[(wm18)]",
                        "[(wm19)]",
                        "[(wm20)]",
                        "[(wm21)]",
                        "[(wm22)]",
                        "[(wm23)]",
                        "[(wm24)]"
                };
            }

            @Override
            public Integer getDefaultIcon() {
                return R.drawable.woman_0;
            }

            @Override
            public Integer[] getIcons() {
                return new Integer[]{
                        R.drawable.woman_1,
                        R.drawable.woman_2,
                        R.drawable.woman_3,
                        R.drawable.woman_4,
                        R.drawable.woman_5,
                        R.drawable.woman_6,
                        R.drawable.woman_7,
                        R.drawable.woman_8,
                        R.drawable.woman_9,
                        R.drawable.woman_10,
                        R.drawable.woman_11,
                        R.drawable.woman_12,
                        R.drawable.woman_13,
                        R.drawable.woman_14,
                        R.drawable.woman_15,
                        R.drawable.woman_16,
                        R.drawable.woman_17,
                        R.drawable.woman_18,
                        R.drawable.woman_19,
                        R.drawable.woman_20,
                        R.drawable.woman_21,
                        R.drawable.woman_22,
                        R.drawable.woman_23,
                        R.drawable.woman_24
                };
            }

            @Override
            public Integer[] getAltIcons() {
                // As in the man set, there are no alternates or extras, so index equals resId and
                // sortOrder stays 0.
                return null;
            }

            @Override
            public Object[] getExtraIcons() {
                return null;
            }
        };
        // A twelve-entry set built from mipmap ids. Building it runs initEmojicons and takes the
        // next group id. If no other set was built earlier, the man, woman and this set get
        // BIG_EXPRESSION101, BIG_EXPRESSION102 and BIG_EXPRESSION103.
        new EmojiconSet() {
            @Override
            public EaseEmojicon.Type getKind() {
                return EaseEmojicon.Type.BIG_EXPRESSION;
            }

            @Override
            public String[] getKeys() {
                // String concatenation yields "[(zb1)]" through "[(zb12)]".
                return new String[]{
                        "[(zb" + 1 + ")]",
                        "[(zb" + 2 + ")]",
                        "[(zb" + 3 + ")]",
                        "[(zb" + 4 + ")]",
                        "[(zb" + 5 + ")]",
                        "[(zb" + 6 + ")]",
                        "[(zb" + 7 + ")]",
                        "[(zb" + 8 + ")]",
                        "[(zb" + 9 + ")]",
                        "[(zb" + 10 + ")]",
                        "[(zb" + 11 + ")]",
                        "[(zb" + 12 + ")]",
                };
            }

            @Override
            public Integer getDefaultIcon() {
                // This set's group data is a mipmap id rather than a drawable id.
                return R.mipmap.ramadan;
            }

            @Override
            public Integer[] getIcons() {
                // Twelve fixed slots: slot 0 holds ramadan_1 for "[(zb1)]", and slot 11 holds
                // ramadan_12 for "[(zb12)]".
                Integer[] emojis = new Integer[12];
                emojis[0] = R.mipmap.ramadan_1;
                emojis[1] = R.mipmap.ramadan_2;
                emojis[2] = R.mipmap.ramadan_3;
                emojis[3] = R.mipmap.ramadan_4;
                emojis[4] = R.mipmap.ramadan_5;
                emojis[5] = R.mipmap.ramadan_6;
                emojis[6] = R.mipmap.ramadan_7;
                emojis[7] = R.mipmap.ramadan_8;
                emojis[8] = R.mipmap.ramadan_9;
                emojis[9] = R.mipmap.ramadan_10;
                emojis[10] = R.mipmap.ramadan_11;
                emojis[11] = R.mipmap.ramadan_12;
                return emojis;
            }

            @Override
            public Integer[] getAltIcons() {
                return null;
            }

            @Override
            public Object[] getExtraIcons() {
                return null;
            }
        };

        // Appended in this order, after any entries the list already holds.
        list.add(manEmojiconSet);
        list.add(womanEmojiconSet);
    }
}
