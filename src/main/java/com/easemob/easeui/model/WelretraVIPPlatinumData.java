/*
 * Defines the two Platinum VIP entries, rose and car, which are scanned third among the VIP
 * tables. Each index joins a code, a still drawable and an animated drawable into one
 * EaseEmojiconVIP, created once when the class initialises.
 */
package com.easemob.easeui.model;

import com.easemob.easeui.R;
import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.domain.EaseEmojiconVIP;

public class WelretraVIPPlatinumData {
    private static String[] emojis = {
            "[(rose_platinum)]",
            "[(car_platinum)]"
    };

    private static int[] icons = new int[]{
            R.drawable.rose_platinum_no_animation,
            R.drawable.car_platinum_no_animation
    };

    private static int[] iconsAnimation = new int[]{
            R.drawable.rose_platinum,
            R.drawable.car_platinum
    };

    /**
     * Kept below the three arrays because static initialisers run in text order and createData()
     * reads all of them.
     */
    private static final EaseEmojicon[] DATA = createData();

    private static EaseEmojicon[] createData() {
        EaseEmojicon[] datas = new EaseEmojicon[icons.length];
        for (int i = 0; i < icons.length; i++) {
            EaseEmojiconVIP emojicon = new EaseEmojiconVIP(icons[i], emojis[i], EaseEmojicon.Type.VIP, iconsAnimation[i]);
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
