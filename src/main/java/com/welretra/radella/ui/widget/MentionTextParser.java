/*
 * Finds known user names after '@' and topic names after '#' in a text, records the text as
 * ordered plain and quote ranges, and pads each quote with spaces before turning the text into a
 * Spannable. parse runs scan over the raw text to fill the ranges. The constructor then calls
 * buildPlainText, which inserts the padding and shifts each range object in place so the ranges
 * index the padded text. toSpannable passes that padded text and the same ranges to a
 * MentionSpanBuilder that it keeps between calls.
 */
package com.welretra.radella.ui.widget;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.welretra.radella.ui.widget.QuoteMatchers.HashTagMatcher;
import com.welretra.radella.ui.widget.QuoteMatchers.MatchResult;
import com.welretra.radella.ui.widget.QuoteMatchers.MentionMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a text with quoted user names and/or topic tags and converts the text to a Spannable.
 * Also re-calculates character positions and pads the quoted user names or topic tags with
 * spaces in the text.
 */
public class MentionTextParser {
    /**
     * insertPlaceholder copies at most these three characters, matching the maxCount of 3 passed
     * to countSpaces.
     */
    private static final String SPACE_PLACEHOLDER = "   ";
    private final boolean isEmptyRanges;

    /**
     * A mutable range
     */
    public static class TextRange {
        public static final int SPAN_FLAGS = Spannable.SPAN_INCLUSIVE_EXCLUSIVE;
        final int type;
        public int start;
        public int end;

        public TextRange(int start, int length) {
            this(0);
            setRange(start, length);
        }

        protected void setRange(int start, int length) {
            this.start = start;
            this.end = start + length;
        }

        protected TextRange(int type) {
            this.type = type;
        }

        /**
         * Move position of this range by offset
         * @param offset : Offset to move, Positive value means to move forward
         */
        void shift(int offset) {
            start += offset;
            end += offset;
        }
    }

    public static class QuoteRange extends TextRange {
        public final QuoteInfo info;

        protected QuoteRange(int type, int start, int length, QuoteInfo info) {
            super(type);
            setRange(start, length);
            this.info = info;
        }

        public static QuoteRange newTopicRange(int start, int length, QuoteInfo info) {
            return new QuoteRange(TYPE_TOPIC, start, length, info);
        }

        public static QuoteRange newMentionRange(int start, int length, QuoteInfo info) {
            return new QuoteRange(TYPE_MENTION, start, length, info);
        }
    }

    public interface QuoteClickListener {
        void onTopicClick(MentionTextParser.QuoteRange topic);

        void onMentionClick(MentionTextParser.QuoteRange mention);
    }

    public interface QuoteStyler {
        int getVersion();

        void styleText(Spannable spannable, TextRange plainText);

        void styleMention(Spannable spannable, MentionTextParser.QuoteRange mention);

        void styleTopic(Spannable spannable, MentionTextParser.QuoteRange topic);

        void styleMentionPaint(Spannable spannable, TextPaint ds, MentionTextParser.QuoteRange mention);

        void styleTopicPaint(Spannable spannable, TextPaint ds, MentionTextParser.QuoteRange range);
    }

    private final ArrayList<TextRange> ranges;
    private final String text;
    private final String plainText;

    public MentionTextParser(String text, ArrayList<TextRange> ranges) {
        this.text = text;
        this.ranges = ranges;
        this.isEmptyRanges = TextUtils.isEmpty(text) || ranges == null || ranges.isEmpty();
        plainText = buildPlainText();
    }

    public static MentionTextParser parse(@Nullable String text, @Nullable List<QuoteInfo> quotedUserList,
                                          @Nullable List<QuoteInfo> quotedHashTagList) {
        int usersSize = quotedUserList == null ? 0 : quotedUserList.size();
        int hashTagSize = quotedHashTagList == null ? 0 : quotedHashTagList.size();
        // Returns null instead of a parser when nothing can be quoted, so callers must check for
        // null or rule these cases out first.
        if (TextUtils.isEmpty(text) || (usersSize + hashTagSize) <= 0) {
            return null;
        }
        ArrayList<TextRange> ranges = new ArrayList<>(usersSize + hashTagSize);
        scan(text,
                QuoteMatchers.mentionMatcher(quotedUserList),
                QuoteMatchers.hashMatcher(quotedHashTagList),
                ranges);
        return new MentionTextParser(text, ranges);
    }

    public boolean isSameText(String newText) {
        // Compares references, not contents, so an equal string held in a different object counts
        // as changed text and causes a reparse.
        return text == newText;
    }

