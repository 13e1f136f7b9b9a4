/*
 * Starts the ranking list screen, walks its window's view tree to find the RecyclerView, and lays
 * that list out at a fixed size so its rows are bound. It then checks the adapter's row count and
 * the name text in the first row.
 */
package com.welretra.radella.ui.friends.hot;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ranking list screen shows its rows in the list that its base screen builds. */
@RunWith(RobolectricTestRunner.class)
public class RankingListActivityTest {

    @Test
    public void showsTheRankingRows() {
        RankingListActivity activity = Robolectric.buildActivity(RankingListActivity.class).setup().get();

        RecyclerView list = findList(activity.getWindow().getDecorView());
        // A RecyclerView creates and binds child rows only during layout, so measuring and laying
        // it out at exactly 480 by 800 pixels is what lets getChildAt(0) return a row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(5, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.name);
        assertEquals("1111111111", first.getText().toString());
    }

    /**
     * Depth-first search: returns view itself if it is a RecyclerView, else the first match among
     * its descendants in child order, or null when there is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
