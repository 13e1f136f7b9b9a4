/*
 * Feeds a list of Country2 entries into a RecyclerView, one inflated row per entry showing its
 * name. The adapter keeps the caller's list object itself, so changes made to that list in place
 * show up after a notify call. Each bind gives the row's view holder the current country and
 * listener, and its click handler reads them when the row is tapped.
 */
package com.sytavik.accountkit.country.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.account.CountryList.Country2;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and binding read it live.
     */
    private List<Country2> countries;
    private OnCountrySelectedListener listener;
    private LayoutInflater inflater;

    public CountryAdapter(Context context, List<Country2> items) {
        countries = items;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        holder.bind(countries.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.mena_accountkit_country_row, parent, false);

        return new CountryViewHolder(view);
    }

    static class CountryViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private Country2 country;
        private OnCountrySelectedListener listener;

        /**
         * The click listener is set once per holder and reads the fields that bind updates, so a
         * recycled row reports the country it currently shows, and a tap before the first bind
         * does nothing.
         */
        public CountryViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.row_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && country != null) {
                        listener.onSelectCountry(country);
                    }
                }
            });
        }

        public void bind(Country2 country, OnCountrySelectedListener listener) {
            titleView.setText(country.name);
            this.country = country;
            this.listener = listener;
        }
    }

}
