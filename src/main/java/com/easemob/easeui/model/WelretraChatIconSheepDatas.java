/*
 * Provides the 24 sheep big expressions, the second-to-last table the emoji lookup scans. Codes
 * "[(s1)]" to "[(s24)]" and drawables sheep_1 to sheep_24 are paired by index into EaseEmojicon
 * entries once, at class initialisation, and getData() returns that one array.
 */
package com.easemob.easeui.model;

import com.easemob.easeui.R;
import com.easemob.easeui.domain.EaseEmojicon;

public class WelretraChatIconSheepDatas {
    private static String[] emojis = {
            "[(s1)]",
            "[(s2)]",
            "[(s3)]",
            "[(s4)]",
            "[(s5)]",
            "[(s6)]",
            "[(s7)]",
            "[(s8)]",
            "[(s9)]",
            "[(s10)]",
            "[(s11)]",
            "[(s12)]",
            "[(s13)]",
            "[(s14)]",
            "[(s15)]",
            "[(s16)]",
            "[(s17)]",
            "[(s18)]",
            "[(s19)]",
            "[(s20)]",
            "[(s21)]",
            "[(s22)]",
            "[(s23)]",
            "[(s24)]"
    };
    /**
     * The length of this array sets the table size in createData(), so emojis must be at least as
     * long.
     */
    private static int[] icons = new int[]{
            R.drawable.sheep_1,
            R.drawable.sheep_2,
            R.drawable.sheep_3,
            R.drawable.sheep_4,
            R.drawable.sheep_5,
            R.drawable.sheep_6,
            R.drawable.sheep_7,
            R.drawable.sheep_8,
            R.drawable.sheep_9,
            R.drawable.sheep_10,
            R.drawable.sheep_11,
            R.drawable.sheep_12,
            R.drawable.sheep_13,
            R.drawable.sheep_14,
            R.drawable.sheep_15,
            R.drawable.sheep_16,
            R.drawable.sheep_17,
            R.drawable.sheep_18,
            R.drawable.sheep_19,
            R.drawable.sheep_20,
            R.drawable.sheep_21,
            R.drawable.sheep_22,
            R.drawable.sheep_23,
            R.drawable.sheep_24
    };

    /**
     * The table is built eagerly in the static initialiser. The first touch of the class pays for
     * all 24 objects, and later calls are a plain field read.
     */
    private static final EaseEmojicon[] DATA = createData();

    private static EaseEmojicon[] createData() {
        EaseEmojicon[] datas = new EaseEmojicon[icons.length];
        for (int i = 0; i < icons.length; i++) {
            // Each entry is typed BIG_EXPRESSION and takes its code as the constructor string.
            EaseEmojicon emojicon = new EaseEmojicon(icons[i], emojis[i], EaseEmojicon.Type.BIG_EXPRESSION);
            emojicon.setIdentityCode(emojis[i]);
            emojicon.setBigIcon(icons[i]);
            datas[i] = emojicon;
        }
        return datas;
    }


    /**
     * Returns the shared array itself, so writing into it changes what every later lookup sees.
     */
    public static EaseEmojicon[] getData() {
        return DATA;
    }
}
