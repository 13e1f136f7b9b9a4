package com.welretra.radella.ui.user;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.welretra.radella.R;

/**
 * The profile's entry to the user's voice room: it reads "Live now" on a red chip while the room
 * is live, and "Voice room" on a grey one otherwise.
 */
public class LiveVoiceView extends AppCompatTextView {
    private boolean living;

    public LiveVoiceView(Context context) {
        this(context, null);
    }

    public LiveVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        setPadding(padding * 2, padding, padding * 2, padding);
        setTextColor(Color.WHITE);
        setLiving(false);
    }

    public void setLiving(boolean living) {
        this.living = living;
        setText(living ? R.string.live_voice_living : R.string.live_voice_room);
        setBackgroundColor(living ? 0xFFE53935 : 0xFF757575);
    }

    public boolean isLiving() {
        return living;
    }
}
