/*
 * Creates the order-list fragment for a tab position from 0 through 4 and caches it, so repeated
 * calls for a position return the same instance.
 */
package com.ralmerex.home.order;

import android.support.v4.app.Fragment;

import com.example.online.LazyLoadFragment;

import java.util.HashMap;
import java.util.Map;

public class OrderFragmentFactory {
	private Map<Integer, Fragment> fragmentCache;

	public OrderFragmentFactory() {
		this.fragmentCache = new HashMap<Integer, Fragment>();
	}

	/**
	 * Any other position returns null and is not cached. The cast holds because only
	 * LazyLoadFragment subclasses are ever stored.
	 */
	public LazyLoadFragment getFragment(int position) {
		LazyLoadFragment fragment = (LazyLoadFragment) fragmentCache.get(position);
		if (fragment == null) {
			if (position == 0) {
				fragment = new OrderAllFragment();
			} else if (position == 1) {
				fragment = new PendingPaymentFragment();
			} else if (position == 2) {
				fragment = new OrderListFragment();
			} else if (position == 3) {
				fragment = new OrderListFragment2();
			} else if (position == 4) {
				fragment = new FinishedOrderFragment();
			}
			if (fragment != null) {
				this.fragmentCache.put(position, fragment);
			}
		}
		return fragment;
	}
}
