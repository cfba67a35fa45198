/*
 * Shows the category channel screen: a list of top-level categories on one side and a grid of the
 * selected category's children on the other, plus a group-buy banner, a channel link and a
 * customer-service popup. loadData either rebuilds the categories from a JSON copy kept in
 * UserSession or goes to the network. The network path is fetchConfig (which stores the cache
 * lifetime and a timestamp) followed by fetchCategories (which stores the list). The list clicks,
 * the grid clicks and onClick all read the shared categories, selectedIndex and cateId fields, so
 * those must be set before the user can tap.
 */
package com.ralmerex.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.CategoryParentAdapter;
import com.ralmerex.adapter.ChildCategoryGridAdapter;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.UserSession;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.goods.PintuanGoodsActivity;
import com.ralmerex.home.GoodsActivity;
import com.ralmerex.model.Category;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面--分类（频道）
 */
public class CategoryFragment extends LazyLoadFragment implements View.OnClickListener {
    private ScrollView scrollView;
    private List<Category> categories;
    private TextView tvCate;                      //类目
    /**
     * Id of the current top-level category. It is 0 until categories arrive, and onClick and
     * childItemListener send is_best when it is still 0.
     */
    private int cateId;                           //选中的大分类id
    private CategoryParentAdapter parentAdapter;
    private ChildCategoryGridAdapter childAdapter;
    /**
     * Index into categories, not a category id. It starts at 0 and is changed only by
     * parentItemListener, so it must stay within categories.size() whenever categories is
     * replaced.
     */
    private int selectedIndex;          //选中项

    /**
     * Filled from the config response and stored as "catecacheexpired". loadData reads the stored
     * copy, not this field.
     */
    private int cacheExpired;           //缓存过期时间 单位:分钟

    //拼团专区
    private ImageView ivPintuan;
    //客服
    private ImageView ivService;

    private PopupWindow servicePopup;
    /**
     * Measured height of the service popup content, subtracted from the button's y so the popup
     * opens above the button.
     */
    private int popupHeight;

    private boolean loaded;

    private final String sqServiceId = "YOUR_SQ_SERVICE_ID";//生请客服
    private final String shServiceId="YOUR_SH_SERVICE_ID";   //售后客服
    private final String tsServiceId = "YOUR_TS_SERVICE_ID";   //投诉客服

    private final int cateIdTwo = 2;//分类id 2
    private final int cateIdEight = 8;//分类id 8
    private final int cateIdNine = 9;//分类id 9

    private String bannerUrl="http://imgcdn.mall.example/static/cattopbanner.png";

    @Override
    protected View createSuccessView() {
        // initViews must run here so the adapters and tvCate exist before loadData or a response
        // tries to fill them.
        View view = AppUtils.inflateLayout(R.layout.fragment_main_category);
        initViews(view);
        return view;
    }

    protected void initViews(View view) {
        ivPintuan = (ImageView) view.findViewById(R.id.ivPintuan);
        ivPintuan.setOnClickListener(this);
        ImageLoader2.loadImage(context,bannerUrl,ivPintuan);
        //listview
        ListView parentListView = (ListView) view.findViewById(R.id.parentList);
        scrollView = (ScrollView) view.findViewById(R.id.slCate);
        //gridview 子菜单布局
        GridView gridViewChildren = (GridView) view.findViewById(R.id.childrenList);
        tvCate = (TextView) view.findViewById(R.id.tvCate);
        tvCate.setOnClickListener(this);//设置点击事件

        //第一步：设置适配器
        parentAdapter = new CategoryParentAdapter(getActivity());
        // The adapter starts with no data; loadDataIfVisible and parentItemListener feed it later
        // through setData.
        parentListView.setAdapter(parentAdapter);
        // 第二步：设置监听器
        parentListView.setOnItemClickListener(parentItemListener);

        childAdapter = new ChildCategoryGridAdapter(getActivity());
        gridViewChildren.setOnItemClickListener(childItemListener);
        gridViewChildren.setAdapter(childAdapter);
    }

