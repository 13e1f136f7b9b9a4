/*
 * Public holder for a user, a nickname that defaults to empty, and a session token.
 */
package com.sytavik.welretra.account;

import com.sytavik.accountkit.common.MenaUser;
import com.sytavik.accountkit.account.SessionToken;

public class UserSession {

	public MenaUser user;

	public String nickname = "";

	public SessionToken profile = null;

}
