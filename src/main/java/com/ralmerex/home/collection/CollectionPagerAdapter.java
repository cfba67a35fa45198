/*
 * Pages a ViewPager through the given CollectionFragment list, one fragment per position. The list
 * is held by reference, not copied, so the page count follows its current size.
 */
package com.ralmerex.home.collection;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per group-buy category: the CollectionFragment of that category.
 */
public class CollectionPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<CollectionFragment> fragments;

	public CollectionPagerAdapter(FragmentManager fm, ArrayList<CollectionFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
