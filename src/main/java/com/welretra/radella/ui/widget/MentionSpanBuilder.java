/*
 * Turns a parsed text and its ranges into a Spannable. A QuoteStyler styles the plain, mention and
 * topic ranges, and each mention and topic range also gets a ClickableSpan. build caches its
 * result and returns it unchanged while the styler's version stays the same, without looking at
 * plainText or ranges. MentionTextParser keeps one builder per parser and replaces it when isStale
 * reports a new version. The click listener and the styler are held only through weak references,
 * so clicks and repaints after the caller drops them do nothing.
 */
package com.welretra.radella.ui.widget;

import static com.welretra.radella.ui.widget.MentionTextParser.TYPE_MENTION;
import static com.welretra.radella.ui.widget.MentionTextParser.TYPE_PLAIN;
import static com.welretra.radella.ui.widget.MentionTextParser.TYPE_TOPIC;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welretra.radella.ui.widget.MentionTextParser.QuoteClickListener;
import com.welretra.radella.ui.widget.MentionTextParser.QuoteRange;
import com.welretra.radella.ui.widget.MentionTextParser.QuoteStyler;
import com.welretra.radella.ui.widget.MentionTextParser.TextRange;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class MentionSpanBuilder {

    private WeakReference<QuoteClickListener> clickListener;
    private WeakReference<QuoteStyler> styleListener;
    /**
     * Styler version of the cached spannable; it starts at 0, and the null spannable forces the
     * first build even when the styler reports 0.
     */
    private int lastVersion;
    private Spannable spannable;

    private void dispatchClick(QuoteRange range) {
        QuoteClickListener listener = deref(clickListener);
        if (listener == null) {
            return;
        }
        // Plain ranges never get a ClickableSpan, so only the two quote types are handled here and
        // any other type is ignored.
        switch (range.type) {
            case TYPE_MENTION:
                listener.onMentionClick(range);
                break;
            case TYPE_TOPIC:
                listener.onTopicClick(range);
                break;
        }
    }

    private static <T> T deref(WeakReference<T> iWeakRef) {
        if (iWeakRef != null) {
            return iWeakRef.get();
        }
        return null;
    }

    private void dispatchPaint(TextPaint ds, QuoteRange range) {
        QuoteStyler styler = deref(styleListener);
        if (styler == null) {
            return;
        }
        switch (range.type) {
            case TYPE_MENTION:
                styler.styleMentionPaint(spannable, ds, range);
                break;
            case TYPE_TOPIC:
                styler.styleTopicPaint(spannable, ds, range);
                break;
        }
    }

    public boolean isStale(QuoteStyler newStyler) {
        // A null styler never makes the builder stale, because build then reuses the styler it
        // already holds.
        return newStyler != null && lastVersion != newStyler.getVersion();
    }

    public Spannable build(String plainText,
                           ArrayList<TextRange> ranges, QuoteStyler styler,
                           QuoteClickListener listener) {
        clickListener = listener == null ? null : new WeakReference<>(listener);
        // The weak reference is replaced only when none exists yet or a different non-null styler
        // arrives; passing null keeps the previous styler.
        if (styleListener == null || (styleListener.get() != styler && styler != null)) {
            styleListener = new WeakReference<>(styler != null ? styler : new PlainLinkStyle(null));
        }
        // The held styler may already have been collected, so a default PlainLinkStyle is created
        // as a last resort to guarantee a non-null styler below.
        if (styler == null) {
            styler = deref(styleListener);
            if (styler == null) {
                styler = new PlainLinkStyle(null);
                styleListener = new WeakReference<>(styler);
            }
        }
        int newVersion = styler.getVersion();
        if (newVersion == lastVersion && spannable != null) {
            // If the version changes at this time, you need to rebuild.
            // Otherwise, keep the same.
            // no need do anything.
            return spannable;
        }
        lastVersion = newVersion;

        // A fresh Spannable is created on every rebuild, so spans from an older styler version
        // never pile up.
        spannable = Spannable.Factory.getInstance().newSpannable(plainText);

        // 扫描原始内容, 加入span.
        for (TextRange range : ranges) {
            applyRange(range, styler);
        }
        return spannable;
    }

    private void applyRange(TextRange range, QuoteStyler styler) {
        switch (range.type) {
            case TYPE_PLAIN:
                styler.styleText(spannable, range);
                break;
            case TYPE_MENTION: {
                // The cast holds for ranges built by QuoteRange's factory methods, which are the
                // only shown source of mention and topic types.
                QuoteRange qr = (QuoteRange) range;
                styler.styleMention(spannable, qr);
                attachSpan(qr);
                break;
            }
            case TYPE_TOPIC: {
                QuoteRange qr = (QuoteRange) range;
                styler.styleTopic(spannable, qr);
                attachSpan(qr);
                break;
            }
        }
    }

    private void attachSpan(QuoteRange range) {
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                dispatchClick(range);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link paint first, so whatever the styler sets in
                // dispatchPaint takes precedence.
                super.updateDrawState(ds);
                dispatchPaint(ds, range);
            }
        };
        spannable.setSpan(span, range.start, range.end, TextRange.SPAN_FLAGS);
    }

}
