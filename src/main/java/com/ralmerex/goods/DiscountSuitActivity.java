/*
 * Shows the discount bundles passed in "discountSuits" as an expandable list, with the first group
 * open and at most one group open at a time. Within a group, child indexes below the bundle's
 * product count are products and open GoodsInfoActivity. The child at the index equal to the count
 * places an order: it sends the bundle's price, activity id and products to OrderSubmitActivity,
 * or opens LoginActivity when no user id is stored. The adapter can open a group through
 * expandGroup, the OnSuitExpandListener callback.
 */
package com.ralmerex.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.ralmerex.goods.adapter.DiscountSuitAdapter;
import com.ralmerex.model.DiscountSuit;
import com.ralmerex.model.ProductModel;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.LoginActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠套装 activity
 */
public class DiscountSuitActivity extends BaseFragmentActivity implements ExpandableListView.OnChildClickListener, DiscountSuitAdapter.OnSuitExpandListener {
    private ExpandableListView suitListView;
    private DiscountSuitAdapter suitAdapter;

    private List<DiscountSuit> suits;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_discount_suit);
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("优惠套装");
        suits = getIntent().getExtras().getParcelableArrayList("discountSuits");
        suitListView = (ExpandableListView) findViewById(R.id.elvDiscountSuit);
        // A null group indicator removes the default expand arrow from each group row.
        suitListView.setGroupIndicator(null);
        suitAdapter = new DiscountSuitAdapter(context);
        suitAdapter.setData(suits);
        suitListView.setAdapter(suitAdapter);
        suitListView.expandGroup(0);
        suitListView.setOnChildClickListener(this);

        // 只展开一个组
        suitListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // groupPosition 展开项的下标
            @Override
            public void onGroupExpand(int groupPosition) {
                // Every other group is collapsed whenever one expands. For example, expanding
                // group 2 of 4 collapses groups 0, 1 and 3.
                int groupCount = suitListView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    // 合上展开项之外的其他项
                    if (groupPosition != i) {
                        suitListView.collapseGroup(i);
                    }
                }
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            // Returning false leaves the click unhandled while offline.
            return false;
        }
        // For a bundle with 3 products, children 0 to 2 open product pages and child 3 is the
        // order row.
        if (suits.get(groupPosition).getGoodsList().size() == childPosition) {// 组的最后一项子项(下单)
            if (TextUtils.isEmpty(UserSession.getUserId())) {
                startActivity(new Intent(context, LoginActivity.class));
                // The click is treated as handled after redirecting to login, so no order screen
                // opens for an anonymous user.
                return true;
            }
            Intent intent = new Intent(DiscountSuitActivity.this, OrderSubmitActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("source", 2);
            bundle.putDouble("amount", suits.get(groupPosition).getTzPrice());
            bundle.putInt("activity_id", suits.get(groupPosition).getActivityId());
            bundle.putInt("activity_type", 2);
            bundle.putParcelableArrayList("products", (ArrayList<ProductModel>) suits.get(groupPosition).getGoodsList());
            intent.putExtras(bundle);
            startActivity(intent);
        } else {// 组的其他子项
            Intent intent = new Intent(DiscountSuitActivity.this, GoodsInfoActivity.class);
            // The child index picks the product directly from the bundle's goods list.
            intent.putExtra("goods_id", suits.get(groupPosition).getGoodsList().get(childPosition).getGoods_id());
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void expandGroup(int groupPosition) {
        suitListView.expandGroup(groupPosition);
    }
}
