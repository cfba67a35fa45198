package com.ralmerex.store;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmerex.model.PromotionUser;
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
 * 推广用户: the users the shop brought in by promotion (MyPromotionActivity's member row for the
 * special level).
 */
public class PromotionUserActivity extends BaseActivity {

    private ListView listView;
    private List<PromotionUser> users;

    @Override
    protected void initViews() {
        titleView.setText("推广用户");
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
        listView.setAdapter(new PromotionUserAdapter(users));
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
        new FinalHttp().getSync("http://api.shop.example/api/Promotion/GetUsers", UserSession.getToken(), params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                users = o == null ? null : ResponseParser.parsePromotionUsers(o.toString());
                layoutMode = users == null || users.size() == 0 ? 4 : 5;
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
     * Rows of promoted users or members: name, mobile and join time.
     */
    static class PromotionUserAdapter extends BaseAdapter {
        private final List<PromotionUser> users;

        PromotionUserAdapter(List<PromotionUser> users) {
            this.users = users;
        }

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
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
            PromotionUser user = users.get(position);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(user.getRealname() + "（" + user.getUser_name() + "）");
            ((TextView) convertView.findViewById(R.id.tvInfo)).setText(user.getMobile() + "  " + user.getCreate_time());
            return convertView;
        }
    }
}
