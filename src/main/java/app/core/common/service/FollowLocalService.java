package app.core.common.service;

import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.WelretraContactUser;

/**
 * The signed-in user's local record of whom they follow, read by the view models before or
 * instead of asking the server.
 */
public interface FollowLocalService {
    /** The stored relation type with the user; 0 when not followed. */
    int queryFollow(long userId);

    int getFollowState(long userId);

    void saveFollow(FollowResult result);

    void removeFollow(long userId);

    WelretraContactUser findContactUser(long userId);
}
