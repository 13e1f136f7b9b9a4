/*
 * Displays contacts in a list, each row with a letter header, avatar and nickname, and supports
 * fast-scroll sections and prefix search. The adapter shows the list passed to the constructor
 * directly, so a search result is written back into that same list. contactsCopy keeps a snapshot
 * of the full set, which a search starts from and an empty query restores. notifyDataSetChanged
 * refreshes that snapshot, except while a filter result is being published, so publishing a search
 * result leaves the full set intact. getSections builds the maps that getPositionForSection and
 * getSectionForPosition read, so it has to run before either of them.
 */
package com.welretra.radella.im.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hyphenate.util.EMLog;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImResources;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<WelretraContactUser> implements
        SectionIndexer {
    private static final String LOG_TAG = "ContactAdapter";
    private boolean filtering;
    /**
     * The list that the ArrayAdapter displays, handed to super in the constructor, so clearing and
     * refilling it changes what getCount and getItem return.
     */
    List<WelretraContactUser> contacts;
    /**
     * The full, unfiltered set of contacts, and also the lock shared by notifyDataSetChanged and
     * performFiltering, which Filter runs on its own worker thread.
     */
    List<WelretraContactUser> contactsCopy;
    private ContactFilter filter;
    private LayoutInflater inflater;
    private int itemLayout;
    /**
     * 0 hides the checkbox view in every inflated row; any other value shows it.
     */
    private int checkboxVisible;
    private AvatarClickListener avatarClickListener;
    private int avatarSize = -1;
    private int portraitSize = -1;
    private int dividerColor = -1;
    private int dividerHeight = -1;
    /**
     * getView applies these four styles only when they are set (non-null, or non-zero), so the
     * layout's own values stay otherwise.
     */
    protected Drawable letterBackground;
    protected int letterColor;
    protected int nameColor;
    protected int nameSize;

    /**
     * objects becomes the displayed list and also seeds the snapshot, so later changes to it need
     * notifyDataSetChanged to reach the snapshot.
     */
    public ContactAdapter(Context context, int checkboxVisible, int itemLayout,
                          List<WelretraContactUser> objects) {
        super(context, itemLayout, objects);
        this.checkboxVisible = checkboxVisible;
        this.itemLayout = itemLayout;
        this.contacts = objects;
        contactsCopy = new ArrayList<WelretraContactUser>();
        contactsCopy.addAll(objects);
        inflater = LayoutInflater.from(context);
    }

    public void setAvatarSize(int avatarSize) {
        this.avatarSize = avatarSize;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setPortraitSize(int portraitSize) {
        this.portraitSize = portraitSize;
    }

    /**
     * These chainable setters take effect on the next getView for each row; 0 keeps the layout's
     * colour or size.
     */
    public ContactAdapter setLetterColor(int letterColor) {
        this.letterColor = letterColor;
        return this;
    }

    public ContactAdapter setNameColor(int nameColor) {
        this.nameColor = nameColor;
        return this;
    }

    /**
     * The size is in pixels, because getView applies it with COMPLEX_UNIT_PX.
     */
    public ContactAdapter setNameSize(int nameSize) {
        this.nameSize = nameSize;
        return this;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and reused, starting from the adapter's live list as its
        // source.
        if (filter == null) {
            filter = new ContactFilter(contacts);
        }
        return filter;
    }

    /**
     * Caches a row's child views in the row tag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        UserPortraitView avatar;
        TextView letterText;
        TextView nameText;
    }

    /**
     * sectionPositions maps a section index to its first position, and positionSections maps each
     * position to its section; getSections rebuilds both.
     */
    private SparseIntArray sectionPositions;
    private SparseIntArray positionSections;

    @Override
    public int getPositionForSection(int sectionIndex) {
        // SparseIntArray.get returns 0 for an unknown key, so an out-of-range section maps to
        // position 0.
        return sectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return positionSections.get(position);
    }

    List<String> sectionLetters;

    /**
     * Walks the items in order and opens a new section whenever an item's initial letter differs
     * from the last section's letter. Letters A, A, B, A give sections [A, B, A], sectionPositions
     * {0:0, 1:2, 2:3} and positionSections {0:0, 1:0, 2:1, 3:2}. A repeated letter therefore forms
     * one section only when the items are sorted by letter. After a section whose letter is null,
     * no new section opens.
     */
    @Override
    public Object[] getSections() {
        sectionPositions = new SparseIntArray();
        positionSections = new SparseIntArray();
        int count = getCount();
        sectionLetters = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            String letter = getItem(i).getInitialLetter();
            String header = letter;
            int section = sectionLetters.size();
            if (sectionLetters.isEmpty()) {
                sectionLetters.add(header);
                sectionPositions.put(section, i);
            } else {
                if (sectionLetters.get(section - 1) != null
                        && !sectionLetters.get(section - 1).equals(header)) {
                    sectionLetters.add(header);
                    sectionPositions.put(section, i);
                }
            }
            // Each position takes the newest section, whether it just opened or continues.
            positionSections.put(i, sectionLetters.size() - 1);
        }
        return sectionLetters.toArray(new String[sectionLetters.size()]);
    }

    /**
     * Inflates the given layout, or the default one when itemLayout is 0. The checkbox visibility
     * is set only at inflation, because checkboxVisible never changes after construction.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (itemLayout == 0) {
                convertView = inflater
                        .inflate(ImResources.LayoutResources.im_contacts_item, null);
            } else {
                convertView = inflater.inflate(itemLayout, null);
            }
            if (checkboxVisible == 0) {
                convertView.findViewById(ImResources.IdResources.checkbox).setVisibility(View.GONE);
            } else {
                convertView.findViewById(ImResources.IdResources.checkbox).setVisibility(
                        View.VISIBLE);
            }
            holder.avatar = convertView.findViewById(ImResources.IdResources.avatar);
            // The glide config is set once per inflated row and reused on recycling; placeholders
            // are set again on each bind below.
            holder.avatar.glideConfig = UrlImageView.GlideConfig.forContext(convertView.getContext());
            holder.nameText = convertView.findViewById(ImResources.IdResources.name);
            holder.letterText = (TextView) convertView
                    .findViewById(ImResources.IdResources.portrait);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WelretraContactUser user = getItem(position);
        // A null item returns the row unchanged, still showing whatever it was bound to before.
        if (user == null) {
            Log.d(LOG_TAG, "" + position);
            return convertView;
        }
        String letter = user.getInitialLetter();
        // The letter header shows on the first row and on any row whose letter differs from the
        // row above. For Ann(A), Bob(B), Bea(B), Ann and Bob get headers and Bea does not. A null
        // or empty letter keeps the header hidden.
        if (position == 0
                || (letter != null && !letter.equals(getItem(position - 1).getInitialLetter()))) {
            if (TextUtils.isEmpty(letter)) {
                holder.letterText.setVisibility(View.GONE);
            } else {
                holder.letterText.setVisibility(View.VISIBLE);
                holder.letterText.setText(letter);
            }
        } else {
            holder.letterText.setVisibility(View.GONE);
        }
        holder.nameText.setText(user.getNickname());
        // For the current user's own row, bindUser is not called; only the placeholders are
        // switched to the launcher icon.
        if (user.getUserid() == ContactsManager.getInstance().getCurrentUserId()) {
            holder.avatar.glideConfig.setPlaceholderResIds(ImResources.DrawableResources.im_ic_launcher_round, ImResources.DrawableResources.im_ic_launcher_round);
        } else {
            holder.avatar.bindUser(user.userid, user.getAvatar());
            holder.avatar.glideConfig.setPlaceholderResIds(ImResources.DrawableResources.im_default_portrait, ImResources.DrawableResources.im_default_portrait);
        }
        if (nameColor != 0) {
            holder.nameText.setTextColor(nameColor);
        }
        if (nameSize != 0) {
            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
        }
        if (letterBackground != null) {
            holder.letterText.setBackgroundDrawable(letterBackground);
        }
        if (letterColor != 0) {
            holder.letterText.setTextColor(letterColor);
        }
        // A new listener is made on every bind, so it reports the user this row shows now. It
        // reads avatarClickListener at click time, so a listener set later still applies.
        holder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(v, user.getUserid());
                }
            }
        });
        return convertView;
    }

    /**
     * Outside publishResults, the list's current content becomes the new full set, which
     * empty-query filtering returns to.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (!filtering) {
            synchronized (contactsCopy) {
                contactsCopy.clear();
                contactsCopy.addAll(contacts);
            }
        }
    }

    public WelretraContactUser getItem(int position) {
        return super.getItem(position);
    }

    public void setAvatarClickListener(AvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    public interface AvatarClickListener {
        void onAvatarClick(View view, long userId);
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    /**
     * Marks each visible index as checked exactly when its contact is in the selection, compared
     * with equals. A null or empty selection leaves checkedPositions untouched.
     */
    private void updateCheckedPositions(List<WelretraContactUser> selectedContacts, SparseBooleanArray checkedPositions, List<WelretraContactUser> visibleContacts) {
        if (selectedContacts == null || selectedContacts.isEmpty()) {
            return;
        }

        for (int i = 0; i < visibleContacts.size(); i++) {
            boolean contains = selectedContacts.contains(visibleContacts.get(i));
            checkedPositions.put(i, contains);
        }
    }

    /**
     * Stores the selection and the checked map on the shared filter, so publishResults can re-mark
     * rows after the order changes; the caller then runs filter(query) on the result.
     */
    public Filter filter(List<WelretraContactUser> selectedContacts, SparseBooleanArray checkedPositions) {
        filter = (ContactFilter) getFilter();
        filter.setInput(selectedContacts, checkedPositions);
        return filter;
    }

    /**
     * Here contacts holds the selection passed to setInput, not the adapter's displayed list.
     */
    protected class ContactFilter extends Filter {
        List<WelretraContactUser> contacts;
        SparseBooleanArray checkedPositions;

        public ContactFilter(List<WelretraContactUser> list) {
            source = list;
        }

        public void setInput(List<WelretraContactUser> selectedContacts, SparseBooleanArray checkedPositions) {
            this.checkedPositions = checkedPositions;
            this.contacts = selectedContacts;
        }

        List<WelretraContactUser> source = null;

        @Override
        synchronized protected Filter.FilterResults performFiltering(
                CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (source == null) {
                source = new ArrayList<WelretraContactUser>();
            }

            EMLog.d(LOG_TAG, "contacts original size: " + source.size());
            EMLog.d(LOG_TAG, "contacts copy size: " + contactsCopy.size());

            final List<WelretraContactUser> items;
            // After a search narrows the live list, the snapshot is larger, so the next query
            // searches the full set. For example, 50 contacts narrowed to 10 by one query are
            // searched as 50 again. The copy, made under the lock, keeps the loop unaffected by
            // concurrent changes.
            synchronized (contactsCopy) {
                if (contactsCopy.size() > source.size()) {
                    source = contactsCopy;
                }
                items = new ArrayList<WelretraContactUser>(source);
            }

            if (prefix != null && prefix.length() != 0) {
                // The query is upper-cased but startsWith is case-sensitive, so a nickname "Anna"
                // does not match "an" through the nickname test.
                String prefixString = prefix.toString().toUpperCase();

                final int count = items.size();
                final ArrayList<WelretraContactUser> newValues = new ArrayList<WelretraContactUser>();

                for (int i = 0; i < count; i++) {
                    final WelretraContactUser value = items.get(i);
                    String valueText = value.getNicknameLetter();
                    if (valueText == null) {
                        valueText = value.getNickname();
                    }
                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else if (value.getNickname().startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        // Splits on single spaces, so "MARY ANN" matches "AN" through its second
                        // word; break keeps a contact from being added twice.
                        final String[] words = valueText.split(" ");
                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            } else {
                // A null or empty query returns the snapshot itself, so every contact shows again.
                results.values = contactsCopy;
                results.count = contactsCopy.size();
            }

            EMLog.d(LOG_TAG, "contacts filter results size: " + results.count);

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        synchronized protected void publishResults(CharSequence constraint,
                                                   Filter.FilterResults results) {
            // publishResults runs on the UI thread, so the displayed list is rewritten there.
            ContactAdapter.this.contacts.clear();
            ContactAdapter.this.contacts.addAll((List<WelretraContactUser>) results.values);
            updateCheckedPositions(this.contacts, this.checkedPositions, ContactAdapter.this.contacts);
            EMLog.d(LOG_TAG, "publish contacts filter results size: "
                    + results.count);
            // Setting filtering around the notify keeps the narrowed list out of the snapshot.
            // Zero results call notifyDataSetInvalidated instead, which does not touch the
            // snapshot.
            if (results.count > 0) {
                filtering = true;
                notifyDataSetChanged();
                filtering = false;
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    public ContactAdapter setLetterBackground(Drawable letterBackground) {
        this.letterBackground = letterBackground;
        return this;
    }

}
