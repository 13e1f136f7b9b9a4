/*
 * Holds a user's uid and a guest flag, which starts false until setGuest changes it.
 */
package com.sytavik.accountkit.common;

public class MenaUser {

	private String uid;

	private boolean isGuest = false;

	public String getUid() {
		return uid;
	}

	public boolean isGuest() {
		return isGuest;
	}

	public void setGuest(boolean guest) {
		isGuest = guest;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
