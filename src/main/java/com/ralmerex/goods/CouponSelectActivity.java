/*
 * Lets the user mark at most one coupon from a list passed in through the intent, and rejects any
 * coupon whose face value exceeds the item amount. handleClick reads the "coupons" and
 * "item_amount" extras and seeds selectedIndex from the first coupon already flagged. The item
 * listener then toggles the select flags and keeps selectedIndex and selectedCoupons in step. The
 * OK button sends the whole list, with its flags, to OrderSubmitActivity. createLoader returns
 * SUCCESS, so the list view is built at once with no loading stage.
 */
package com.ralmerex.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmerex.goods.adapter.CouponAdapter;
import com.ralmerex.model.CouponModel;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

public class CouponSelectActivity extends BaseActivity {
    private List<CouponModel> coupons;
    private List<CouponModel> selectedCoupons;// 已选
    /**
     * Starts at 0 and is moved only by the seeding loop or by a successful selection.
     */
    private int selectedIndex;// 选择下标(只能选择一个优惠券)
    private double itemAmount;// 商品金额
    private double couponPrice;// 优惠券面额
    private ListView listView;
    private CouponAdapter couponAdapter;

    @Override
    protected void initViews() {
        titleView.setText("可用优惠券");
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_select_coupon);
        handleClick(view);
        return view;
    }

    @Override
    protected void handleClick(View view) {
        listView = (ListView) view.findViewById(R.id.lvCoupon);

        couponAdapter = new CouponAdapter(this);
        // 初始化已选优惠券列表
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            coupons = bundle.getParcelableArrayList("coupons");
        }
        // When the extra is missing the amount is 0, so any coupon with a positive price is then
        // rejected.
        itemAmount = getIntent().getDoubleExtra("item_amount", 0);
        couponAdapter.setData(coupons);
        listView.setAdapter(couponAdapter);
        listView.setOnItemClickListener(itemClickListener);

        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponSelectActivity.this, OrderSubmitActivity.class);
                Bundle bundle = new Bundle();
                // The whole list goes back, not selectedCoupons, so the receiver reads the choice
                // from each coupon's select flag.
                bundle.putParcelableArrayList("coupons", (ArrayList<CouponModel>) coupons);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
        selectedCoupons = new ArrayList<>();
        // The loop stops at the first flagged coupon, so only that one is recorded even if the
        // incoming list has several flagged.
        for (int i = 0; i < coupons.size(); i++) {
            if (coupons.get(i).isSelect()) {
                selectedCoupons.add(coupons.get(i));
                selectedIndex = i;
                break;
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (coupons.get(position).isSelect()) {
                coupons.get(position).setSelect(false);
                selectedCoupons.remove(coupons.get(position));
            } else {
                couponPrice = coupons.get(position).getPrice();
                // For example, with itemAmount 50 and a coupon worth 80, the toast is shown and
                // nothing changes. A coupon worth 30 is accepted.
                if (couponPrice > itemAmount) {
                    AppUtils.toast("优惠金额不能大于商品金额");
                    return;
                }
                // The old selection is cleared before the new one is marked, which keeps at most
                // one flag set.
                coupons.get(selectedIndex).setSelect(false);
                selectedIndex = position;
                coupons.get(position).setSelect(true);
                selectedCoupons.add(coupons.get(position));
            }
            // The adapter is given the list again and refreshed so the rows redraw their select
            // state.
            couponAdapter.setData(coupons);
            couponAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected LoadPageView.LoadState createLoader() {
        return LoadPageView.LoadState.SUCCESS;
    }

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
        TextView tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setText("您没有符合条件的优惠券~");
        return view;
    }
}
