/*
 * Checks RowDelegate through a MultiTypeAdapter. A row with a switch flips its checked state, both
 * on the item and on the ToggleButton, before it calls its listener. A row without a switch only
 * calls the listener. Each holder is created and bound by hand, not through a laid-out
 * RecyclerView.
 */
package com.welretra.radella.ui.widget.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RowDelegateTest {

    /**
     * Creates and binds a holder as the RecyclerView would. It uses the view type the adapter
     * reports for that position, so the registered RowDelegate is chosen. A fresh activity gives
     * the parent its context on each call.
     */
    private RecyclerView.ViewHolder bind(MultiTypeAdapter adapter, int position) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void aSwitchRowFlipsBeforeItsListenerRunsAndAPlainRowOnlyNotifies() {
        List<Boolean> seen = new ArrayList<>();
        RowItem switchRow = new RowItem();
        switchRow.title = "Sound";
        switchRow.hasSwitch = true;
        switchRow.switchChecked = false;
        // Both listeners record switchChecked as it stands when they are called, so the recorded
        // list shows whether the flip came first.
        switchRow.listener = item -> seen.add(item.switchChecked);
        RowItem plainRow = new RowItem();
        plainRow.title = "About";
        plainRow.listener = item -> seen.add(item.switchChecked);
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(new RowDelegate());
        adapter.setItems(Arrays.asList(switchRow, plainRow));

        RecyclerView.ViewHolder first = bind(adapter, 0);
        assertEquals("Sound", ((TextView) first.itemView.findViewById(R.id.text)).getText().toString());
        first.itemView.performClick();
        assertTrue(switchRow.switchChecked);
        assertTrue(((ToggleButton) first.itemView.findViewById(R.id.switch_button)).isChecked());

        RecyclerView.ViewHolder second = bind(adapter, 1);
        second.itemView.performClick();
        assertFalse(plainRow.switchChecked);
        // true comes from the switch row, which was already flipped when its listener ran; false
        // comes from the plain row, whose default switchChecked the click leaves unchanged.
        assertEquals(Arrays.asList(true, false), seen);
    }
}
