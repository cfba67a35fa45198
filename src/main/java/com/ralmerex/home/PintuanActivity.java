/*
 * Shows one pager page per category passed in the intent extra pintuanCates, with a tab indicator
 * and a popup grid of the same categories for picking. The three parallel lists filled in
 * initCategories share one index per category; the fragments are built from them and the pager and
 * indicator are bound to the names. Picking in the grid moves the indicator to that tab, and the
 * indicator's tab callback moves the grid highlight back, so selectedIndex stays in step both
 * ways. initData must look up the views before initCategories runs because it may hide them.
 */
package com.ralmerex.home;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralmerex.home.adapter.CategoryAdapter2;
import com.ralmerex.home.collection.CollectionFragment;
import com.ralmerex.home.collection.CollectionPagerAdapter;
import com.ralmerex.model.CateModel;
import com.ralmerex.model.Category;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.myview.ViewPagerIndicator;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

public class PintuanActivity extends BaseFragmentActivity implements View.OnClickListener,
        ViewPagerIndicator.OnTabSelectListener {

    private ViewPager viewPager;
    private ViewPagerIndicator categoryIndicator;

    private ImageView selectIcon;
    private RelativeLayout categoryLayout;
    private PopupWindow categoryPopup;
    private CategoryAdapter2 categoryAdapter;

    /**
     * cateNames, cateIds and cateFragments are filled in the same order, so index i refers to the
     * same category in each.
     */
    private List<String> cateNames = new ArrayList<String>();
    private List<Integer> cateIds = new ArrayList<Integer>();
    private List<CollectionFragment> cateFragments = new ArrayList<>();
    private List<CateModel> cateModels;
    private List<Category> categories;

    /**
     * 当前选中的分类ID
     */
    private int selectedCateId;

    /**
     * Starts at 0, matching the first tab; both the grid listener and onTabSelected update it.
     */
    private int selectedIndex;


    @Override
    protected void initViews() {
        setContentView(R.layout.aty_coupon_center);
    }

    @Override
    protected void initData() {

        titleView.setText("拼团活动");
        backButton.setVisibility(View.VISIBLE);

        categoryLayout = (RelativeLayout) findViewById(R.id.rlCategory);
        selectIcon = (ImageView)findViewById(R.id.ivSelect);
        selectIcon.setOnClickListener(this);
        categoryIndicator = (ViewPagerIndicator) findViewById(R.id.horizontal_scrollview);

        // Must run before the loop below because it fills cateNames and cateIds.
        initCategories();




        // One fragment per category, each given the full id list and its own index.
        for(int i =0;i<cateNames.size();i++){
            CollectionFragment fragment = new CollectionFragment();
            fragment = CollectionFragment.newInstance(cateIds,i);
            cateFragments.add(fragment);
        }

        viewPager = (ViewPager) findViewById(R.id.pager);

        // The cast holds because cateFragments is created as an ArrayList in its declaration.
        PagerAdapter pagerAdapter = new CollectionPagerAdapter(getSupportFragmentManager(), (ArrayList<CollectionFragment>) cateFragments);

        viewPager.setAdapter(pagerAdapter);


        categoryIndicator.setup(50,50,cateNames,viewPager,true);

    }


    private void initCategories() {

        // Null when the extra is missing; then all lists stay empty, no pages are built and the
        // popup grid is empty.
        cateModels = getIntent().getParcelableArrayListExtra("pintuanCates");

        categories = new ArrayList<>();
        if(null != cateModels) {
            for (int i = 0; i < cateModels.size(); i++) {
                cateNames.add(cateModels.get(i).getCateName());
                cateIds.add(cateModels.get(i).getCateId());

                Category category = new Category();
                category.setCate_id(cateModels.get(i).getCateId());
                category.setCate_name(cateModels.get(i).getCateName());
                categories.add(category);
            }

            // With one category or none the category bar is hidden, and with six names or fewer
            // the popup toggle is hidden.
            if(cateModels.size() <= 1){
                categoryLayout.setVisibility(View.GONE);
            }
            if(cateNames.size() <=6){
                selectIcon.setVisibility(View.GONE);
            }
        }
        initCategoryPopup();

    }

    /**
     * Builds the popup only once; onClick also calls it when the popup is still null.
     */
    private void initCategoryPopup() {
        if (categoryPopup != null)
            return;

        final View categoryLayout = AppUtils.inflateLayout(context,R.layout.pop_coupon_cate);
        if (categoryPopup == null) {
            categoryPopup = new PopupWindow(categoryLayout,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        categoryPopup.setAnimationStyle(R.style.menuAnimBottom);

        MyGridView grid = (MyGridView) categoryLayout.findViewById(R.id.gridView);
        categoryAdapter = new CategoryAdapter2(context);
        categoryAdapter.setCategories(categories);
        grid.setAdapter(categoryAdapter);
        grid.setOnItemClickListener(categoryItemClickListener);

        // Focusable and outside-touchable with a background set, so a tap outside the popup or the
        // back key dismisses it.
        categoryPopup.setFocusable(true);
        categoryPopup.setOutsideTouchable(true);
        ColorDrawable colorDrawable = new ColorDrawable(this.getResources().getColor(R.color.transparent));
        categoryPopup.setBackgroundDrawable(colorDrawable);

    }

    //分类选择监听器
    private AdapterView.OnItemClickListener categoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The popup closes on every pick, even one that changes nothing.
            if (categoryPopup.isShowing())
                categoryPopup.dismiss();

            // Re-picking the current category or a position beyond the list is ignored.
            if (selectedIndex == position)
                return;

            if (categories.size() <= position)
                return;

            selectedIndex = position;
            selectedCateId = categories.get(position).getCate_id();
            categoryAdapter.setSelectedPosition(position);
            // Highlights the picked cell and passes the position to the indicator, which is bound
            // to the pager.
            categoryIndicator.setTabClick(position);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels the application's default-tagged queued requests before the activity goes away.
        MyApplication.getAppInstance().cancelDefaultRequests();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSelect:
                //弹出分类选择框
                int[] position = new int[2];
                // The icon's x position on screen is used as the popup's horizontal offset.
                view.getLocationOnScreen(position);
                if (categoryPopup == null)
                    initCategoryPopup();
                if (categoryPopup != null) {
                    if (!categoryPopup.isShowing())
                        categoryPopup.showAsDropDown(selectIcon, position[0], 0);
                }
                break;
        }
    }

    @Override
    public void onTabSelected(int position) {
        // Runs when the indicator's tab changes, keeping the grid highlight on the same category
        // as the page.
        selectedIndex = position;
        categoryAdapter.setSelectedPosition(position);
    }
}
