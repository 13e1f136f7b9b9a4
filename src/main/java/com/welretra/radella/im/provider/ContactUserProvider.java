/*
 * Looks up a chat user by parsing the user id string as a long and asking the contacts manager
 * singleton for that contact; a non-numeric id makes Long.valueOf throw NumberFormatException.
 */
package com.welretra.radella.im.provider;

import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.easeui.EaseUiManager;

public class ContactUserProvider implements EaseUiManager.UserProvider {
    @Override
    public WelretraContactUser getContactUser(String userId) {

        return ContactsManager.getInstance().getContactUser(Long.valueOf(userId));
    }
}
