/*
 * Declares the contact store the IM layer reads and updates: a synchronous list, per-user lookups
 * and relation type, a Flowable to watch the list, additions including random-chat contacts,
 * removal, and a follow request. It extends ContactsSource, so implementations also supply clear()
 * to drop the cached contacts.
 */
package core.im.sdk.api;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.WelretraContactUser;

import java.util.List;

import core.infra.app.api.ContactsSource;
import io.reactivex.Flowable;
import io.reactivex.Observable;

/**
 * The signed-in user's contacts: who they follow, random-chat contacts, and follow changes.
 */
public interface ContactsProvider extends ContactsSource {
    List<WelretraContactUser> getContactList();

    Flowable<List<WelretraContactUser>> observeContactList();

    boolean isMyContact(long userId);

    long getCurrentUserId();

    WelretraContactUser getContact(long userId);

    boolean containsMyContact(long userId);

    void addContact(WelretraContactUser contact);

    int getRelationType(long userId);

    void addRandomContact(WelretraContactUser user);

    int getContactCount();

    void removeContact(long userId);

    /**
     * Returns the follow result wrapped in MResponse inside an RxJava Observable, unlike the
     * synchronous members around it.
     */
    Observable<MResponse<FollowResult>> followUser(FollowParam param);

    void onUserChanged(long userId);
}
