package com.welretra.radella.ui.base;

/**
 * Implemented by components whose content can be reloaded with {@link Refreshable#refresh()}.
 */
public interface Refreshable {

	/**
	 * refresh implementor
	 */
	void refresh();

}
