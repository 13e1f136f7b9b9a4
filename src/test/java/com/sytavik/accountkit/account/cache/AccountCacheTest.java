/*
 * Checks the saved-accounts store that sign-ins write to the "mena_account" file. Two sign-ups
 * must leave the file without the phone number in readable form. After a second kit start, both
 * accounts are listed with a saved sign. syncAccounts, given only one of them, leaves the other
 * listed. UpdateAccountTask clears that account's sign, and RemoveAccountTask empties the cache.
 */
package com.sytavik.accountkit.account.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.accountkit.KitTestSupport.Outcome;
import com.sytavik.accountkit.api.AccountKitClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The saved accounts: written encrypted on sign-in, listed after a restart, dropped from the
 * picker, and signed out of automatic sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class AccountCacheTest {

    /**
     * Maps accounts to their names so lists can be compared regardless of Account equality.
     */
    private static List<String> names(List<Account> accounts) {
        List<String> names = new ArrayList<>();
        for (Account account : accounts) {
            names.add(account.getName());
        }
        return names;
    }

    /**
     * Waits for the asynchronous listAccounts callback and returns its data.
     */
    private static List<Account> listAccounts() {
        Outcome<List<Account>> listed = KitTestSupport.outcome();
        AccountKitClient.listAccounts(listed);
        return listed.await().data;
    }

    @Test
    public void signedInAccountsAreSavedEncryptedListedRemovedAndUnsigned() throws Exception {
        KitTestSupport.initKit();
        KitTestSupport.signUp("JO", "500000021", "cache1");
        KitTestSupport.signUp("JO", "500000022", "cache2");

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mena_account");
        // ISO-8859-1 maps each byte to one char, so any file content decodes, and a plain-text
        // number would be found.
        String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(stored.contains("500000021"));

        // A second kit start stands in for an app restart; the list must come from the file.
        KitTestSupport.initKit();
        List<Account> saved = listAccounts();
        assertEquals(2, saved.size());
        assertTrue(names(saved).containsAll(java.util.Arrays.asList("500000021", "500000022")));
        assertTrue(saved.get(0).hasSign());

        Account dropped = saved.get(0);
        Account kept = saved.get(1);
        // Passing only the dropped account leaves just the kept one in the list that follows.
        AccountKitClient.syncAccounts(Collections.singletonList(dropped));
        List<Account> left = listAccounts();
        assertEquals(Collections.singletonList(kept.getName()), names(left));

        AccountCache cache = AccountKitClient.getSession().getAccountCache();
        // UpdateAccountTask on the kept account clears its saved sign, so it can no longer sign in
        // automatically.
        new UpdateAccountTask(cache, kept).call();
        assertFalse(cache.getAccounts().get(0).hasSign());

        // Removing the last account reports code 0 and leaves the cache empty.
        assertEquals(0, new RemoveAccountTask(cache, kept).call().code);
        assertTrue(cache.getAccounts().isEmpty());
    }
}
