/*
 * An edit field that shows user mentions and topics as image badges over their text and caps its
 * content at 280 characters. A QuoteTextWatcher records the cursor before and after each change. A
 * single typed @ or # is removed and reported through the listener, and a deletion or cursor move
 * that lands on a badge removes the whole badge. Overflow is trimmed with a toast. addQuote writes
 * the badge text at the cursor and attaches a QuoteSpan carrying the QuoteInfo, and getTopics and
 * splitQuotes read those spans back.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.welretra.radella.R;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;
import com.welretra.radella.ui.topic.TopicPickerActivity;
import com.welretra.radella.util.TextBadgeFactory;

import java.util.ArrayList;
import java.util.List;

public class EditTextQuote extends AppCompatEditText {
    private OnQuoteActionListener actionListener;

    /**
     * Cursor position saved in beforeTextChanged and again after the change in onTextChanged; the
     * difference tells the watcher how far the cursor moved.
     */
    private int editStart;
    private int editEnd;

    public interface OnQuoteActionListener {
        void onTopicTyped();
        void onMentionTyped();
    }

    /**
     * Keeps the QuoteInfo and its TYPE_USER or TYPE_TOPIC kind with the badge, so the metadata
     * moves and disappears with the text it covers.
     */
    public class QuoteSpan extends ImageSpan {
        public static final int TYPE_USER = 0;
        public static final int TYPE_TOPIC = 1;

        private QuoteInfo info;
        private int type;

        public QuoteSpan(@NonNull Context context, @NonNull Bitmap b, QuoteInfo info, int type) {
            super(context, b);
            this.info = info;
            this.type = type;
        }

        public QuoteInfo getInfo() {
            return info;
        }

        public int getType() {
            return type;
        }
    }

    public EditTextQuote(Context context) {
        super(context);
        addTextChangedListener(new QuoteTextWatcher());
    }

    public EditTextQuote(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new QuoteTextWatcher());
    }

    public EditTextQuote(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new QuoteTextWatcher());
    }

    public void setOnEditTextQuoteActionListener(OnQuoteActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Deletes the full text of any badge whose range contains the selection start or end, so a
     * backspace into a badge removes all of it. Span positions are read again for each span
     * because each replace shifts the spans after it.
     */
    private void removeSelectedQuotes() {
        QuoteSpan[] spans = getQuoteImageSpans();
        if (spans == null || spans.length <= 0) return;
        Editable editable = getEditableText();
        for (QuoteSpan span : spans) {
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            if ((getSelectionStart() >= start && getSelectionStart() <= end) ||
                    (getSelectionEnd() >= start && getSelectionEnd() <= end)) {
                editable.replace(start, end, "");
            }
        }
    }

    /**
     * The type argument is the text written into the field and drawn on the badge; name and uid go
     * into the QuoteInfo.
     */
    public void addQuote(String type, String name, long uid, int representType) {
        QuoteInfo info = new QuoteInfo(name, uid);
        insertQuoteSpan(type, info, representType);
    }

    /**
     * Here name is the visible text. An empty name, or a badge bitmap that could not be made, adds
     * nothing.
     */
    private void insertQuoteSpan(String name, QuoteInfo info, int representType) {
        if (TextUtils.isEmpty(name)) return;
        Bitmap b = TextBadgeFactory.createTextBadge(getContext(), name, 15, R.color.quote_user_color);
        if (b == null) return;
        QuoteSpan span = new QuoteSpan(getContext(), b, info, representType);
        int start = getSelectionStart();
        int end = getSelectionEnd();

        Editable editable = getEditableText();
        int len = editable.length();

        // With no cursor the quote is appended at the end. With no selection end it is inserted
        // without replacing anything.
        if (start < 0) {
            start = len;
        }
        if (end < 0) {
            end = start;
        }

        // Adds spaces so badges stay apart from neighbouring words. Example: text "hi", cursor at
        // 2, name "@bob". The character before the cursor is 'i', so pre is a space, and position
        // 2 is the end, so post is a space. The text becomes "hi @bob ", start moves to 3, end to
        // 7, and the span covers "@bob".
        String pre = "";
        if (start > 0 && start <= len && !Character.isWhitespace(editable.charAt(start-1)))
            pre = " ";

        String post = " ";
        int max = Math.max(start, end);
        if (max < len && Character.isWhitespace(editable.charAt(max)))
            post = "";

        editable.replace(start, end, pre + name + post);
        start += pre.length();
        // The span starts after any added leading space and never runs past the text.
        end = Math.min(editable.length(), start + name.length());
        // keep the span inside the text
        if (start < end && end <= editable.length())
            editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private QuoteSpan[] getQuoteImageSpans() {
        return getEditableText().getSpans(0, getText().length(), QuoteSpan.class);
    }

    /**
     * Returns null when there are no badges at all, but an empty list when badges exist and none
     * is a topic. Mention badges are skipped.
     */
    public List<QuoteInfo> getTopics() {
        QuoteSpan[] spans = getQuoteImageSpans();
        if (spans == null || spans.length <= 0) return null;
        List<QuoteInfo> infos = new ArrayList<>();
        for (QuoteSpan span : spans) {
            if (span.type != QuoteSpan.TYPE_TOPIC)
                continue;
            if (span.info != null) {
                infos.add(span.info);
            }
        }
        return infos;
    }

    // split into mentions and tags, filtering all irrelevant
    public Pair<List<QuoteInfo>, List<QuoteInfo>> splitQuotes() {
        // Always returns two lists, never null: mentions first, topics second.
        String text = getText().toString();

        List<QuoteInfo> mentions = new ArrayList<>();
        List<QuoteInfo> topics = new ArrayList<>();

        QuoteSpan[] spans = getQuoteImageSpans();
        if (spans == null || spans.length <= 0 || TextUtils.isEmpty(text))
            return new Pair<>(mentions, topics);

        List<QuoteInfo> infos = new ArrayList<>();
        for (QuoteSpan span : spans) {
            // A badge is kept only if text.indexOf finds the TopicPickerActivity.d result (topics)
            // or the PublishPostActivity.c result (mentions) for its name. Badges with no info, an
            // empty name or another type are dropped.
            if (span.info == null || TextUtils.isEmpty(span.info.name))
                continue;
            if (span.type == QuoteSpan.TYPE_TOPIC && text.indexOf(TopicPickerActivity.d(span.info.name)) != -1) { // it's a topic
                topics.add(span.info);
            } else if (span.type == QuoteSpan.TYPE_USER && text.indexOf(PublishPostActivity.c(span.info.name)) != -1) { // it's a mention
                mentions.add(span.info);
            }
        }

        return new Pair<>(mentions, topics);
    }

    private class QuoteTextWatcher implements TextWatcher {
        /**
         * Values copied from onTextChanged: where the changed text begins and how many characters
         * were inserted.
         */
        private int start;
        private int count;

        /**
         * Acts only when the cursor advanced by exactly one, meaning one character was typed.
         * Example: typing @ at position 4 gives editStart 4 and editEnd 5; the @ is deleted,
         * editEnd becomes 4, and onMentionTyped runs. Any other single character is left alone.
         */
        private void handleTrigger(int count, Editable s) {
            if (count == 1 && s.length() >= editEnd) {
                String d = s.subSequence(editStart, editEnd).toString();
                if (d.equals("@")) {
                    s.replace(editStart, editEnd, "");
                    editEnd -= 1;
                    if (actionListener != null) {
                        actionListener.onMentionTyped();
                    }
                } else if (d.equals("#")) {
                    s.replace(editStart, editEnd, "");
                    editEnd -= 1;
                    if (actionListener != null) {
                        actionListener.onTopicTyped();
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            editStart = getSelectionStart();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.start = start;
            this.count = count;
            editEnd = getSelectionStart();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // delta is how far the text exceeds 280 characters.
            int delta = s.length() - 280;
            // check if the total length above the maximum length
            if (delta > 0) {
                // check if inserting or deleting while limiting
                if (delta > count || start < 0 || start >= start + count || start + count > s.length()) {
                    // nothing matters but simply cut the length to the maximum allowed
                    s.replace(280, s.length(), "");
                } else { // now, the total length is above the maximum and the end is just the newly inserted part
                    // Example: 275 characters plus 10 pasted at start 100 make 285, so delta is 5
                    // and count is 10. Position 110 is within the text, so the range from 105 to
                    // 110 is removed and the first 5 pasted characters stay. When delta exceeds
                    // count, or nothing was inserted (count 0 makes start >= start + count), the
                    // branch above cuts everything past 280 instead.
                    s.replace(start + count - delta, start + count, "");
                }

                Toast.makeText(getContext(), R.string.comment_post_maxlength_tips, Toast.LENGTH_LONG).show();
            } else {
                // A positive cursor advance is treated as typing. Zero or a negative value covers
                // deletions and cursor moves onto a badge.
                if (editEnd - editStart > 0) {
                    handleTrigger(editEnd - editStart, s);
                } else {
                    removeSelectedQuotes();
                }
            }
        }
    }
}
