/*
 * Room table of liked post ids with an inherited timestamp; postId is the indexed primary key, and
 * the liked flag is marked @Ignore, so it lives only in memory and is exposed with postId through
 * the FieldHolder accessors.
 */
package com.sytavik.welretra.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import app.link.FieldHolder;

@Entity
public class LikedPostEntity extends Timestamp implements FieldHolder<Long> {

    @ColumnInfo(index = true)
    @PrimaryKey
    public long postId;

    @Ignore
    public boolean liked;

    @Override
    public boolean getFieldState() {
        return liked;
    }

    @Override
    public void setFieldState(boolean fieldState) {
        this.liked = fieldState;
    }

    @Override
    public Long getField() {
        return postId;
    }

    @Override
    public void setField(Long field) {
        this.postId = field;
    }
}
