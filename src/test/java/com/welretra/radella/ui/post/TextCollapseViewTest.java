/*
 * Places a TextCollapseView in a bare activity at 480 pixels wide and lays it out by hand after
 * each updatePost. layout runs measure, layout, a pre-draw dispatch, and then any queued
 * main-looper work. With eight short lines, the text must fold to COLLAPSED_LINES, and a visible
 * toggle must switch between that limit and unlimited lines. A view given longer text after a
 * first layout must grow when expanded, and a single line must show no toggle and no limit.
 */
package com.welretra.radella.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welretra.radella.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A post's text in the post screens: long text folds to three lines behind a toggle. */
@RunWith(RobolectricTestRunner.class)
public class TextCollapseViewTest {

    private TextCollapseView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TextCollapseView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(480, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void layout() {
        // The exact width fixes where lines wrap, while the unspecified height lets the view
        // report its full height.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 480, view.getMeasuredHeight());
        // This fires the pre-draw listeners that a real frame would trigger, and idling the looper
        // then runs anything they posted.
        view.getViewTreeObserver().dispatchOnPreDraw();
        ShadowLooper.idleMainLooper();
    }

    private static StringBuilder eightLines() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            text.append("line ").append(i).append('\n');
        }
        return text;
    }

    @Test
    public void longTextFoldsToThreeLinesAndTheToggleExpandsIt() {
        StringBuilder text = eightLines();
        view.updatePost(text);
        layout();

        TextView post = view.findViewById(R.id.post_txt);
        ImageButton action = view.findViewById(R.id.txt_action);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(TextCollapseView.COLLAPSED_LINES, post.getMaxLines());

        action.performClick();
        // Expanded means the text has no line limit.
        assertEquals(Integer.MAX_VALUE, post.getMaxLines());
        action.performClick();
        assertEquals(TextCollapseView.COLLAPSED_LINES, post.getMaxLines());
    }

    @Test
    public void aReusedViewUnfoldsItsNewLongText() {
        StringBuilder text = eightLines();
        view.updatePost(text);
        layout();
        TextView post = view.findViewById(R.id.post_txt);
        // Records the folded height of the text view for comparison after the text doubles.
        int folded = post.getLayoutParams().height;
        // append changes text in place and returns it, so the view receives sixteen lines.
        view.updatePost(text.append(text));
        layout();

        view.findViewById(R.id.txt_action).performClick();
        // The expanded height must fit the new sixteen-line text, not stay at the folded size from
        // the first layout.
        assertTrue(post.getLayoutParams().height > folded);
    }

    @Test
    public void shortTextShowsNoToggle() {
        view.updatePost("one line");
        layout();

        assertEquals(View.GONE, view.findViewById(R.id.txt_action).getVisibility());
        // Short text keeps the default of unlimited lines.
        assertEquals(Integer.MAX_VALUE, ((TextView) view.findViewById(R.id.post_txt)).getMaxLines());
    }
}
