package com.welretra.radella.utils;

import com.welretra.radella.model.bean.ChannelPermission;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's rules for its actions (ChannelPermission per action type: 1 collect, 2 forward,
 * 4 comment, 5 post). A rule that is missing or not activated lets everyone act; an activated one
 * lets everyone (scope 0), only the channel's members (scope 1) or nobody of the public (other
 * scopes) act. Also filters and finds users of the channel lists.
 */
public class PermissionUtils {
    public static final int SCOPE_EVERYONE = 0;
    public static final int SCOPE_MEMBERS = 1;

    private static ChannelPermission find(List<ChannelPermission> permissions, int type) {
        if (permissions != null) {
            for (ChannelPermission permission : permissions) {
                if (permission.getTypeId() != null && permission.getTypeId() == type) {
                    return permission;
                }
            }
        }
        return null;
    }

    /** isMember: 1 for a member of the channel. */
    public static boolean hasPermission(List<ChannelPermission> permissions, int type, int isMember) {
        ChannelPermission permission = find(permissions, type);
        if (permission == null || !Boolean.TRUE.equals(permission.getActivated())) {
            return true;
        }
        int scope = permission.getScope() == null ? SCOPE_EVERYONE : permission.getScope();
        return scope == SCOPE_EVERYONE || (scope == SCOPE_MEMBERS && isMember == 1);
    }

    public static boolean checkPermission(List<ChannelPermission> permissions, int type, int isMember) {
        return hasPermission(permissions, type, isMember);
    }

    /** Why the rule of this type refuses: action is the action's words, who the words for members. */
    public static String getPermissionMessage(List<ChannelPermission> permissions, int type, int isMember,
                                              String action, String who) {
        ChannelPermission permission = find(permissions, type);
        if (hasPermission(permissions, type, isMember)) {
            return action + " is open to everyone in this channel.";
        }
        if (permission.getScope() != null && permission.getScope() == SCOPE_MEMBERS) {
            return action + " is only open to " + who + ".";
        }
        return action + " is closed in this channel.";
    }

    /** The friends (friends true) or the followers who are not friends (false) of the list. */
    public static ArrayList<UserInfoOtherBean> filterRelationships(List<UserInfoOtherBean> users, boolean friends) {
        ArrayList<UserInfoOtherBean> result = new ArrayList<>();
        for (UserInfoOtherBean user : users) {
            if (user.isFriend() == friends) {
                result.add(user);
            }
        }
        return result;
    }

    public static UserInfoBean findUser(List<UserInfoBean> users, String id) {
        if (users != null && id != null) {
            for (UserInfoBean user : users) {
                if (id.equals(user.getId())) {
                    return user;
                }
            }
        }
        return null;
    }
}
