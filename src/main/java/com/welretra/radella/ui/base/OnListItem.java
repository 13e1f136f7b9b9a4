package com.welretra.radella.ui.base;

/**
 * A tap on the row at an adapter position of a list (chat room lists, the country list).
 */
public interface OnListItem {
	void onListItem(int position);
}
