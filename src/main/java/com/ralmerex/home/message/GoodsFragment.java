/*
 * Supplies its LoadPageFragment base with an inflated goods layout as the success view, while
 * createLoader reports the EMPTY load state and loads nothing.
 */
package com.ralmerex.home.message;

import android.view.View;

import com.ralmerex.util.AppUtils;
import com.ralmerex.myview.LoadPageView;
import com.example.online.LoadPageFragment;
import com.example.online.R;

public class GoodsFragment extends LoadPageFragment{

	@Override
	protected View createSuccessView() {
		return AppUtils.inflateLayout(R.layout.fragment_goods_scpt);
	}

	@Override
	protected LoadPageView.LoadState createLoader() {
		return LoadPageView.LoadState.EMPTY;
	}

}
