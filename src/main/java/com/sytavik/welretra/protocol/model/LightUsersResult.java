/*
 * Response body holding the list of short user profiles.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class LightUsersResult {
    public List<LightUserInfo> userlist;
}
