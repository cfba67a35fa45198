/*
 * Shows the shopping cart screen: initViews sets its layout and initData shows the back button and
 * the title.
 */
package com.ralmerex.set;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 购物车界面
 */
public class CartActivity extends BaseFragmentActivity {

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_cart);
	}

	@Override
	protected void initData() {
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("购物车");
	}

}
