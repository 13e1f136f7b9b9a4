package com.welretra.radella.im.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** A user's portrait in chat; it keeps the user's VIP level and is selected for VIP users. */
public class EaseImageView extends AppCompatImageView {
    private int viplevel;

    public EaseImageView(Context context) {
        this(context, null);
    }

    public EaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViplevel(int viplevel) {
        this.viplevel = viplevel;
        setSelected(viplevel > 0);
    }

    public int getViplevel() {
        return viplevel;
    }
}
