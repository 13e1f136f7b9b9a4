/*
 * BaseAdapter over a fixed array of strings that shows each item in a centred text row and
 * recycles rows.
 */
package com.welretra.radella.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretra.radella.R;

/** A dialog's list of plain text choices, one centred line each. */
public class StringArrayAdapter extends BaseAdapter {
    private final String[] items;

    public StringArrayAdapter(String[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // The array is kept as given, so its length is the row count.
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. The cast assumes the inflated layout's root is a
        // TextView.
        TextView text = (TextView) convertView;
        if (text == null) {
            text = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item_center, parent, false);
        }
        text.setText(items[position]);
        return text;
    }
}
