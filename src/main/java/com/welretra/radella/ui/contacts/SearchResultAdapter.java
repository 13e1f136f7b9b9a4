/*
 * Lays the three lists end to end in one position range and binds every row with the same layout,
 * setting only its name. setKeyword does not notify, so rows already bound keep their old
 * highlighting until they are bound again. highlight bolds the first case-insensitive match of the
 * keyword in the name.
 */
package com.welretra.radella.ui.contacts;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.LocationGroupResultBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;

import java.util.List;
import java.util.Locale;

/**
 * Contact search results (SearchContactsActivity): the contacts, then the location groups, then the
 * groups, one name a row, the keyword in bold.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<UserInfoOtherBean> contacts;
    private final List<LocationGroupResultBean> locationGroups;
    private final List<LocationGroupResultBean> groups;
    /**
     * Null until setKeyword is called; a null or empty keyword leaves names plain.
     */
    private String keyword;

    public SearchResultAdapter(List<UserInfoOtherBean> contacts, List<LocationGroupResultBean> locationGroups,
                               List<LocationGroupResultBean> groups) {
        this.contacts = contacts;
        this.locationGroups = locationGroups;
        this.groups = groups;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_contact_result, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String name;
        // With 2 contacts, 3 location groups and 4 groups: positions 0–1 are contacts, 2–4 are
        // location groups at index position-2, and 5–8 are groups at index position-5.
        if (position < contacts.size()) {
            name = contacts.get(position).getIdentity().getUsername();
        } else if (position < contacts.size() + locationGroups.size()) {
            name = locationGroups.get(position - contacts.size()).getName();
        } else {
            name = groups.get(position - contacts.size() - locationGroups.size()).getName();
        }
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(highlight(name));
    }

    private CharSequence highlight(String name) {
        if (name == null || TextUtils.isEmpty(keyword)) {
            return name;
        }
        // Both sides are lowercased with Locale.ROOT so the match does not depend on the device's
        // language; only the first match is found.
        int start = name.toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT));
        if (start < 0) {
            return name;
        }
        SpannableString text = new SpannableString(name);
        // For the name "Alice Group" and the keyword "group", start is 6 and the span covers 6 to
        // 11.
        text.setSpan(new StyleSpan(Typeface.BOLD), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    @Override
    public int getItemCount() {
        return contacts.size() + locationGroups.size() + groups.size();
    }
}
