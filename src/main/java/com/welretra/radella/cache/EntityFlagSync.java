/*
 * Keeps boolean flags on database entities held in a LongSparseArray keyed by each entity's Long
 * field, and queues their writes to the database. The set, clear and query helpers change only the
 * in-memory flag. The persist and flush helpers then turn the flag into a write: a set flag
 * becomes an insert and a cleared flag becomes a delete. Both writes run through
 * DbManager.runTask, which receives the caller's sync argument.
 */
package com.welretra.radella.cache;

import androidx.collection.LongSparseArray;

import app.link.FieldHolder;

import com.sytavik.welretra.db.BaseDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class EntityFlagSync {

    /**
     * Splits every entry into flagged rows to insert and cleared rows to delete, then hands both
     * lists to the dao. The lists are passed even when empty. The split happens inside the task,
     * so it reflects the flags at run time.
     */
    public static <T extends FieldHolder<Long>> void flushDirtyEntities(final LongSparseArray<T> flagged, final BaseDao<T> dao, boolean sync) {

        Runnable r = new Runnable() {
            @Override
            public void run() {
                List<T> insert = new ArrayList<T>();
                List<T> delete = new ArrayList<T>();

                for (int i = 0, size = flagged.size(); i < size; i++) {

                    T e = flagged.valueAt(i);
                    if (e.getFieldState())
                        insert.add(e);
                    else
                        delete.add(e);
                }

                dao.delete(delete);
                dao.insert(insert);
            }
        };

        DbManager.runTask(r, sync);
    }

    /**
     * Returns true when the key has no entry or the flag was set and is now cleared. Returns false
     * only when an entry exists with its flag already clear. A cleared entity stays in the array,
     * so callers must remove it themselves if they need to.
     */
    public static <T extends FieldHolder<Long>> boolean clearFlag(long targetKey, final LongSparseArray<T> flagged) {

        T entity = flagged.get(targetKey);
        if (entity == null)
            return true;

        if (entity.getFieldState()) {
            entity.setFieldState(false);
            return true;
        }

        return false;
    }

    public static <T extends FieldHolder<Long>> boolean isFlagged(long targetKey, final LongSparseArray<T> flagged) {

        T entity = flagged.get(targetKey);
        return entity != null && entity.getFieldState();
    }

    // Sets the flag, creating and registering the entity when it is missing; false if it was already set
    public static <T extends FieldHolder<Long>> boolean setFlagCreating(long targetKey, final LongSparseArray<T> flagged, Callable<T> entityFactory) {

        // Returns true when the flag went from clear to set, and also when a new entity was
        // created. Returns false when the flag was already set.
        T entity = flagged.get(targetKey);
        boolean success = true;

        if (entity != null) {

            if (entity.getFieldState()) {
                success = false;
            } else {
                entity.setFieldState(true);
            }

        } else {

            try {
                entity = entityFactory.call();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A newly created entity gets the key as its field and a set flag before it is
            // registered, so a later isFlagged on this key returns true.
            entity.setField(targetKey);
            entity.setFieldState(true);
            flagged.put(targetKey, entity);
        }

        return success;
    }

    /**
     * Reads the flag when the task runs, not when it is queued. A flag changed in between decides
     * whether the entity is inserted or deleted.
     */
    public static <T extends FieldHolder<Long>> void persistEntity(final BaseDao<T> dao, final T entity, boolean sync) {

        Runnable r = new Runnable() {
            @Override
            public void run() {

                if (entity.getFieldState()) {
                    dao.insert(entity);
                } else {
                    dao.delete(entity);
                }
            }
        };

        DbManager.runTask(r, sync);
    }
}
