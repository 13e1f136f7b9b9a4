/*
 * Stores one blocked post keyed by postId, with its timestamp inherited. Through FieldHolder it
 * exposes the id as the field and an in-memory blocked flag as the field state.
 */
package com.sytavik.welretra.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import app.link.FieldHolder;

/**
 * Blocked post
 *
 * @see Timestamp#timestamp
 */
@Entity
public class BlockedPostEntity extends Timestamp implements FieldHolder<Long> {
    /**
     * Post id
     */
    @ColumnInfo(index = true)
    @PrimaryKey
    public long postId;

    /**
     * Blocked or no
     */
    @Ignore
    public boolean blocked;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getFieldState() {
        // blocked is marked @Ignore, so it is never stored, and a loaded entity reports false
        // until the flag is set.
        return blocked;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFieldState(boolean fieldState) {
        this.blocked = fieldState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getField() {
        return postId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setField(Long field) {
        // Unboxes the argument, so passing null throws NullPointerException.
        this.postId = field;
    }
}
