/*
 * Opens EditHobbyActivity with no extras and taps rows in the RecyclerView that
 * SearchTests.findList finds. The list shows a header, the selected labels, a second header and
 * then the unselected labels. After each tap the main looper is idled so the posted list update
 * runs. The list is then laid out again so view holders exist at the positions being read.
 */
package com.welretra.radella.ui.home.search;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The hobby editor: a tapped label moves from the unselected ones to the end of the selected ones. */
@RunWith(ImAppRunner.class)
public class EditHobbyActivityTest {

    @Test
    public void aTappedLabelJoinsTheSelectedOnes() {
        EditHobbyActivity editor = Robolectric.buildActivity(EditHobbyActivity.class).setup().get();
        RecyclerView list = SearchTests.findList(editor.getWindow().getDecorView());
        SearchTests.layOut(list);

        // rows: header, 4 selected, header, 4 unselected
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        ShadowLooper.idleMainLooper();
        SearchTests.layOut(list);

        // The selected part grows to five, so the tapped label takes position 5 at its end, and
        // the unselected header moves to 6.
        assertEquals("我是测试_false", text(list, 5));
        assertEquals(editor.getString(R.string.hobby_unselected), text(list, 6));
    }

    @Test
    public void aTappedSelectedLabelJoinsTheUnselectedOnes() {
        EditHobbyActivity editor = Robolectric.buildActivity(EditHobbyActivity.class).setup().get();
        RecyclerView list = SearchTests.findList(editor.getWindow().getDecorView());
        SearchTests.layOut(list);

        // Position 1 is the first selected label.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        SearchTests.layOut(list);

        // rows: header, 3 selected, header, 4 unselected and the tapped one last
        assertEquals(editor.getString(R.string.hobby_unselected), text(list, 4));
        // With three labels selected, the unselected header sits at 4, the four unselected labels
        // at 5 to 8, and the moved label at 9.
        assertEquals("我是测试", text(list, 9));
    }

    /**
     * Reads tv_title from the row at that adapter position. The row must be laid out, because
     * findViewHolderForAdapterPosition returns null for positions without a bound holder.
     */
    private static String text(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }
}
