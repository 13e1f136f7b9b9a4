/*
 * A wrapper view that fills its width with one emoji menu built from the default emojicons and
 * reports each tapped emoji to an optional listener as styled text. Every constructor runs
 * initDatas, so the inner menu exists as soon as the view is created, and the listener can be set
 * at any time afterwards.
 */
package com.welretra.radella.im.widget;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welretra.radella.im.easeui.menu.EaseEmojiconMenu;
import com.welretra.radella.im.easeui.menu.EaseEmojiconMenuBase;
import com.welretra.radella.im.easeui.utils.EaseSmileUtils;
import com.welretra.radella.im.emojicon.DefaultEmojicons;
import com.welretra.radella.im.emojicon.EaseEmojicon;
import com.welretra.radella.im.emojicon.EmojiconGroup;
import com.welretra.radella.im.ImResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IMEmojiconMenu extends LinearLayout {

    private IMEmojiconMenuListener imEmojiconMenuListener;

    public IMEmojiconMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDatas();
    }

    public IMEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDatas();
    }

    public IMEmojiconMenu(Context context) {
        super(context);
        initDatas();
    }

    private void initDatas() {
        EaseEmojiconMenu easeEmojiconMenu = new EaseEmojiconMenu(getContext());
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(easeEmojiconMenu, lp);

        List<EmojiconGroup> emojiconGroup = new ArrayList<>();
        // A single group holds all default emojicons, with ee_1 as the group's icon.
        emojiconGroup.add(new EmojiconGroup(ImResources.Drawables.ee_1, Arrays.asList(DefaultEmojicons.getAll())));
        easeEmojiconMenu.init(emojiconGroup);

        easeEmojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {
            @Override
            public void onExpressionClicked(EaseEmojicon emojicon) {
                // The emoji text is turned into a Spannable by EaseSmileUtils before delivery;
                // taps are dropped while no listener is set.
                if (imEmojiconMenuListener != null) {
                    imEmojiconMenuListener.onEmojiconClicked(EaseSmileUtils.getSmiledText(getContext(), emojicon.getText()));
                }
            }

            @Override
            public void onDeleteImageClicked() {

            }
        });
    }

    public void setEmojiconMenuListener(IMEmojiconMenuListener imEmojiconMenuListener) {
        this.imEmojiconMenuListener = imEmojiconMenuListener;
    }

    public interface IMEmojiconMenuListener {

        /**
         * on emoji icon clicked
         */
        void onEmojiconClicked(Spannable emojicon);
    }
}
