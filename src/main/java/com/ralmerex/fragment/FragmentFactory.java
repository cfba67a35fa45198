/*
 * Creates the main tab fragments on demand and keeps one instance per tab position, so going back
 * to a tab reuses the same fragment and its state.
 */
package com.ralmerex.fragment;

import android.support.v4.app.Fragment;

import com.example.online.LazyLoadFragment;

import java.util.HashMap;
import java.util.Map;

/**
 *  管理fragment
 */
public class FragmentFactory {

    private Map<Integer, Fragment> fragment_maps = new HashMap<>();

    /**
     * Positions 0 to 4 map to the home, category, message, cart and shop fragments. Any other
     * position returns null, and null is never cached, so those positions are checked again on
     * every call.
     */
    public LazyLoadFragment getFragment(int position){
        LazyLoadFragment fragment = (LazyLoadFragment) fragment_maps.get(position);//缓存对象,点击提高效率

        if(fragment == null){//没有对象，就创建
            if(position == 0){
                fragment = new HomeFragment();
            }else if(position == 1){
                fragment = new CategoryFragment();//分类
            }else if(position == 2){
                fragment = new MessageFragment();
            }else if(position == 3){
                fragment = new ShopCartFragment();//购物车
            }else if(position == 4){
                fragment = new ShopFragment();
            }

            if (fragment != null) {
                fragment_maps.put(position, fragment);
            }

        }
        return fragment ;
    }
}
