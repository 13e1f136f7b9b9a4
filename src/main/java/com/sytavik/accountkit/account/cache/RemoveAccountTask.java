/*
 * Removes each stored record that shares the given account's id from both the internal and
 * external files through updateAccounts, then reports code 0 with Nothing.VALUE. The result does
 * not show whether any record was found or written.
 */
package com.sytavik.accountkit.account.cache;

import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;

import java.util.Collections;
import java.util.concurrent.Callable;

public class RemoveAccountTask implements Callable<Result<Nothing>> {
    private AccountCache cache;
    private Account account;

    public RemoveAccountTask(AccountCache cache, Account account) {
        this.cache = cache;
        this.account = account;
    }

    @Override
    public Result<Nothing> call() {
        cache.updateAccounts(AccountCache.SOURCE_INTERNAL | AccountCache.SOURCE_EXTERNAL, Collections.singletonList(account));
        Result<Nothing> result = new Result<>();
        result.code = 0;
        result.message = "";
        result.data = Nothing.VALUE;
        return result;
    }
}
