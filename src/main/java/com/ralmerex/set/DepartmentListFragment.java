/*
 * Shows the current user's departments in a list, inside a page that switches between loading,
 * empty, error and success states. createLoader checks the network, fetches through
 * loadDepartments and turns the pageIndex value set by its callback into a page state;
 * createSuccessView then builds the list over the fetched departments. A row tap opens
 * DepartmentEditActivity for that department. deleteDepartment removes one department on the
 * server and then from the shown list, and reloadDepartments fetches again and pushes the new list
 * into the existing adapter.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralmerex.model.Department;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.set.adapter.DepartmentAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.LoadPageFragment;
import com.example.online.R;

import java.util.List;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

public class DepartmentListFragment extends LoadPageFragment {

	private ListView listView;
	private List<Department> departments;
	private DepartmentAdapter adapter;
	private final int selectedIndex = -1;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's department opens in the editor's edit mode (flag -1), as the list screen's edit does.
			Intent intent = new Intent(getActivity(), DepartmentEditActivity.class);
			intent.putExtra("flag", -1);
			intent.putExtra("department", departments.get(position));
			startActivity(intent);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showLoading();
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_departments);
		initListView(view);
		return view;
	}

	/**
	 * Without a network it toasts and returns ERROR before any request is sent. Otherwise the
	 * state comes from pageIndex as left by the loadDepartments callback: 5 gives SUCCESS, 4 gives
	 * EMPTY, and any other value gives ERROR.
	 */
	@Override
	protected LoadPageView.LoadState createLoader() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return LoadPageView.LoadState.ERROR;
		}
		loadDepartments();
		if (pageIndex == 5) {
			return LoadPageView.LoadState.SUCCESS;
		} else if (pageIndex == 4) {
			return LoadPageView.LoadState.EMPTY;
		}
		return LoadPageView.LoadState.ERROR;
	}

	/**
	 * The adapter gets whatever departments holds when the success view is built; row taps go to
	 * itemClickListener.
	 */
	protected void initListView(View view) {
		listView = (ListView) view.findViewById(R.id.lvDepartment);
		adapter = new DepartmentAdapter(getActivity());
		adapter.setDepartments(departments);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Sends the user id as UserId with the session token through getSync; the success callback
	 * stores the parsed list in departments and sets pageIndex, which createLoader reads right
	 * after this call.
	 */
	private void loadDepartments() {
		AjaxParams params = new AjaxParams();
		params.put("UserId", "" + UserSession.getUserId());

		AppUtils.logDebug(">>>" + params.toString());

		FinalHttp httpFinal = new FinalHttp();
		httpFinal.getSync("http://api.shop.example/api/CorpDepartment/GetList", UserSession.getToken(), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object strMsg) {
						// Starts at 5 and drops to 4 when the body is null or parses to a null
						// list, so a non-null but empty list still counts as success.
						pageIndex = 5;
						if (strMsg == null) {
							pageIndex = 4;
						}

						if (strMsg != null) {
							departments = ResponseParser.parseDepartments(strMsg.toString());
							AppUtils.logDebug("返回结果：" + strMsg.toString());
							if (departments != null) {
								AppUtils.logDebug("返回：" + departments.size());
							} else {
								pageIndex = 4;
							}
						} else {
							pageIndex = 4;
						}
						super.onSuccess(strMsg);
					}

					@Override
					public void onFailure(int errorNo, Object strMsg) {
						AppUtils.logDebug("返回code：" + errorNo);
						if (errorNo == 401) {
							TokenManager.refreshTokenAsync(getActivity());
						}
					}
				});
	}

	/**
	 * Posts the department's id in the query string with no body. The reply's content is toasted
	 * whatever its type, but the department is dropped from departments and the adapter refreshed
	 * only when the type is Success.
	 */
	public void deleteDepartment(final Department department) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}

		FinalHttp httpFinal = new FinalHttp();
		httpFinal.post("http://api.shop.example/api/CorpDepartment/Delete?DeptId=" + department.getDept_id(),
				UserSession.getToken(), null, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						AppUtils.logDebug(">>>开始");
						super.onStart();
					}

					@Override
					public void onSuccess(Object strMsg) {
						if (strMsg != null) {
							ResultMessage result = ResponseParser.fromJson(strMsg.toString(),
									ResultMessage.class);
							AppUtils.toast(result.getContent());
							if ("Success".equals(result.getType())) {
								departments.remove(department);
								adapter.notifyDataSetChanged();
							}
						}
						super.onSuccess(strMsg);
					}

					@Override
					public void onFailure(int errorNo, Object strMsg) {
						AppUtils.logDebug("返回code：" + errorNo);
						// A 401 refreshes the token or logs out; every failure also shows the
						// abnormal network toast.
						if (errorNo == 401) {
							TokenManager.refreshTokenLogout(getActivity());
						}
						AppUtils.toastRes(R.string.abnormal_network);
					}
				});
	}

	/**
	 * Unlike loadDepartments this uses the asynchronous get and does not drive the page state: its
	 * callback hands the new list straight to the existing adapter, so initListView must have run
	 * first.
	 */
	public void reloadDepartments() {
		AjaxParams params = new AjaxParams();
		params.put("UserId", "" + UserSession.getUserId());

		AppUtils.logDebug(">>>" + params.toString());

		FinalHttp httpFinal = new FinalHttp();
		httpFinal.get("http://api.shop.example/api/CorpDepartment/GetList", UserSession.getToken(), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(int errorNo, Object strMsg) {
						AppUtils.logDebug("返回code：" + errorNo);
						if (errorNo == 401) {
							TokenManager.refreshTokenLogout(getActivity());
						}
						AppUtils.toastRes(R.string.abnormal_network);
					}

					@Override
					public void onSuccess(Object strMsg) {
						pageIndex = 5;
						if (strMsg == null) {
							pageIndex = 4;
						}

						if (strMsg != null) {
							// The parsed list, even a null one, replaces both the fragment's list
							// and the adapter's before the null check; a null body or list sets
							// pageIndex to 4 and toasts that no data exists.
							departments = ResponseParser.parseDepartments(strMsg.toString());
							adapter.setDepartments(departments);
							adapter.notifyDataSetChanged();

							AppUtils.logDebug("返回结果：" + strMsg.toString());
							if (departments != null) {
								AppUtils.logDebug("返回：" + departments.size());
							} else {
								pageIndex = 4;
								AppUtils.toast("数据不存在！");
							}
						} else {
							pageIndex = 4;
							AppUtils.toast("数据不存在！");
						}
						super.onSuccess(strMsg);
					}
				});
	}
}
