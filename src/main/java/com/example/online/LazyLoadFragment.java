/*
 * A fragment base class that wraps a subclass's content in a LazyLoadView and calls the subclass's
 * loadData only once the view exists and the user-visible hint is true. Both onCreateView and
 * setUserVisibleHint route into loadDataIfVisible, and that method checks the viewCreated and
 * needsLoad flags. The LazyLoadView is built once per fragment instance and reattached on every
 * onCreateView. Subclasses switch its displayed state through showLoading, showContent, showError
 * and showEmpty.
 */
package com.example.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmerex.myview.LazyLoadView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ViewUtils;

public abstract class LazyLoadFragment extends Fragment{
	public LazyLoadView loadPageView;//需要延迟加载数据的界面
	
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
		AppUtils.logDebug(">>>>onCreateView");
		// The view is built only on the first onCreateView, and a tap on it runs loadData again,
		// which lets the user retry from an error or empty page.
		if(loadPageView == null) {
			loadPageView = new LazyLoadView(AppUtils.getContext(), R.layout.sf_view_custom_progress_dialog,  R.layout.loadpage_error, R.layout.loadpage_empty) {
				
				@Override
				protected View createSuccessView() {
					return LazyLoadFragment.this.createSuccessView();
				}

				@Override
				public View createEmptyView() {
					return LazyLoadFragment.this.createEmptyView();
				}
			};
			loadPageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loadData();		
				}
			});
		}else { // 因为每次要上一个 Fragment 都是上一个对象
			// 所以每次 new 的对象都会有一个 parent
			// 取消之前对象对 parent 的认知
			ViewUtils.removeFromParent(loadPageView);
		}
		// 表明此时 View 已经创建
		viewCreated = true;
		// 有可能已经显示了并且 View 还没准备好呢
		loadDataIfVisible();
		return loadPageView;
	}
	
	protected boolean viewCreated = false;
	protected boolean dataLoaded = false;
	/**
	 * Set to false after the first load and never set back in this class, so loadDataIfVisible
	 * runs loadData at most once per fragment instance, even after onDestroyView and a new
	 * onCreateView.
	 */
	private boolean needsLoad = true;
	
	/**
	 * The visibility hint can arrive before onCreateView. In that case loadDataIfVisible ignores
	 * it until viewCreated is true, and onCreateView then makes the check again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		loadDataIfVisible();
	}
	/**
	 * Loads only when all three hold: the view exists, no automatic load has happened yet, and the
	 * hint says visible. For example, a hint of true before the view exists does nothing, and the
	 * later onCreateView call performs the load.
	 */
	private void loadDataIfVisible() {
		if (!viewCreated) {
			return;
		}
		AppUtils.logDebug(">>>"+getUserVisibleHint());
		if (needsLoad && getUserVisibleHint()) {
			loadData();
			needsLoad = false;
			dataLoaded = true;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that hints arriving while no view exists cannot start a load. needsLoad stays
		// false, so a recreated view does not reload on its own.
		viewCreated = false;
		dataLoaded = false;
	}
	
	/**
	 * 加载数据
	 */
	protected abstract void loadData();

	protected View createEmptyView() {
		// 默认的创建空布局的实现
		return AppUtils.inflateLayout(R.layout.loadpage_empty);
	}
	
	/**
	 * The show methods other than showLoading create the view on demand, so a subclass may call
	 * them before onCreateView. A view built that way uses the loadpage_loading layout and gets no
	 * click listener here.
	 */
	protected void showError() {
		ensureLoadPageView();
		loadPageView.showError();
	}

	protected void showContent() {
		ensureLoadPageView();
		loadPageView.showContent();
	}

	/**
	 * Unlike the other show methods, this one never creates the view; before the first
	 * onCreateView or ensureLoadPageView it does nothing.
	 */
	protected void showLoading() {
		// Nothing to show before a view exists.
		if (loadPageView == null) {
			return;
		}
		loadPageView.showLoading();
	}
	
	protected void showEmpty() {
		ensureLoadPageView();
		loadPageView.showEmpty();
	}

	private void ensureLoadPageView() {
		if (loadPageView == null) {
			loadPageView = new LazyLoadView(AppUtils.getContext(), R.layout.loadpage_loading,R.layout.loadpage_error, R.layout.loadpage_empty) {
				
				@Override
				protected View createSuccessView() {
					return LazyLoadFragment.this.createSuccessView();
				}

				@Override
				public View createEmptyView() {
					return LazyLoadFragment.this.createEmptyView();
				}
			};
		}
	}
	
	/**
	 * Adds a slide-in transition to every launch made from the fragment. getActivity() must be
	 * non-null, so the fragment has to be attached.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(
				R.anim.base_slide_right_in,
                R.anim.base_slide_remain);
	}
}
