package com.ralmerex.set;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmerex.model.Distro;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity;
import com.example.online.R;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

import java.util.List;

/**
 * 分销客户: the shop's distribution customers (ShopFragment's and SetFragment's distributor rows).
 */
public class DistrosActivity extends BaseActivity {

    private ListView listView;
    private List<Distro> distros;

    @Override
    protected void initViews() {
        titleView.setText("分销客户");
    }

    @Override
    protected View createLoadingView() {
        View view = AppUtils.inflateLayout(R.layout.aty_store_list);
        handleClick(view);
        return view;
    }

    @Override
    protected void handleClick(View view) {
        listView = (ListView) view.findViewById(R.id.lvList);
        listView.setAdapter(new DistroAdapter(distros));
    }

    @Override
    protected LoadPageView.LoadState createErrorView() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return LoadPageView.LoadState.ERROR;
        }
        layoutMode = 3;
        AjaxParams params = new AjaxParams();
        params.put("UserId", "" + UserSession.getUserId());
        new FinalHttp().getSync("http://api.shop.example/api/Distro/GetList", UserSession.getToken(), params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                distros = o == null ? null : ResponseParser.parseDistros(o.toString());
                layoutMode = distros == null || distros.size() == 0 ? 4 : 5;
            }

            @Override
            public void onFailure(int errorNo, Object strMsg) {
                if (errorNo == 401) {
                    TokenManager.refreshTokenAsync(context);
                }
            }
        });
        if (layoutMode == 5) {
            return LoadPageView.LoadState.SUCCESS;
        } else if (layoutMode == 4) {
            return LoadPageView.LoadState.EMPTY;
        }
        return LoadPageView.LoadState.ERROR;
    }

    /**
     * Rows of distributors: name, mobile and join time.
     */
    static class DistroAdapter extends BaseAdapter {
        private final List<Distro> distros;

        DistroAdapter(List<Distro> distros) {
            this.distros = distros;
        }

        @Override
        public int getCount() {
            return distros == null ? 0 : distros.size();
        }

        @Override
        public Object getItem(int position) {
            return distros.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_list_item, parent, false);
            }
            Distro item = distros.get(position);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(item.getRealname() + "（" + item.getUser_name() + "）");
            ((TextView) convertView.findViewById(R.id.tvInfo)).setText(item.getMobile() + "  " + item.getCreate_time());
            return convertView;
        }
    }
}
