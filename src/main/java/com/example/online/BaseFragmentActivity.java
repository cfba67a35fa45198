/*
 * Runs a fixed start-up order for screens that host fragments. initViews() sets the layout, then
 * the title-bar views are looked up in it, and only then do initData() and onInitFinished() run.
 * Each instance is added to AppManager when it is created and removed when it is destroyed.
 */
package com.example.online;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralmerex.util.AppManager;

/**
 * Base of the screens that host fragments. The subclass sets its layout in initViews(); that
 * layout includes title_bar, whose views are bound here before initData() runs.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected Context context;
	/**
	 * The Bundle given to onCreate, kept for subclasses; it is null on a first start.
	 */
	protected Bundle savedState;

	protected View titleLayout;
	protected TextView titleView;
	protected ImageButton backButton;
	protected Button saveButton;
	protected Button shareButton;
	protected Button searchIcon;
	protected View searchLayout;
	protected Button sysButton;
	protected View searchBarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		savedState = savedInstanceState;
		AppManager.getInstance().addActivity(this);
		// This must come before the lookups below, which search the layout set here; called
		// earlier, they would all find nothing.
		initViews();
		titleLayout = findViewById(R.id.llTitle);
		titleView = (TextView) findViewById(R.id.tvTitle);
		backButton = (ImageButton) findViewById(R.id.ibBack);
		saveButton = (Button) findViewById(R.id.btnSave);
		shareButton = (Button) findViewById(R.id.ibShare);
		searchIcon = (Button) findViewById(R.id.ibSearch);
		searchLayout = findViewById(R.id.llSearchBar);
		sysButton = (Button) findViewById(R.id.ibSys);
		searchBarLayout = findViewById(R.id.llSearchBox);
		// Null when the layout has no back button. Otherwise it starts hidden, and a screen that
		// wants it, as login does, shows it in initData().
		if (backButton != null) {
			backButton.setVisibility(View.GONE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		initData();
		onInitFinished();
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected abstract void initViews();

	protected abstract void initData();

	/**
	 * Empty hook, run as the last step of onCreate.
	 */
	protected void onInitFinished() {
	}
}
