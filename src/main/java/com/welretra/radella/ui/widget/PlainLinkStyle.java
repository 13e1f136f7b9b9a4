/*
 * Styles mentions and topics in parsed post text as plain colored links. Both paint callbacks set
 * the same opaque color and remove the underline, while the span callbacks add nothing, so only
 * the text paint changes.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

public class PlainLinkStyle implements MentionTextParser.QuoteStyler {
    /**
     * The context is held weakly, so this styler does not keep it from being garbage collected.
     */
    protected WeakReference<Context> contextRef;
    /**
     * RGB value with no alpha byte. Each paint call ORs in 0xFF000000, giving a fully opaque
     * 0xFF0FAC23, and getVersion returns this same value.
     */
    private final int color = 0x0FAC23;


    public PlainLinkStyle(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public int getVersion() {
        return color;
    }

    @Override
    public void styleMentionPaint(Spannable s, TextPaint ds, MentionTextParser.QuoteRange range) {
        ds.setColor(0xFF000000 | color);
        ds.setUnderlineText(false);
    }

    @Override
    public void styleTopicPaint(Spannable s, TextPaint ds, MentionTextParser.QuoteRange range) {
        ds.setColor(0xFF000000 | color);
        ds.setUnderlineText(false);
    }

    /**
     * Left empty, so plain text, mention and topic ranges get no extra spans and only the paint
     * hooks above affect how they look.
     */
    @Override
    public void styleText(Spannable s, MentionTextParser.TextRange range) {

    }

    @Override
    public void styleMention(Spannable s, MentionTextParser.QuoteRange range) {

    }

    @Override
    public void styleTopic(Spannable s, MentionTextParser.QuoteRange range) {

    }
}
