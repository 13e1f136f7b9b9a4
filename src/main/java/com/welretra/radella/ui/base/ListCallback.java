/*
 * Two list hooks: a load request flagged as refresh or not, and reaching the end.
 */
package com.welretra.radella.ui.base;

public interface ListCallback {

	void onLoad(boolean isRefresh);

	void onReachedEnd();

}
