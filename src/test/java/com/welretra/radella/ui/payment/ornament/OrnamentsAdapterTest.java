/*
 * Checks how OrnamentsAdapter turns OrnamentSectionEntity sections into rows. Each section gives a
 * title row followed by its items. An empty first section also gets a row with the
 * R.string.ornament_section_empty text, while an empty later section gets none. The factory lambda
 * supplies NameHolder rows whose view is a bare TextView. textAt reads such views directly and
 * other rows through R.id.title, so it covers titles, empty rows and items. show() puts the list
 * in an activity and lays it out, so findViewHolderForAdapterPosition finds a holder for each
 * position.
 */
package com.welretra.radella.ui.payment.ornament;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrnamentsAdapterTest {

    /**
     * The itemView is the TextView the factory made, so bind writes the string straight into it.
     */
    private static class NameHolder extends ItemHolder<String> {
        NameHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(String s) {
            ((TextView) itemView).setText(s);
        }
    }

    private static String textAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View view = holder.itemView;
        // Rows the adapter builds itself are not bare TextViews, so their text is read from
        // R.id.title.
        TextView text = view instanceof TextView ? (TextView) view : view.findViewById(R.id.title);
        return text.getText().toString();
    }

    private RecyclerView show(Activity activity, OrnamentsAdapter<String> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // The content view gives the list a window at a fixed size, and the explicit measure and
        // layout then bind every row.
        activity.setContentView(list, new FrameLayout.LayoutParams(1080, 1920));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void anEmptyOwnSectionShowsItsEmptyRowAndTheUnboughtItemsFollow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrnamentsAdapter<String> adapter = new OrnamentsAdapter<>(activity,
                (parent, type) -> new NameHolder(new TextView(activity)));
        List<OrnamentSectionEntity<? extends String>> sections = new ArrayList<>();
        sections.add(new OrnamentSectionEntity<>("Own", new ArrayList<>()));
        sections.add(new OrnamentSectionEntity<>("Not bought", new ArrayList<>(Arrays.asList("crown", "halo"))));
        // The raw cast passes the list to setData whatever element type setData declares.
        adapter.setData((List) sections);

        RecyclerView list = show(activity, adapter);

        // Five rows: two titles, one empty row under "Own", then "crown" and "halo".
        assertEquals(5, adapter.getItemCount());
        assertEquals("Own", textAt(list, 0));
        assertEquals(activity.getString(R.string.ornament_section_empty), textAt(list, 1));
        assertEquals("Not bought", textAt(list, 2));
        assertEquals("crown", textAt(list, 3));
        assertEquals("halo", textAt(list, 4));
    }

    @Test
    public void onlyTheFirstSectionGetsAnEmptyRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrnamentsAdapter<String> adapter = new OrnamentsAdapter<>(activity,
                (parent, type) -> new NameHolder(new TextView(activity)));
        List<OrnamentSectionEntity<? extends String>> sections = new ArrayList<>();
        sections.add(new OrnamentSectionEntity<>("Own", new ArrayList<>(Arrays.asList("crown"))));
        sections.add(new OrnamentSectionEntity<>("Not bought", new ArrayList<>()));
        adapter.setData((List) sections);

        show(activity, adapter);

        // Three rows: two titles and "crown"; the empty second section adds no empty row.
        assertEquals(3, adapter.getItemCount());
    }
}
