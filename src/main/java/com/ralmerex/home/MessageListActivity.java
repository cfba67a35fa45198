/*
 * Shows a paged list of messages of one type, fetched from a remote GetList endpoint, with
 * pull-down refresh and pull-up load-more. onRefresh and onLoadMore set pageIndex and refreshMode,
 * then call ensureLoadPage, which sends an authenticated Volley request. Its callbacks read
 * refreshMode to decide whether to replace or append to messageList and which loading indicator to
 * close. previousPageIndex lets a load-more that returns no rows roll the page number back.
 * onRetry, also triggered by tapping the empty view, checks connectivity before loading.
 */
package com.ralmerex.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.MessageAdapter2;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.ralmerex.model.MessageData;
import com.ralmerex.model.MessageEntity;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表
 */
public class MessageListActivity extends BaseActivity2 implements PullToRefreshLayout.OnRefreshListener,
		PullableListView.OnLoadListener {
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private MessageAdapter2 adapter;
	/**
	 * Starts at 1 and is sent to the server unchanged as the pageIndex query parameter.
	 */
	private int pageIndex = 1;// 页码
	/**
	 * Also the threshold for enabling load-more: a page with at least 15 rows suggests another
	 * page may exist.
	 */
	private int pageSize = 15;// 数据行数
	/**
	 * Saved by both onRefresh and onLoadMore before pageIndex changes, but only the empty
	 * load-more branch reads it back.
	 */
	private int previousPageIndex;// 加载前的页码，无更多数据时恢复
	private final int MODE_REFRESH = -1;
	private final int MODE_LOAD_MORE = -2;
	/**
	 * Tells the response callbacks which indicator to close and whether to append or replace. It
	 * starts at 0, which matches neither mode, so a load with no prior pull takes the replace path
	 * and closes no indicator.
	 */
	private int refreshMode;

	private final int STATE_NONE = 0;
	private final int STATE_LOADING = 1;
	private final int STATE_DONE = 2;
	private final int NO_VALUE = -1;
	/**
	 * Read from the intent in initViews, defaulting to 0, and passed through as the messageType
	 * query parameter.
	 */
	private int messageType;
	/**
	 * Replaced outright on a refresh or a load without a pull, and appended to on load-more; the
	 * adapter is handed this same list each time.
	 */
	private List<MessageEntity> messageList;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		messageType = getIntent().getIntExtra("messageType", 0);
		AppUtils.logDebug("messageType>>>" + messageType);
		// The intent title only overrides the header when it is non-empty.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
			titleView.setText(getIntent().getStringExtra("title"));
		}
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected View createSuccessView() {
		View contentView = AppUtils.inflateLayout(R.layout.fragment_message_xtxx);
		handleClick(contentView);
		return contentView;
	}

	@Override
	protected View createEmptyView() {
		View emptyView = AppUtils.inflateLayout(R.layout.loadpage_empty);
		TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tvEmpty);
		tvEmpty.setText("暂无相关消息~");
		// Tapping the empty message reruns the load through onRetry, with the current pageIndex
		// and refreshMode.
		tvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRetry();
			}
		});
		return emptyView;
	}

	@Override
	protected void handleClick(View contentView) {
		refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = (PullableListView) contentView.findViewById(R.id.content_view);
		listView.setOnLoadListener(this);
		adapter = new MessageAdapter2(context);
		listView.setAdapter(adapter);
		// Load-more stays disabled until a response brings back a full page.
		listView.setHasMoreData(false);

		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onRetry() {
		// Hides the loading page, then either shows the error page or fetches with whatever
		// pageIndex and refreshMode are currently set.
		hideLoadPage();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
		} else {
			ensureLoadPage();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Without network, the pull indicator is closed with the same code the error callback
		// uses, and the page number is left alone.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			pullToRefreshLayout.refreshFinish(1);
			return;
		}
		// Resetting to page 1 makes the response replace the whole list.
		previousPageIndex = pageIndex;
		pageIndex = 1;
		refreshMode = MODE_REFRESH;
		ensureLoadPage();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore(PullableListView pullableView) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			listView.finishLoading();
			return;
		}
		previousPageIndex = pageIndex;
		// From page 2 this requests page 3; if page 3 comes back empty, the response restores
		// pageIndex to 2.
		pageIndex = (pageIndex + 1);
		refreshMode = MODE_LOAD_MORE;
		ensureLoadPage();
	}

	private void ensureLoadPage() {
		// Builds a query such as pageIndex=1&pageSize=15&messageType=3&isRead=-1, where isRead
		// always carries NO_VALUE.
		String url = "http://api.shop.example/api/Message/GetList";
		url += "?pageIndex=" + pageIndex;
		url += "&pageSize=" + pageSize;
		url += "&messageType=" + messageType;
		url += "&isRead=" + NO_VALUE;

		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The indicator is closed before the body is checked, so it is released even when
				// the response is empty.
				showSuccessPage();
				if (refreshMode == MODE_REFRESH) {
					refreshLayout.refreshFinish(0);
				} else if (refreshMode == MODE_LOAD_MORE) {
					listView.finishLoading();
				}
				if (TextUtils.isEmpty(response)) {
					AppUtils.toast("数据异常");
					return;
				} else {
					AppUtils.logDebug(">>>" + response);
				}
				// The envelope's data field is serialised back to JSON with Gson and parsed again,
				// so it can be read as MessageData with its rows.
				ResultData data = ResponseParser.fromJson(response, ResultData.class);
				if (data.isSuccess()) {
					String json = new Gson().toJson(data.getData());
					MessageData messageData = ResponseParser.fromJson(json, MessageData.class);
					List<MessageEntity> mList = messageData.getRows();

					if (refreshMode == MODE_LOAD_MORE) {
						if (mList != null && mList.size() != 0) {
							messageList.addAll(mList);
							// For example, 15 rows keep load-more on, while 9 rows mean the end
							// was reached, and a toast reports it.
							if (mList.size() >= pageSize) {
								listView.setHasMoreData(true);
							} else {
								AppUtils.toast("已加载完全部");
								listView.setHasMoreData(false);
								listView.setMore("没有更多了");
							}
							adapter.setData(messageList);
						} else {
							// Restoring the page means the next pull asks again for the same next
							// page, e.g. page 3 again after an empty page 3.
							listView.setHasMoreData(false);
							listView.setMore("没有更多了");
							pageIndex = previousPageIndex;// 恢复原
							AppUtils.toast("没有更多了");
						}
					} else {
						// On this path the server rows become the list; an empty or null result
						// switches to the empty page and hides the pull layout.
						messageList = mList;
						if (messageList == null || messageList.size() == 0) {
							showEmptyPage();
							refreshLayout.setVisibility(View.GONE);
						} else {
							if (messageList.size() >= pageSize) {
								listView.setHasMoreData(true);
							} else {
								listView.setMore("没有更多了");
								listView.setHasMoreData(false);
							}
							AppUtils.logDebug("返回：" + messageList.size());
							adapter.setData(messageList);
						}
					}
				} else {
					AppUtils.toast(data.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any failure shows the error page and closes whichever indicator refreshMode
				// names; a 401 status also goes through TokenManager.refreshTokenLogout.
				showErrorPage();
				if (refreshMode == MODE_REFRESH) {
					refreshLayout.refreshFinish(1);
				} else if (refreshMode == MODE_LOAD_MORE) {
					listView.finishLoading();
				}
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					TokenManager.refreshTokenLogout(context);
				}

				// The dialog's only button closes this activity.
				ConfirmDialog dialog = new ConfirmDialog(context).builder().setMessage("数据异常")
						.setPositiveButton(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
				dialog.setLayout();
				dialog.show();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Headers are built on each call, so the session token current at send time is
				// used.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};

		MyApplication.getAppInstance().addToRequestQueue(stringRequest);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (messageType != 0) {
				int type = messageType;
			}
		}
	};

}
