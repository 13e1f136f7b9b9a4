/*
 * Adds a postlist of PostSnapshotInfo entries to the fields BaseUser supplies.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class UserWithQuickView extends BaseUser {
    public List<PostSnapshotInfo> postlist;
}
