/*
 * Passes every ShareItem call straight to a wrapped ShareItem and returns its result unchanged. A
 * subclass can override single methods to change one part of a share while the delegate supplies
 * the rest.
 */
package com.welretra.radella.share2;

import android.view.View;

import com.welretra.radella.feedmodel.ContactItem;

public class DelegatingShareItem implements ShareItem {
    /**
     * Must be non-null, because every method calls it without a check.
     */
    private ShareItem delegate;

    public DelegatingShareItem(ShareItem delegate) {
        // Holds the delegate by reference, so later changes to that object show through this
        // wrapper.
        this.delegate = delegate;
    }

    @Override
    public int getColumnCount() {
        return delegate.getColumnCount();
    }

    @Override
    public int getLayoutRes() {
        return delegate.getLayoutRes();
    }

    @Override
    public String getTitle(ContactItem contact) {
        return delegate.getTitle(contact);
    }

    @Override
    public int getIconRes(ContactItem contact) {
        return delegate.getIconRes(contact);
    }

    @Override
    public String getThumbUrl(ContactItem contact) {
        return delegate.getThumbUrl(contact);
    }

    @Override
    public void send(ContactItem contact) {
        delegate.send(contact);
    }

    @Override
    public int getItemSupport(int requested) {
        return delegate.getItemSupport(requested);
    }

    @Override
    public ContactItem resolveItem(ContactItem contact) {
        return delegate.resolveItem(contact);
    }

    @Override
    public void bindExtraView(View convertView, ContactItem contact) {
        delegate.bindExtraView(convertView, contact);
    }

    @Override
    public String getContent(ContactItem contact) {
        return delegate.getContent(contact);
    }
}
