/*
 * Single callback taking the int index of the selected page.
 */
package com.welretra.radella.ui.base;

public interface PageListener {

	void onPageSelected(int selectPage);
}
