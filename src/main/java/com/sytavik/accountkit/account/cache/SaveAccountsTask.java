/*
 * Passes the list to updateAccounts with only SOURCE_INTERNAL set, so records with matching ids
 * are removed from the internal file and the external file is left as it is. It then reports code
 * 0 with Nothing.VALUE.
 */
package com.sytavik.accountkit.account.cache;

import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;

import java.util.List;
import java.util.concurrent.Callable;

public class SaveAccountsTask implements Callable<Result<Nothing>> {
    private AccountCache cache;
    private List<Account> accounts;

    public SaveAccountsTask(AccountCache cache, List<Account> accounts) {
        this.cache = cache;
        this.accounts = accounts;
    }

    @Override
    public Result<Nothing> call() {
        cache.updateAccounts(AccountCache.SOURCE_INTERNAL, accounts);
        Result<Nothing> result = new Result<>();
        result.code = 0;
        result.message = "";
        result.data = Nothing.VALUE;
        return result;
    }
}
