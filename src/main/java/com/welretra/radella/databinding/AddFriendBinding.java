/*
 * Stores three values of the add-friend screen: whether all are followed, whether contacts have
 * loaded, and a friend count. No view is looked up or updated, so the setters only record state
 * and the screen reads it back through the getters. The defaults are false, false and 0.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import com.welretra.radella.R;

/** Binding of layout/activity_add_friend.xml (written by hand: the views and variables its screen uses). */
public class AddFriendBinding extends ViewDataBinding {
    private boolean followAll;
    private boolean contactsLoaded;
    private int friendCount;

    public AddFriendBinding(View root) {
        // The root view is only handed to the base class; nothing is looked up in it.
        super(root);
    }

    public void setFollowAll(boolean followAll) {
        this.followAll = followAll;
    }

    public boolean getFollowAll() {
        return followAll;
    }

    public void setContactsLoaded(boolean contactsLoaded) {
        this.contactsLoaded = contactsLoaded;
    }

    public boolean getContactsLoaded() {
        return contactsLoaded;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public static AddFriendBinding bind(View root) {
        return new AddFriendBinding(root);
    }
}
