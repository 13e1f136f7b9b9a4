/*
 * Covers how MultiTypeAdapter sends items to registered providers, its list editing methods, and
 * SectionAdapter, which flattens sections into one run of positions. Provider accepts instances of
 * a single class and records what it binds. bind creates a holder for a position's view type and
 * binds it, much as a RecyclerView would.
 */
package com.welretra.radella.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiTypeAdapterTest {

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View v) {
            super(v);
        }
    }

    /** Shows items of one class and records what it was asked to bind. */
    static class Provider extends MultiTypeAdapter.ItemProvider<Holder, Object> {
        /**
         * The class whose instances, subclasses included through isInstance, this provider
         * accepts.
         */
        final Class<?> kind;
        /**
         * Items in the order they were bound.
         */
        final List<Object> bound = new ArrayList<>();

        Provider(Class<?> kind) {
            this.kind = kind;
        }

        @Override
        public boolean accepts(Object item) {
            return kind.isInstance(item);
        }

        @Override
        public Holder createViewHolder(ViewGroup parent) {
            return new Holder(new TextView(parent.getContext()));
        }

        @Override
        public void onBind(Object item, Holder holder, int position) {
            bound.add(item);
        }
    }

    /**
     * Holders are created against this parent for its context and are never attached to it.
     */
    private final ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());

    private void bind(MultiTypeAdapter adapter, int position) {
        // The holder is cast to Holder, which both test providers create.
        Holder holder = (Holder) adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
    }

    @Test
    public void itemsGoToTheProviderThatAcceptsThem() {
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        Provider texts = new Provider(String.class);
        Provider numbers = new Provider(Integer.class);
        adapter.register(texts);
        adapter.register(numbers);
        adapter.setItems(Arrays.asList("a", 1, "b"));

        assertEquals(3, adapter.getItemCount());
        // View types follow registration order, so texts gets 0 and numbers gets 1. Position 2,
        // "b", also gets 0.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        for (int i = 0; i < 3; i++) {
            bind(adapter, i);
        }
        // Binding the three positions sends "a" and "b" to the String provider and 1 to the
        // Integer provider, in list order.
        assertEquals(Arrays.asList("a", "b"), texts.bound);
        assertEquals(Arrays.<Object>asList(1), numbers.bound);
    }

    /**
     * 2.5 is a Double, which no registered provider accepts, and getItemViewType then throws
     * NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void anItemNoProviderAcceptsIsRefused() {
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(new Provider(String.class));
        adapter.setItems(Arrays.asList(2.5));
        adapter.getItemViewType(0);
    }

    @Test
    public void insertAndRemoveKeepTheList() {
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(new Provider(String.class));
        // Inserting at 0 into the empty list gives x, y. Inserting "m" at 1 then places it between
        // them.
        adapter.insertAll(0, Arrays.asList("x", "y"));
        adapter.insertAll(1, Arrays.asList("m"));
        assertEquals(Arrays.asList("x", "m", "y"),
                Arrays.asList(adapter.getItem(0), adapter.getItem(1), adapter.getItem(2)));
        // Removing by item leaves x, y, so "y" moves back to index 1.
        adapter.remove("m");
        assertEquals(2, adapter.getItemCount());
        // indexOf(null) returns -1 rather than throwing.
        assertEquals(-1, adapter.indexOf(null));
        assertEquals(1, adapter.indexOf("y"));
    }

    @Test
    public void sectionsFlattenAcrossEmptyOnes() {
        SectionAdapter adapter = new SectionAdapter();
        adapter.register(new Provider(String.class));
        // Section B is empty, to check that it takes no positions.
        adapter.setItems(Arrays.asList(
                new SectionDataSource.Section("A", new ArrayList<>(Arrays.asList("a1", "a2"))),
                new SectionDataSource.Section("B", new ArrayList<>()),
                new SectionDataSource.Section("C", new ArrayList<>(Arrays.asList("c1", "c2", "c3")))));

        SectionDataSource source = (SectionDataSource) adapter.getItems();
        // 2 + 0 + 3 = 5 items, and section titles take no positions.
        assertEquals(5, adapter.getItemCount());
        // A covers positions 0 and 1, B none, and C starts at 2, so position 3 is c2.
        assertEquals("c2", adapter.getItem(3));
        SectionDataSource.SectionPosition pos = source.getSectionPosition(3);
        // Position 3 maps to section 2 (C) at offset 1, and getPosition maps that back to 3.
        assertEquals(2, pos.section);
        assertEquals(1, pos.offset);
        assertEquals(3, source.getPosition(pos));
        // A position past the last item has no section position.
        assertTrue(source.getSectionPosition(5) == null);
    }

    @Test
    public void plainItemsBecomeOneUntitledSection() {
        SectionAdapter adapter = new SectionAdapter();
        // Plain items are wrapped into a single section.
        adapter.setItems(Arrays.asList("p", "q"));
        SectionDataSource source = (SectionDataSource) adapter.getItems();
        assertEquals(1, source.getSectionCount());
        // That single section's title is null.
        assertSame(null, source.getSection(0).title);
        assertEquals("q", adapter.getItem(1));
    }
}