    public boolean isTextChanged(String newText) {
        return !isSameText(newText);
    }

    public List<TextRange> getRanges() {
        return ranges;
    }

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    static final int TYPE_PLAIN = 0;
    static final int TYPE_MENTION = 1;
    static final int TYPE_TOPIC = 2;

    private String buildPlainText() {
        if (isEmptyRanges) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text);
        // Since the text will change, 所以我们要调整起始和结束的偏移量
        int offset = 0;
        for (TextRange range : ranges) {
            // Earlier quotes grew the text by offset characters, so each range, plain ones
            // included, moves by that amount first; plain ranges are not widened to cover the
            // inserted spaces.
            range.shift(offset);
            if (range.type == TYPE_PLAIN) {
                continue;
            }
            // Padding brings the whitespace on each side up to three characters, with none added
            // at a line break or at either end of the text. Example: in "hi@bob there" the range
            // 2..6 has no space before it, so preCount is 3, and one space after it, so lastCount
            // is 2.
            int preCount = countSpaces(sb, range.start - 1, -1, 3);
            int lastCount = countSpaces(sb, range.end, 1, 3);
            // The end is padded first so range.start still points at the same character when the
            // leading padding goes in. The range then shifts by preCount to stay on the quote,
            // giving 5..9 in the example, and later ranges move by preCount plus lastCount, which
            // is 5 there.
            insertPlaceholder(sb, range.end, lastCount);
            insertPlaceholder(sb, range.start, preCount);
            range.shift(preCount);
            offset += (preCount + lastCount);
        }
        return sb.toString();
    }

    private static void scan(@NonNull String text, @NonNull MentionMatcher mentionMatcher,
                             @NonNull HashTagMatcher hashTagMatcher, @NonNull ArrayList<TextRange> results) {
        int last = 0;
        int offset = 0;
        int len = text.length();

        // Only '#' and '@' start a match attempt, searching from the next character. On a hit the
        // range runs from the prefix character to the end of the name, so "hey @ann!" gives a
        // mention at 4..8.
        while (offset < len) {
            MatchResult matchResult = null;
            TextRange range = null;
            switch (text.charAt(offset)) {
                case HashTagMatcher.HASH_CHAR: {
                    matchResult = hashTagMatcher.findMatch(text, offset + 1, len);
                    range = hashTagMatcher.toRange(matchResult, offset);
                    break;
                }
                case MentionMatcher.MENTION_CHAR: {
                    matchResult = mentionMatcher.findMatch(text, offset + 1, len);
                    range = mentionMatcher.toRange(matchResult, offset);
                    break;
                }
            }
            if (matchResult == null) {
                offset++;
                continue;
            }
            // Text between the previous match and this one becomes a plain range, so the ranges
            // cover the text in order without gaps.
            if (offset > last) {
                results.add(new TextRange(last, offset - last));
            }
            results.add(range);
            last = matchResult.end;
            // Scanning resumes after the matched name, so a prefix character inside a matched name
            // never starts a new match.
            offset = last;
        }
        // After the loop offset equals the text length, so any trailing unmatched text becomes the
        // last plain range.
        if (offset > last) {
            results.add(new TextRange(last, offset - last));
        }
    }

    private void insertPlaceholder(StringBuilder sb, int position, int count) {
        if (count <= 0) {
            return;
        }
        sb.insert(position, SPACE_PLACEHOLDER, 0, count);
    }

    private int countSpaces(StringBuilder sb, int offset, int direction, int maxCount) {
        int count = 0;
        // Walks from offset in the given direction. It returns 0 on a line break, at the text
        // boundary, or once maxCount whitespace characters are seen. When it reaches a
        // non-whitespace character, it returns how many whitespace characters are missing to reach
        // maxCount.
        while (offset >= 0 && offset < sb.length()) {
            char c = sb.charAt(offset);
            if ('\n' == c || '\r' == c) {
                return 0;
            }
            if (!Character.isWhitespace(c)) {
                return maxCount - count;
            }
            count++;
            if (count >= maxCount) {
                return 0;
            }
            offset += direction;
        }
        return 0;
    }


    private MentionSpanBuilder spanBuilder;

    public Spannable toSpannable(QuoteClickListener listener, QuoteStyler styler) {
        if (isEmptyRanges) {
            return null;
        }
        // A builder is reused only while the styler's version matches the version it last built; a
        // null styler keeps the existing builder.
        if (spanBuilder == null || spanBuilder.isStale(styler)) {
            spanBuilder = new MentionSpanBuilder();
        }
        return spanBuilder.build(plainText, ranges, styler, listener);
    }


}
