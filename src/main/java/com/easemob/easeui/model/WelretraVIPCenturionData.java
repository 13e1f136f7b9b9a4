/*
 * Defines the two Centurion VIP entries, rose and car, as EaseEmojiconVIP objects of type VIP, the
 * last VIP table the lookup scans. Three parallel arrays supply, for each index, the code, a still
 * drawable used as icon and big icon, and an animated drawable. They are combined once at class
 * load.
 */
package com.easemob.easeui.model;

import com.easemob.easeui.R;
import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.domain.EaseEmojiconVIP;

public class WelretraVIPCenturionData {
    private static String[] emojis = {
            "[(rose_centurion)]",
            "[(car_centurion)]"
    };

    private static int[] icons = new int[]{
            R.drawable.rose_centurion_no_animation,
            R.drawable.car_centurion_no_animation
    };

    private static int[] iconsAnimation = new int[]{
            R.drawable.rose_centurion,
            R.drawable.car_centurion
    };

    private static final EaseEmojicon[] DATA = createData();

    private static EaseEmojicon[] createData() {
        EaseEmojicon[] datas = new EaseEmojicon[icons.length];
        for (int i = 0; i < icons.length; i++) {
            // iconsAnimation must be at least as long as icons, since its index i is read for
            // every entry.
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
