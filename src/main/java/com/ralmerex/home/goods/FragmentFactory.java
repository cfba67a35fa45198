/*
 * Creates the goods-list fragments on demand by tab position and keeps each in a map, so later
 * calls for the same position return the same instance.
 */
package com.ralmerex.home.goods;

import android.support.v4.app.Fragment;

import com.example.online.LazyLoadFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentFactory {
    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    public LazyLoadFragment getFragment(int position) {
        LazyLoadFragment tempFragment = (LazyLoadFragment) fragments.get(position);

        // Only positions 0 and 1 have a fragment; any other position returns null and nothing is
        // cached.
        if (tempFragment == null) {
            if (position == 0) {
                tempFragment = new GoodsListFragment2();
            } else if (position == 1) {
                tempFragment = new GoodsListFragment();
            }
            if (tempFragment != null) {
                fragments.put(position, tempFragment);
            }
        }
        return tempFragment;
    }
}
