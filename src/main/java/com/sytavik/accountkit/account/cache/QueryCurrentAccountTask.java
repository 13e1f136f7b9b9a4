/*
 * A Callable that returns AccountCache.getCurrentAccount as the result data with code 0. The data
 * is null when neither cache file holds a record.
 */
package com.sytavik.accountkit.account.cache;

import com.sytavik.accountkit.common.Result;

import java.util.concurrent.Callable;

public class QueryCurrentAccountTask implements Callable<Result<Account>> {
    private AccountCache cache;

    public QueryCurrentAccountTask(AccountCache cache) {
        this.cache = cache;
    }

    @Override
    public Result<Account> call() {
        Result<Account> result = new Result<>();
        result.code = 0;
        result.message = "";
        result.data = cache.getCurrentAccount();
        return result;
    }
}
