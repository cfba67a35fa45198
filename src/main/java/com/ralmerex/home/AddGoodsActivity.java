package com.ralmerex.home;

import android.view.View;

import com.ralmerex.model.GoodsAttrs;
import com.ralmerex.model.Product;
import com.ralmerex.util.UserSession;

import java.util.ArrayList;

/**
 * Adds a product: the goods editing screen started on a new, empty product (goods_id 0) instead
 * of one loaded from the server.
 */
public class AddGoodsActivity extends EditGoodsActivity {

	@Override
	protected void initViews() {
		super.initViews();
		titleView.setText("新增商品");
	}

	@Override
	protected void onRetry() {
		product = new Product();
		product.setAttrs(new ArrayList<GoodsAttrs>());
		showSuccessPage();
		if ("True".equals(UserSession.getString("allow_park"))) {
			loadStores();
		} else {
			storeLayout.setVisibility(View.GONE);
		}
	}
}
