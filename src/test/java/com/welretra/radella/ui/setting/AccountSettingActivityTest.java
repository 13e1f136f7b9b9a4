/*
 * Checks the account settings list for a guest. The guest's id appears as the account id row's
 * subtext, and the list holds only a spacer and that row.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;

/** Account settings: the user's account id; a guest gets no personal-center row. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingActivityTest {
    @Test
    public void aGuestSeesTheirAccountIdAndNoPersonalCenter() {
        // Signing in as a guest gives the user whose id the screen must show.
        Store.User me = ShellTests.signInGuest();
        AccountSettingActivity activity = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The adapter is attached asynchronously after `setup`, so the row lookups wait for it.
        ShellTests.waitFor(() -> list.getAdapter() != null);

        // The row is located by its title string, and its subtext view holds the id.
        TextView id = ShellTests.row(activity, R.string.account_id).findViewById(R.id.subtext);
        assertEquals(String.valueOf(me.id), id.getText().toString());
        // the spacer and the id row
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
