/*
 * Holds the users shown together in one grouped search row.
 */
package com.welretra.radella.ui.user;

import com.sytavik.welretra.protocol.model.SearchUser;

import java.util.ArrayList;
import java.util.List;

public class SearchUserList {
	public List<SearchUser> searchUsers = new ArrayList<>(5);
}
