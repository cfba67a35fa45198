package com.ralmerex.home;

import android.content.Intent;
import android.view.View;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.R;

/**
 * 商品管理: opens the seller's goods lists. Each row first sets the session's goods_admin_type
 * (-1 on sale, -2 warehouse, -3 sold, -4 park), which the lists, their fragments and
 * GoodsSearchActivity read; the lists other than the park's also put store_area back to 0, which
 * the park tab (GoodsListFragment) sets to 1.
 */
public class GoodsAdminActivity extends BaseActivity2 implements View.OnClickListener {

	@Override
	protected void initViews() {
		titleView.setText("商品管理");
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_goods_admin);
		view.findViewById(R.id.tvGoodsShare).setOnClickListener(this);
		view.findViewById(R.id.tvGoodsStore).setOnClickListener(this);
		view.findViewById(R.id.tvGoodsOff).setOnClickListener(this);
		view.findViewById(R.id.tvGoodsAffiliate).setOnClickListener(this);
		view.findViewById(R.id.tvGoodsSale).setOnClickListener(this);
		return view;
	}

	@Override
	protected void onRetry() {
		showSuccessPage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvGoodsShare:
			UserSession.putInt("goods_admin_type", -1);
			UserSession.putInt("store_area", 0);
			startActivity(new Intent(context, GoodsShareActivity.class));
			break;
		case R.id.tvGoodsStore:
			UserSession.putInt("goods_admin_type", -2);
			UserSession.putInt("store_area", 0);
			startActivity(new Intent(context, GoodsStoreActivity.class));
			break;
		case R.id.tvGoodsOff:
			UserSession.putInt("goods_admin_type", -3);
			UserSession.putInt("store_area", 0);
			startActivity(new Intent(context, GoodsOffActivity.class));
			break;
		case R.id.tvGoodsAffiliate:
			UserSession.putInt("goods_admin_type", -4);
			startActivity(new Intent(context, GoodsAffiliateActivity.class));
			break;
		case R.id.tvGoodsSale:
			// The 分拨库 / 园区 tabs list the goods on sale of each store area.
			UserSession.putInt("goods_admin_type", -1);
			Intent intent = new Intent(context, GoodsSaleActivity.class);
			intent.putExtra("title", "分拨库/园区商品");
			startActivity(intent);
			break;
		}
	}
}
