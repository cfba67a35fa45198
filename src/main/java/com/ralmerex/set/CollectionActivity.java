/*
 * Shows the signed-in user's favorites as a paged list with pull-to-refresh and load-more, opens a
 * tapped item's goods page, and removes items on request. onRetry starts a first load of page 1,
 * onRefresh reloads page 1 and onLoadMore asks for the next page, and all three go through
 * ensureLoadPage after setting loadMode and pageIndex. The shared fields pageIndex, lastPageIndex
 * and loadMode tell the response callbacks which spinner to stop, whether to replace or append
 * rows, and which page to roll back to on failure. Deletes go from the adapter's callback to a
 * separate POST and then shrink the same list in place.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.model.Collection;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.set.adapter.CollectionAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionActivity extends BaseActivity2 implements PullToRefreshLayout.OnRefreshListener,
        PullableListView.OnLoadListener, CollectionAdapter.OnCollectionDeleteListener {

    /**
     * Rows on screen: replaced on a first load or refresh, appended to on load-more, shrunk by
     * deletions, and null until a response has been parsed.
     */
    private List<Collection> collections;
    private CollectionAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    /**
     * pageIndex is 1-based and sent as page_index. lastPageIndex keeps the page held before a
     * refresh or load-more so a failure can restore it. A page with at least pageSize (15) rows is
     * taken to mean more may follow.
     */
    private int pageIndex = 1, pageSize = 15, lastPageIndex;
    /**
     * 0 for a first load or retry, otherwise refreshFlag or loadMoreFlag; the callbacks of the
     * request in flight read it to choose their branch.
     */
    private int loadMode;
    /**
     * Both flags are negative, so neither can match the 0 that onRetry sets.
     */
    private final int refreshFlag = -1, loadMoreFlag = -2;

    /**
     * Wires the freshly inflated list, called from createSuccessView. The load-more check uses
     * whatever collections holds at that moment, and null counts as no more data.
     */
    @Override
    protected void handleClick(View view) {

        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);

        listView = (PullableListView) view.findViewById(R.id.content_view);
        listView.setOnLoadListener(this);
        adapter = new CollectionAdapter(this);
        listView.setAdapter(adapter);

        if (collections != null && collections.size() >= pageSize) {
            listView.setHasMoreData(true);
        } else {
            listView.setHasMoreData(false);
        }

        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * position indexes collections directly, which is the same list handed to the adapter, and the
     * goods name and id go to the detail screen as extras.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(CollectionActivity.this, GoodsInfoActivity.class);
            intent.putExtra("goods_name", collections.get(position).getGoods_name());
            intent.putExtra("goods_id", collections.get(position).getGoods_id());
            startActivity(intent);
        }
    };

    /**
     * Sends a bearer-token GET for page pageIndex of pageSize rows and routes the reply by
     * loadMode. Callers must set pageIndex, lastPageIndex and loadMode before calling, because the
     * callbacks read those fields only when the reply arrives.
     */
    private void ensureLoadPage() {
        final String url = "?user_id=" + UserSession.getUserId() + "&page_index=" + pageIndex + "&page_size=" + pageSize;
        StringRequest request = new StringRequest("https://api.shop.example/api/Favorite/GetList" + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {

                // 0: refresh succeeded
                if (loadMode == refreshFlag) {
                    refreshLayout.refreshFinish(0);
                } else if (loadMode == loadMoreFlag) {
                    listView.finishLoading();
                } else {
                    // A first load or retry has no spinner of its own, so it switches the load
                    // page to its success view.
                    showSuccessPage();
                }

                // An empty body is handled as a failed fetch (see the else branch) even though the
                // HTTP call itself succeeded.
                if (!TextUtils.isEmpty(json)) {
                    AppUtils.logDebug(">>>" + json);
                    if (loadMode == loadMoreFlag) {
                        // This local list holds only the new page. The field, written with
                        // CollectionActivity.this below, keeps all the rows gathered so far.
                        List<Collection> collections = ResponseParser.parseCollections(json);
                        // An empty page means the previous page was the last one. Load-more is
                        // switched off, and pageIndex rolls back so a later load-more asks for the
                        // same page again: from page 3 a load-more requests 4, and if 4 is empty
                        // pageIndex returns to 3.
                        if (collections == null || collections.size() == 0) {
                            listView.setHasMoreData(false);
                            pageIndex = lastPageIndex;
                            return;
                        }
                        CollectionActivity.this.collections.addAll(collections);
                        // A full page (15 of 15) keeps load-more on. A short page, say 9 rows,
                        // marks the end and shows a notice.
                        if (collections.size() >= pageSize) {
                            listView.setHasMoreData(true);
                        } else {
                            AppUtils.toast("\u5df2\u52a0\u8f7d\u5b8c\u5168\u90e8\u6536\u85cf");
                            listView.setHasMoreData(false);
                        }
                        adapter.setCollections(CollectionActivity.this.collections);
                    } else {

                        // A first load or refresh replaces the field outright, dropping any pages
                        // appended before. A null or empty result shows the empty page instead of
                        // the list.
                        collections = ResponseParser.parseCollections(json);
                        if (collections == null || collections.size() == 0) {
                            showEmptyPage();
                            return;
                        }
                        if (collections.size() >= pageSize) {
                            listView.setHasMoreData(true);
                        } else {
                            listView.setHasMoreData(false);
                        }
                        AppUtils.logDebug("\u8fd4\u56de\uff1a" + collections.size());
                        adapter.setCollections(collections);
                    }
                } else {
                    // Only load-more moved pageIndex past a page that has loaded, so only it is
                    // rolled back here; a refresh keeps page 1.
                    if (loadMode == loadMoreFlag) {
                        pageIndex = lastPageIndex;
                    }
                    AppUtils.toast("\u6570\u636e\u5f02\u5e38\uff0c\u83b7\u53d6\u6536\u85cf\u5931\u8d25\uff01");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every error restores the page saved before the request. For a refresh this
                // undoes the reset to 1.
                pageIndex = lastPageIndex;

                // 1: refresh failed
                if (loadMode == refreshFlag) {
                    refreshLayout.refreshFinish(1);
                } else if (loadMode == loadMoreFlag) {
                    listView.finishLoading();
                } else {
                    showErrorPage();
                }

                // A 401 hands over to TokenManager with no toast. networkResponse is null when no
                // HTTP reply arrived, as on a Volley timeout, and that case falls through to the
                // generic failure toast.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        TokenManager.refreshTokenLogout(context);
                        return;
                    }
                }

                AppUtils.toastRes(R.string.data_fail);
            }
        }) {
            // Volley builds the headers when it performs the request, so UserSession's token is
            // read at send time, not when the request object is created.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                String token = UserSession.getToken();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    /**
     * Invoked by CollectionAdapter when a row's delete action fires.
     */
    @Override
    public void onDelete(Collection collection) {
        cancelCollection(collection);
    }

    /**
     * Removes a favorite on the server by user id and product id, then drops the same object from
     * collections so the list updates without a refetch. A loading dialog is shown before the
     * request is queued, and both callbacks dismiss it first.
     */
    private void cancelCollection(final Collection collection) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        LoadingDialog.show(context);
        String url = "?user_id=" + UserSession.getUserId() + "&product_id=" + collection.getProduct_id();

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/Favorite/Delete" + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {

                LoadingDialog.dismiss();

                if (!TextUtils.isEmpty(json)) {
                    AppUtils.logDebug("\u8fd4\u56de\u7ed3\u679c\uff1a" + json);
                    ResultMessage msg = ResponseParser.fromJson(json, ResultMessage.class);
                    // Only a result type equal to "Success" counts as removed; any other type
                    // keeps the row and shows the failure toast.
                    if ("Success".equals(msg.getType())) {
                        AppUtils.toast("\u5df2\u53d6\u6d88\u8be5\u6536\u85cf");
                        // The object passed in by the adapter is removed from the shared list, and
                        // notifyDataSetChanged redraws it. When the last row goes, the empty page
                        // replaces the list.
                        collections.remove(collection);
                        adapter.notifyDataSetChanged();
                        if (collections.size() == 0) {
                            showEmptyPage();
                        }
                    } else {
                        AppUtils.toast("\u53d6\u6d88\u6536\u85cf\u5931\u8d25\uff01");
                    }
                } else {
                    AppUtils.toast("\u53d6\u6d88\u6536\u85cf\u5931\u8d25\uff01");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                LoadingDialog.dismiss();

                // As in ensureLoadPage, a 401 goes to TokenManager with no toast, and any other
                // error shows the generic failure toast.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        TokenManager.refreshTokenLogout(context);
                        return;
                    }
                }

                AppUtils.toastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                String token = UserSession.getToken();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    /**
     * Sets only the title bar; the list itself is built later in createSuccessView.
     */
    @Override
    protected void initViews() {
        titleView.setText("\u6211\u7684\u6536\u85cf");
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_collection);
        handleClick(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
        TextView emptyText = (TextView) view.findViewById(R.id.tvEmpty);
        emptyText.setText("\u60a8\u8fd8\u672a\u6dfb\u52a0\u6536\u85cf~");
        // Tapping the empty-state text calls onRetry, which reloads page 1.
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        return view;
    }

    @Override
    protected void onRetry() {

        // The load page is hidden before the network check. With no network the error page is
        // shown and nothing is sent.
        hideLoadPage();

        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showErrorPage();
            return;
        }

        // A retry loads page 1 again as a first load, whatever a refresh or load-more left
        loadMode = 0;
        // lastPageIndex is left alone here, so an error on this request restores whatever page it
        // last held.
        pageIndex = 1;
        ensureLoadPage();
    }

    /**
     * Saves the current page, restarts at page 1 and marks the request as a refresh, so the reply
     * replaces the list and stops the pull spinner. With no network the spinner is stopped with
     * failure code 1 and nothing is sent.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            pullToRefreshLayout.refreshFinish(1);
            return;
        }
        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = refreshFlag;
        ensureLoadPage();
    }

    /**
     * Moves to the next page and remembers the current one for rollback: with pageIndex 2 it
     * requests page 3 and keeps 2 in lastPageIndex. With no network only the footer spinner is
     * stopped.
     */
    @Override
    public void onLoadMore(PullableListView pullableListView) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            listView.finishLoading();
            return;
        }
        lastPageIndex = pageIndex;
        pageIndex += 1;
        loadMode = loadMoreFlag;
        ensureLoadPage();
    }
}
