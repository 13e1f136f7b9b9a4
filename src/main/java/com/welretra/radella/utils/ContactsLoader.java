package com.welretra.radella.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.welretra.radella.model.request.UploadContacts;

import java.util.ArrayList;
import java.util.List;

/** Reads the phone numbers of the device's contacts, as the contacts upload sends them. */
public class ContactsLoader {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /** The numbers, without spaces or dashes; none when the contacts can't be read. */
    public UploadContacts getUploadContacts() {
        List<String> numbers = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number != null && !number.trim().isEmpty()) {
                    numbers.add(number.replaceAll("[\\s-]", ""));
                }
            }
        } catch (SecurityException e) {
            numbers.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        UploadContacts contacts = new UploadContacts();
        contacts.setContacts(numbers);
        return contacts;
    }
}
