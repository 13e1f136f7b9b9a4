/*
 * Contract for one piece of shareable content. It covers how the receiver picker lays it out and
 * describes it for a contact, which receivers it supports, and how it is sent; ChatReceiverPicker
 * builds its confirm dialog from it.
 */
package com.welretra.radella.share2;

import android.view.View;

import com.welretra.radella.feedmodel.ContactItem;

public interface ShareItem {
    int MODE_SINGLE = 1;
    int MODE_MULTI = 2;
    int MODE_GROUP = 3;

    int SUPPORT_NONE = 0;
    int SUPPORT_SINGLE = 1;
    int SUPPORT_MULTI = 2;
    int SUPPORT_FORWARD = 9;

    int getColumnCount();

    int getItemSupport(int requested);

    String getTitle(ContactItem contact);

    int getIconRes(ContactItem contact);

    String getThumbUrl(ContactItem contact);

    String getContent(ContactItem contact);

    void send(ContactItem contact);

    int getLayoutRes();

    /**
     * Returns the contact shown as the receiver, which may differ from the picked one.
     */
    ContactItem resolveItem(ContactItem contact);

    void bindExtraView(View convertView, ContactItem contact);
}
