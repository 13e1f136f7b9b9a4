/*
 * Builds the table of 16 colour-sheep big expressions that the emoji lookup scans last. Two
 * parallel static arrays, codes and drawables, are paired by index into EaseEmojicon entries once,
 * when the class initialises. getData() then returns that same array on every call.
 */
package com.easemob.easeui.model;

import com.easemob.easeui.R;
import com.easemob.easeui.domain.EaseEmojicon;

public class WelretraChatIconColorSheepDatas {
    /**
     * 大表情的识别码由表情包编号+序号来分辨,举例:[(m1)]
     */
    private static String[] emojis = {
            "[(sc1)]",
            "[(sc2)]",
            "[(sc3)]",
            "[(sc4)]",
            "[(sc5)]",
            "[(sc6)]",
            "[(sc7)]",
            "[(sc8)]",
            "[(sc9)]",
            "[(sc10)]",
            "[(sc11)]",
            "[(sc12)]",
            "[(sc13)]",
            "[(sc14)]",
            "[(sc15)]",
            "[(sc16)]"
    };

    /**
     * Entry i here pairs with emojis[i], so "[(sc1)]" maps to sheep_color_1. Inserting into one
     * array without the other shifts every later pairing.
     */
    private static int[] icons = new int[]{
            R.drawable.sheep_color_1,
            R.drawable.sheep_color_2,
            R.drawable.sheep_color_3,
            R.drawable.sheep_color_4,
            R.drawable.sheep_color_5,
            R.drawable.sheep_color_6,
            R.drawable.sheep_color_7,
            R.drawable.sheep_color_8,
            R.drawable.sheep_color_9,
            R.drawable.sheep_color_10,
            R.drawable.sheep_color_11,
            R.drawable.sheep_color_12,
            R.drawable.sheep_color_13,
            R.drawable.sheep_color_14,
            R.drawable.sheep_color_15,
            R.drawable.sheep_color_16
    };

    /**
     * This must stay below emojis and icons because static fields initialise in text order, and
     * createData() run earlier would see both arrays null.
     */
    private static final EaseEmojicon[] DATA = createData();

    private static EaseEmojicon[] createData() {
        // The table is sized by icons, so emojis needs at least as many codes or class
        // initialisation fails.
        EaseEmojicon[] datas = new EaseEmojicon[icons.length];
        for (int i = 0; i < icons.length; i++) {
            EaseEmojicon emojicon = new EaseEmojicon(icons[i], emojis[i], EaseEmojicon.Type.BIG_EXPRESSION);
            emojicon.setIdentityCode(emojis[i]);
            emojicon.setBigIcon(icons[i]);
            datas[i] = emojicon;
        }
        return datas;
    }

    public static EaseEmojicon[] getData() {
        return DATA;
    }
}
