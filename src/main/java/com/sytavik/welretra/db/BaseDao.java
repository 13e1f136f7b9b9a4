/*
 * Generic Room CRUD contract: inserts replace any row with a conflicting key, and updates and
 * deletes return the number of rows affected.
 */
package com.sytavik.welretra.db;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Update;

import java.util.List;

public interface BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(T object);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<T> objectList);

    @Update
    int update(T object);

    @Delete
    int delete(T object);

    @Delete
    int delete(List<T> objectList);
}
