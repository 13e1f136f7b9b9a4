package com.welretra.radella.ui.base;

import android.os.Bundle;

/**
 * Wraps a Bundle holding "tab" and "subtab" ints. -1 means unset.
 */
public class TabArgs {
	private TabArgs(){

	}

	private Bundle args = new Bundle();

	public static TabArgs fromBundle(Bundle bundle){
		TabArgs tabArgs = new TabArgs();
		if (bundle!=null){
			tabArgs.args.putAll(bundle);
		}
		return tabArgs;
	}

	public static TabArgs create(){
		return new TabArgs();
	}

	public TabArgs setTab(int tab){
		args.putInt("tab", tab);
		return this;
	}

	public int getTab(){
		return args.getInt("tab", -1);
	}

	/**
	 * The subtab is returned once, and only while tab is 2 (home, whose pages the subtab names).
	 * Otherwise -1 is returned and the subtab stays stored.
	 */
	public int consumeSubTab(){
		if (args.getInt("tab", -1)!=2){
			return -1;
		}

		int subtab = args.getInt("subtab", -1);
		if (subtab == -1){
			return -1;
		}

		args.remove("subtab");
		return subtab;
	}

	public TabArgs setSubTab(int subtab){
		args.putInt("subtab", subtab);
		return this;
	}

	public Bundle getBundle(){
		return args;
	}

}
