package com.ralmerex.store;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmerex.model.EmployeeAchivement;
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
 * 员工业绩: orders and order amount of each staff member (MyEmployeesActivity's achievement row).
 */
public class EmployeeAchivementActivity extends BaseActivity {

    private ListView listView;
    private List<EmployeeAchivement> achivements;

    @Override
    protected void initViews() {
        titleView.setText("员工业绩");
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
        listView.setAdapter(new AchivementAdapter(achivements));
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
        new FinalHttp().getSync("https://api.shop.example/api/CorpEmployee/GetAchivements", UserSession.getToken(), params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                achivements = o == null ? null : ResponseParser.parseEmployeeAchivements(o.toString());
                layoutMode = achivements == null || achivements.size() == 0 ? 4 : 5;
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
     * Rows of staff figures: name, order count and order amount.
     */
    static class AchivementAdapter extends BaseAdapter {
        private final List<EmployeeAchivement> achivements;

        AchivementAdapter(List<EmployeeAchivement> achivements) {
            this.achivements = achivements;
        }

        @Override
        public int getCount() {
            return achivements == null ? 0 : achivements.size();
        }

        @Override
        public Object getItem(int position) {
            return achivements.get(position);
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
            EmployeeAchivement item = achivements.get(position);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(item.getRealname());
            ((TextView) convertView.findViewById(R.id.tvInfo)).setText("订单数：" + item.getOrder_count());
            ((TextView) convertView.findViewById(R.id.tvMoney)).setText("￥" + AppUtils.formatPrice(item.getOrder_amount()));
            return convertView;
        }
    }
}
