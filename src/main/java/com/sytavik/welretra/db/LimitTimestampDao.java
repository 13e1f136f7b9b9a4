/*
 * Base DAO that prunes old rows from one entity's table. The subclass passes its entity class, and
 * the class's simple name is used as the table name. limitLastDays builds a DELETE against a
 * day-based cutoff and runs it through execute.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.RawQuery;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.concurrent.TimeUnit;

@Dao
public abstract class LimitTimestampDao<T> {

    private Class<T> cls;

    @RawQuery
    abstract int executeQuery(SupportSQLiteQuery query);

    /**
     * Wraps plain SQL with no bind arguments, so the string must already be complete.
     */
    int execute(String sql) {
        return executeQuery(new SimpleSQLiteQuery(sql));
    }

    public LimitTimestampDao(Class<T> clazz) {
        cls = clazz;
    }

    // Deletes rows of the entity table whose timestamp is older than the given number of days.
    public void limitLastDays(int days) {
        // Example: days 7 gives now minus 604,800,000 ms. The table must have a column named
        // timestamp in epoch milliseconds.
        long starttime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        // A cutoff at or before the epoch means nothing is old enough, so no delete runs.
        if (starttime <= 0) {
            return;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ");
        sql.append(cls.getSimpleName());
        sql.append(" WHERE timestamp < ");
        sql.append(Long.toString(starttime));
        execute(sql.toString());
    }
}
