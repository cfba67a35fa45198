/*
 * Sets up a screen whose horizontal list shows three product categories built in code rather than
 * fetched. The adapter is created and attached before its data is set, and tapping an item only
 * tells the adapter which position is now selected.
 */
package com.ralmerex.home;

import android.view.View;
import android.widget.AdapterView;

import com.ralmerex.home.adapter.CategoryAdapter;
import com.ralmerex.model.Category;
import com.ralmerex.myview.HorizontalListView;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：国风文化
 */
public class AncientCultureActivity extends BaseFragmentActivity {

    private HorizontalListView categoryListView;
    private CategoryAdapter categoryAdapter; //商品种类
    
    @Override
    protected void initViews() {
    	setContentView(R.layout.aty_ancient_culture);
    }

    @Override
	protected void initData() {
    	//商品种类信息
    	categoryListView = (HorizontalListView) findViewById(R.id.cateListView);
    	categoryAdapter = new CategoryAdapter(context);
    	categoryListView.setAdapter(categoryAdapter);
    	categoryListView.setOnItemClickListener(itemClickListener);
    	
    	// The categories are fixed in this order, so list positions 0, 1 and 2 map to ids 1, 2 and
    	// 3.
    	List<Category> categoryList = new ArrayList<>();
    	Category cateInfo = new Category();
    	cateInfo.setCate_name("特价商品");
    	cateInfo.setCate_id(1);
    	categoryList.add(cateInfo);
    	
    	cateInfo = new Category();
    	cateInfo.setCate_name("跨境商品");
    	cateInfo.setCate_id(2);
    	categoryList.add(cateInfo);
    	
    	cateInfo = new Category();
    	cateInfo.setCate_name("精品巴花");
    	cateInfo.setCate_id(3);
    	categoryList.add(cateInfo);
    	categoryAdapter.setData(categoryList);
	}
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only the adapter's selected position changes here; nothing is loaded and no other
			// screen is opened.
			categoryAdapter.setSelectedPosition(position);
			
		}
    };
}
