package com.ralmerex.store;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmerex.model.ProfitsOrder;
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
 * 收益明细: the orders that brought the shop a profit (MyPromotionActivity's income row).
 */
public class PromotionReportActivity extends BaseActivity {

    private ListView listView;
    private List<ProfitsOrder> orders;

    @Override
    protected void initViews() {
        titleView.setText("收益明细");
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
        listView.setAdapter(new ProfitsOrderAdapter(orders));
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
        new FinalHttp().getSync("http://api.shop.example/api/Promotion/GetProfitsOrders", UserSession.getToken(), params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                orders = o == null ? null : ResponseParser.parseProfitsOrders(o.toString());
                layoutMode = orders == null || orders.size() == 0 ? 4 : 5;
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
     * Rows of profit orders: order number, amount and time, and the profit.
     */
    static class ProfitsOrderAdapter extends BaseAdapter {
        private final List<ProfitsOrder> orders;

        ProfitsOrderAdapter(List<ProfitsOrder> orders) {
            this.orders = orders;
        }

        @Override
        public int getCount() {
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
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
            ProfitsOrder item = orders.get(position);
            ((TextView) convertView.findViewById(R.id.tvName)).setText("订单号：" + item.getOrder_sn());
            ((TextView) convertView.findViewById(R.id.tvInfo)).setText("订单金额：￥" + AppUtils.formatPrice(item.getOrder_amount()) + "  " + item.getCreate_time());
            ((TextView) convertView.findViewById(R.id.tvMoney)).setText("￥" + AppUtils.formatPrice(item.getProfit()));
            return convertView;
        }
    }
}
