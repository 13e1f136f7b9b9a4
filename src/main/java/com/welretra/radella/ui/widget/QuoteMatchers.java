/*
 * Matches known quote names against a text for MentionTextParser. Each matcher holds a copied,
 * filtered list of QuoteInfo names, and findMatch tests them at the position just after a prefix
 * character. A hit gives a MatchResult holding the end index and the QuoteInfo. toRange turns it
 * into a mention or topic QuoteRange that starts at the prefix character.
 */
package com.welretra.radella.ui.widget;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.welretra.radella.ui.widget.MentionTextParser.QuoteRange;
import com.welretra.radella.ui.widget.MentionTextParser.TextRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The types of matcher.
 */
class QuoteMatchers {
    static HashTagMatcher hashMatcher(@Nullable List<QuoteInfo> items) {
        HashTagMatcher matcher = new HashTagMatcher();
        matcher.setItems(items);
        return matcher;
    }

    static MentionMatcher mentionMatcher(@Nullable List<QuoteInfo> items) {
        MentionMatcher matcher = new MentionMatcher();
        matcher.setItems(items);
        return matcher;
    }

    /**
     * Matcher for Topics.
     */
    static class HashTagMatcher extends QuoteMatcher {
        final static String HASH_PREFIX = "#";
        final static char HASH_CHAR = '#';

        @Override
        TextRange createRange(QuoteInfo quoteInfo, int start, int offset) {
            return QuoteRange.newTopicRange(start, offset - start, quoteInfo);
        }
    }

    /**
     * Matcher for username with prefix of '@'
     */
    static class MentionMatcher extends QuoteMatcher {
        final static char MENTION_CHAR = '@';

        @Override
        TextRange createRange(QuoteInfo quoteInfo, int start, int offset) {
            return QuoteRange.newMentionRange(start, offset - start, quoteInfo);
        }
    }

    static abstract class QuoteMatcher {

        final ArrayList<QuoteInfo> items = new ArrayList<>();

        /**
         * Replaces any earlier items; a null or empty list leaves the matcher empty, so findMatch
         * then always returns null.
         */
        QuoteMatcher setItems(List<QuoteInfo> items) {
            int itemsSize = items == null ? 0 : items.size();
            // copy the items
            this.items.clear();
            this.items.ensureCapacity(itemsSize);
            if (itemsSize > 0) {
                for (QuoteInfo item : items) {
                    // Null items and items with an empty name are dropped, so each stored name has
                    // at least one character.
                    if (item == null || TextUtils.isEmpty(item.name)) {
                        continue;
                    }
                    this.items.add(item);
                }
                // Always put the long text in front
                Collections.sort(this.items, (QuoteInfo o1, QuoteInfo o2) -> o2.name.length() - o1.name.length());
            }
            return this;
        }

        static boolean regionMatches(@NonNull String source, int sourceOffset, int end, @NonNull String key) {
            int i = 0;
            // Fails when the key would run past end: with source "ab", end 2 and key "abc", the
            // loop stops at i = 2 and returns false.
            while (sourceOffset < end && i < key.length()) {
                char c = source.charAt(sourceOffset);
                if (c != key.charAt(i)) {
                    return false;
                }
                sourceOffset++;
                i++;
            }
            return i == key.length();
        }

        @Nullable
        MatchResult findMatch(@NonNull String text, int offset, int len) {
            // Items are sorted longest name first and the first hit wins, so with names "ann" and
            // "anna" the text "@anna" matches "anna" and ends at offset + 4.
            for (QuoteInfo item : items) {
                if (regionMatches(text, offset, len, item.name)) {
                    return new MatchResult(offset + item.name.length(), item);
                }
            }
            return null;
        }

        TextRange toRange(MatchResult matchedItem, int position) {
            if (matchedItem == null) {
                return null;
            }
            // The end from findMatch becomes the range end, so the range length is end - position
            // and includes the prefix character.
            return createRange(matchedItem.info, position, matchedItem.end);
        }

        abstract TextRange createRange(QuoteInfo quoteInfo, int start, int end);
    }

    static class MatchResult {
        int end;
        QuoteInfo info;

        MatchResult(int end, QuoteInfo info) {
            this.end = end;
            this.info = info;
        }
    }
}
