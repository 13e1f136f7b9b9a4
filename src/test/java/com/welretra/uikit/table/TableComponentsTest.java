/*
 * Builds a GroupedAdapter from two cells, a ListCell of strings and a LoadMoreCell footer, shows
 * it in the RecyclerView held by RecyclerViewWrapper, and checks that rows follow cell order, then
 * item order. A tap on the footer's label in STATE_LOAD_MORE hands the footer to its callback and
 * switches the label to loading. Further taps while loading, or after STATE_COMPLETE, ask for
 * nothing. Two smaller tests check a new footer's row count and that handing the wrapper its own
 * list changes nothing.
 */
package com.welretra.uikit.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.uikit.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A table of grouped cells with a load-more footer that asks for the next page once per tap. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class TableComponentsTest {

    @Test
    public void rowsOfEachCellShowInOrderAndTheFooterAsksForMoreOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerViewWrapper wrapper = new RecyclerViewWrapper(activity, null);
        activity.setContentView(wrapper);
        RecyclerView list = wrapper.getRecyclerView();
        // A RecyclerView lays nothing out without a layout manager, so the wrapper's list is given
        // a vertical one here.
        list.setLayoutManager(new LinearLayoutManager(activity));

        // Each item inflates simple_list_item_1, whose root is the TextView the binder fills.
        TableComponents.ListCell<String, TextView> rows = new TableComponents.ListCell<>(android.R.layout.simple_list_item_1);
        rows.items.addAll(Arrays.asList("first", "second"));
        rows.setBinder((value, view) -> view.setText(value));
        List<LoadMoreCell> requests = new ArrayList<>();
        LoadMoreCell footer = new LoadMoreCell(requests::add);
        // The footer starts in the load-more state, shown as "Load more".
        footer.value = TableComponents.STATE_LOAD_MORE;
        TableComponents.GroupedAdapter adapter = new TableComponents.GroupedAdapter();
        adapter.addCells(rows, footer);
        list.setAdapter(adapter);
        // An exact measure and layout at 480 by 800 make the list create and bind its children, so
        // getChildAt can reach them; all three rows fit in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();

        // Two string rows plus one footer row, so the footer takes adapter position 2.
        assertEquals(3, list.getChildCount());
        assertEquals("first", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("second", ((TextView) list.getChildAt(1)).getText().toString());
        TextView label = list.getChildAt(2).findViewById(R.id.textView);
        assertEquals("Load more", label.getText().toString());

        label.performClick();
        // The second tap comes while the footer is loading and must not ask again.
        label.performClick();

        assertEquals(1, requests.size());
        // The callback receives the footer itself, so the caller can later set its state.
        assertSame(footer, requests.get(0));
        // The footer row is rebound and laid out again before its label is read.
        adapter.notifyItemChanged(2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Loading…", ((TextView) list.getChildAt(2).findViewById(R.id.textView)).getText().toString());

        // the page arrived: no more, and the next tap asks for nothing
        footer.setState(TableComponents.STATE_COMPLETE);
        label.performClick();
        assertEquals(1, requests.size());
    }

    @Test
    public void aNewFooterTakesItsFirstStateAndShows() {
        List<LoadMoreCell> requests = new ArrayList<>();
        LoadMoreCell footer = new LoadMoreCell(requests::add);

        footer.setState(TableComponents.STATE_LOAD_MORE);

        // setState on a footer that is in no list must not throw. It leaves the footer with one
        // row and does not call back.
        assertEquals(1, footer.getCount());
        assertEquals(0, requests.size());
    }

    @Test
    public void settingTheAttachedListAgainKeepsIt() {
        RecyclerViewWrapper wrapper = new RecyclerViewWrapper(RuntimeEnvironment.getApplication(), null);
        RecyclerView list = wrapper.getRecyclerView();

        // Setting the list the wrapper already holds must keep it attached as the wrapper's child
        // rather than removing it.
        wrapper.setRecyclerView(list);

        assertSame(wrapper, list.getParent());
        assertSame(list, wrapper.getRecyclerView());
    }
}
