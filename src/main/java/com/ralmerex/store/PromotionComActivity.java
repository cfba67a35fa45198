package com.ralmerex.store;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmerex.model.Commission;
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
 * 推广佣金: the commission records of the shop's promotion (MyPromotionActivity's commission row).
 */
public class PromotionComActivity extends BaseActivity {

    private ListView listView;
    private List<Commission> commissions;

    @Override
    protected void initViews() {
        titleView.setText("推广佣金");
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
        listView.setAdapter(new CommissionAdapter(commissions));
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
        new FinalHttp().getSync("http://api.shop.example/api/Promotion/GetCommissions", UserSession.getToken(), params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                commissions = o == null ? null : ResponseParser.parseCommissions(o.toString());
                layoutMode = commissions == null || commissions.size() == 0 ? 4 : 5;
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
     * Rows of commissions: order number, buyer and time, and the commission.
     */
    static class CommissionAdapter extends BaseAdapter {
        private final List<Commission> commissions;

        CommissionAdapter(List<Commission> commissions) {
            this.commissions = commissions;
        }

        @Override
        public int getCount() {
            return commissions == null ? 0 : commissions.size();
        }

        @Override
        public Object getItem(int position) {
            return commissions.get(position);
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
            Commission item = commissions.get(position);
            ((TextView) convertView.findViewById(R.id.tvName)).setText("订单号：" + item.getOrder_sn());
            ((TextView) convertView.findViewById(R.id.tvInfo)).setText(item.getUser_name() + "  " + item.getCreate_time());
            ((TextView) convertView.findViewById(R.id.tvMoney)).setText("￥" + AppUtils.formatPrice(item.getMoney()));
            return convertView;
        }
    }
}
