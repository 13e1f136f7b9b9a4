/*
 * Exercises MNRecyclerView, a list around an inner RecyclerView with a footer row, and the row
 * updates of MultiTypeAdapter. listOf fills a list with fixed-height rows inside an activity,
 * attaches a footer creator and lays it out at 480 by 500 so that scrolling works in the test. The
 * first test follows the footer state through loading, load complete and no footer, counting load
 * callbacks. The second records the change notifications that updateItem sends.
 */
package com.welretra.radella.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MNRecyclerViewTest {

    /** Rows of 100px for every string. */
    static class RowProvider extends MultiTypeAdapter.ItemProvider<RecyclerView.ViewHolder, String> {
        @Override
        public boolean accepts(Object item) {
            // Every item in these lists is a String, so this one provider serves all rows.
            return item instanceof String;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View row = new View(parent.getContext());
            // At 100 px per row, the 500 px list shows five rows, and 30 rows make 3000 px of
            // content.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBind(String item, RecyclerView.ViewHolder holder, int position) {
        }
    }

    private MNRecyclerView listOf(int count, MultiTypeAdapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MNRecyclerView list = new MNRecyclerView(activity, null);
        // setContentView attaches the list to the activity's window at 480 by 500.
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 500));
        adapter.register(new RowProvider());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add("row " + i);
        }
        adapter.setItems(items);
        list.setAdapter(adapter);
        list.setFooterCreator(new DefaultFooterCreator());
        // An explicit measure and layout give the RecyclerView its size, so scrollBy has room to
        // lay out rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 500);
        return list;
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOnceUntilTheStateChanges() {
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        MNRecyclerView list = listOf(30, adapter);
        AtomicInteger loads = new AtomicInteger();
        // Each footer load request adds one to the counter.
        list.setFooterLoadCallback(loads::incrementAndGet);

        // The footer row follows the 30 items while more can be loaded.
        assertEquals(31, list.getInternalRecyclerView().getAdapter().getItemCount());

        // 5000 px is more than the 3000 px of rows plus the footer, so the list reaches its end.
        // The load callback runs once the looper idles.
        list.getInternalRecyclerView().scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads.get());
        assertEquals(FooterCreator.FooterState.STATE_LOADING, list.getState());
        // While a page is loading the list is disabled.
        assertFalse(list.isEnabled());

        // A second scroll while the page is loading asks for nothing more.
        list.getInternalRecyclerView().scrollBy(0, -300);
        // Scrolling up and back down reaches the end again, yet the loading state suppresses
        // another request.
        list.getInternalRecyclerView().scrollBy(0, 300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads.get());

        // The last page came in: the footer stays (all loaded) and scrolling loads no more.
        list.setState(FooterCreator.FooterState.STATE_LOAD_COMPLETE);
        // Leaving the loading state enables the list again.
        assertTrue(list.isEnabled());
        list.getInternalRecyclerView().scrollBy(0, -300);
        list.getInternalRecyclerView().scrollBy(0, 300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads.get());
        // The load-complete footer stays as the 31st row.
        assertEquals(31, list.getInternalRecyclerView().getAdapter().getItemCount());

        list.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        // STATE_NO_FOOTER drops the footer row, leaving only the 30 items.
        assertEquals(30, list.getInternalRecyclerView().getAdapter().getItemCount());
    }

    @Test
    public void updatedItemRedrawsItsRowOnly() {
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        listOf(3, adapter);
        final List<int[]> changes = new ArrayList<>();
        // Overriding the payload form of onItemRangeChanged catches change notifications sent with
        // or without a payload.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                changes.add(new int[]{positionStart, itemCount});
            }
        });

        // updateItem by position replaces the item and notifies a change at that position only.
        adapter.updateItem(1, "new row 1");
        assertEquals("new row 1", adapter.getItem(1));
        assertEquals(3, adapter.getItemCount());
        assertEquals(1, changes.size());
        // The one change starts at position 1. Neither an insertion nor a full refresh is sent.
        assertEquals(1, changes.get(0)[0]);

        // The literal "row 2" is a different String object from the one built in listOf, so the
        // item is found by equality and its position 2 is notified.
        adapter.updateItem("row 2");
        assertEquals(2, changes.size());
        assertEquals(2, changes.get(1)[0]);
        // An item the list doesn't hold changes nothing.
        adapter.updateItem("row 9");
        // No notification is sent for "row 9", since the three-row list holds no such item.
        assertEquals(2, changes.size());
    }
}
