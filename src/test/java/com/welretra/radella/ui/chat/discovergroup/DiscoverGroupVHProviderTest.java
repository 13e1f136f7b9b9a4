/*
 * Binds one DiscoverGroupEntity through a MultiTypeAdapter that has a DiscoverGroupVHProvider
 * registered, as the discover screen's list does. It then checks the row's texts, which views are
 * visible, and which callbacks its clicks reach. bindRow creates and binds the holder by hand from
 * a fresh activity context, with no RecyclerView or layout pass involved.
 */
package com.welretra.radella.ui.chat.discovergroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.DiscoverGroupEntity;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The discover-group rows as the discover screen's adapter binds them. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverGroupVHProviderTest {
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> actions = new ArrayList<>();

    private View bindRow(DiscoverGroupEntity entity) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DiscoverGroupVHProvider provider = new DiscoverGroupVHProvider();
        // Each callback asserts it got the very entity that was bound, not an equal copy, before
        // recording which action fired.
        provider.setOnGroupActionListener(new DiscoverGroupVHProvider.OnGroupActionListener() {
            @Override
            public void onJoinClick(DiscoverGroupEntity e) {
                assertSame(entity, e);
                actions.add("join");
            }

            @Override
            public void onItemClick(DiscoverGroupEntity e) {
                assertSame(entity, e);
                actions.add("open");
            }
        });
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(provider);
        adapter.setItems(Arrays.asList(entity));
        // The FrameLayout serves only as a parent for inflation. The view type is read for
        // position 0 so that the registered provider's own type is used.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    /**
     * Fixture with fixed id 42, name "Hikers" and 17 members; only the joined flag and the
     * recommend reason vary between tests.
     */
    private static DiscoverGroupEntity group(boolean joined, String reason) {
        DiscoverGroupEntity entity = new DiscoverGroupEntity();
        entity.groupid = 42;
        entity.groupname = "Hikers";
        entity.membercount = 17;
        entity.isjoin = joined;
        entity.recommendreason = reason;
        return entity;
    }

    @Test
    public void unjoinedGroupShowsItsDetailsAndAJoinButton() {
        View row = bindRow(group(false, "Weekend trips"));

        assertEquals("Hikers", ((TextView) row.findViewById(R.id.group_name)).getText().toString());
        // The int membercount of 17 is shown as the text "17".
        assertEquals("17", ((TextView) row.findViewById(R.id.count)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.desc).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.join).getVisibility());

        row.findViewById(R.id.join).performClick();
        row.performClick();
        // Exactly ["join", "open"] shows that the join button's click reached onJoinClick only,
        // and that the row's own click reached onItemClick.
        assertEquals(Arrays.asList("join", "open"), actions);
    }

    @Test
    public void joinedGroupHidesJoinAndAnEmptyReasonHidesTheDescription() {
        // An empty reason is enough to hide the description, and being joined hides the join
        // button.
        View row = bindRow(group(true, ""));

        assertEquals(View.GONE, row.findViewById(R.id.join).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.desc).getVisibility());
    }
}
