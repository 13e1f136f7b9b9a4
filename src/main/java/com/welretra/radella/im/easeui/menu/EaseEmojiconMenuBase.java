package com.welretra.radella.im.easeui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welretra.radella.im.emojicon.EaseEmojicon;

/**
 * An emoji panel: reports the emoji that the user taps, and taps on its delete key.
 */
public abstract class EaseEmojiconMenuBase extends LinearLayout {

    protected EaseEmojiconMenuListener listener;

    public EaseEmojiconMenuBase(Context context) {
        super(context);
    }

    public EaseEmojiconMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
        this.listener = listener;
    }

    public interface EaseEmojiconMenuListener {
        void onExpressionClicked(EaseEmojicon emojicon);

        void onDeleteImageClicked();
    }
}
