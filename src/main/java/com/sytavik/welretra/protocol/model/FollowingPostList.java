/*
 * Holds two FollowingPostBrief lists side by side, with no logic.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class FollowingPostList {
    public List<FollowingPostBrief> usertimelinelist;
    public List<FollowingPostBrief> viptimelinelist;
}
