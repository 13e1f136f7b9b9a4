/*
 * One page of up to eight gift tiles. GiftPager splits a shared gift list into pages, and
 * bindPager shows the tiles for one page and hides the rest. The selected tile index lives on the
 * pager object, not on the view, so it travels with the page. Taps move the selection and notify
 * selectListener.
 */
package com.welretra.radella.im.livebroadcast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sytavik.welretra.protocol.model.GiftDescription;
import com.welretra.radella.im.ImResources.IdResources;
import com.welretra.uikit.UrlImageView.GlideConfig;

import java.util.ArrayList;
import java.util.List;

public class UILiveGiftPageView extends ConstraintLayout {

    /**
     * Entry i is the id of tile slot i. onFinishInflate and the fillPage callbacks index it from 0
     * to PAGE_SIZE - 1, so it needs at least PAGE_SIZE entries.
     */
    private static int[] cellIds = new int[] {
            IdResources.gift_cell1,
            IdResources.gift_cell2,
            IdResources.gift_cell3,
            IdResources.gift_cell4,
            IdResources.gift_cell5,
            IdResources.gift_cell6,
            IdResources.gift_cell7,
            IdResources.gift_cell8
    };


    /**
     * Every pager from paginate shares the same list reference and differs only in its page
     * number.
     */
    public static class GiftPager {
        public static final int PAGE_SIZE = 8;
        public List<GiftDescription> gifts;
        public int page;
        /**
         * Slot index within the page, or -1 when no tile on the page is selected.
         */
        public int selectedIndex;

        public GiftPager() {
            selectedIndex = -1;
        }

        /**
         * Example: with 19 gifts, page 2 has start 16 and end min(24, 19) = 19. Slots 0 to 2 are
         * bound, then onHideRange(3, 8) hides the unused slots. A full page calls only the binder.
         */
        public void fillPage(CellBinder binder, HiddenRangeListener hiddenRangeListener) {
            int i = 0;
            for (int start = page*PAGE_SIZE, end = Math.min(start+PAGE_SIZE, gifts.size());
                 start < end; start++, i++) {
                binder.bindCell(gifts.get(start), i);
            }//for each cell
            if (i < PAGE_SIZE) {
                hiddenRangeListener.onHideRange(i, PAGE_SIZE);
            }
        }//fillPage()


        public static List<GiftPager> paginate(List<GiftDescription> gifts) {
            // Rounds up: 19 gifts give (19 + 7) / 8 = 3 pages, 16 gifts give 2 pages, and an empty
            // list gives no pages.
            int pageCount = (gifts.size()+PAGE_SIZE-1) / PAGE_SIZE;
            ArrayList<GiftPager> pagers = new ArrayList(pageCount);
            for (int i = 0; i < pageCount; i++) {
                GiftPager pager = new GiftPager();
                pager.gifts = gifts;
                pager.page = i;
                pagers.add(pager);
            }
            return pagers;
        }
    }//class GiftPager


    public static interface GiftSelectListener {
        void onGiftSelected(GiftDescription gift, int page, int index);
    }

    public static interface CellBinder {
        void bindCell(GiftDescription gift, int index);
    }

    public static interface HiddenRangeListener {
        void onHideRange(int begin, int end);
    }


    private GiftPager pager;
    public GiftSelectListener selectListener;

    public UILiveGiftPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Hidden slots ignore taps. The slot index comes from the tag set in onFinishInflate. Tapping
     * the already-selected tile changes nothing but still notifies the listener.
     */
    private void onCellClick(View cell) {
        if (cell.getVisibility() != VISIBLE) {
            return;
        }
        int cellIndex = (int)cell.getTag();
        if (cellIndex != pager.selectedIndex) {
            if (pager.selectedIndex >= 0) {
                View selCell = findViewById(cellIds[pager.selectedIndex]);
                selCell.setSelected(false);
            }
            pager.selectedIndex = cellIndex;
            cell.setSelected(true);
        }
        if (selectListener != null) {
            selectListener.onGiftSelected(((UILiveGiftCell)cell).getGift(), pager.page, cellIndex);
        }
    }

    /**
     * Resets the selection, then marks the slot whose gift identifier equals selectedGiftId. If no
     * gift on this page matches, selectedIndex stays -1 and no tile is highlighted.
     */
    public void bindPager(GiftPager pager, GlideConfig glideConfig, long selectedGiftId) {
        this.pager = pager;
        this.pager.selectedIndex = -1;
        pager.fillPage((gift, cellIndex) -> {
            UILiveGiftCell cell = findViewById(cellIds[cellIndex]);
            cell.setVisibility(VISIBLE);
            cell.setGlideRes(glideConfig);
            cell.setGift(gift);
            if (selectedGiftId == gift.identifier) {
                cell.setSelected(true);
                pager.selectedIndex = cellIndex;
            } else {
                cell.setSelected(false);
            }
        }, (begin, end) -> {
            while (begin < end) {
                UILiveGiftCell cell = findViewById(cellIds[begin++]);
                // INVISIBLE keeps each hidden slot's layout space, so the visible tiles keep their
                // grid positions. onCellClick also skips these slots.
                cell.setVisibility(INVISIBLE);
            }
        });
    }//bindPager()


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // One shared listener serves all eight slots; the tag tells them apart.
        OnClickListener onClickListener = v -> {
            onCellClick(v);
        };
        for (int i = 0; i < GiftPager.PAGE_SIZE; i++) {
            View cell = findViewById(cellIds[i]);
            cell.setOnClickListener(onClickListener);
            cell.setTag(Integer.valueOf(i));
        }
    }


}//UILiveGiftPageView
