/*
 * Implements ItemList over a private ArrayList. The constructor's list is copied in, so later
 * changes to that list do not affect this source, and null gives an empty source.
 */
package com.welretra.radella.recyclerview;

import java.util.ArrayList;
import java.util.List;

public class ListDataSource implements ItemList
{
    List items = new ArrayList();

    public ListDataSource(List items)
    {
        if (items != null)
            this.items.addAll(items);
    }

    @Override
    public void append(Object item)
    {
        items.add(item);
    }

    @Override
    public void add(int index, Object item)
    {
        items.add(index, item);
    }

    @Override
    public Object get(int index)
    {
        return items.get(index);
    }

    @Override
    public int indexOf(Object item)
    {
        return items.indexOf(item);
    }

    @Override
    public void remove(int index)
    {
        items.remove(index);
    }

    @Override
    public int size()
    {
        return items.size();
    }

    @Override
    public void insertAll(int position, List items)
    {
        this.items.addAll(position, items);
    }

    @Override
    public void remove(Object item)
    {
        items.remove(item);
    }

    @Override
    public void removeRange(int start, int count)
    {
        // Removes from the highest index down so lower indices do not shift. For example, start 2
        // and count 3 remove indices 4, 3, then 2.
        for(int i=start+count-1; i>=start; i--)
            this.items.remove(i);
    }
}
