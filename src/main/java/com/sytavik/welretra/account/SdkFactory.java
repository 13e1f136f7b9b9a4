/*
 * Supplies the Facebook and Google login implementations and creates a new instance on each call.
 */
package com.sytavik.welretra.account;

import com.sytavik.accountkit.internal.thirdparty.LoginFactory;
import com.sytavik.accountkit.internal.thirdparty.ThirdPartyLogin;

public class SdkFactory implements LoginFactory {

	@Override
	public ThirdPartyLogin facebook() {
		return new FacebookLogin();
	}

	@Override
	public ThirdPartyLogin google() {
		return new GoogleLogin();
	}

}
