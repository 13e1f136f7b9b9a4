package com.welretra.radella.base;

/**
 * The words of a channel permission notice for one action type (1 collect, 2 forward, 4 comment,
 * 5 post): [0] the action, [1] who the channel's rule lets do it.
 */
public class PermissionTexts {
    public static String[] getTitles(int type) {
        String action;
        switch (type) {
            case 1:
                action = "Collecting posts";
                break;
            case 2:
                action = "Forwarding posts";
                break;
            case 4:
                action = "Commenting";
                break;
            case 5:
                action = "Posting";
                break;
            default:
                action = "This action";
                break;
        }
        return new String[]{action, "the channel's members"};
    }
}
