/*
 * Request body listing the user ids to look up.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class LightUsersParam {
    public List<LightUserId> userlist;
}
