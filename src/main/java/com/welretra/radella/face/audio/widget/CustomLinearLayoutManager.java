/*
 * A LinearLayoutManager whose vertical scrolling can be switched off at runtime by a flag, while
 * horizontal scrolling keeps the base class behaviour.
 */
package com.welretra.radella.face.audio.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

// 自定义RecyclerView线性管理者，去禁止拖动
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public boolean getScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold, so a horizontal manager still refuses vertical scrolling even
        // when the flag is true.
        return scrollEnabled && super.canScrollVertically();
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

}
