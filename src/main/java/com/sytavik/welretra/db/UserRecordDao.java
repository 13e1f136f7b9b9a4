/*
 * Data access for a key-value table: fetches the record stored under one key, alongside the
 * insert, update and delete operations from BaseDao.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.Query;

@Dao
public abstract class UserRecordDao implements BaseDao<UserRecordEntity> {
    @Query("SELECT * FROM UserRecordEntity WHERE recordKey = :key")
    public abstract UserRecordEntity get(@NonNull String key);
}
