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
        RecyclerView list = findList(editor.getWindow().getDecorView());
        layOut(list);

        // rows: header, 4 selected, header, 4 unselected
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        ShadowLooper.idleMainLooper();
        layOut(list);

        assertEquals("我是测试_false", text(list, 5));
        assertEquals(editor.getString(R.string.hobby_unselected), text(list, 6));
    }

    /** Lays the whole list out, so that every row has its view. */
    static void layOut(RecyclerView list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(6000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }

    private static String text(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    static RecyclerView findList(android.view.View root) {
        if (root instanceof RecyclerView) return (RecyclerView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
