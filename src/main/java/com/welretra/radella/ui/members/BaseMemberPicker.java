/*
 * Supplies the shared logic of a member picker: subclasses load the members and expose each one's
 * name, section key, avatar, id and state, and this class groups, sorts, filters and binds them
 * and keeps the selected ids. Every read of members goes through loadMembers first, and the
 * section map is built once and then reused. A tap on an enabled cell flips its id in selectedIds
 * and its check mark, then reports the new count to the SelectionListener. configureToolbar sets
 * the avatar style that bindCell passes to each portrait view; before it runs, that style is null.
 */
package com.welretra.radella.ui.members;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.welretra.radella.R;
import com.welretra.radella.ui.widget.IconTipView;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Base implementation of MemberPicker includes UserPortrait as view, and naming by alphabetically.
 */
public abstract class BaseMemberPicker<T> implements MemberPicker<T>, View.OnClickListener {
    /**
     * Maps each section key to its members; null until buildSections first runs, and left empty
     * when there are 10 or fewer members.
     */
    protected HashMap<String, ArrayList<T>> sectionMap;

    protected ArrayList<T> members;
    protected HashSet<Long> selectedIds = new HashSet<>();
    private SelectionListener selectionListener;

    protected ArrayList<String> sectionTitles;
    protected UrlImageView.GlideConfig avatarStyle;

    protected static final String OTHER_SECTION_KEY = "#";


    /**
     * Null names sort as the empty string, so they come first, and the order is case-sensitive by
     * character code, e.g. "Zed" sorts before "amy".
     */
    protected Comparator<T> sortComparator = (t1, t2) -> compareSectionKeys(getDisplayName(t1), getDisplayName(t2));

    /**
     * Called before every read of members, so an implementation should return at once when the
     * list is already loaded.
     */
    protected abstract void loadMembers();

    protected abstract String getSectionKey(T member);

    protected abstract String getDisplayName(T member);

    protected abstract String getAvatarUrl(T member);

    protected abstract long getId(T member);

    protected abstract boolean isSelectable(T member);

    protected abstract boolean isChecked(T member);


    @NonNull
    @Override
    public ArrayList<T> getMembers(){
        loadMembers();
        return this.members;
    }

    @Override
    public boolean onActionClick(LoginGuardActivity activity, View actionBtn) {
        return false;
    }

    @Nullable
    @Override
    public HashMap<String, ArrayList<T>> getSectionMap() {
        buildSections();
        // Returns null instead of the empty map that a list of 10 or fewer members leaves.
        return this.sectionMap != null && !this.sectionMap.isEmpty() ? this.sectionMap : null;
    }

    @Override
    public int getSelectedCount() {
        return this.selectedIds.size();
    }

    @NonNull @Override
    public long[] getSelectedIds() {
        // The array order follows the HashSet's iteration, not the order in which ids were
        // selected.
        final long[] ids = new long[this.selectedIds.size()];
        int index = 0;
        for (Long id : this.selectedIds) {
            ids[index++] = id.longValue();
        }
        return ids;
    }

    @Nullable
    @Override
    public ArrayList<String> getSectionTitles() {
        // Not built here: null until buildSections has run, and an empty list when sections were
        // skipped.
        return this.sectionTitles;
    }

    protected void buildSectionTitles() {
        if (this.sectionMap != null && !this.sectionMap.isEmpty()){
            this.sectionTitles = new ArrayList<>(1);
            this.sectionTitles.addAll(this.sectionMap.keySet());
            // A plain sort would put "#" (code 35) before the letters, so it is removed first and
            // appended after sorting, e.g. keys {B, #, A} give [A, B, #].
            boolean hasFooter = this.sectionTitles.remove(OTHER_SECTION_KEY);
            Collections.sort(this.sectionTitles);
            if (hasFooter){
                this.sectionTitles.add(OTHER_SECTION_KEY);
            }
        }
    }

