/*
 * Defines the two VIP entries with codes "[(rose_gold)]" and "[(car_gold)]". They are built once
 * at class load as EaseEmojiconVIP objects and are searched first among the four VIP tables by the
 * emoji lookup.
 */
package com.easemob.easeui.model;

import com.easemob.easeui.R;
import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.domain.EaseEmojiconVIP;

public class WelretraVIPGodData {
    private static String[] emojis = {
            "[(rose_gold)]",
            "[(car_gold)]"
    };

    private static int[] icons = new int[]{
            R.drawable.rose_gold_no_animation,
            R.drawable.car_gold_no_animation
    };

    /**
     * Index-aligned with icons: entry 0 gets rose_gold_no_animation as its still image and
     * follower_god as its animation, and entry 1 gets the car pair.
     */
    private static int[] iconsAnimation = new int[]{
            R.drawable.follower_god,
            R.drawable.car_god
    };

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
