/*
 * Shows the sales operation page as a static layout with no data or clicks; onCreateView ignores
 * the given inflater and container and inflates through AppUtils.
 */
package com.ralmerex.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmerex.util.AppUtils;

/**
 * 类描述：销售运营<br>
 */
public class SellFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return AppUtils.inflateLayout(com.example.online.R.layout.fragment_sell);
	}

}
