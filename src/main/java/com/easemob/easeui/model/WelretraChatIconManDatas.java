/*
 * Supplies the 24 man big expressions that the emoji lookup checks first. createData() pairs the
 * static codes and drawables by index into EaseEmojicon entries of type BIG_EXPRESSION once, at
 * class initialisation, and getData() exposes that one shared array.
 */
package com.easemob.easeui.model;

import com.easemob.easeui.R;
import com.easemob.easeui.domain.EaseEmojicon;

public class WelretraChatIconManDatas {
    private static String[] emojis = {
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
    /**
     * Parallel to emojis by position: index 0 gives "[(m1)]" with man_1, and index 23 gives
     * "[(m24)]" with man_24.
     */
    private static int[] icons = new int[]{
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

    /**
     * Its place after both arrays matters. Java runs static initialisers top to bottom, so moving
     * this line up would hand createData() null arrays.
     */
    private static final EaseEmojicon[] DATA = createData();

    private static EaseEmojicon[] createData() {
        EaseEmojicon[] datas = new EaseEmojicon[icons.length];
        for (int i = 0; i < icons.length; i++) {
            EaseEmojicon emojicon = new EaseEmojicon(icons[i], emojis[i], EaseEmojicon.Type.BIG_EXPRESSION);
            // The same code is passed to the constructor and set as the identity code, and the
            // identity code is the only thing the lookup compares.
            emojicon.setIdentityCode(emojis[i]);
            // The big icon reuses the drawable given as the icon, so the entry carries one
            // drawable in both fields.
            emojicon.setBigIcon(icons[i]);
            datas[i] = emojicon;
        }
        return datas;
    }


    public static EaseEmojicon[] getData() {
        return DATA;
    }
}
