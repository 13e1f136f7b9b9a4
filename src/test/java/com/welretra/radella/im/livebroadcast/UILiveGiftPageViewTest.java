/*
 * Builds nineteen gifts, splits them with GiftPager.paginate and binds the last page to the
 * inflated page layout with gift 117 marked as chosen before. It then checks which of the eight
 * cells show, the first cell's coin label, how selection moves on a click, and that selectListener
 * is called exactly once.
 */
package com.welretra.radella.im.livebroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sytavik.welretra.protocol.model.GiftDescription;
import com.welretra.radella.im.R;
import com.welretra.uikit.UrlImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The gift picker of a live room: gifts in pages of eight, one of them chosen to give. */
@RunWith(RobolectricTestRunner.class)
public class UILiveGiftPageViewTest {
    /**
     * Cell ids in slot order: CELLS[i] is the cell that shows the gift at position i of a page,
     * which the visibility loop and the clicks rely on.
     */
    private static final int[] CELLS = {R.id.gift_cell1, R.id.gift_cell2, R.id.gift_cell3, R.id.gift_cell4,
            R.id.gift_cell5, R.id.gift_cell6, R.id.gift_cell7, R.id.gift_cell8};

    /**
     * Gift i gets identifier 100 + i and giveCoin 10 * (i + 1), so gift 116 costs 170, gift 117
     * costs 180 and gift 118 costs 190.
     */
    private static List<GiftDescription> gifts(int count) {
        List<GiftDescription> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            GiftDescription g = new GiftDescription();
            g.identifier = 100 + i;
            g.giveCoin = 10 * (i + 1);
            list.add(g);
        }
        return list;
    }

    @Test
    public void lastPageShowsTheRestAndTheChosenGiftIsReported() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        UILiveGiftPageView page = (UILiveGiftPageView) LayoutInflater.from(context)
                .inflate(R.layout.page_live_gift, new FrameLayout(context), false);
        // Nineteen gifts at eight a page give 8 + 8 + 3, so the last pager holds gifts 116, 117
        // and 118.
        List<UILiveGiftPageView.GiftPager> pagers = UILiveGiftPageView.GiftPager.paginate(gifts(19));
        assertEquals(3, pagers.size());
        List<Object[]> chosen = new ArrayList<>();
        // Records each selection as identifier, page index and cell index, so the asserts can
        // check that only one was reported and what it was.
        page.selectListener = (gift, pageIndex, index) -> chosen.add(new Object[]{gift.identifier, pageIndex, index});

        // Gift 117 was chosen before: it is selected again on its page.
        page.bindPager(pagers.get(2), UrlImageView.GlideConfig.forContext(context), 117);
        for (int i = 0; i < 8; i++) {
            assertEquals(i < 3 ? View.VISIBLE : View.INVISIBLE, page.findViewById(CELLS[i]).getVisibility());
        }
        // The last page's first cell shows gift 116, the seventeenth, whose giveCoin is 10 * 17 =
        // 170.
        assertEquals("170", ((TextView) page.findViewById(CELLS[0]).findViewById(R.id.coinLabel)).getText().toString());
        assertTrue(page.findViewById(CELLS[1]).isSelected());

        page.findViewById(CELLS[2]).performClick();
        assertFalse(page.findViewById(CELLS[1]).isSelected());
        assertTrue(page.findViewById(CELLS[2]).isSelected());
        // A hidden slot takes no click.
        page.findViewById(CELLS[5]).performClick();
        // The bind with 117 reported nothing, and of the two clicks only the visible cell's
        // counts, so exactly one entry is recorded.
        assertEquals(1, chosen.size());
        // The boxed identifier must be a Long for it to equal 118L; cell 2 of page 2 holds gift
        // 116 + 2 = 118.
        assertEquals(118L, chosen.get(0)[0]);
        assertEquals(2, chosen.get(0)[1]);
        assertEquals(2, chosen.get(0)[2]);
    }
}
