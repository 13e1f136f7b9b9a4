/*
 * Wraps AccountCache.getAccounts in a Callable so the read can run on another thread, reporting
 * code 0 and an empty message with the list as data.
 */
package com.sytavik.accountkit.account.cache;

import com.sytavik.accountkit.common.Result;

import java.util.List;
import java.util.concurrent.Callable;

public class QueryAccountsTask implements Callable<Result<List<Account>>> {
    private AccountCache cache;

    public QueryAccountsTask(AccountCache cache) {
        this.cache = cache;
    }

    @Override
    public Result<List<Account>> call() {
        Result<List<Account>> result = new Result<>();
        result.code = 0;
        result.message = "";
        result.data = cache.getAccounts();
        return result;
    }
}
