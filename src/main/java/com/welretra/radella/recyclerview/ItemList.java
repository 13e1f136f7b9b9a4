/*
 * Declares a position-indexed collection of untyped items that can be read, searched, inserted
 * into and removed from, singly or in ranges.
 */
package com.welretra.radella.recyclerview;

import java.util.List;

public interface ItemList {
    int size();

    int indexOf(Object item);

    void append(Object item);

    void add(int index, Object item);

    void insertAll(int start, List list);

    Object get(int index);

    void remove(int index);

    void remove(Object item);

    void removeRange(int start, int count);
}
