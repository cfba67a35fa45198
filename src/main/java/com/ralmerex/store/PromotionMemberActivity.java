package com.ralmerex.store;

import android.view.View;
import android.widget.ListView;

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
 * 我的会员: the shop's promoted members (MyPromotionActivity's member row for the other levels).
 * The rows are those of PromotionUserActivity.
 */
public class PromotionMemberActivity extends BaseActivity {

    private ListView listView;
    private List<PromotionUser> users;

    @Override
    protected void initViews() {
        titleView.setText("我的会员");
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
        listView.setAdapter(new PromotionUserActivity.PromotionUserAdapter(users));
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
        new FinalHttp().getSync("http://api.shop.example/api/Promotion/GetMembers", UserSession.getToken(), params, new AjaxCallBack<Object>() {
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
}
