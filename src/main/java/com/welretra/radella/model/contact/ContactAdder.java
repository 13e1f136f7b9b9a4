package com.welretra.radella.model.contact;

import android.content.Context;
import android.widget.Toast;

import com.sytavik.welretra.protocol.model.FollowParam;

import core.infra.app.AppComponent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Adds a user found by QR code or among people nearby to the signed-in user's contacts: in this
 * version a contact is a followed user, so it sends a follow for the identity. sourceId is the
 * identity that found it (the signed-in user); the server takes the follower from the session.
 */
public final class ContactAdder {

    private ContactAdder() {
    }

    public static void add(Context context, String sourceId, String identityId) {
        final Context app = context.getApplicationContext();
        final long userId;
        try {
            userId = Long.parseLong(identityId);
        } catch (NumberFormatException e) {
            return;
        }
        ((AppComponent) app).apiService().followUser(FollowParam.follow(userId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getCode() != 0) {
                        Toast.makeText(app, response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }, error -> Toast.makeText(app, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show());
    }
}
