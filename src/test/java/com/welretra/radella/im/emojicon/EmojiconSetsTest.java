/*
 * Fills a list through EmojiconSets.populate and searches every set for one key, keeping the match
 * from whichever set holds it. The match must point at the expected drawable and be a big
 * expression, while a second key must be absent from the first set.
 */
package com.welretra.radella.im.emojicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welretra.radella.im.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The built-in big expressions: each key names its picture. */
@RunWith(RobolectricTestRunner.class)
public class EmojiconSetsTest {
    @Test
    public void keysFindTheirPictures() {
        List<EmojiconSet> sets = new ArrayList<>();
        EmojiconSets.populate(sets);

        EaseEmojicon man = null;
        for (EmojiconSet set : sets) {
            // The lookup runs twice for a matching set; if several sets held the key, the last one
            // would win.
            if (set.getEmojicon("[(m24)]") != null) {
                man = set.getEmojicon("[(m24)]");
            }
        }

        // If no set held the key, man is still null here and the call throws, which fails the
        // test.
        assertEquals(R.drawable.man_24, man.getResId());
        assertEquals(EaseEmojicon.Type.BIG_EXPRESSION, man.getKind());
        // Only the first set is asked for the absent key.
        assertNull(sets.get(0).getEmojicon("[(m25)]"));
    }
}
