/*
 * Registers two items on the extend menu, one by string resource and one by literal name. It
 * checks that the adapter counts both and that the second row's view shows its name, so rows
 * follow registration order. Clicks are then made in reverse order through performItemClick, and
 * the listener must record the ids in click order.
 */
package com.welretra.radella.im.easeui.menu;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.welretra.radella.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The chat's extra actions show their names in registration order and report the tapped item's id. */
@RunWith(RobolectricTestRunner.class)
public class EaseChatExtendMenuTest {

    @Test
    public void tappedItemReportsItsId() {
        EaseChatExtendMenu menu = new EaseChatExtendMenu(RuntimeEnvironment.getApplication());
        List<Integer> clicked = new ArrayList<>();
        menu.registerMenuItem(R.string.im_button_send, R.drawable.ee_1, 11, (itemId, view) -> clicked.add(itemId));
        menu.registerMenuItem("Location", R.drawable.ee_1, 15, (itemId, view) -> clicked.add(itemId));

        assertEquals(2, menu.getItemCount());
        // Row 1 is built with no view to recycle and the menu as parent; it is the item registered
        // second.
        TextView second = (TextView) menu.getAdapter().getView(1, null, menu);
        assertEquals("Location", second.getText().toString());

        // Clicking position 1 and then position 0 must give 15 and then 11, so the recorded order
        // follows the clicks, not registration. The second click passes no view at all.
        menu.performItemClick(second, 1, 15);
        menu.performItemClick(null, 0, 11);
        assertEquals(2, clicked.size());
        assertEquals(15, (int) clicked.get(0));
        assertEquals(11, (int) clicked.get(1));
    }
}
