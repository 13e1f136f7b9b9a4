/*
 * Backs a grid with one 48 dp TextView per colour; its background is the colour, and it shows a
 * check mark only at selectedPosition.
 */
package com.welretra.radella.ui.mine;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Grid of theme colours to choose from: one solid square per colour; the selected one carries a
 * check mark.
 */
public class ColorAdapter extends BaseAdapter {
    private final List<Integer> colors;
    /**
     * -1 means no choice. setSelectedPosition does not notify, so the caller must call
     * notifyDataSetChanged to redraw the mark.
     */
    private int selectedPosition = -1;

    public ColorAdapter(List<Integer> colors) {
        this.colors = colors;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Integer getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(parent.getContext());
            // Converts 48 dp to pixels; at density 2.0 this gives 96 px.
            int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setGravity(android.view.Gravity.CENTER);
            cell.setTextColor(Color.WHITE);
        }
        // Background and text are set on every bind, so a recycled cell drops the colour and check
        // mark of the position it last showed.
        cell.setBackgroundColor(colors.get(position));
        cell.setText(position == selectedPosition ? "\u2713" : "");
        return cell;
    }
}
