/*
 * Defines the two Premier VIP entries, rose and car, which the emoji lookup checks second among
 * the VIP tables. createData() merges, for each index, a code, a still drawable for icon and big
 * icon, and an animated drawable into an EaseEmojiconVIP.
 */
package com.easemob.easeui.model;

import com.easemob.easeui.R;
import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.domain.EaseEmojiconVIP;

public class WelretraVIPPremierData {
    private static String[] emojis = {
            "[(rose_premier)]",
            "[(car_premier)]"
    };

    private static int[] icons = new int[]{
            R.drawable.rose_premier_no_animation,
            R.drawable.car_premier_no_animation
    };

    private static int[] iconsAnimation = new int[]{
            R.drawable.rose_premier,
            R.drawable.car_premier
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


    /**
     * Returns the same array built at class load, whose elements are EaseEmojiconVIP objects held
     * under the base type.
     */
    public static EaseEmojicon[] getData() {
        return DATA;
    }
}
