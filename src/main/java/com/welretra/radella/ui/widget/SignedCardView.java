/*
 * Stacks two centred TextViews vertically, the day label above the coin amount. setStatus fills
 * both from a SignedCardInfo and recolours the card background and both labels together. The day
 * text uses the signed_card_day format string with info.day.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytavik.welretra.protocol.model.SignedCardInfo;
import com.welretra.radella.R;

/**
 * One day's card of the daily sign-in page: the day, the coins it gives, and its state
 * (receivestatus 0 signed, 1 can be signed now, 2 not yet reached).
 */
public class SignedCardView extends LinearLayout {

    private final TextView dayView;
    private final TextView coinView;

    /**
     * Only the two-argument constructor exists, so the view can be inflated from XML but has no
     * one-argument code constructor.
     */
    public SignedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        dayView = new TextView(context);
        coinView = new TextView(context);
        dayView.setGravity(Gravity.CENTER);
        coinView.setGravity(Gravity.CENTER);
        addView(dayView);
        addView(coinView);
    }

    public void setStatus(SignedCardInfo info) {
        dayView.setText(getContext().getString(R.string.signed_card_day, info.day));
        // A givecoin of 5 reads "+5".
        coinView.setText("+" + info.givecoin);
        int background;
        int text;
        // Any receivestatus other than 0 or 1 falls through to the last branch and gets the
        // not-yet-reached colours.
        if (info.receivestatus == 0) {
            background = Color.parseColor("#E0E0E0");
            text = Color.parseColor("#757575");
        } else if (info.receivestatus == 1) {
            background = Color.parseColor("#FFB300");
            text = Color.WHITE;
        } else {
            background = Color.parseColor("#FFF8E1");
            text = Color.parseColor("#5D4037");
        }
        setBackgroundColor(background);
        dayView.setTextColor(text);
        coinView.setTextColor(text);
    }
}
