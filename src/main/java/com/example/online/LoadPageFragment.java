/*
 * A fragment base class that hands loading to a LoadPageView. Subclasses supply a LoadState
 * through createLoader and the success and empty views, and the LoadPageView calls back into them
 * through its anonymous overrides. One LoadPageView is kept per fragment instance and detached
 * from its old parent on each later onCreateView. Tapping the view, calling showLoading and
 * calling refreshPage all trigger its reload; onCreateView itself makes no reload call.
 */
package com.example.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ViewUtils;

public abstract class LoadPageFragment extends Fragment{
	public LoadPageView loadPageView;
	/**
	 * 执行创建Loader的操作
	 *
	 * @return 创建的Loader
	 */
	protected abstract LoadPageView.LoadState createLoader();
	
	/**
	 * 创建成功后应显示的View
	 * @return 加载成功的View
	 */
	protected abstract View createSuccessView();
	
	public Context context;
	public int pageIndex = -1;
	
	@Override
	public void onAttach(Context context) {
		this.context = context;
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built on the first onCreateView unless showLoading already built it, in
		// which case that view is reused and reattached.
		if(loadPageView == null) {
			loadPageView = new LoadPageView(AppUtils.getContext(), R.layout.sf_view_custom_progress_dialog,  R.layout.loadpage_error, R.layout.loadpage_empty) {
				
				@Override
				protected LoadPageView.LoadState createLoader() {
					AppUtils.logDebug(">>>>load");
					return LoadPageFragment.this.createLoader();
				}
				
				@Override
				protected View createSuccessView() {
					AppUtils.logDebug(">>>>createSuccessView");
					return LoadPageFragment.this.createSuccessView();
				}

				@Override
				public View createEmptyView() {
					return LoadPageFragment.this.createEmptyView();
				}
				
			};
			loadPageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loadPageView.reload();		
				}
			});
		}else { // 因为每次要上一个 Fragment 都是上一个对象
			// 所以每次 new 的对象都会有一个 parent
			// 取消之前对象对 parent 的认知
			ViewUtils.removeFromParent(loadPageView);
		}
		return loadPageView;
	}

	/**
	 * Can run before onCreateView: if no view exists, it builds one with the loadpage_loading
	 * layout and the same callbacks and tap-to-reload, then reloads it. The next onCreateView then
	 * reuses this view instead of the progress-dialog variant.
	 */
	public void showLoading() {

		if (loadPageView != null) {
			loadPageView.reload();
		} else {
			loadPageView = new LoadPageView(AppUtils.getContext(), R.layout.loadpage_loading,R.layout.loadpage_error, R.layout.loadpage_empty) {
				
				@Override
				protected LoadPageView.LoadState createLoader() {
					AppUtils.logDebug(">>>>load");
					return LoadPageFragment.this.createLoader();
				}
				
				@Override
				protected View createSuccessView() {
					AppUtils.logDebug(">>>>createSuccessView");
					return LoadPageFragment.this.createSuccessView();
				}

				@Override
				public View createEmptyView() {
					return LoadPageFragment.this.createEmptyView();
				}
			};
			loadPageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loadPageView.reload();		
				}
			});
			loadPageView.reload();
		}
	}

	protected View createEmptyView() {
		// 默认的创建空布局的实现
		return AppUtils.inflateLayout(R.layout.loadpage_empty);
	}
	
	/**
	 * Precondition: onCreateView or showLoading must have run first, because loadPageView is used
	 * here without a null check.
	 */
	protected void refreshPage() {
		loadPageView.reload();
	}
	
	/**
	 * Adds a slide-in transition to every launch from the fragment. The fragment must be attached
	 * so that getActivity() is non-null.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(
				R.anim.base_slide_right_in,
                R.anim.base_slide_remain);
	}
}
