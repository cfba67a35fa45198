package com.ralmerex.home;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.ralmerex.home.order.OrderFragmentFactory;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 订单管理: the order tabs of OrderFragmentFactory (all, awaiting payment, awaiting shipment,
 * awaiting receipt, finished), opened at the tab of the role that the caller wrote to the
 * session key type, and the order search in the title bar.
 */
public class PlateformOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private OrderFragmentFactory fragmentFactory;
    private String[] tabTitles = {"全部", "待付款", "待发货", "待收货", "已完成"};

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_plateform_order);
    }

    @Override
    protected void initData() {
        // 上级页传来的标题
        String title = getIntent().getStringExtra("title");
        titleView.setText(TextUtils.isEmpty(title) ? "订单管理" : title);
        backButton.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setOnClickListener(this);

        fragmentFactory = new OrderFragmentFactory();
        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setAdapter(new OrderFragmentAdapter(getSupportFragmentManager()));
        tabLayout = (TabLayout) findViewById(R.id.tl);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(getTabPosition(UserSession.getInt("type", -1)));
    }

    /**
     * The shop tab's order rows write -1 or -4 (all), -5 (awaiting payment), -3 (awaiting
     * shipment) and -2 (awaiting receipt); the pay screen writes -1 (all).
     */
    private int getTabPosition(int type) {
        switch (type) {
            case -5:
                return 1;
            case -3:
                return 2;
            case -2:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 订单搜索
            case R.id.ibSearch:
                startActivity(new Intent(PlateformOrderActivity.this, OrderSearchActivity.class));
                break;
        }
    }

    private class OrderFragmentAdapter extends FragmentPagerAdapter {

        public OrderFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentFactory.getFragment(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
