/*
 * Inflates the real group-creation layout inside a bare activity and exercises its name row on its
 * own. setSubText fills a read-only text view, and setSubTextPlaceHolder switches the row to its
 * edit field, carrying the shown value across and setting the hint. Watchers added with
 * addSubTextWatcher see that carried value, and setMoreIconVisible(false) makes the arrow
 * invisible.
 */
package com.welretra.radella.ui.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welretra.radella.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A row of the group creation screen: its value survives switching between display and edit. */
@RunWith(RobolectricTestRunner.class)
public class QunItemViewTest {

    @Test
    public void switchingToEditCarriesTheShownValueAndFiresTheWatchers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme must be in place before inflation, because the layout's themed attributes are
        // resolved when it is inflated.
        activity.setTheme(R.style.AppTheme);
        View screen = LayoutInflater.from(activity).inflate(R.layout.activity_qun_creating, null);
        QunItemView nameItem = screen.findViewById(R.id.item_name);
        List<String> typed = new ArrayList<>();
        // Every afterTextChanged value is recorded, but only the last one is asserted, so the test
        // does not depend on how many callbacks the switch fires.
        nameItem.addSubTextWatcher(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { typed.add(s.toString()); }
        });

        nameItem.setSubText("Hikers");
        TextView shown = nameItem.findViewById(R.id.sub_text_view);
        TextView edit = nameItem.findViewById(R.id.sub_edit_view);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("Hikers", shown.getText().toString());

        // Setting a placeholder is what moves the row from display to edit. The asserts below show
        // that both views swap visibility and that "Hikers" moves into the edit field.
        nameItem.setSubTextPlaceHolder("Group name");
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(View.GONE, shown.getVisibility());
        assertEquals("Hikers", edit.getText().toString());
        assertEquals("Group name", edit.getHint().toString());
        assertEquals("Hikers", typed.get(typed.size() - 1));

        // INVISIBLE rather than GONE keeps the icon's space, so the row's layout does not shift
        // when the arrow is hidden.
        nameItem.setMoreIconVisible(false);
        assertEquals(View.INVISIBLE, nameItem.findViewById(R.id.more_icon_view).getVisibility());
    }
}
