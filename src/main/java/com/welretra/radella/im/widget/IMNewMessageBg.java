/*
 * A LinearLayout whose background is chosen again on every layout pass: the _l drawable when
 * ArabicCheck.isArabic returns true for the context, otherwise the _r one. Any background set in
 * XML or in code is replaced at the next layout.
 */
package com.welretra.radella.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.locale.ArabicCheck;

import com.welretra.radella.im.ImResources;

public class IMNewMessageBg extends LinearLayout {

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (ArabicCheck.isArabic(getContext())) {
            setBackgroundResource(ImResources.Drawables.im_chat_unread_bg_l);
        } else {
            setBackgroundResource(ImResources.Drawables.im_chat_unread_bg_r);
        }
    }

    public IMNewMessageBg(Context context) {
        super(context);
    }

    public IMNewMessageBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMNewMessageBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