    @Override
    protected void loadData() {
        showLoading();

        // With no network it stops on the error view and makes no request, even when a cached copy
        // exists.
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.toastRes(R.string.not_network);
            showError();
            return;
        }

        // The time is counted in minutes from the start of the month. For example, the 15th at
        // 10:30 gives 15*1440 + 10*60 + 30 = 22230. With a stored 22200 and an expiry of 60, the
        // gap is 30, so the cache is used. A different month, a stored time later than now, or a
        // gap over the expiry sends the request through fetchConfig instead.
        Calendar calendar = Calendar.getInstance();
        //获取月份
        int month = calendar.get(Calendar.MONTH);
        //当前时间，单位:分钟
        int currenttime = calendar.get(Calendar.DATE) * 24 * 60
                + calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        //同一月份且缓存未过期时使用本地缓存
        if (month == UserSession.getInt("month",0)
                && currenttime >= UserSession.getInt("currenttime",0)
                && currenttime - UserSession.getInt("currenttime",0) <= UserSession.getInt("catecacheexpired",0)) {
            // The time window can still be valid while no list was saved, for example when the
            // earlier categories request failed. In that case it asks for the categories only and
            // does not ask for the config again.
            if (TextUtils.isEmpty(UserSession.getString("categories"))) {
                fetchCategories();//获取分类信息
            } else {
                categories = ResponseParser.parseCategoryList(UserSession.getString("categories"));
                showContent();
                loadDataIfVisible();//加载分类信息
            }
        } else {
            fetchConfig();
        }
    }

    //从网络获取分类信息
    private void fetchCategories() {
        StringRequest strRequest = new StringRequest("http://api.mall.example/api/Category/GetList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On a non-empty parsed list this branch returns early. Otherwise it falls
                        // through to the empty state, and an empty body shows the error state.
                        AppUtils.logDebug(">>>成功...."+response);
                        showContent();
                        if (!TextUtils.isEmpty(response)) {
                            categories = ResponseParser.parseCategories(response);
                            if (categories != null && categories.size()>0) {
                                // The first parsed entry is always dropped. If it was the only
                                // one, the list is now empty, loadDataIfVisible does nothing and
                                // cateId keeps its old value.
                                categories.remove(0);//移除第一项
                                loadDataIfVisible();//加载数据
                                //保存在本地
                                Gson gson = new Gson();
                                // The JSON saved here is what loadData later parses with
                                // parseCategoryList, so both must agree on the format.
                                UserSession.putString("categories", gson.toJson(categories));
                                AppUtils.logDebug("大漆："+gson.toJson(categories));
                                UserSession.putInt("categories_time", Calendar.getInstance().get(Calendar.DATE));
                                // Stores the children of the category whose id is 2 under
                                // "children", for use elsewhere. If no such category exists,
                                // nothing is written and the old value stays.
                                List<Category> children = null;
                                for (int i = 0; i < categories.size(); i++) {
                                    AppUtils.logDebug(">>>"+categories.get(i).getCate_name()+","+categories.get(i).getCate_id());
                                    if (categories.get(i).getCate_id() == cateIdTwo) {//cateIdTwo==2
                                        children = categories.get(i).getChildren();
                                        break;
                                    }
                                }
                                if (children != null) {
                                    //保存分类2的子分类信息
                                    UserSession.putString("children", gson.toJson(children));
                                }
                                AppUtils.logDebug("返回："+categories.size());
                                if (categories.size() > 0) {
                                    cateId = categories.get(0).getCate_id();//大分类
                                }
                                return;
                            }
                            showEmpty();
                            AppUtils.toast("暂无分类");
                        } else {
                            showError();
                            AppUtils.toastRes(R.string.data_fail);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure shows the error view. A 401 status also goes to
                // TokenManager.refreshTokenLogout.
                showError();
                if(error!=null&&error.networkResponse!=null){
                    if (error.networkResponse.statusCode == 401) {//token错误，重新获取token
                        TokenManager.refreshTokenLogout(context);
                    }
                }

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each call builds the bearer header from the token current at send time, not from
                // the token at creation.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization","Bearer "+ UserSession.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueue(strRequest);
    }

    private void fetchConfig() {
        StringRequest strRequest = new StringRequest("http://api.mall.example/api/Generals/GetConfig",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The cache fields are written only if the response parses. Empty bodies
                        // return without loading categories, so the screen stays on its loading
                        // state.
                        LoadingDialog.dismiss();
                        AppUtils.logDebug("返回结果：" + response);
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.toast("数据异常.获取数据失败！");
                            return;
                        }
                        try {
                            // Expects a JSON array whose first object holds catecacheexpired as a
                            // string. A missing key or a non-number throws, the timestamps are not
                            // saved, and the next loadData goes back to the network.
                            JSONObject rawResult = new JSONArray(response).getJSONObject(0);
                            //设置缓存过期时间
                            cacheExpired = Integer.valueOf(rawResult.getString("catecacheexpired"));
                            //将缓存过期时间保存
                            UserSession.putInt("catecacheexpired", cacheExpired);
                            //保存当前月份
                            Calendar calendar = Calendar.getInstance();
                            int month = calendar.get(Calendar.MONTH);
                            //保存当前时间
                            int currenttime =  calendar.get(Calendar.DATE) * 24 * 60
                                    + calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                            UserSession.putInt("month", month);
                            UserSession.putInt("currenttime", currenttime);
                        }
                        catch (Exception e) {

                        }
                        //从网络获取分类信息
                        fetchCategories();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A config failure still loads the categories, so the screen can fill even without
                // fresh cache settings.
                AppUtils.toast("数据异常,获取数据失败！");
                //从网络获取分类信息
                fetchCategories();

                if(error!=null&&error.networkResponse!=null){
                    AppUtils.logDebug("code>>>"+error.networkResponse.statusCode);
                    if (error.networkResponse.statusCode == 401) {
                        TokenManager.refreshTokenLogout(getActivity());
                    }
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer "+ UserSession.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueue(strRequest);

    }


    /*
    加载数据
     */
    private void loadDataIfVisible() {
        // The parent list's highlight and the channel link always use the first category. The
        // child grid uses selectedIndex, which is 0 unless the user has already picked another
        // category.
        if (categories != null && categories.size()>0) {
            tvCate.setText("进入" + categories.get(0).getCate_name() + "频道  >");
            cateId = categories.get(0).getCate_id();//大分类, for the channel link
            //适配父级类别
            parentAdapter.setData(categories, categories.get(0).getCate_id());
            //适配子级类别

            childAdapter.setData(categories.get(selectedIndex).getChildren());
        }
    }

    //创建客服弹窗
    private void ensureLoadPageView() {
        // 已经创建过，直接返回
        if (servicePopup != null) {
            // The popup is built once and reused. Its listeners route the three service rows back
            // to onClick.
            return;
        }
        //客服弹窗视图
        View  servicePopupView = AppUtils.inflateLayout(getActivity(),R.layout.pop_service);
        TextView  tvSq = (TextView)servicePopupView.findViewById(R.id.tvSq);
        TextView  tvSh= (TextView)servicePopupView.findViewById(R.id.tvSh);
        TextView  tvTs= (TextView)servicePopupView.findViewById(R.id.tvTs);
        tvSq.setOnClickListener(this);
        tvSh.setOnClickListener(this);
        tvTs.setOnClickListener(this);
        if (servicePopup == null)
            servicePopup = new PopupWindow(servicePopupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //soft 输入法
        servicePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        servicePopup.setFocusable(true);
        // 设置允许在外点击消失
        servicePopup.setOutsideTouchable(true);

        // 透明背景
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural height before
        // it has been shown.
        servicePopup.getContentView().measure(0, 0);
        // 测量弹窗高度
        popupHeight = servicePopup.getContentView().getMeasuredHeight();
        AppUtils.logDebug("height>>>>" + popupHeight);
        servicePopup.setBackgroundDrawable(dw);
    }

    /*
      第二步：声明监听器
       */
    private AdapterView.OnItemClickListener parentItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Scrolls the child area back to the top even when the same row is tapped again.
            scrollView.smoothScrollTo(0, 0);
            // 已选中时不重复处理
            if (selectedIndex == position) {
                return;
            }
            selectedIndex = position;

            cateId = categories.get(position).getCate_id();
            //设置上级分类选中项
            parentAdapter.setData(categories, categories.get(position).getCate_id());
            //将子分类传过来
            childAdapter.setData(categories.get(position).getChildren());
            // setData may already refresh the grid; the extra notify keeps the grid in step either
            // way.
            childAdapter.notifyDataSetChanged();//适配器更新

            // 更改标题文本
            tvCate.setText("进入" + categories.get(position).getCate_name() + "频道  >");
        }
    };


    /*
    第三步：声明监听器
     */
    private AdapterView.OnItemClickListener childItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //跳转商品列表页面
            Intent intent = new Intent(getActivity(), GoodsActivity.class);
            // The extras passed are: the tapped grid index, the parent category id, and the tapped
            // child's own id.
            intent.putExtra("position", position);//       设置子分类选中项（颜色标注）
            intent.putExtra("pCateId", categories.get(selectedIndex).getCate_id());//      设置父分类
            intent.putExtra("cate_id", categories.get(selectedIndex).getChildren().get(position).getCate_id());//       设置子分类

            // cateId is 0 only before any category has been loaded or when the selected category's
            // id is 0. Either case flags the list as the "all / featured" view.
            if (cateId==0){
                intent.putExtra("is_best", 1); //全部  /重磅  状态标识
            }
            Bundle b=new Bundle();

            // 特殊分类8、9：传其下级子分类
           if(categories.get(selectedIndex).getChildren().get(position).getCate_id()==cateIdNine
                    ||categories.get(selectedIndex).getChildren().get(position).getCate_id()==cateIdEight){
                intent.putExtra("position", 0);//第一子分类
                b.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) categories.get(selectedIndex).getChildren().get(position).getChildren());
            }else {
                //所有分类
                b.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) categories.get(selectedIndex).getChildren());
            }
            intent.putExtras(b);//显示子类列表
            startActivity(intent);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivPintuan:
            {
                startActivity(new Intent(context,PintuanGoodsActivity.class));
                break;
            }
            case R.id.ivService://客服按钮
            {
                // The screen y of the button minus popupHeight puts the popup's top edge one
                // popup-height above the button.
                int[] location = new int[2];
                v.getLocationOnScreen(location);//获取 v在屏幕上的位置
                if (servicePopup == null)
                {   //创建客服弹窗
                    ensureLoadPageView();
                }
                //显示在按钮上方
                servicePopup.showAtLocation(v, Gravity.TOP, location[0], location[1] - popupHeight);
                break;
            }

            case R.id.tvSq:

            {   contactService(sqServiceId);
                // Each service row passes its own id and then closes the popup. These rows can
                // only be tapped after ensureLoadPageView has created servicePopup.
                servicePopup.dismiss();//取消弹窗
                break;
            }

            case R.id.tvSh://售后客服
            {
                contactService(shServiceId);
                servicePopup.dismiss();
                break;

            }
            case R.id.tvTs://投诉客服
            {
                contactService(tsServiceId);
                servicePopup.dismiss();
                break;

            }
            case R.id.tvCate:
            {
                AppUtils.logDebug("cateId>>>"+cateId);
                Intent intent = new Intent(context, GoodsActivity.class);
                // Position -1 means no child is highlighted. Both category extras carry the
                // top-level id, so the target lists the whole channel.
                intent.putExtra("position", -1);//       设置子分类选中项
                intent.putExtra("pCateId", cateId);//      设置父分类
                intent.putExtra("cate_id", cateId);//       设置子分类
                if (cateId==0){
                    intent.putExtra("is_best", 1); //全部  /重磅  状态标识
                }
                Bundle b=new Bundle();
                // Passes the children of the category at selectedIndex, so categories must already
                // be loaded before this link is tapped.
                b.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) categories.get(selectedIndex).getChildren());
                intent.putExtras(b);//显示子类列表
                startActivity(intent);
                break;
            }
        }


    }

    private void contactService(String serviceId)
    {
    }

}
