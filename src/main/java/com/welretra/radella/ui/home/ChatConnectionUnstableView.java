/*
 * A banner view that inflates its own layout into itself and hides itself when its close icon is
 * tapped; the screens holding it show it again on a network-loss event.
 */
package com.welretra.radella.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.welretra.radella.R;

/**
 * the view which is shown while the network connection is unavailable;
 * the user can close it
 */

public class ChatConnectionUnstableView extends RelativeLayout {
    public ChatConnectionUnstableView(Context context) {
        // The one- and two-argument constructors pass null attributes and style 0 down to the
        // three-argument one, so every path inflates the layout and wires the close icon.
        this(context, null);
    }

    public ChatConnectionUnstableView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatConnectionUnstableView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.layout_chat_connection_unstable, this);
        findViewById(R.id.iv_close_connection_unstable_hint).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
    }
}
