/*
 * Wraps one ListView that fills this layout and builds its ContactAdapter from a contact list.
 * Because init reads the list's choice mode to decide whether rows show check boxes, the choice
 * mode must be set on getListView() before init. refresh, the avatar listener and filter all act
 * on the adapter that init made, so before init they do nothing.
 */
package com.welretra.radella.im.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sytavik.welretra.protocol.model.WelretraContactUser;

import java.util.List;

/**
 * The contact list view: a ListView of ContactAdapter rows. Rows show a check box when the list
 * is in a choice mode at init.
 */
public class IMContactList extends FrameLayout {

    private final ListView listView;
    private ContactAdapter adapter;

    public IMContactList(Context context) {
        this(context, null);
    }

    public IMContactList(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return listView;
    }

    public void init(List<WelretraContactUser> contacts) {
        // The flag is fixed when the adapter is built: 1 for any choice mode other than
        // CHOICE_MODE_NONE, otherwise 0. Changing the choice mode later leaves rows as they were
        // until init runs again.
        int checkboxVisible = listView.getChoiceMode() == ListView.CHOICE_MODE_NONE ? 0 : 1;
        adapter = new ContactAdapter(getContext(), checkboxVisible, 0, contacts);
        listView.setAdapter(adapter);
    }

    /** Shows the list again after its contents changed. */
    public void refresh(List<WelretraContactUser> contacts) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This only reaches the current adapter. A later init builds a new one, so the listener must
     * be set again after each init.
     */
    public void setOnAvatarClickListener(ContactAdapter.AvatarClickListener listener) {
        if (adapter != null) {
            adapter.setAvatarClickListener(listener);
        }
    }

    public void filter(CharSequence query, List<WelretraContactUser> selectedContacts, SparseBooleanArray checkedPositions) {
        if (adapter != null) {
            // The selection and checked positions go to the adapter first. The query is then
            // applied to the object that call returns.
            adapter.filter(selectedContacts, checkedPositions).filter(query);
        }
    }
}
