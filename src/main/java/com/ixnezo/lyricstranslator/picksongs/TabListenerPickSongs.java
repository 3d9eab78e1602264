/*
 * Swaps one fragment into and out of fragment_container as its tab is selected and unselected, and
 * records the tab's position in MyApplication.lastTabPosition.
 */
package com.ixnezo.lyricstranslator.picksongs;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.ixnezo.lyricstranslator.MyApplication;
import com.ixnezo.lyricstranslator.R;

/**
 * Shows a tab's fragment in PickSongsTabsActivity while the tab is selected, and remembers the tab.
 */
public class TabListenerPickSongs implements ActionBar.TabListener {

	private final Fragment fragment;
	private final int position;

	public TabListenerPickSongs(Fragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// replace drops whatever fragment the container held before.
		ft.replace(R.id.fragment_container, fragment);
		MyApplication.lastTabPosition = position;
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Removing on unselect leaves the container empty for the next tab's replace.
		ft.remove(fragment);
	}

	/**
	 * Reselecting the current tab leaves its fragment as it is.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