    /**
     * Build data structure for displaying contacts
     */
    void buildSections() {
        // Built once; later calls keep the first map.
        if (this.sectionMap != null)
            return;

        loadMembers();
        // The map of section key to members, # for others
        this.sectionMap = new HashMap<>(1);
        // section titles
        sectionTitles = new ArrayList<String>(1);
        // small lists are shown without sections
        if (this.members.size() <= 10) {
            // Both fields are left empty rather than null, so later calls stop at the null check
            // above.
            return;
        }

        //  group contacts
        for (T contact : this.members) {
            final String group = getSectionKey(contact);
            ArrayList<T> subList = this.sectionMap.get(group);
            if (subList == null) {
                subList = new ArrayList<T>();
                this.sectionMap.put(group, subList);
            }
            subList.add(contact);
        }

        // sort each section by display name
        for (Map.Entry<String, ArrayList<T>> entry : this.sectionMap.entrySet()) {
            Collections.sort(entry.getValue(), this.sortComparator);
        }

        buildSectionTitles();
    }

    protected static String nullToEmpty(String s) {
        return (s == null ? "" : s);
    }

    protected static boolean startsWithIgnoreCase(String src, String prefix) {
        src = nullToEmpty(src);
        prefix = nullToEmpty(prefix);

        // The length check keeps substring in range; e.g. "Anna" with prefix "an" compares "An" to
        // "an" and matches, and an empty prefix matches any string.
        return src.length() >= prefix.length() &&
                src.substring(0, prefix.length()).compareToIgnoreCase(prefix) == 0;
    }

    protected static int compareSectionKeys(String a, String b){
        return nullToEmpty(a).compareTo(nullToEmpty(b));
    }

    protected void toggleSelection(Long id) {
        // Set.remove returns false when the id was absent, so one call either drops the id or adds
        // it.
        if (!this.selectedIds.remove(id)) {
            this.selectedIds.add(id);
        }
    }
    protected boolean isSelected(Long id) {
        return this.selectedIds.contains(id);
    }

    @Override
    public void setSelectionListener(SelectionListener l) {
        this.selectionListener = l;
    }

    @Override
    @NonNull
    public ArrayList filterMembers(String searchText) {
        loadMembers();
        if (TextUtils.isEmpty(searchText)){
            // A null or empty query returns the members list itself, not a copy.
            return this.members;
        }

        // filter by search string
        ArrayList<T> result = new ArrayList<>(1);
        for (T member : this.members) {
            if (startsWithIgnoreCase(getDisplayName(member), searchText)) {
                result.add(member);
            }
        }
        // sort by display name
        Collections.sort(result, this.sortComparator);
        return result;
    }

    @Override
    public void bindCell(UIMemberCell cell, T data){
        cell.setOnClickListener(this);
        // Stored so that onClick can map a tap back to the member's id.
        cell.data = data;

        UserPortraitView portraitController = cell.getPortraitView();
        portraitController.glideConfig = this.avatarStyle;
        portraitController.bindUser(getId(data), getAvatarUrl(data));
        cell.getNameView().setText(getDisplayName(data));

        // Enabled and checked are set independently, so a cell can be disabled yet checked.
        cell.setEnabled(isSelectable(data));
        cell.setChecked(isChecked(data));
    }

    @Override
    public void onClick(View view) {
        UIMemberCell cell = view != null && view instanceof UIMemberCell ? (UIMemberCell) view : null;
        // Other views and disabled cells are ignored, and no callback is sent.
        if (cell == null || !cell.isEnabled()){
            return;
        }

        T member = (T) cell.data;
        long id = this.getId(member);

        toggleSelection(id);
        cell.toggle();
        if(this.selectionListener != null) {
            // Reports the count after the toggle, not which id changed.
            this.selectionListener.onSelectionCountChanged(this.selectedIds.size());
        }
    }

    @Override
    public void configureToolbar(LoginGuardActivity hostActivity) {
        this.avatarStyle = UrlImageView.GlideConfig.forActivity(hostActivity);
        hostActivity.setTitle(R.string.members_title_add);
    }

    @Override
    public int getConfirmLabel() {
        return R.string.confirm;
    }

    @Override
    public void configureEmptyView(IconTipView emptyView) {
        emptyView.setButtonVisibility(View.GONE);
        emptyView.setText(0);
    }

    @Override
    public boolean onActivityResult(LoginGuardActivity hostActivity, int request, int result, Intent data) {
        return false;
    }
}
