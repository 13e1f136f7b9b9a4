/*
 * setContext must come before the first getUploadContacts. That call queries the contacts provider
 * once and caches the request, so later calls return the same object even if the contacts change.
 */
package com.welretra.radella.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.welretra.radella.model.request.UploadContacts;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Reads the phone numbers of the device's contacts (each once, without spaces or dashes) into the
 * request that uploads them to find friends; an empty list when they cannot be read.
 */
public class ContactsLoader {
    private Context context;
    private UploadContacts uploadContacts;

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public UploadContacts getUploadContacts() {
        if (uploadContacts == null) {
            uploadContacts = new UploadContacts();
            uploadContacts.setContacts(readPhoneNumbers());
        }
        return uploadContacts;
    }

    private List<String> readPhoneNumbers() {
        // A LinkedHashSet drops repeated numbers while keeping the provider's order. For example,
        // "555-01 23" and "5550123" both become "5550123" and yield one entry.
        LinkedHashSet<String> numbers = new LinkedHashSet<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number != null) {
                    // Strips only whitespace and dashes, so parentheses and a leading plus stay in
                    // the number.
                    number = number.replaceAll("[\\s-]", "");
                    if (!number.isEmpty()) {
                        numbers.add(number);
                    }
                }
            }
        } catch (SecurityException e) {
            // Without the contacts permission, any numbers gathered are dropped, so the upload
            // gets an empty list rather than a partial one.
            numbers.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<>(numbers);
    }
}
