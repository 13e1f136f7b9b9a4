/*
 * Words is the smallest concrete EndlessAdapter: strings shown in plain TextViews, with one
 * content view type, and add exposing the protected appendData. The first test checks where the
 * footer sits and what type it has. The second calls EndlessScrollListener.onScrolled directly on
 * a measured and laid-out list, so the load-more count can be checked after each simulated scroll.
 */
package com.welretra.radella.ui.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndlessAdapterTest {
    static class Words extends EndlessAdapter<String, RecyclerView.ViewHolder> {
        @Override
        public int getContentItemViewType(int position) {
            // A constant 1 keeps content rows distinct from the footer, whose view type is
            // R.layout.layout_loading.
            return 1;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, String item) {
            ((TextView) holder.itemView).setText(item);
        }

        void add(List<String> words) {
            appendData(words);
        }
    }

    /**
     * An exact 480x800 measure and layout lets LinearLayoutManager place its children, which the
     * scroll listener needs in order to know what is visible.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void footerSitsAfterTheContentAndGoesWhenMoreArrives() {
        Words adapter = new Words();
        adapter.add(Arrays.asList("a", "b"));
        adapter.setShowFooter(true);

        // Two words plus the footer gives 3 items, and the footer takes index 2, after the
        // content.
        assertEquals(3, adapter.getItemCount());
        assertEquals(R.layout.layout_loading, adapter.getItemViewType(2));
        assertEquals(1, adapter.getItemViewType(1));

        // Appending "c" makes 3 words and still 3 items, and index 2 is now content (type 1). This
        // shows that appending data turned the footer off.
        adapter.add(Arrays.asList("c"));
        assertEquals(3, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(2));
    }

    @Test
    public void scrollingDownToTheEndLoadsMoreOnceUntilTheFooterGoes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        Words adapter = new Words();
        list.setAdapter(adapter);
        adapter.add(Arrays.asList("a", "b", "c"));
        layout(list);
        int[] loads = {0};
        adapter.setOnLoadMoreListener(() -> loads[0]++);
        EndlessAdapter<String, RecyclerView.ViewHolder>.EndlessScrollListener listener = adapter.new EndlessScrollListener();

        // An upward scroll (dy -5) does not load, even though the three short rows all fit on
        // screen.
        listener.onScrolled(list, 0, -5);
        assertEquals(0, loads[0]);

        // Two downward scrolls load only once. The count of 4 (3 words plus the footer) shows that
        // loading turned the footer on, and the second scroll was ignored while it showed.
        listener.onScrolled(list, 0, 5);
        listener.onScrolled(list, 0, 5);
        assertEquals(1, loads[0]);
        assertEquals(4, adapter.getItemCount());

        // Appending "d" removes the footer, and the relayout updates the visible rows, so the next
        // downward scroll loads again and the count reaches 2.
        adapter.add(Arrays.asList("d"));
        layout(list);
        listener.onScrolled(list, 0, 5);
        assertEquals(2, loads[0]);
    }
}
