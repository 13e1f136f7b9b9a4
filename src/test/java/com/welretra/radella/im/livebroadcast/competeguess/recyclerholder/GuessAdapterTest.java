/*
 * Drives GuessAdapter without a RecyclerView: bind creates and binds a holder the way a list
 * would, then the tests click row views under Robolectric and read the Pair the adapter posts to
 * its commit LiveData. The rows come from the guess factory, so only id and status differ between
 * them: STATUS_0 rows offer stop betting, STATUS_1 rows are published with a chosen answer, and
 * STATUS_2 rows are drawn as settled. The author tests pass true to the constructor and check the
 * operation code, answer index and answer text of each commit. The viewer tests pass false and
 * check visibility and the status label.
 */
package com.welretra.radella.im.livebroadcast.competeguess.recyclerholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.GuessAuthorOperate;
import com.sytavik.welretra.protocol.model.GuessEntity;
import com.welretra.radella.im.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import kotlin.Pair;

/** The compete-guess list of a live room: the author settles open guesses, everyone sees results. */
@RunWith(RobolectricTestRunner.class)
public class GuessAdapterTest {
    /**
     * Rebuilt in setUp before every test, together with parent.
     */
    private Context context;
    private FrameLayout parent;

    /**
     * Every field except id and status is fixed, so a row's controls depend only on the status
     * passed in. "Blue" is the second answer, and the commit test expects that text back after
     * radio2 is clicked.
     */
    private static GuessEntity guess(long id, int status) {
        GuessEntity g = new GuessEntity();
        g.lotteryid = id;
        g.status = status;
        g.content = "Who wins?";
        g.firstanswer = "Red";
        g.secondanswer = "Blue";
        // The settled-row test expects the medal on radio2 for this value.
        g.correctanswer = GuessEntity.ANSWER1;
        // The betting deadline is one minute after now, so it has not passed while a test runs.
        g.bettingovertime = System.currentTimeMillis() + 60_000;
        return g;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Gives the application an AppCompat theme so that layouts resolving AppCompat theme
        // attributes can inflate outside an activity.
        context.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        // Used only as the parent argument for onCreateViewHolder.
        parent = new FrameLayout(context);
    }

    /**
     * Passes the view type for the position so that settled and open rows get their own holder,
     * then binds the data at that position.
     */
    private RecyclerView.ViewHolder bind(GuessAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void authorPublishesTheChosenAnswerOfAnOpenGuess() {
        GuessAdapter adapter = new GuessAdapter(context, true);
        adapter.reSet(Arrays.asList(guess(7, GuessEntity.STATUS_1)));
        View row = bind(adapter, 0).itemView;

        // Publishing without a chosen answer sends nothing.
        row.findViewById(R.id.guess_result).performClick();
        // The value stays null, so the commit LiveData has never been posted.
        assertNull(adapter.getCommitLiveData().getValue());

        // Choosing radio2 must come before publishing; the next click sends the choice.
        row.findViewById(R.id.radio2).performClick();
        row.findViewById(R.id.guess_result).performClick();
        Pair<Integer, GuessAuthorOperateExt> sent = adapter.getCommitLiveData().getValue();
        assertEquals(GuessAdapter.getOPERATE_COMMIT(), (int) sent.getFirst());
        assertEquals("Blue", sent.getSecond().getAnswerTxt());
        GuessAuthorOperate operate = sent.getSecond().getGuessAuthorOperate();
        assertEquals(7, operate.lotteryid);
        // radio2 gives answer index 1, counting firstanswer as 0.
        assertEquals(1, operate.answer);
        assertEquals(GuessAuthorOperate.OPERATE_1, operate.type);
    }

    @Test
    public void aRowReusedForAnotherGuessHasNoAnswerChosen() {
        GuessAdapter adapter = new GuessAdapter(context, true);
        adapter.reSet(Arrays.asList(guess(7, GuessEntity.STATUS_1), guess(8, GuessEntity.STATUS_1)));
        RecyclerView.ViewHolder holder = bind(adapter, 0);
        holder.itemView.findViewById(R.id.radio2).performClick();

        // scrolled: the same row now shows the second guess, whose answer the author has not chosen
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.guess_result).performClick();
        // Still null, so the radio2 choice made for guess 7 was not carried over when the holder
        // was rebound to guess 8.
        assertNull(adapter.getCommitLiveData().getValue());
    }

    @Test
    public void authorStopsBettingOrDeclaresADrawWithoutAnAnswer() {
        GuessAdapter adapter = new GuessAdapter(context, true);
        adapter.reSet(Arrays.asList(guess(9, GuessEntity.STATUS_0)));
        View row = bind(adapter, 0).itemView;
        // An author sees stop betting on a STATUS_0 guess.
        assertEquals(View.VISIBLE, row.findViewById(R.id.stop_guess_betting).getVisibility());

        row.findViewById(R.id.stop_guess_betting).performClick();
        Pair<Integer, GuessAuthorOperateExt> stop = adapter.getCommitLiveData().getValue();
        assertEquals(GuessAdapter.getOPERATE_STOP(), (int) stop.getFirst());
        // A stop carries no answer: the text is null and the index is -1.
        assertNull(stop.getSecond().getAnswerTxt());
        assertEquals(-1, stop.getSecond().getGuessAuthorOperate().answer);
        assertEquals(GuessAuthorOperate.OPERATE_2, stop.getSecond().getGuessAuthorOperate().type);

        // Same row, right after the stop. LiveData keeps only its newest value, so getValue now
        // returns the draw.
        row.findViewById(R.id.draw).performClick();
        Pair<Integer, GuessAuthorOperateExt> draw = adapter.getCommitLiveData().getValue();
        assertEquals(GuessAdapter.getOPERATE_DRAW(), (int) draw.getFirst());
        assertEquals(GuessAuthorOperate.OPERATE_3, draw.getSecond().getGuessAuthorOperate().type);
    }

    @Test
    public void viewersOfAnOpenGuessGetNoAuthorControls() {
        GuessAdapter adapter = new GuessAdapter(context, false);
        adapter.reSet(Arrays.asList(guess(3, GuessEntity.STATUS_0)));
        View row = bind(adapter, 0).itemView;
        // With false as the constructor flag, all three author buttons are gone, not just hidden.
        assertEquals(View.GONE, row.findViewById(R.id.stop_guess_betting).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.guess_result).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.draw).getVisibility());
    }

    @Test
    public void settledGuessMarksOnlyTheCorrectAnswer() {
        GuessAdapter adapter = new GuessAdapter(context, false);
        adapter.reSet(Arrays.asList(guess(1, GuessEntity.STATUS_0), guess(2, GuessEntity.STATUS_2)));
        // Open and settled guesses get different view types, so a holder built for one is never
        // bound with the other.
        assertTrue(adapter.getItemViewType(0) != adapter.getItemViewType(1));

        View row = bind(adapter, 1).itemView;
        // Only the correct answer's radio stays visible. radio1 is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.radio1).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.radio2).getVisibility());
        assertEquals(context.getString(R.string.im_guess_status_2),
                ((TextView) row.findViewById(R.id.stauts)).getText().toString());

        // A refresh replaces the rows.
        adapter.reSet(Arrays.asList(guess(5, GuessEntity.STATUS_3)));
        // One row after a second reSet, so reSet replaces the earlier two rows and does not append
        // to them.
        assertEquals(1, adapter.getItemCount());
    }
}
