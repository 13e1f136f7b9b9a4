/*
 * Declares Room operations on four user tables. Each table gets single and list inserts that
 * replace rows with the same userid, a full read, and a delete; contacts also gets an update. The
 * clear methods empty a table by building SQL and passing it through execute to the generated
 * executeQuery.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

@Dao
public abstract class WelretraUserDao {

    /**
     * In the generated class this returns the first column of the first result row, or 0 when
     * there is none.
     */
    @RawQuery
    abstract int executeQuery(SupportSQLiteQuery query);

    int execute(String sql) {
        return executeQuery(new SimpleSQLiteQuery(sql));
    }

    /**
     * REPLACE means inserting a user whose userid already exists overwrites that row instead of
     * throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertWelretraUserMyContacts(WelretraUserMyContactsEntity welretraUserMyContactsEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertWelretraUserRandom(WelretraUserRandomEntity welretraUserRandomEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertWelretraUserUnFollower(WelretraUserUnFollowerEntity welretraUserUnFollowerEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertWelretraUserBlock(WelretraUserBlockEntity welretraUserBlockEntity);

    /**
     * The list overloads insert all elements in one transaction, so a failure keeps none of them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertWelretraUserMyContacts(List<WelretraUserMyContactsEntity> welretraUserEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertWelretraUserRandom(List<WelretraUserRandomEntity> welretraUserEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertWelretraUserUnFollower(List<WelretraUserUnFollowerEntity> welretraUserEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertWelretraUserBlock(List<WelretraUserBlockEntity> welretraUserEntity);

    /**
     * Returns every row with no ORDER BY, so the order is not defined.
     */
    @Query("SELECT * FROM WelretraUserMyContactsEntity")
    public abstract List<WelretraUserMyContactsEntity> fetchAllWelretraContactsUsers();

    @Query("SELECT * FROM WelretraUserRandomEntity")
    public abstract List<WelretraUserRandomEntity> fetchAllWelretraContactsRandomers();

    @Query("SELECT * FROM WelretraUserUnFollowerEntity")
    public abstract List<WelretraUserUnFollowerEntity> fetchAllWelretraContactsUnFollowers();

    @Query("SELECT * FROM WelretraUserBlockEntity")
    public abstract List<WelretraUserBlockEntity> fetchAllWelretraContactsBlocks();

    /**
     * Finds the stored row by userid and overwrites all of its columns.
     */
    @Update
    public abstract void updateWelretraUserMyContact(WelretraUserMyContactsEntity welretraUserMyContactsEntity);

    /**
     * Deletes by userid; the other fields of the argument are not used.
     */
    @Delete
    public abstract void deleteWelretraUserMyContacts(WelretraUserMyContactsEntity welretraUserMyContactsEntity);

    @Delete
    public abstract void deleteWelretraUserRandom(WelretraUserRandomEntity welretraUserRandomEntity);

    @Delete
    public abstract void deleteWelretraUserUnFollower(WelretraUserUnFollowerEntity welretraUserUnFollowerEntity);

    @Delete
    public abstract void deleteWelretraUserBlock(WelretraUserBlockEntity welretraUserBlockEntity);

    /**
     * Empties the whole table. The name is the class's simple name, which matches Room's default
     * table name for an entity without tableName. Example: this builds "delete from
     * WelretraUserMyContactsEntity".
     */
    public void clearWelretraUserMyContacts() {
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ");
        sql.append(WelretraUserMyContactsEntity.class.getSimpleName());
        execute(sql.toString());
    }

    public void clearWelretraUserRandom() {
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ");
        sql.append(WelretraUserRandomEntity.class.getSimpleName());
        execute(sql.toString());
    }

    public void clearWelretraUserUnFollower() {
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ");
        sql.append(WelretraUserUnFollowerEntity.class.getSimpleName());
        execute(sql.toString());
    }

    public void clearWelretraUserBlock() {
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ");
        sql.append(WelretraUserBlockEntity.class.getSimpleName());
        execute(sql.toString());
    }

}
