/*
 * Extends the plain link styling so that mention and topic spans get a fixed color, a 16 dp text
 * size and the default bold typeface. Each style override first lets the parent set up the paint
 * and then overwrites those three properties. The parent's values for them are therefore replaced
 * whenever a context is still reachable.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;

import com.welretra.radella.util.DensityUtils;

import java.lang.ref.WeakReference;

public class BoldMentionFormatter extends PlainLinkStyle {

    public BoldMentionFormatter(Context ctx)
    {
        super(ctx);
    }

    @Override
    public int getVersion()
    {
        // Adds one to the parent's version, so this styling always reports a value distinct from
        // the plain parent styling.
        return super.getVersion() + 1;
    }

    @Override
    public void styleMentionPaint(
            Spannable spannable,
            TextPaint paint,
            MentionTextParser.QuoteRange range)
    {
        super.styleMentionPaint(spannable, paint, range);
        applyHighlight(this.contextRef, paint);
    }

    @Override
    public void styleTopicPaint(
            Spannable spannable,
            TextPaint paint,
            MentionTextParser.QuoteRange range)
    {
        super.styleTopicPaint(spannable, paint, range);
        applyHighlight(this.contextRef, paint);
    }



    private static void applyHighlight(
            WeakReference<Context> contextRef,
            TextPaint paint)
    {
        // The context is held weakly. When it was never given or has been cleared, the paint keeps
        // only the parent's styling, because converting 16 dp to pixels needs a context.
        if (contextRef == null || contextRef.get() == null) {
            return;
        }

        paint.setColor(0xffe1e0e0);
        paint.setTextSize(DensityUtils.dpToPx(contextRef.get(), 16.0));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
