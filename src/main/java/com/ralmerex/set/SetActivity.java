/*
 * Settings screen that sets its layout, shows the back button and titles the page.
 */
package com.ralmerex.set;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

public class SetActivity extends BaseFragmentActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_set);
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("设置");
    }

}
