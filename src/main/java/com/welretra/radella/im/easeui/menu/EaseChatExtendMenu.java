/*
 * Keeps the registered actions in an ordered list that the inner adapter reads by position, so a
 * cell's position is also its index into items. Registering appends an item and tells the adapter
 * to redraw. A tap looks the item up by position and calls that item's own listener with its id
 * and the tapped view; an item without a listener does nothing. The grid has four columns.
 */
package com.welretra.radella.im.easeui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of extra actions under the chat input (picture, video, file, location...): each item
 * shows its icon over its name and reports its id to its listener when tapped.
 */
public class EaseChatExtendMenu extends GridView {

    private final List<Item> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();

    public EaseChatExtendMenu(Context context) {
        super(context);
        setUp();
    }

    public EaseChatExtendMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    private void setUp() {
        setNumColumns(4);
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            Item item = items.get(position);
            if (item.listener != null) {
                item.listener.onClick(item.id, view);
            }
        });
    }

    /**
     * Resolves the name from a string resource with the view's context, then delegates to the
     * String overload.
     */
    public void registerMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        registerMenuItem(getContext().getString(nameRes), drawableRes, itemId, listener);
    }

    public void registerMenuItem(String name, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        // Items keep registration order and duplicates are not checked, so registering the same
        // itemId twice shows two cells that report the same id.
        items.add(new Item(name, drawableRes, itemId, listener));
        adapter.notifyDataSetChanged();
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the registered item id, not the position: with items registered as ids 5 and 9,
     * getItemId(1) is 9.
     */
    public int getItemId(int position) {
        return items.get(position).id;
    }

    private static final class Item {
        final String name;
        final int icon;
        final int id;
        final EaseChatExtendMenuItemClickListener listener;

        Item(String name, int icon, int id, EaseChatExtendMenuItemClickListener listener) {
            this.name = name;
            this.icon = icon;
            this.id = id;
            this.listener = listener;
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView is reused, so every property is set again below rather than only
            // on creation.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            Item item = items.get(position);
            view.setGravity(Gravity.CENTER);
            view.setText(item.name);
            // The icon is a drawable resource drawn above the name.
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
            return view;
        }
    }

    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }
}
