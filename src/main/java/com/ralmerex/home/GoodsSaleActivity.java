/*
 * Shows two tabs in a ViewPager, each backed by a fragment from FragmentFactory, and opens
 * GoodsSearchActivity from the toolbar search icon. initViews sets the layout, initData fills the
 * tab titles, stores 0 as store_area in UserSession, applies an optional title extra and links the
 * pager to the tabs, and onInitFinished attaches the click listeners.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.ralmerex.home.goods.FragmentFactory;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsSaleActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private FragmentFactory fragmentFactory;
    private List<String> tabTitles;
    private String title;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_goods_sale);
    }

    @Override
    protected void initData() {

        // The adapter takes its page count and titles from this list, so it is filled before the
        // pager adapter is set.
        tabTitles = new ArrayList<>();
        tabTitles.add("分拨库");
        tabTitles.add("园区");

        // 默认选择分拨库
        UserSession.putInt("store_area", 0);

        // 获取从上级页传递过来的title
        title = getIntent().getStringExtra("title");

        // 设置标题栏文字
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);

        // 获得导航栏“返回”图标，设置显示
        backButton.setVisibility(View.VISIBLE);
        // 获取导航栏“搜索”图标，设置显示
        searchIcon.setVisibility(View.VISIBLE);

        fragmentFactory = new FragmentFactory();

        // 获得翻页视图
        viewPager = (ViewPager) findViewById(R.id.vp);
        // 设置片段适配器
        viewPager.setAdapter(new SaleFragmentAdapter(getSupportFragmentManager()));
        // 获得选项卡
        tabLayout = (TabLayout) findViewById(R.id.tl);
        // 为选项卡设置翻页视图
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onInitFinished() {

        // Both saveButton and the search icon report to onClick, which acts only on R.id.ibSearch.
        saveButton.setOnClickListener(this);
        // 搜索导览事件
        searchIcon.setOnClickListener(this);

        super.onInitFinished();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 搜索商品
            case R.id.ibSearch:
                startActivity(new Intent(GoodsSaleActivity.this, GoodsSearchActivity.class));
                break;

        }
    }

    /**
     * Pages come from FragmentFactory by position, while count and titles come from tabTitles, so
     * only positions 0 and 1 are ever requested.
     */
    private class SaleFragmentAdapter extends FragmentPagerAdapter {

        public SaleFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentFactory.getFragment(position);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

}
