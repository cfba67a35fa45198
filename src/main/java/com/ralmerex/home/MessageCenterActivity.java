/*
 * Message center screen: initViews sets the layout, then initData sets the title, shows the back
 * button and puts both message fragments, system and goods, into their loading state.
 */
package com.ralmerex.home;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.LoadPageFragment;
import com.example.online.R;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseFragmentActivity {
	@Override
	protected void initViews() {
		setContentView(R.layout.aty_message_center);
	}

	@Override
	protected void initData() {
		titleView.setText("消息中心");
		backButton.setVisibility(View.VISIBLE);
		((LoadPageFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentSystemMessage)).showLoading();
		((LoadPageFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentGoodsMessage)).showLoading();
	}
}
