package com.example.online;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.AppManager;
import com.ralmerex.util.AppUtils;

/**
 * Base of the screens whose page is a LoadPageView: createLoader() is its loader (run off the
 * main thread; it sets layoutMode, 3 error, 4 empty, 5 content, and returns the state),
 * createSuccessView() the content and createEmptyView() the empty view.
 */
public abstract class BaseActivity extends Activity {

	protected Context context;
	protected int layoutMode;
	protected LoadPageView loadPage;

	protected TextView titleView;
	protected ImageButton backButton;
	protected Button saveButton;
	protected Button addButton;
	protected Button searchButton;
	protected EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.base_activity);
		titleView = (TextView) findViewById(R.id.tvTitle);
		backButton = (ImageButton) findViewById(R.id.ibBack);
		saveButton = (Button) findViewById(R.id.btnSave);
		addButton = (Button) findViewById(R.id.ibAdd);
		searchButton = (Button) findViewById(R.id.btnSearch);
		searchEdit = (EditText) findViewById(R.id.etSearch);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
		loadPage = new LoadPageView(this, R.layout.loadpage_loading, R.layout.loadpage_error, R.layout.loadpage_empty) {

			@Override
			protected LoadState createLoader() {
				return BaseActivity.this.createLoader();
			}

			@Override
			protected View createSuccessView() {
				return BaseActivity.this.createSuccessView();
			}

			@Override
			public View createEmptyView() {
				return BaseActivity.this.createEmptyView();
			}
		};
		loadPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage.reload();
			}
		});
		((FrameLayout) findViewById(R.id.flPage)).addView(loadPage);
		loadPage.reload();
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Loads the page again and shows what layoutMode then tells.
	 */
	protected void retryLoad() {
		loadPage.reload();
	}

	protected abstract void initViews();

	/**
	 * The content view, built the first time the loader returns SUCCESS.
	 */
	protected abstract View createSuccessView();

	protected View createEmptyView() {
		return AppUtils.inflateLayout(R.layout.loadpage_empty);
	}

	/**
	 * The page's loader; runs off the main thread.
	 */
	protected abstract LoadPageView.LoadState createLoader();

	protected void handleClick(View view) {
	}
}
