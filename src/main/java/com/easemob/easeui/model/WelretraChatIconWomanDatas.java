/*
 * Holds the 24 woman big expressions, the second table the emoji lookup scans after the man set.
 * At class initialisation createData() walks the parallel code and drawable arrays together and
 * builds one EaseEmojicon per index. getData() then serves that cached array.
 */
package com.easemob.easeui.model;

import com.easemob.easeui.R;
import com.easemob.easeui.domain.EaseEmojicon;

public class WelretraChatIconWomanDatas {
    /**
     * Codes run from "[(wm1)]" to "[(wm24)]", and position i must match woman_(i+1) in icons.
     */
    private static String[] emojis = {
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
    private static int[] icons = new int[]{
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

    /**
     * This must follow emojis and icons in the source, since static fields initialise top to
     * bottom and createData() reads both.
     */
    private static final EaseEmojicon[] DATA = createData();

    private static EaseEmojicon[] createData() {
        // Example: an icons.length of 24 gives 24 slots, indices 0 to 23, and each slot is read
        // from both arrays.
        EaseEmojicon[] datas = new EaseEmojicon[icons.length];
        for (int i = 0; i < icons.length; i++) {
            EaseEmojicon emojicon = new EaseEmojicon(icons[i], emojis[i], EaseEmojicon.Type.BIG_EXPRESSION);
            emojicon.setIdentityCode(emojis[i]);
            emojicon.setBigIcon(icons[i]);
            datas[i] = emojicon;
        }
        return datas;
    }


    /**
     * No copy is made, so callers share the one array with the provider's lookup.
     */
    public static EaseEmojicon[] getData() {
        return DATA;
    }
}
