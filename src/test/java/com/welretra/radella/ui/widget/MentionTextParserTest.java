/*
 * Checks MentionTextParser: parse takes the text, a mention list and a topic list, and toSpannable
 * turns the result into text in which each known @name or #name is a ClickableSpan that reports to
 * a QuoteClickListener. The tests pin four behaviours: the spacing placed around quotes, the
 * choice of the longest matching name, a null parser for text with nothing to mark, and reuse of
 * the built Spannable.
 */
package com.welretra.radella.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.text.Spannable;
import android.text.style.ClickableSpan;

import com.sytavik.welretra.protocol.model.QuoteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MentionTextParserTest {

    /**
     * Records each click as kind:name in click order, so one list assertion shows both which
     * callback ran and which quote it was for.
     */
    private static class Clicks implements MentionTextParser.QuoteClickListener {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onTopicClick(MentionTextParser.QuoteRange topic) {
            seen.add("topic:" + topic.info.name);
        }

        @Override
        public void onMentionClick(MentionTextParser.QuoteRange mention) {
            seen.add("mention:" + mention.info.name);
        }
    }

    @Test
    public void padsQuotesAndMakesEachOneClickable() {
        QuoteInfo bob = new QuoteInfo("bob", 7);
        QuoteInfo fun = new QuoteInfo("fun", 9);
        MentionTextParser parser = MentionTextParser.parse("hi @bob and #fun",
                Collections.singletonList(bob), Collections.singletonList(fun));
        Clicks clicks = new Clicks();

        Spannable text = parser.toSpannable(clicks, new PlainLinkStyle(null));

        // Each gap next to a quote widens from one space to three, and nothing is added after the
        // final quote, which ends the text; each span covers only the quote itself.
        assertEquals("hi   @bob   and   #fun", text.toString());
        // The test expects spans in text order, so spans[0] is the mention and spans[1] the topic;
        // the clicks below depend on that order.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        assertEquals("@bob", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals("#fun", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        // The spans are clicked with a null view, which this test relies on being accepted.
        spans[0].onClick(null);
        spans[1].onClick(null);
        assertEquals(Arrays.asList("mention:bob", "topic:fun"), clicks.seen);
    }

    @Test
    public void longestNameWinsAndUnknownNamesStayPlain() {
        // With both bob and bobby known, @bobby must become one span over the whole word rather
        // than @bob followed by plain text; @carl is not in the list and gets no span. Topics are
        // null here and must be tolerated.
        MentionTextParser parser = MentionTextParser.parse("@bobby met @carl",
                Arrays.asList(new QuoteInfo("bob", 1), new QuoteInfo("bobby", 2)), null);

        // A null click listener is passed, so building the spans must not need one.
        Spannable text = parser.toSpannable(null, new PlainLinkStyle(null));

        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals("@bobby", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void textWithoutQuotesGivesNoParserAndTheSpannableIsKeptForOneStyle() {
        // Text with no quote to mark gives null rather than a parser, so callers must check for
        // null before calling toSpannable.
        assertNull(MentionTextParser.parse("hello", null, Collections.emptyList()));

        MentionTextParser parser = MentionTextParser.parse("#a b",
                null, Collections.singletonList(new QuoteInfo("a", 1)));
        PlainLinkStyle style = new PlainLinkStyle(null);
        Spannable first = parser.toSpannable(null, style);
        // A second call with the same style object returns the very same Spannable, not a rebuilt
        // one.
        assertSame(first, parser.toSpannable(null, style));
    }
}
