/*
 * Feeds an adapter-backed list widget from a list of CountryBean, with one plain TextView per row.
 * setData, and updateList which calls it, replace the held list reference without copying it and
 * then ask the widget to redraw.
 */
package com.welretra.radella.ui.authorize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretra.radella.model.request.CountryBean;

import java.util.List;

/** The rows of a country picker's list: "name  +phone code". */
public class CountryAdapter extends BaseAdapter {
    private List<CountryBean> countries;

    public CountryAdapter(List<CountryBean> countries) {
        this.countries = countries;
    }

    /** Shows this list (a filter's result) instead. */
    public void setData(List<CountryBean> countries) {
        this.countries = countries;
        notifyDataSetChanged();
    }

    public void updateList(List<CountryBean> countries) {
        setData(countries);
    }

    @Override
    public int getCount() {
        // A null list reads as zero rows, so the widget never asks getItem for a row.
        return countries == null ? 0 : countries.size();
    }

    @Override
    public CountryBean getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row only when it is a TextView; otherwise a new one is made.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // Converts 12 dp to pixels: at density 2.0 that is 24 px on each side.
        int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        CountryBean country = getItem(position);
        // A nicename of "France" with phonecode "33" shows as "France  +33", with two spaces
        // before the plus.
        row.setText(country.getNicename() + "  +" + country.getPhonecode());
        return row;
    }
}
