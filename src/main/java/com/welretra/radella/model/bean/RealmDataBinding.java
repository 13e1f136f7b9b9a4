package com.welretra.radella.model.bean;

import io.realm.ae;

/**
 * Declares a change callback and a nested Factory whose create method returns an ae.
 */
public interface RealmDataBinding {
    void notifyChange();

    interface Factory {
        ae create();
    }
}
