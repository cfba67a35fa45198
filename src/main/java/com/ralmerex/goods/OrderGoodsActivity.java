/*
 * Lists the products passed in under the "products" extra on an order-submission screen, without
 * any network load.
 */
package com.ralmerex.goods;

import android.view.View;
import android.widget.ListView;

import com.ralmerex.goods.adapter.OrderGoodsAdapter;
import com.ralmerex.model.ProductModel;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodsActivity extends BaseActivity {

    private ListView listView;
    private OrderGoodsAdapter adapter;
    private List<ProductModel> products = new ArrayList<ProductModel>();

    @Override
    protected void initViews() {
        titleView.setText("提交订单");
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_order_goods);
        handleClick(view);
        return view;
    }

    @Override
    protected void handleClick(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new OrderGoodsAdapter(this);
        // The extras must carry a "products" parcelable array list. It replaces the empty list
        // created when the field was initialized.
        products = getIntent().getExtras().getParcelableArrayList("products");
        adapter.setProducts(products);
        listView.setAdapter(adapter);
    }

    /**
     * Returns SUCCESS without loading anything, because the data already arrived with the intent.
     */
    @Override
    protected LoadPageView.LoadState createLoader() {
        return LoadPageView.LoadState.SUCCESS;
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateLayout(R.layout.loadpage_empty);
    }
}
