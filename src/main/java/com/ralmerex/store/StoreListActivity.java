/*
 * Drives the store list screens, with subclasses supplying only the title, address, parser and row
 * binding. createLoader requests the address with the user's id and token and stores the parsed
 * records in items. It then maps the outcome to a load state through layoutMode. createSuccessView
 * inflates the list and attaches a RowAdapter, which reads the same items field for every row.
 */
package com.ralmerex.store;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity;
import com.example.online.R;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

import java.util.List;

/**
 * A list of the shop's records: loaded for the user (UserId) from one address, then shown a row
 * each in store_list_item (name, information and an amount). The staff figures, promotion and
 * distributor screens are these.
 */
public abstract class StoreListActivity<T> extends BaseActivity {

    /**
     * Records from the last load; null or empty means nothing to show, and RowAdapter counts null
     * as zero rows.
     */
    private List<T> items;

    /** The title of the screen. */
    protected abstract String getTitleText();

    /** The address the records are loaded from. */
    protected abstract String getListUrl();

    /**
     * Turns the response body into records; returning null or an empty list makes the screen show
     * its empty state.
     */
    protected abstract List<T> parse(String json);

    /** Shows one record in its row: a name, its information and, where there is one, an amount. */
    protected abstract void bindRow(T item, TextView name, TextView info, TextView money);

    @Override
    protected void initViews() {
        titleView.setText(getTitleText());
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_store_list);
        handleClick(view);
        return view;
    }

    /**
     * Only attaches the adapter; no item click listener is set, so tapping a row does nothing.
     */
    @Override
    protected void handleClick(View view) {
        ((ListView) view.findViewById(R.id.lvList)).setAdapter(new RowAdapter());
    }

    @Override
    protected LoadPageView.LoadState createLoader() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return LoadPageView.LoadState.ERROR;
        }
        // Reset to 3 before the request so a mode from an earlier load cannot leak through: if
        // neither callback changes it, the load reports ERROR.
        layoutMode = 3;
        AjaxParams params = new AjaxParams();
        params.put("UserId", "" + UserSession.getUserId());
        new FinalHttp().getSync(getListUrl(), UserSession.getToken(), params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // A null body leaves items null, which is treated as empty rather than as an
                // error.
                items = o == null ? null : parse(o.toString());
                // 4 marks an empty result and 5 a list with rows; for example, a body that parses
                // to three records gives 5 and then SUCCESS.
                layoutMode = items == null || items.size() == 0 ? 4 : 5;
            }

            @Override
            public void onFailure(int errorNo, Object strMsg) {
                // A 401 starts a token refresh, but this load still ends as ERROR because
                // layoutMode stays 3.
                if (errorNo == 401) {
                    TokenManager.refreshTokenAsync(context);
                }
            }
        });
        // The mode is read right after getSync returns, so the callbacks must already have run for
        // their result to count.
        if (layoutMode == 5) {
            return LoadPageView.LoadState.SUCCESS;
        } else if (layoutMode == 4) {
            return LoadPageView.LoadState.EMPTY;
        }
        return LoadPageView.LoadState.ERROR;
    }

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when the list offers one, so bindRow must set every field it uses or
            // a reused row keeps its old texts.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_list_item, parent, false);
            }
            bindRow(items.get(position), (TextView) convertView.findViewById(R.id.tvName),
                    (TextView) convertView.findViewById(R.id.tvInfo), (TextView) convertView.findViewById(R.id.tvMoney));
            return convertView;
        }
    }
}
