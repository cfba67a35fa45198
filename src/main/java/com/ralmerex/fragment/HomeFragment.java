/*
 * loadData() shows the loading page, checks the network, and requests the category list with the
 * bearer token. The reply is parsed into categories, the first entry is dropped, and each
 * remaining entry becomes one HomeCate tile with a fixed icon before the content page shows. A tap
 * uses the same position in homeCates and categories, which stay aligned because the tiles are
 * built one per category in the same order. A 401 hands off to TokenManager, and the
 * czy.ACTION_HOME receiver runs the whole load again.
 */
package com.ralmerex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.ralmerex.home.GoodsActivity;
import com.ralmerex.model.Category;
import com.ralmerex.model.HomeCate;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面--首页: the home categories (HomeCate), one for each parent category of Category/GetList;
 * a tap opens the goods of that channel. czy.ACTION_HOME (sent after logout's new token) loads
 * them again.
 */
public class HomeFragment extends LazyLoadFragment implements AdapterView.OnItemClickListener {

    /**
     * The parsed reply, replaced on each load; onItemClick takes the children from it at the
     * tapped position.
     */
    private List<Category> categories;
    /**
     * The adapter's data, rebuilt one entry per category in list order, so index i in both lists
     * is the same category.
     */
    private List<HomeCate> homeCates = new ArrayList<>();
    private HomeCateAdapter cateAdapter;

    /**
     * Held in a field so that the same instance is registered here and unregistered in onDestroy.
     */
    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("czy.ACTION_HOME".equals(intent.getAction())) {
                loadData();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered on the host activity, so it must be removed in onDestroy or it stays
        // registered after the fragment is gone.
        getActivity().registerReceiver(homeReceiver, new IntentFilter("czy.ACTION_HOME"));
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught so teardown still finishes.
        try {
            getActivity().unregisterReceiver(homeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected View createSuccessView() {
        GridView gridView = (GridView) AppUtils.inflateLayout(R.layout.fragment_main_home);
        // cateAdapter is assigned only here, so it stays null until the content view is built;
        // loadData notifies it only after showContent().
        cateAdapter = new HomeCateAdapter();
        gridView.setAdapter(cateAdapter);
        gridView.setOnItemClickListener(this);
        return gridView;
    }

    @Override
    protected void loadData() {
        // Loading is shown first, so the no-network path below moves from loading to the error
        // page.
        showLoading();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showError();
            return;
        }
        // This constructor, with no method argument, sends a GET.
        StringRequest request = new StringRequest("http://api.mall.example/api/Category/GetList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body and a reply that fails to parse both end as null and lead
                        // to the error page.
                        categories = TextUtils.isEmpty(response) ? null : ResponseParser.parseCategories(response);
                        if (categories == null) {
                            showError();
                            AppUtils.toastRes(R.string.data_fail);
                            return;
                        }
                        // The first entry is dropped, as the categories tab does.
                        if (categories.size() > 0) {
                            // For example, a reply of 6 entries gives 5 tiles; a reply of just 1
                            // entry leaves none and shows the empty page.
                            categories.remove(0);
                        }
                        if (categories.size() == 0) {
                            showEmpty();
                            return;
                        }
                        // Cleared before rebuilding, so a reload does not append duplicate tiles.
                        homeCates.clear();
                        for (Category category : categories) {
                            // Every tile uses the same icon_home_cate drawable; only the id and
                            // name come from the reply.
                            homeCates.add(new HomeCate(category.getCate_id(), R.drawable.icon_home_cate, category.getCate_name()));
                        }
                        showContent();
                        cateAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError();
                // Only a 401 starts TokenManager's refresh or logout; any other failure just shows
                // the error page.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(getActivity());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The token is read when Volley asks for the headers, not when loadData builds the
                // request.
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The whole channel, as the categories tab's "进入…频道" opens it.
        int cateId = homeCates.get(position).getCateId();
        Intent intent = new Intent(getActivity(), GoodsActivity.class);
        intent.putExtra("position", -1);
        // Both ids are the parent's id.
        intent.putExtra("pCateId", cateId);
        intent.putExtra("cate_id", cateId);
        Bundle b = new Bundle();
        // This works only while getChildren() returns an ArrayList; any other List type fails this
        // cast with ClassCastException.
        b.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) categories.get(position).getChildren());
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Reads homeCates directly, so a rebuilt list shows after notifyDataSetChanged().
     */
    private class HomeCateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return homeCates.size();
        }

        @Override
        public Object getItem(int position) {
            return homeCates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_cate, parent, false);
            }
            // Recycled rows get both the icon and the name set again, so nothing stale remains.
            HomeCate homeCate = homeCates.get(position);
            ((ImageView) convertView.findViewById(R.id.ivHomeCate)).setImageResource(homeCate.getRourceId());
            ((TextView) convertView.findViewById(R.id.tvHomeCate)).setText(homeCate.getCateName());
            return convertView;
        }
    }
}
