package com.ralmerex.home.message;

import android.view.View;

import com.ralmerex.util.AppUtils;
import com.ralmerex.myview.LoadingPage;
import com.example.online.LoadPageFragment;
import com.example.online.R;

public class GoodsFragment extends LoadPageFragment{

	@Override
	protected View createSuccessView() {
		return AppUtils.inflateLayout(R.layout.fragment_goods_scpt);
	}

	@Override
	protected LoadingPage.LoadState createLoader() {
		return LoadingPage.LoadState.EMPTY;
	}

}
